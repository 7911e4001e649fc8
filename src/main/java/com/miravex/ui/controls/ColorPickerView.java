/*
 * Holds a colour as separate hue, saturation, value and alpha, and draws them as a square, a hue
 * bar and an optional alpha bar. onMeasure derives the height from the width, and onLayout places
 * the three rectangles. onDraw paints the panels with markers at the current values. onTouchEvent
 * picks a panel on ACTION_DOWN, updates only that panel's values on each move, and reports each
 * new colour to the listener until ACTION_UP.
 */
package com.miravex.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour: saturation left to right and value top to bottom in the square, hue in the bar
 * beside it and, when visible, alpha in the bar below.
 */
public class ColorPickerView extends View
{
	/**
	 * These record which panel the current gesture began in; PANEL_NONE makes moves go unhandled.
	 */
	private static final int PANEL_NONE = -1;
	private static final int PANEL_SAT_VAL = 0;
	private static final int PANEL_HUE = 1;
	private static final int PANEL_ALPHA = 2;

	// sizes in dp
	private static final float HUE_PANEL_WIDTH = 30f;
	private static final float ALPHA_PANEL_HEIGHT = 20f;
	private static final float PANEL_SPACING = 10f;

	private float mDensity;
	/**
	 * Hue is in degrees from 0 to 360, saturation and value run from 0 to 1, and alpha from 0 to
	 * 255. Because they are kept apart, a drag down to value 0 still keeps the chosen hue.
	 */
	private float mHue = 0f;
	private float mSat = 0f;
	private float mVal = 0f;
	private int mAlpha = 0xff;
	private boolean mShowAlphaPanel = false;
	private int mTouchedPanel = PANEL_NONE;

	private RectF mSatValRect = new RectF();
	private RectF mHueRect = new RectF();
	private RectF mAlphaRect = new RectF();
	private Paint mPaint = new Paint();
	private Paint mMarkerPaint = new Paint();

	private ColorPickerDialog.OnColorChangedListener mListener;

	public ColorPickerView(Context context)
	{
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mMarkerPaint.setStyle(Paint.Style.STROKE);
		mMarkerPaint.setStrokeWidth(2 * mDensity);
		mMarkerPaint.setColor(Color.WHITE);
	}

	public void setOnColorChangedListener(ColorPickerDialog.OnColorChangedListener listener)
	{
		mListener = listener;
	}

	public void setAlphaSliderVisible(boolean visible)
	{
		mShowAlphaPanel = visible;
		requestLayout();
		invalidate();
	}

	public void setColor(int color)
	{
		float[] hsv = new float[3];
		// A colour with no saturation comes back with hue 0, so setColor with a grey moves the hue
		// marker to the bottom of the bar.
		Color.colorToHSV(color, hsv);
		mHue = hsv[0];
		mSat = hsv[1];
		mVal = hsv[2];
		mAlpha = Color.alpha(color);
		invalidate();
	}

	public int getColor()
	{
		// Alpha is passed separately; HSVToColor builds the RGB from the three floats.
		return Color.HSVToColor(mAlpha, new float[] { mHue, mSat, mVal });
	}

	private float alphaPanelSpace()
	{
		// Extra height for the alpha bar and the gap above it. For example, at density 3 this is
		// (20 + 10) × 3 = 90 px; it is 0 while the bar is hidden.
		return mShowAlphaPanel ? (ALPHA_PANEL_HEIGHT + PANEL_SPACING) * mDensity : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// a square saturation/value panel
		int height = (int) (width - (HUE_PANEL_WIDTH + PANEL_SPACING) * mDensity + alphaPanelSpace());
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// w and h are the right and bottom content edges in the view's own coordinates, not sizes.
		float w = right - left - getPaddingRight();
		float h = bottom - top - getPaddingBottom();
		float l = getPaddingLeft();
		float t = getPaddingTop();
		float panelsBottom = h - alphaPanelSpace();
		// The hue bar sits against the right edge and runs down to where the alpha space begins.
		mHueRect.set(w - HUE_PANEL_WIDTH * mDensity, t, w, panelsBottom);
		// The square takes the space left of the hue bar, minus one gap.
		mSatValRect.set(l, t, mHueRect.left - PANEL_SPACING * mDensity, panelsBottom);
		// The alpha bar spans the full width at the bottom. It is placed even when hidden, but
		// touches check mShowAlphaPanel before using it.
		mAlphaRect.set(l, h - ALPHA_PANEL_HEIGHT * mDensity, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		RectF r = mSatValRect;
		// Value fades from white to black going down, and saturation from white to the pure hue
		// going right. Multiplying the two gradients gives the square for the current hue.
		Shader valShader = new LinearGradient(r.left, r.top, r.left, r.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader satShader = new LinearGradient(r.left, r.top, r.right, r.top, Color.WHITE,
				Color.HSVToColor(new float[] { mHue, 1f, 1f }), Shader.TileMode.CLAMP);
		mPaint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(r, mPaint);
		// The marker sits at (sat, 1 − val) of the square. For example, sat 0.5 and val 1 put it
		// in the middle of the top edge.
		canvas.drawCircle(r.left + mSat * r.width(), r.top + (1f - mVal) * r.height(), 5 * mDensity, mMarkerPaint);

		// hue runs from 360 at the top to 0 at the bottom
		r = mHueRect;
		// Seven stops 60 degrees apart, from 360 down to 0, so both ends of the bar are the same
		// red.
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++)
			hues[i] = Color.HSVToColor(new float[] { 360f - i * 60f, 1f, 1f });
		mPaint.setShader(new LinearGradient(r.left, r.top, r.left, r.bottom, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(r, mPaint);
		// Hue 360 sits at the top and 0 at the bottom; for example, 180 lands halfway down.
		float y = r.top + (1f - mHue / 360f) * r.height();
		canvas.drawLine(r.left, y, r.right, y, mMarkerPaint);

		if (mShowAlphaPanel)
		{
			r = mAlphaRect;
			int color = Color.HSVToColor(new float[] { mHue, mSat, mVal });
			// The same RGB runs from fully transparent at the left to opaque at the right.
			mPaint.setShader(new LinearGradient(r.left, r.top, r.right, r.top, color & 0x00ffffff, color, Shader.TileMode.CLAMP));
			canvas.drawRect(r, mPaint);
			// For example, alpha 255 puts the line on the right edge and 0 on the left.
			float x = r.left + mAlpha / 255f * r.width();
			canvas.drawLine(x, r.top, x, r.bottom, mMarkerPaint);
		}
		// Clearing the shader stops the shared paint from carrying the last gradient into the next
		// draw.
		mPaint.setShader(null);
	}

	private static float fraction(float position, float start, float length)
	{
		// The result is clamped to 0..1, so a drag past an edge stops at that edge. For example,
		// position 50 in a panel that starts at 100 with length 200 gives 0.
		return Math.max(0f, Math.min(1f, (position - start) / length));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// The panel is chosen once per gesture, so a drag that strays into another panel
				// keeps changing the first panel's values.
				if (mSatValRect.contains(x, y))
					mTouchedPanel = PANEL_SAT_VAL;
				else if (mHueRect.contains(x, y))
					mTouchedPanel = PANEL_HUE;
				else if (mShowAlphaPanel && mAlphaRect.contains(x, y))
					mTouchedPanel = PANEL_ALPHA;
				else
					mTouchedPanel = PANEL_NONE;
				// the touch that lands also picks
			case MotionEvent.ACTION_MOVE:
				if (mTouchedPanel == PANEL_SAT_VAL)
				{
					mSat = fraction(x, mSatValRect.left, mSatValRect.width());
					mVal = 1f - fraction(y, mSatValRect.top, mSatValRect.height());
				} else if (mTouchedPanel == PANEL_HUE)
					mHue = 360f - 360f * fraction(y, mHueRect.top, mHueRect.height());
				else if (mTouchedPanel == PANEL_ALPHA)
					mAlpha = (int) (255 * fraction(x, mAlphaRect.left, mAlphaRect.width()));
				else
					return false;
				// This is reached only while a panel is being dragged. A down outside every panel
				// returned false above, so the rest of that gesture is not delivered here.
				if (mListener != null)
					mListener.onColorChanged(getColor());
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				// Clearing the panel means a move without a new down changes nothing.
				mTouchedPanel = PANEL_NONE;
				return true;
		}
		// Other actions, such as cancel, go to the default handling and leave mTouchedPanel as it
		// was.
		return super.onTouchEvent(event);
	}
}
