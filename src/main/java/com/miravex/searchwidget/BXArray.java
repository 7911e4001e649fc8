/*
 * Holds a width-by-height pixel buffer of four bytes per pixel, plus position and result fields.
 */
package com.miravex.searchwidget;

public class BXArray 
{
	public static final int BXARRAY_4_CHANNEL = 4;
			
	public byte[] data;
	public int width;
	public int height;
	public int left;
	public int top;
	public String Result;
		
	public BXArray() { super(); }
	
	public BXArray(int w, int h)
	{
		width = w;
		height = h;
		data = new byte[w * h * BXARRAY_4_CHANNEL];
	}
}
