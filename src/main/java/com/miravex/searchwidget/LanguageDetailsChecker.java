/*
 * Collects the recognizer's supported language codes from the result extras of an ordered
 * broadcast. It then passes itself to its one listener, which reads the list through
 * getSupportedLanguages.
 */
package com.miravex.searchwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Final receiver of the ordered ACTION_GET_LANGUAGE_DETAILS broadcast: keeps the languages the
 * recognizer put into the result extras and hands itself to the listener.
 */
public class LanguageDetailsChecker extends BroadcastReceiver
{
	/**
	 * This stays an empty list when the extras carry no language list.
	 */
	private List<String> supportedLanguages = new ArrayList<String>();
	private OnLanguageDetailsListener listener;

	public LanguageDetailsChecker(OnLanguageDetailsListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Passing true gives an empty Bundle rather than null when no earlier receiver set extras.
		Bundle results = getResultExtras(true);
		if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES))
			supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
		// The listener is called even when no list arrived, and it then sees the empty list.
		listener.onLanguageDetailsReceived(this);
	}

	public List<String> getSupportedLanguages()
	{
		return supportedLanguages;
	}
}
