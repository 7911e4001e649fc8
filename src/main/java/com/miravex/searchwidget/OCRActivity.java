/*
 * Runs a full-screen camera screen that photographs text, lets the user frame it with the sight
 * overlay, and returns the recognised text to the caller. The first press of the capture button
 * takes a JPEG into the cache directory, stops the preview and shows the adjustable rectangle. The
 * second press starts a worker thread that decodes, rotates and crops the picture to the
 * rectangle, then passes the pixels to NativeHandler. The native engine is built on its own thread
 * in onCreate, and ocrImage blocks on ocrSync until that finishes. The flags launched, processing,
 * Destroyed and PictureTaken are shared between UI callbacks, the camera callback and worker
 * threads, and onDestroy holds ocrSync so teardown cannot overlap recognition.
 */
package com.miravex.searchwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OCRActivity extends Activity
{
    /**
     * Null when Camera.open failed; the capture button is then left disabled.
     */
    public Camera mCamera;
    private CameraPreview mPreview;
    NativeHandler nativeHandler;
    Button captureButton;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * The last JPEG written by pictureCallback, read back by the OCR thread.
     */
    File pictureFile;
    /**
     * Monitor used both to signal the end of native initialisation and to keep recognition and
     * teardown from running at the same time.
     */
    private Object ocrSync=new Object();
    volatile boolean ocrInited=false;
    /**
     * True from an accepted button press until the picture callback or the OCR result clears it.
     */
    volatile boolean launched=false;
    /**
     * True only while NativeHandler.getResult runs inside ocrSync; back presses are ignored while
     * it is set.
     */
    volatile boolean processing=false;
    /**
     * Set by DestroyINT; stops ocrImage from waiting for or starting recognition.
     */
    volatile boolean Destroyed=false;
    OCRResizableSight ocrSight;
    ProgressBar progressBar;
    public ImageView debugView;
    /**
     * The UI language applied in onCreate; onResume compares the stored preference against it.
     */
    public String langPreference;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must come before setContentView, or the framework throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Force the configured UI language
        SharedPreferences prefs = getSharedPreferences(Constants.SEARCH_CONFIG, MODE_PRIVATE);
        langPreference= prefs.getString(Constants.UI_LANGUAGE, Constants.DEFAULT_UI_LANGUAGE);
        Locale locale = new Locale(langPreference);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Applied before setContentView so the inflated layout and later getString calls resolve
        // in the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.ocr_layout);

        debugView=(ImageView)findViewById(R.id.debugView);

        mCamera = getCameraInstance();

        // Builds the native engine off the UI thread, because ocrImage waits for it rather than
        // the screen.
        new Thread()
        {
            public void run()
            {
                nativeHandler=new NativeHandler(OCRActivity.this);
                ocrInited=true;
                // Wakes any OCR thread already waiting in ocrImage.
                synchronized (ocrSync){ocrSync.notifyAll();}
            }
        }.start();

        // Create the preview view and add it to the camera frame.
        mPreview = new CameraPreview(this, mCamera);
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        preview.addView(mPreview);

        ocrSight=new OCRResizableSight(this);
        ocrSight.eraseRect();
        preview.addView(ocrSight);

        // Add a listener to the Capture button
        captureButton = (Button) findViewById(R.id.button_capture);
        captureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A press is accepted when no capture is in flight, or once Destroyed is set.
                if(!launched||Destroyed)
                {
                    launched = true;
                    captureButton.setEnabled(false);
                    Capture();
                }
            }
        });
        // without a camera there is nothing to capture
        captureButton.setEnabled(mCamera!=null);
    }


    // Get an instance of the Camera object
    public static Camera getCameraInstance()
    {
        // Any exception from Camera.open, such as the camera being held by another app, yields
        // null.
        Camera c = null;

        try
        {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e)
        {
            // Camera is not available (in use or does not exist)
        }

        return c; // returns null if camera is unavailable
    }

    /**
     * Two-step handler: with no picture yet it shoots; once pictureCallback has set PictureTaken,
     * the next call runs OCR. Example: press one takes the photo and turns the button into a grey
     * search button, press two starts RunOCROnPictureTaken.
     */
    public void Capture()
    {
        if(!PictureTaken)
        {
            // launched and the disabled button hold further presses until pictureCallback runs
            mCamera.takePicture(shutterCallback, null, pictureCallback);
            // Restyles the button so the second press reads as the search action.
            captureButton.setBackground(null);
            captureButton.setBackgroundColor(Color.GRAY);
            captureButton.setText(R.string.search);
        }else
        {
            // Cleared before OCR starts so a later restart begins with a fresh shot.
            PictureTaken=false;
            RunOCROnPictureTaken();
        }
    }

    boolean PictureTaken=false;
    /**
     * Plays the key-click sound at the shutter moment of takePicture.
     */
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
    {
        @Override
        public void onShutter()
        {
            AudioManager mgr = (AudioManager) OCRActivity.this
                    .getSystemService(Context.AUDIO_SERVICE);
            mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }

    };

    /**
     * If no file can be created or written, this returns early and PictureTaken stays false, so
     * the next press takes another picture.
     */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera c)
        {
            // the capture is over, so the button takes the next press
            launched=false;
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    captureButton.setEnabled(true);
                }
            });
            // The name is stamped to the second, so two shots in the same second reuse the file
            // and the stream below overwrites it.
            pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            if (pictureFile == null)
            {
                Log.d(Constants.TAG, "Error creating media file, check storage permissions");
                return;
            }

            // try-with-resources closes the stream on both success and failure.
            try (FileOutputStream fos = new FileOutputStream(pictureFile))
            {
                fos.write(data);
            } catch (FileNotFoundException e)
            {
                Log.d(Constants.TAG, "File not found: " + e.getMessage());
                return;
            } catch (IOException e)
            {
                Log.d(Constants.TAG, "Error accessing file: " + e.getMessage());
                return;
            }

            // Freezes the preview on the shot so the rectangle is adjusted over the captured
            // frame.
            mCamera.stopPreview();
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Switches the overlay from the guide grid to the rectangle with handles.
                    ocrSight.drawRect();
                }
            });

            // Set last, only after the file is written, so a failed write leaves the next press
            // taking a new picture.
            PictureTaken = true;
        }
    };

    private void RunOCROnPictureTaken()
    {
        // Decoding, rotation, cropping and recognition all run on this thread; only view changes
        // are posted to the UI thread.
        Thread ocrThread = new Thread()
        {
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Touch edits of the sight stop while recognition runs.
                        ocrSight.freeze();
                        progressBar = (ProgressBar) findViewById(R.id.progressBar);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });

                Bitmap bitmap=BitmapFactory.decodeFile(pictureFile.getAbsolutePath());

                // Preview angles 180 and 270 keep their value; 0, 90 and any other angle give 90.
                // Example: pictureAngle 270 rotates by 270.
                int rotationAngle = 90;
                if (mPreview.pictureAngle == 0)
                    rotationAngle = 90;
                if (mPreview.pictureAngle == 180)
                    rotationAngle = 180;
                if (mPreview.pictureAngle == 270)
                    rotationAngle = 270;

                //Crop bitmap to rectangle
                try
                {
                    BitmapFactory.Options opt=new BitmapFactory.Options();
                    opt.inJustDecodeBounds=true;
                    int width = bitmap.getWidth(), height = bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotationAngle, width / 2.0f, height / 2.0f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                    // The screen shows the picture scaled to displayHeight, so the picture is
                    // wider than the screen by offset, split evenly left and right. Example: a
                    // 1200×1600 bitmap gives ratio 0.75; with a 1080×1920 display, newDisplayWidth
                    // is 1440 and offset 360.
                    float pictureRatio=(float)bitmap.getWidth()/(float)bitmap.getHeight();
                    float newDisplayWidth = ocrSight.displayHeight * pictureRatio;
                    int offset = (int) (newDisplayWidth - ocrSight.displayWidth);

                    // Screen x plus half the offset, scaled to bitmap width, inset 5 px to drop
                    // the outline. Example from above with rectangle left 80: 1200 × (180 + 85) /
                    // 1440 = 220.8, truncated to 220.
                    int left=(int)(bitmap.getWidth()*((offset/2+ocrSight.sightRectangle.left+5.0f)/newDisplayWidth));
                    int right=(int)(bitmap.getWidth()*((offset/2+ocrSight.sightRectangle.right-5.0f)/newDisplayWidth));
                    // Vertical mapping needs no offset because height fills the screen. Example:
                    // top 100 on a 1920 screen gives 1600 × 105 / 1920 = 87.
                    int top=(int)(bitmap.getHeight()*((ocrSight.sightRectangle.top+5.0f)/ocrSight.displayHeight));
                    int bottom=(int)(bitmap.getHeight()*((ocrSight.sightRectangle.bottom-5.0f)/ocrSight.displayHeight));

                    bitmap=Bitmap.createBitmap(bitmap,left,top, right-left, bottom - top);
                }catch (Exception ex)
                {
                    // On any failure, such as a crop outside the bitmap, the bitmap as it stood at
                    // that point goes to OCR uncropped.
                    Log.e("cropImage", ex.toString());
                }

                ocrImage(bitmap);
                // Recycled only after ocrImage returns, because the pixels are copied there first.
                bitmap.recycle();
            }
        };
        ocrThread.start();

    }

    /** Create a File for saving an image or video */
    private File getOutputMediaFile(int type)
    {
        File mediaStorageDir = new File(this.getCacheDir(), "MyCameraApp");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists())
        {
            if (!mediaStorageDir.mkdirs())
            {

                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile=null;
        if (type == MEDIA_TYPE_IMAGE)
        {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        }
        else if(type == MEDIA_TYPE_VIDEO)
        {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_"+ timeStamp + ".mp4");
        }

        return mediaFile;
    }

    /**
     * Converts an int pixel array through CameraUtil and shows it in debugView; the work is done
     * on the calling thread and only the view update is posted to the UI.
     */
    public void ShowDebug(int[] array, int width, int height)
    {

        BXIntArray debugArr = new BXIntArray();
        debugArr.data = array;
        debugArr.width = width;
        debugArr.height = height;

        int[] bt;
        bt = CameraUtil.ConvertCameraTextureBitmap(debugArr);
        final Bitmap sb=Bitmap.createBitmap(bt,width,height, Bitmap.Config.ARGB_8888);
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    debugView.setVisibility(View.VISIBLE);
                    debugView.setImageBitmap(sb);
                }
            });
    }

    public void SaveDebug(int[] array, int width, int height)
    {
    }


    /**
     * Copies the bitmap pixels into a byte buffer sized width × height × BXARRAY_4_CHANNEL;
     * copyPixelsToBuffer throws if the buffer is smaller than the bitmap's byte count.
     */
    public void ocrImage(final Bitmap bitmap)
    {
        BXArray image=new BXArray(bitmap.getWidth(),bitmap.getHeight());

        ByteBuffer b=ByteBuffer.allocate(image.width*image.height*BXArray.BXARRAY_4_CHANNEL);
        bitmap.copyPixelsToBuffer(b);

        try
        {
            image.data=b.array();
        } catch (Exception e1)
        {
        }

        // Rechecks under the lock before waiting so a notify sent between the loop test and wait
        // is not missed; the loop repeats after interrupts and ends once init finishes or
        // Destroyed is set.
        while(!ocrInited&&!Destroyed)
            try
            {
                synchronized (ocrSync){if(!ocrInited&&!Destroyed)ocrSync.wait();}
            } catch (InterruptedException e1)
            {
            }
        if(nativeHandler!=null&&ocrInited&&!Destroyed)
        {
            String result;
            synchronized (ocrSync)
            {
                // Rechecked inside the lock because onDestroy may have run DestroyINT while this
                // thread was outside it.
                if(nativeHandler==null||!ocrInited||Destroyed)
                    return;
                // getResult runs while holding ocrSync, so onDestroy cannot enter its block and
                // tear down the engine mid-recognition.
                processing=true;
                Log.e("OCR","processing  "+String.valueOf(ocrInited));
                result=NativeHandler.getResult(image, this);
                Log.e("OCR","end processing  "+String.valueOf(ocrInited));
                processing=false;
            }
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    progressBar.setVisibility(View.GONE);
                    captureButton.setEnabled(true);
                }
            });
            launched = false;
            // An empty result returns the user to live capture with a toast; any other text ends
            // the activity with it.
            if (result.isEmpty())
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        RestartCapturing();
                        Toast.makeText(OCRActivity.this, getResources().getString(R.string.no_words_found), Toast.LENGTH_SHORT).show();
                    }
                });
            } else
            {
                // Releases the engine before finishing; the later onDestroy call then skips
                // destroyOCR because nativeHandler is already null.
                DestroyINT();
                Intent resultIntent = new Intent();
                // The text is returned as one String extra under RecognizerIntent.EXTRA_RESULTS.
                resultIntent.putExtra(RecognizerIntent.EXTRA_RESULTS, result);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        //Restart if the configured UI language changed
        SharedPreferences prefs = getSharedPreferences(Constants.SEARCH_CONFIG, MODE_PRIVATE);
        // Catches a language change made while this screen was in the background.
        String preference = prefs.getString(Constants.UI_LANGUAGE, Constants.DEFAULT_UI_LANGUAGE);
        if(!preference.equals(langPreference))
            refresh();
    }

    private void refresh()
    {
        // Finishing and starting a new instance makes onCreate apply the new locale.
        finish();
        Intent myIntent = new Intent(this, OCRActivity.class);
        startActivity(myIntent);
    }

    @Override
    public void onBackPressed()
    {
        // With a picture frozen, back returns to live preview; with none, it closes the screen;
        // during recognition it does nothing.
        if(PictureTaken&&!processing)
            RestartCapturing();
        else if(!processing)
            finish();
    }

    private void RestartCapturing()
    {
        // Resets the two-step capture so the next press shoots again, and restores the camera-icon
        // button.
        PictureTaken=false;
        ocrSight.eraseRect();
        ocrSight.unFreeze();
        mPreview.StartPreview();
        captureButton.setEnabled(true);
        captureButton.setText("");
        captureButton.setBackgroundResource(R.drawable.take_picture);
    }

    @Override
    protected void onDestroy()
    {
        Log.e("OCR","onDestroy start");
        // Waits at most 200 × 20 ms, about 4 s, while processing is set.
        int count=0;
        synchronized (ocrSync)
        {
            while(processing&&count<200)
            {
                try
                {
                    Thread.sleep(20);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                count++;
            }
            // Run under ocrSync so it cannot interleave with getResult in ocrImage.
            DestroyINT();
        }
        Log.e("OCR","onDestroy");
        super.onDestroy();
    }

    /**
     * Destroyed makes a waiting ocrImage give up; nativeHandler is nulled so a second call skips
     * destroyOCR.
     */
    private void DestroyINT()
    {
        launched=false;
        Destroyed=true;
        try
        {
            // Calls the preview's surfaceDestroyed directly with a null holder; any exception from
            // it is ignored.
            mPreview.surfaceDestroyed(null);
        }catch (Exception ex){}
        if(nativeHandler!=null)
        {
            Log.e("OCR", "DestroyINT start " + String.valueOf(ocrInited));
            NativeHandler.destroyOCR();
        }
        Log.e("OCR","DestroyINT "+String.valueOf(ocrInited));
        nativeHandler=null;
    }
}
