/*
 * Draws a full-screen overlay over the camera preview and lets the user place and size a selection
 * rectangle by touch. Before a shot it draws a six-column guide grid; after drawRect it darkens
 * everything outside the rectangle and draws four corner handles. On touch-down a handle near the
 * finger is grabbed, otherwise a touch near the centre grabs the whole rectangle; touch-move then
 * resizes through that corner or shifts all four handles. OCRActivity reads sightRectangle and
 * displayWidth/displayHeight to crop the photo, and freeze/unFreeze switch touch handling off and
 * on.
 */
package com.miravex.searchwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class OCRResizableSight extends View
{
    /**
     * Order is top-left, top-right, bottom-right, bottom-left. The touch code relies on it and
     * uses handleID both as getID() and as a list index.
     */
    private ArrayList<OCRSightRect> sightRects = new ArrayList<OCRSightRect>();

    /**
     * Index of the grabbed corner handle, or -1 when none is held.
     */
    private int handleID = 0;
    /**
     * 1 while the whole rectangle is being dragged, -1 otherwise.
     */
    private int groupID = -1;
    /**
     * Recomputed in onDraw from point1 and point3; read by OCRActivity for cropping.
     */
    public RectF sightRectangle=new RectF();
    boolean fingerRectFound = false;
    /**
     * Selects rectangle mode when true and grid mode when false.
     */
    boolean drawRect = false;
    Context _context;
    /**
     * Taken from the default display; OCRActivity also uses them to map the rectangle onto the
     * photo.
     */
    public int displayWidth, displayHeight;
    Paint paint;
    /**
     * A separate Canvas used only by shade_region_between_points, not the one onDraw receives.
     */
    Canvas canvas;
    Point point1;
    Point point2;
    Point point3;
    Point point4;

    public OCRResizableSight(Context context)
    {
        super(context);
        paint = new Paint();
        setFocusable(true);
        canvas = new Canvas();
        ComputePointsMetrics(context);
    }

    public OCRResizableSight(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint = new Paint();
        setFocusable(true);
        canvas = new Canvas();
        ComputePointsMetrics(context);
    }

    public OCRResizableSight(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        paint = new Paint();
        setFocusable(true);
        canvas = new Canvas();
        ComputePointsMetrics(context);
    }
    /**
     * The context must be an Activity because of the cast. Example on a 1080×1920 display:
     * rectOffsetY is (1920 − 200) / 2 = 860, giving corners (80, 660), (1000, 660), (1000, 860)
     * and (80, 860), a 920 × 200 rectangle.
     */
    private void ComputePointsMetrics(Context context)
    {
        _context=context;
        Display mdisp = ((Activity) _context).getWindowManager().getDefaultDisplay();
        displayWidth =mdisp.getWidth();
        displayHeight = mdisp.getHeight();

        int pointOffsetX=80;
        int pointOffsetY=200;
        int rectOffsetY=(displayHeight-pointOffsetY)/2;
        // count is static and shared by every instance, so it is reset before this view adds its
        // four handles.
        OCRSightRect.count=0;
        point1=new Point();
        point1.x=pointOffsetX;
        point1.y=rectOffsetY-pointOffsetY;
        point2=new Point();
        point2.x=displayWidth-pointOffsetX;
        point2.y=rectOffsetY-pointOffsetY;
        point3=new Point();
        point3.x=displayWidth-pointOffsetX;
        point3.y = displayHeight - rectOffsetY - pointOffsetY;
        point4=new Point();
        point4.x=pointOffsetX;
        point4.y = displayHeight - rectOffsetY - pointOffsetY;
        sightRects.add(new OCRSightRect(context,point1));
        sightRects.add(new OCRSightRect(context,point2));
        sightRects.add(new OCRSightRect(context, point3));
        sightRects.add(new OCRSightRect(context, point4));
        sightRectangle.left=point1.x;
        sightRectangle.right=point3.x;
        sightRectangle.bottom =point3.y;
        sightRectangle.top =point1.y;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(Color.GRAY);
        paint.setAlpha(200);
        // Rows follow the screen's aspect ratio. Example at 1080×1920: hy = (int)(6 × 1.78) = 10,
        // dx = 180 and dy = 1920 / 10 = 192, giving 5 vertical and 9 horizontal lines.
        float w= (float) displayHeight/ displayWidth;
        int wx, hy;
        wx=6;
        hy=(int)(wx*w);
        float dx=displayWidth/wx;
        float dy=displayHeight/hy;
        if(!drawRect)
        {
            for (int x = 1; x < wx; x++)
            {
                float ax=dx*x;
                canvas.drawLine(ax, 0, ax, displayHeight, paint);
            }
            for (int y = 1; y < hy; y++)
            {
                float ay=dy*y;
                canvas.drawLine(0, ay, displayWidth, ay, paint);
            }
        }
        if (drawRect)
        {
            paint.setColor(Color.BLACK);
            paint.setAlpha(138);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(5);
            paint.clearShadowLayer();

            // Refreshed on each draw so sightRectangle matches point1 and point3 at the moment it
            // is drawn.
            sightRectangle.left = point1.x;
            sightRectangle.right = point3.x;
            sightRectangle.bottom =point3.y;
            sightRectangle.top =point1.y;

            // Four dark bands cover everything outside the rectangle: full-height strips on the
            // left and right, then the top and bottom between them.
            canvas.drawRect(0, 0, sightRectangle.left, displayHeight, paint);
            canvas.drawRect(sightRectangle.right, 0, displayWidth, displayHeight, paint);
            canvas.drawRect(sightRectangle.left, 0, sightRectangle.right, sightRectangle.top, paint);
            canvas.drawRect(sightRectangle.left, sightRectangle.bottom, sightRectangle.right, displayHeight, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setAlpha(255);
            canvas.drawRect(sightRectangle.left, sightRectangle.top, sightRectangle.right, sightRectangle.bottom, paint);
            // Each handle is a square centred on its position, filled grey and outlined white.
            for (OCRSightRect pnt : sightRects)
            {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.GRAY);
                canvas.drawRect(pnt.getX() - pnt.getWidth() / 2, pnt.getY() - pnt.getHeight() / 2, pnt.getX() + pnt.getWidth() / 2, pnt.getY() + pnt.getHeight() / 2, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(pnt.getX() - pnt.getWidth() / 2, pnt.getY() - pnt.getHeight() / 2, pnt.getX() + pnt.getWidth() / 2, pnt.getY() + pnt.getHeight() / 2, paint);
            }
        }
    }

    /**
     * While true, onTouchEvent consumes events without changing anything.
     */
    boolean freezeTOUCH=false;
    public void freeze()
    {
        freezeTOUCH=true;
    }

    public void unFreeze()
    {
        freezeTOUCH=false;
    }

    public void drawRect()
    {
        drawRect=true;
        invalidate();
    }

    public void eraseRect()
    {
        drawRect=false;
        invalidate();
    }

    /**
     * Finger position at the previous event of a whole-rectangle drag; each move applies only the
     * delta since then.
     */
    int POINTX=0;
    int POINTY=0;
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int eventaction = event.getAction();
        if(!freezeTOUCH)
        {
            int X = (int) event.getX();
            int Y = (int) event.getY();

            switch (eventaction)
            {

                case MotionEvent.ACTION_UP:
                    break;

                case MotionEvent.ACTION_DOWN:
                    handleID = -1;
                    groupID = -1;
                    // Check which corner handle was grabbed
                    fingerRectFound = false;
                    // Handles are tested in list order and the first within reach wins. Example: a
                    // handle 40 px wide grabs touches within 100 px of its centre.
                    for (OCRSightRect pnt : sightRects)
                    {
                        int cx = pnt.getX();
                        int cy = pnt.getY();
                        paint.setColor(Color.CYAN);
                        double radCircle;

                        // Calculate the radius from the touch to the center of the rect

                        radCircle = Math
                                .sqrt((((cx - X) * (cx - X)) + (cy - Y)
                                        * (cy - Y)));

                        // a touch within 2.5 handle widths grabs the handle
                        if (radCircle < pnt.getWidth()*2.5)
                        {
                            fingerRectFound = true;
                            handleID = pnt.getID();
                            invalidate();
                            break;
                        }
                        invalidate();
                    }
                    // no handle grabbed: check whether the whole rectangle is being dragged
                    if(!fingerRectFound)
                    {
                        // Centre and size of the current rectangle, for the whole-rectangle hit
                        // test.
                        int cx = (int)(sightRectangle.left+(sightRectangle.right-sightRectangle.left)/2);
                        int cy = (int)(sightRectangle.top+(sightRectangle.bottom-sightRectangle.top)/2);
                        int dx = (int)(sightRectangle.right-sightRectangle.left);
                        int dy = (int)(sightRectangle.bottom-sightRectangle.top);


                        double radcenterCircle;

                        // Calculate the radius from the touch to the center of the rect

                        radcenterCircle = Math
                                .sqrt((((cx - X) * (cx - X)) + (cy - Y)
                                        * (cy - Y)));

                        // The touch must lie closer to the centre than both the width and the
                        // height. Example: for a 920 × 200 rectangle, within 200 px of the centre.
                        if (radcenterCircle < dx&&radcenterCircle < dy)
                        {
                            groupID = 1;
                            fingerRectFound = true;
                            POINTX=X;
                            POINTY=Y;
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (groupID == 1)
                    {
                        // Vertical and horizontal shifts are checked separately, so one axis can
                        // move while the other is blocked at the screen edge.
                        int x=X-POINTX;
                        int y=Y-POINTY;
                        int newy;
                        int newHeight;
                        // Top edge of handle 0 and bottom edge of handle 3 after the shift must
                        // stay on screen. Example: handle height 40, top y 660 and a drag of −700
                        // give 660 − 700 − 20 = −60, so the vertical move is skipped.
                        newy=sightRects.get(0).getY()+y-sightRects.get(0).getHeight()/2;
                        newHeight=sightRects.get(3).getY()+y+sightRects.get(0).getHeight()/2;
                        if(newHeight<displayHeight&&newy>0)
                        {

                            sightRects.get(0).setY(sightRects.get(0).getY() + y);
                            sightRects.get(1).setY(sightRects.get(1).getY() + y);
                            sightRects.get(2).setY(sightRects.get(2).getY() + y);
                            sightRects.get(3).setY(sightRects.get(3).getY() + y);
                        }
                        int newx;
                        // Here newHeight holds the right edge of handle 1 after the shift, checked
                        // against displayWidth.
                        newx=sightRects.get(0).getX()+x-sightRects.get(0).getWidth()/2;
                        newHeight=sightRects.get(1).getX()+x+sightRects.get(0).getWidth()/2;
                        if(newHeight<displayWidth&&newx>0)
                        {
                            sightRects.get(0).setX(sightRects.get(0).getX() + x);
                            sightRects.get(1).setX(sightRects.get(1).getX() + x);
                            sightRects.get(2).setX(sightRects.get(2).getX() + x);
                            sightRects.get(3).setX(sightRects.get(3).getX() + x);
                        }

                        // Updated even when a move was refused, so the refused delta is dropped
                        // rather than piling up.
                        POINTX=X;POINTY=Y;
                        invalidate();
                    } else if (handleID > -1)
                    {
                        // Left handles must stay more than 2.5 handle widths left of handle 1 and
                        // right handles more than that right of handle 0; the vertical rule uses
                        // handle 2 and handle 0 the same way.
                        boolean movableX=true;
                        boolean movableY=true;
                        //keep a minimum distance to the opposite handles

                        if (handleID == 0||handleID==3)
                        {
                            if (X >= sightRects.get(1).getX()-2.5*sightRects.get(0).getWidth())
                                movableX = false;

                        }else
                        if (handleID == 1||handleID==2)
                        {
                            if (X <= sightRects.get(0).getX()+2.5*sightRects.get(0).getWidth())
                                movableX = false;

                        }

                        if (handleID == 0||handleID==1)
                        {
                            if (Y >= sightRects.get(2).getY()-2.5*sightRects.get(0).getHeight())
                                movableY = false;

                        }else
                        if (handleID == 2||handleID==3)
                        {
                            if (Y <= sightRects.get(0).getY()+2.5*sightRects.get(0).getHeight())
                                movableY = false;

                        }

                        if(!movableX||!movableY)
                        {
                            // A breach on either axis drops the whole event, so the handle stays
                            // where it was.
                            return true;
                        }

                        // move the handle the same as the finger
                        sightRects.get(handleID).setX(X);
                        sightRects.get(handleID).setY(Y);

                        paint.setColor(Color.CYAN);
                        if(handleID==0)//moved x,y
                        {
                            sightRects.get(1).setY(Y);
                            sightRects.get(3).setX(X);
                        }
                        if(handleID==1)
                        {
                            sightRects.get(0).setY(Y);
                            sightRects.get(2).setX(X);
                        }
                        if(handleID==2)
                        {
                            sightRects.get(3).setY(Y);
                            sightRects.get(1).setX(X);
                        }
                        if(handleID==3)
                        {
                            sightRects.get(2).setY(Y);
                            sightRects.get(0).setX(X);
                        }
                        invalidate();
                    }
                    break;
            }
            invalidate();
        }
        // Returning true on every event keeps the view receiving the rest of each gesture, frozen
        // or not.
        return true;
    }

    public void shade_region_between_points()
    {
        // Fills between point1 and point3 with the current paint, drawing on the canvas field made
        // in the constructor.
        canvas.drawRect(point1.x, point3.y, point3.x, point1.y, paint);
    }

}
