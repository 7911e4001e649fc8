/*
 * Holds a width-by-height buffer with one int per pixel, plus position and result fields.
 */
package com.miravex.searchwidget;

public class BXIntArray 
{
	public static final int BXARRAY_4_CHANNEL = 4;
			
	public int[] data;
	public int width;
	public int height;
	public int left;
	public int top;
	public String Result;
		
	public BXIntArray() { super(); }
	
	public BXIntArray(int w, int h)
	{
		width = w;
		height = h;
		data = new int[w * h];
	}
}
