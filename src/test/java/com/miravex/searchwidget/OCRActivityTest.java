/*
 * Robolectric tests that drive OCRActivity with a registered back camera. A word is rendered into
 * a JPEG and fed through capture, OCR and search back into SearchActivity's web view. A blank
 * picture, the back key, an unwritable picture folder and a changed interface language each leave
 * the activity in a checked state. The resizable sight's grid, dimming, handle drags and freezing
 * are checked by pixel and by point. start and captureAndSearch call the surface and camera
 * callbacks by hand.
 */
package com.miravex.searchwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

// a 1080x1920 display: the default sight is 920x200 pixels, from (80, 660). Real pixels for the
// OCR; one graphics mode, so that the OCR library loads in one sandbox.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OCRActivityTest
{
	@Before
	public void setUp()
	{
		// A back camera mounted at 90 degrees, registered as camera 0, gives the activity a camera
		// to open and a rotation to compute.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
	}

	OCRActivity start(Intent intent)
	{
		OCRActivity activity = Robolectric.buildActivity(OCRActivity.class, intent).setup().get();
		// the device creates the preview's surface
		CameraPreview preview = (CameraPreview) ((ViewGroup) activity.findViewById(R.id.camera_preview)).getChildAt(0);
		// Calling surfaceCreated by hand starts the preview, which the later isPreviewing checks
		// depend on.
		preview.surfaceCreated(preview.getHolder());
		return activity;
	}

	/** A 640x480 picture as the camera sensor gives it: the upright picture turned left. */
	static byte[] picture(String word)
	{
		// The word is drawn on a 480x640 portrait page, then turned a quarter turn into the
		// 640x480 landscape frame.
		Bitmap upright = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(upright);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(40);
		paint.setAntiAlias(true);
		// inside the crop that the default sight gives: x 88..391, y 221..285
		canvas.drawText(word, 150, 268, paint);
		Matrix left = new Matrix();
		left.postRotate(-90);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Rotating with the matrix swaps width and height, so the compressed picture is 640x480.
		Bitmap.createBitmap(upright, 0, 0, 480, 640, left, true).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		return jpeg.toByteArray();
	}

	/** Presses capture, hands the camera's JPEG to the activity as the device does, presses search. */
	static void captureAndSearch(OCRActivity activity, byte[] jpeg)
	{
		Button button = (Button) activity.findViewById(R.id.button_capture);
		button.performClick();
		// The picture callback is invoked directly with the test's JPEG and the activity's own
		// camera.
		activity.pictureCallback.onPictureTaken(jpeg, activity.mCamera);
		// Runs the work posted to the main thread, so the label, the sight and the preview state
		// are updated before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Search", button.getText().toString());
		assertTrue(activity.ocrSight.drawRect);
		assertFalse(shadowOf(activity.mCamera).isPreviewing());
		// The second press on the same button, now labelled Search, starts the OCR.
		button.performClick();
	}

	@Test
	public void cameraTextComesBackToTheSearch()
	{
		Intent widgetTap = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra(RuntimeEnvironment.getApplication().getPackageName() + "INTENT_REQUEST_KEY", 2);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, widgetTap).setup().get();
		ShadowActivity.IntentForResult ocr = shadowOf(search).getNextStartedActivityForResult();
		// The widget extra 2 is expected to make SearchActivity open the OCR screen with request
		// code 30.
		assertEquals(30, ocr.requestCode);

		OCRActivity activity = start(ocr.intent);
		captureAndSearch(activity, picture("WEATHER"));
		// The OCR finishes asynchronously, so the test polls until the activity is finishing.
		Wait.until("OCR done", activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The OCR result is delivered back to SearchActivity, which should then load a web search
		// for the recognised word.
		shadowOf(search).receiveResult(ocr.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertEquals("https://www.google.com/cse?cx=YOUR_CSE_ID&q=WEATHER#gsc.tab=0&gsc.q=WEATHER&gsc.page=1",
				shadowOf(search.webView).getLastLoadedUrl());
	}

	@Test
	public void aBlankPictureFindsNoWordsAndReturnsToThePreview()
	{
		// A null intent starts the activity without a caller waiting for a result.
		OCRActivity activity = start(null);
		captureAndSearch(activity, picture(""));
		// The toast is the only signal that the empty OCR has finished.
		Wait.until("no words found", () -> "No words found".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(activity.isFinishing());
		assertTrue(shadowOf(activity.mCamera).isPreviewing());
		assertFalse(activity.ocrSight.drawRect);
		// The capture button's label is back to empty.
		assertEquals("", ((Button) activity.findViewById(R.id.button_capture)).getText().toString());
	}

	@Test
	public void backReturnsToThePreviewAfterAPictureAndClosesBeforeOne()
	{
		OCRActivity activity = start(null);
		activity.findViewById(R.id.button_capture).performClick();
		// The first back after a capture press returns to the live preview; the second back, with
		// no picture pending, closes the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertFalse(activity.PictureTaken);
		assertTrue(shadowOf(activity.mCamera).isPreviewing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPictureThatCannotBeSavedKeepsThePreview() throws Exception
	{
		OCRActivity activity = start(null);
		// a plain file where the pictures' folder goes, so the JPEG can't be written
		new File(activity.getCacheDir(), "MyCameraApp").createNewFile();
		// Whatever the press attempts, the activity must stay ready for another try: no picture,
		// sight not frozen, preview running and button enabled.
		activity.findViewById(R.id.button_capture).performClick();
		assertFalse(activity.PictureTaken);
		assertFalse(activity.ocrSight.drawRect);
		assertTrue(shadowOf(activity.mCamera).isPreviewing());
		assertTrue(activity.findViewById(R.id.button_capture).isEnabled());
	}

	@Test
	public void aChangedUILanguageRestartsTheCameraScreen()
	{
		ActivityController<OCRActivity> controller = Robolectric.buildActivity(OCRActivity.class).setup();
		controller.pause();
		// Writing the preference while paused means resume sees a language different from the one
		// the screen was built with.
		RuntimeEnvironment.getApplication().getSharedPreferences("SearchConfig", 0).edit().putString("ui-Language", "he").commit();
		controller.resume();
		assertTrue(controller.get().isFinishing());
		// The restart is a fresh start of OCRActivity itself.
		assertEquals(OCRActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSightFromALayoutDrawsAGridThenDimsAroundTheCrop()
	{
		// The three-argument constructor, with null attributes and style 0.
		OCRResizableSight sight = new OCRResizableSight(start(null), null, 0);
		Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		sight.draw(new Canvas(screen));
		// grid lines every 180 px across
		assertEquals(200, Color.alpha(screen.getPixel(180, 100)));
		assertEquals(0, screen.getPixel(100, 100));

		sight.drawRect();
		// The screen is erased so the second draw is checked on its own.
		screen.eraseColor(Color.TRANSPARENT);
		sight.draw(new Canvas(screen));
		// Outside the crop the dimming has alpha 138. Inside it, at the sight's centre (80 + 460,
		// 660 + 100) = (540, 760), nothing is drawn.
		assertEquals(138, Color.alpha(screen.getPixel(40, 100)));
		assertEquals(0, screen.getPixel(540, 760));
	}

	static void touch(OCRResizableSight sight, int action, int x, int y)
	{
		// A single-pointer event at time 0, with no meta state.
		sight.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void sightHandlesMoveKeepTheirDistanceAndDragTogether()
	{
		OCRActivity activity = start(null);
		OCRResizableSight sight = new OCRResizableSight(activity);

		// a drag from the middle moves all four handles
		touch(sight, MotionEvent.ACTION_DOWN, 540, 760);
		touch(sight, MotionEvent.ACTION_MOVE, 560, 790);
		assertEquals(100, sight.point1.x);
		assertEquals(690, sight.point1.y);
		assertEquals(1020, sight.point3.x);
		assertEquals(890, sight.point3.y);

		// the top-left handle moves and takes its neighbours' edges along
		touch(sight, MotionEvent.ACTION_DOWN, 105, 695);
		touch(sight, MotionEvent.ACTION_MOVE, 150, 600);
		assertEquals(150, sight.point1.x);
		assertEquals(600, sight.point1.y);
		// point2 shares the top edge and point4 shares the left edge with point1, so they follow
		// its y and its x.
		assertEquals(600, sight.point2.y);
		assertEquals(150, sight.point4.x);

		// too near the opposite side: 2.5 handles (120 px) from the right edge
		touch(sight, MotionEvent.ACTION_MOVE, 901, 600);
		assertEquals(150, sight.point1.x);

		// a frozen sight ignores touches
		sight.freeze();
		touch(sight, MotionEvent.ACTION_MOVE, 200, 600);
		assertEquals(150, sight.point1.x);
	}
}
