// Stand-in for the speech recognizer app's answer to ACTION_GET_LANGUAGE_DETAILS: tests register
// it with the languages it supports, and it puts them into the ordered broadcast's result extras.
package com.miravex.stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

public class Recognizer extends BroadcastReceiver
{
	private final ArrayList<String> languages;

	public Recognizer(ArrayList<String> languages)
	{
		this.languages = languages;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Ignores the request and sets no EXTRA_LANGUAGE_PREFERENCE, which real recognizers also
		// return.
		getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, languages);
	}
}
