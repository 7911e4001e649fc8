/*
 * Static helpers that forward activity start and stop to EasyTracker for lifecycle tracking, and
 * send named user events to Google Analytics.
 */
package com.miravex.searchwidget;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class GoogleAnaliticsTracker
{
	
	public static void onStart(Activity context)
	{
		EasyTracker.getInstance(context).activityStart(context);
	}
	
	public static void onStop(Activity context)
	{
		EasyTracker.getInstance(context).activityStop(context);
	}
	
	public static void onHitEvent(Activity context, String Name)
	{
		Tracker tracker = GoogleAnalytics.getInstance(context).getTracker("UA-XXXXXXXX-X");
		// Sends an event with category "user_action", the given name as the action, and no label
		// or value.
		tracker.send(MapBuilder.createEvent("user_action",
	                Name,
	                null, null).build());
	}
}
