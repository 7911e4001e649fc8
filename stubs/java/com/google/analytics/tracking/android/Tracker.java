// Stand-in for the Google Analytics v3 library (not served by Maven Central): logs each hit it
// is given and sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker
{
	static final String TAG = "Analytics";
	private final String trackingId;

	Tracker(String trackingId)
	{
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit)
	{
		Log.i(TAG, trackingId + " " + hit);
	}
}
