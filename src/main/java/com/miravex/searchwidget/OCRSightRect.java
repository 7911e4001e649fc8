/*
 * One square corner handle. Its position is the Point handed in by the caller, so setX and setY
 * move that caller's point directly. Its side is SIZE dp, converted to pixels once at
 * construction, and width and height both return that one value.
 */
package com.miravex.searchwidget;

import android.content.Context;
import android.graphics.Point;

/**
 * One corner handle of OCRResizableSight. It moves the point it was given, and each handle takes
 * the next id from count.
 */
public class OCRSightRect
{
    /**
     * This counter is shared by all handles and never reset here, so ids keep growing. For
     * example, two sights of four handles get ids 0 to 7.
     */
    static int count = 0;
    /**
     * Side of a handle, in dp.
     */
    static final int SIZE = 16;

    private Point point;
    private int id;
    private int size;

    public OCRSightRect(Context context, Point point)
    {
        this.point = point;
        id = count++;
        size = (int) CameraUtil.convertDpToPixel(SIZE, context);
    }

    public int getX()
    {
        return point.x;
    }

    public int getY()
    {
        return point.y;
    }

    public void setX(int x)
    {
        point.x = x;
    }

    public void setY(int y)
    {
        point.y = y;
    }

    public int getWidth()
    {
        return size;
    }

    public int getHeight()
    {
        return size;
    }

    public int getID()
    {
        return id;
    }
}
