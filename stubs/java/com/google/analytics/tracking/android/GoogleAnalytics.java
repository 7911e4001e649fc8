// Stand-in for the Google Analytics v3 library (not served by Maven Central): hands out trackers
// that log their hits.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics
{
	public static GoogleAnalytics getInstance(Context context)
	{
		// New per call; the library's is shared.
		return new GoogleAnalytics();
	}

	public Tracker getTracker(String trackingId)
	{
		return new Tracker(trackingId);
	}
}
