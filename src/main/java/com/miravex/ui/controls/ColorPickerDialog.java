/*
 * A dialog wrapping a ColorPickerView. The old panel, the picker and the new panel all start at
 * the initial colour. Every change in the picker repaints the new panel, while the old panel keeps
 * the initial colour. A tap on the new panel reports its colour to the listener set with
 * setOnColorChangedListener, then dismisses the dialog. Cancelling reports nothing.
 */
package com.miravex.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.miravex.searchwidget.R;

/**
 * Shows the old colour and the picked one side by side; touching the picked one applies it
 * through the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener
{
	private ColorPickerView mColorPicker;
	private ColorPickerPanelView mOldColor;
	private ColorPickerPanelView mNewColor;
	private OnColorChangedListener mListener;

	/**
	 * ColorPickerView also uses this interface for its callback on every change, not only for the
	 * final pick.
	 */
	public interface OnColorChangedListener
	{
		public void onColorChanged(int color);
	}

	public ColorPickerDialog(Context context, int initialColor)
	{
		super(context);
		// The content must be set before the findViewById calls below can find the panels.
		setContentView(R.layout.dialog_color_picker);
		setTitle(R.string.dialog_color_picker);

		mColorPicker = (ColorPickerView) findViewById(R.id.color_picker_view);
		mOldColor = (ColorPickerPanelView) findViewById(R.id.old_color_panel);
		mNewColor = (ColorPickerPanelView) findViewById(R.id.new_color_panel);

		mOldColor.setColor(initialColor);
		mColorPicker.setColor(initialColor);
		mNewColor.setColor(initialColor);
		// the new-colour panel follows the picker
		mColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
			public void onColorChanged(int color)
			{
				mNewColor.setColor(color);
			}
		});
		mNewColor.setOnClickListener(this);
	}

	public void setAlphaSliderVisible(boolean visible)
	{
		mColorPicker.setAlphaSliderVisible(visible);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener)
	{
		mListener = listener;
	}

	@Override
	public void onClick(View v)
	{
		// With no listener set, a tap only dismisses.
		if (mListener != null)
			mListener.onColorChanged(mNewColor.getColor());
		dismiss();
	}
}
