/*
 * Contract for components that refresh from a Bundle, optionally given an Activity.
 */
package com.miravex.searchwidget;

import android.app.Activity;
import android.os.Bundle;

public interface WidgetFragment {
	
	public void UpdateFromBundle(Bundle extras);
	public void UpdateFromBundle(Bundle extras, Activity context);
}
