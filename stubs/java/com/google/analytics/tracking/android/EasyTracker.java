// Stand-in for the Google Analytics v3 library (not served by Maven Central): logs each hit
// under the tag "Analytics" and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker
{
	public static EasyTracker getInstance(Context context)
	{
		// A new object each call; the library returns one shared instance.
		return new EasyTracker();
	}

	public void activityStart(Activity activity)
	{
		Log.i(Tracker.TAG, "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity)
	{
		Log.i(Tracker.TAG, "activityStop " + activity.getClass().getSimpleName());
	}
}
