/*
 * Static helpers for camera frames and screen units: camera rotation relative to the display,
 * rounding up to a power of two, dp-to-pixel conversion, an API-level check and a red-blue channel
 * swap.
 */
package com.miravex.searchwidget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;

public class CameraUtil 
{	
	public static float flip(float value)
	{
		return 1.0f - value;	
	}
	
    public static int GetCameraRotation(Activity context, boolean flipHorizontal, boolean flipVertical) {    	
        int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        }
        // The result is camera 0's sensor orientation minus the display rotation, kept in 0–359: a
        // sensor at 90 with the display at 270 gives (90 − 270 + 360) % 360 = 180.
        result = (info.orientation - degrees + 360) % 360;        
        return result;
    }
    
    public static int getClosestPowerOfTwo(int n) {
    	// Spreads the highest set bit of n − 1 into all lower bits and then adds one, giving the
    	// smallest power of two not below n: 5 → 4 → 7 → 8, and 8 stays 8.
    	int m = n - 1;
    	m |= m >> 1;
    	m |= m >> 2;
    	m |= m >> 4;
    	m |= m >> 8;
    	m |= m >> 16;
    	m++;

    	return m; 
    }
    
    
    public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // densityDpi over 160 is the scale, so 24 dp at 480 dpi gives 72 px.
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
    }
    
    public static boolean IsCameraSupportsTexture()
    {
    	return Build.VERSION.SDK_INT >= 11; 
    }
    
    // swaps the red and blue channels of every pixel
    public static int[] ConvertCameraTextureBitmap(BXIntArray image)
    {
    	int pixels[] = new int[image.width * image.height];
    	
    	for (int i = 0, bI = 0; i < image.height; i++, bI++) 
    	for (int k = 0; k < image.width; k++) 
    	{    		    		
    		final int c = image.data[i * image.width + k];    		    		
    		
    		// Swaps bits 16–23 with bits 0–7 and keeps alpha and green, so 0xFF112233 becomes
    		// 0xFF332211.
    		final int p = (c >> 16 & 0xff) | ((c << 16 & 0xff0000)) | (c & 0xff00ff00);
    		
    		pixels[bI * image.width + k] = p;
    	}
    	
    	return pixels;
    }    
}
