/*
 * Exercises SearchActivity. A typed search loads SEARCH_URL with the encoded text, and the test
 * itself plays the WebView's callbacks to check the progress bar and page visibility; links open
 * outside the app. Voice search asks the faked recognizer for its languages, offers them once in a
 * dialog, stores the choice and searches the first result heard. A widget tap with request 1 and a
 * stored language listens at once, while offline and recognizer-less cases end in toasts.
 * installRecognizer is shared with SearchSettingsActivityTest.
 */
package com.miravex.searchwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import com.miravex.stubs.Recognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebAndVoiceSearchTest
{
	/**
	 * Both [] placeholders take the same encoded query.
	 */
	static final String SEARCH_URL = "https://www.google.com/cse?cx=YOUR_CSE_ID&q=[]#gsc.tab=0&gsc.q=[]&gsc.page=1";

	SearchActivity start(Intent intent)
	{
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	static String lastUrl(SearchActivity activity)
	{
		return shadowOf(activity.webView).getLastLoadedUrl();
	}

	static void installRecognizer(String... languages)
	{
		// The resolve info makes ACTION_RECOGNIZE_SPEECH resolve, so the activity finds a
		// recognizer; the receiver then answers the language-details broadcast with the tags in
		// the order given.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "org.example.speech";
		recognizer.activityInfo.name = "org.example.speech.Recognize";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		RuntimeEnvironment.getApplication().registerReceiver(new Recognizer(new ArrayList<String>(Arrays.asList(languages))),
				new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
	}

	@Test
	public void keyboardSearchLoadsTheEncodedTextAndShowsThePage()
	{
		SearchActivity activity = start(null);
		TextView text = (TextView) activity.findViewById(R.id.searchTextView);
		text.setText("a b&c");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The space becomes %20 and the ampersand %26, so the text cannot end the q parameter
		// early.
		assertEquals(SEARCH_URL.replace("[]", "a%20b%26c"), lastUrl(activity));

		// the test plays the browser
		WebViewClient page = shadowOf(activity.webView).getWebViewClient();
		page.onPageStarted(activity.webView, lastUrl(activity), null);
		assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		page.onPageFinished(activity.webView, lastUrl(activity));
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		assertEquals(View.VISIBLE, activity.webView.getVisibility());
		// The analytics hit reaches the log through the main looper, so Wait keeps idling; the
		// stub tracker logs the hit map, whose text holds eventAction=web_search.
		Wait.until("web_search event", () -> ShadowLog.getLogsForTag("Analytics").stream()
				.anyMatch(log -> log.msg.contains("eventAction=web_search")));

		// Returning true keeps the WebView from loading the link itself; the activity hands it to
		// an ACTION_VIEW intent instead.
		assertTrue(page.shouldOverrideUrlLoading(activity.webView, "https://example.org/result"));
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("https://example.org/result"), link.getData());

		// a search cleared while its page loads stays hidden
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		page.onPageStarted(activity.webView, lastUrl(activity), null);
		activity.findViewById(R.id.clearTextBtn).performClick();
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		page.onPageFinished(activity.webView, lastUrl(activity));
		assertEquals(View.GONE, activity.webView.getVisibility());
	}

	@Test
	public void offlineShowsAToastAndEmptyTextLoadsNothing()
	{
		SearchActivity activity = start(null);
		TextView text = (TextView) activity.findViewById(R.id.searchTextView);
		// Empty text loads nothing.
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(lastUrl(activity));

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// No active network counts as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		text.setText("news");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertNull(lastUrl(activity));
	}

	@Test
	public void voiceOffersTheLanguagesOnceThenSearchesWhatWasHeard()
	{
		// Six tags are installed but the dialog offers four: cmn-Hans-CN is not offered, en-GB and
		// en-US share one English entry, and picking it stores en-US. Each name is the language in
		// the UI language, a dash, then the language in its own tongue.
		installRecognizer("en-GB", "cmn-Hans-CN", "fr-FR", "de-DE", "en-US", "he-IL");
		SearchActivity activity = start(null);
		activity.findViewById(R.id.speakBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<String> names = new ArrayList<String>();
		for (CharSequence name : shadowOf(dialog).getItems())
			names.add(name.toString());
		assertEquals(List.of("English - English", "French - fran\u00e7ais", "German - Deutsch", "Hebrew - \u05e2\u05d1\u05e8\u05d9\u05ea"), names);
		shadowOf(dialog).clickOnItem(0);
		assertEquals("en-US", activity.getSharedPreferences("SearchConfig", 0).getString("Voice-Language", null));
		assertEquals("English - English", activity.getSharedPreferences("SearchConfig", 0).getString("Voice-Language-Name", null));

		// The recognizer is started for a result with request code 10, the chosen language, at
		// most five results and a prompt naming the language.
		ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10, speech.requestCode);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
		assertEquals("en-US", speech.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertEquals(5, speech.intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
		assertEquals("Listening (English - English)...", speech.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

		ArrayList<String> heard = new ArrayList<String>(List.of("weather today", "whether today"));
		// Of the results heard, only the first is typed in and searched.
		shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		assertEquals("weather today", ((TextView) activity.findViewById(R.id.searchTextView)).getText().toString());
		assertEquals(SEARCH_URL.replace("[]", "weather%20today"), lastUrl(activity));
	}

	@Test
	public void widgetRequestOneWithAStoredLanguageListensAtOnce()
	{
		installRecognizer("fr-FR");
		RuntimeEnvironment.getApplication().getSharedPreferences("SearchConfig", 0).edit()
				.putString("Voice-Language", "fr-FR").putString("Voice-Language-Name", "French - fran\u00e7ais").commit();
		Intent widgetTap = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra(RuntimeEnvironment.getApplication().getPackageName() + "INTENT_REQUEST_KEY", 1);
		SearchActivity activity = start(widgetTap);
		// With a language already stored, no dialog appears and recognition starts straight away.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("fr-FR", speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
	}

	/** Robolectric's toast has no view; a device gives a text toast of this target-17 app its view. */
	@Implements(Toast.class)
	public static class DeviceToast extends ShadowToast
	{
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration)
		{
			// ShadowToast.makeText keeps the text that getTextOfLatestToast reads; only the view
			// is added.
			Toast toast = ShadowToast.makeText(context, text, duration);
			toast.setView(ToastPresenter.getTextToastView(context, text));
			return toast;
		}
	}

	@Test
	@Config(shadows = DeviceToast.class)
	public void withoutARecognizerTheMicrophoneSaysSo()
	{
		SearchActivity activity = start(null);
		activity.findViewById(R.id.speakBtn).performClick();
		assertEquals("Voice recognizer not present", ShadowToast.getTextOfLatestToast());
		// Only the toast appears; nothing is started for a result.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
