/*
 * Shows the camera's live picture on this view's surface. The preview starts when the surface is
 * created and restarts after every size or format change, each time with the current display
 * rotation. When the surface is destroyed, the camera is stopped and released. From the
 * constructor on, this view owns the camera it is given. After release the field is null and every
 * later callback returns early.
 */
package com.miravex.searchwidget;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's live picture. pictureAngle is the rotation the picture needs to stand
 * upright on the display. A null camera gives an empty view.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * This is the holder of this view's own surface; the constructor registers this object's
     * callbacks on it.
     */
    private SurfaceHolder mHolder;
    private Camera mCamera;
    public int pictureAngle = 0;

    public CameraPreview(Context context, Camera camera)
    {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        StartPreview();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // There is nothing to restart once the camera is released, or before the surface exists.
        if (mCamera == null || mHolder.getSurface() == null)
            return;
        // The running preview is stopped before StartPreview sets its rotation and surface again.
        mCamera.stopPreview();
        StartPreview();
    }

    /**
     * Also called with null by OCRActivity when it is done with the camera.
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (mCamera != null)
        {
            mCamera.stopPreview();
            mCamera.release();
            // Clearing the field turns later callbacks and StartPreview into no-ops, so release
            // happens only once.
            mCamera = null;
        }
    }

    public void StartPreview()
    {
        if (mCamera == null)
            return;
        // The context must be an Activity, or this cast throws. The angle used for the display is
        // also kept in the public pictureAngle.
        pictureAngle = CameraUtil.GetCameraRotation((Activity) getContext(), false, false);
        mCamera.setDisplayOrientation(pictureAngle);
        try
        {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e)
        {
            // A failure here is only logged, and the preview is started regardless.
            Log.d(Constants.TAG, "Error setting camera preview: " + e.getMessage());
        }
        mCamera.startPreview();
    }
}
