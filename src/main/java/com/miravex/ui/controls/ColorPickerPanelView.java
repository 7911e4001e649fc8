/*
 * Draws a one-colour swatch in three layers: a grey frame one dp wide, white inside it, then the
 * colour over the white. setColor stores the colour and asks for a redraw.
 */
package com.miravex.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A framed rectangle filled with one colour, over white so that a see-through colour shows
 * lighter.
 */
public class ColorPickerPanelView extends View
{
	private int mColor = Color.BLACK;
	private Paint mPaint = new Paint();
	/**
	 * This is one dp in pixels, taken from the display density; for example, 3 px at density 3.
	 */
	private float mBorderWidth;

	public ColorPickerPanelView(Context context)
	{
		this(context, null);
	}

	public ColorPickerPanelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mBorderWidth = getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		mPaint.setColor(Color.GRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(Color.WHITE);
		// White underneath means a partly transparent colour blends with white, not with whatever
		// lies behind the view.
		canvas.drawRect(mBorderWidth, mBorderWidth, getWidth() - mBorderWidth, getHeight() - mBorderWidth, mPaint);
		mPaint.setColor(mColor);
		// This uses the same inset as the white layer, so the grey frame stays visible around the
		// colour.
		canvas.drawRect(mBorderWidth, mBorderWidth, getWidth() - mBorderWidth, getHeight() - mBorderWidth, mPaint);
	}

	public void setColor(int color)
	{
		mColor = color;
		invalidate();
	}

	public int getColor()
	{
		return mColor;
	}
}
