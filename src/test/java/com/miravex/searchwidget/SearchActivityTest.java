/*
 * Robolectric tests of SearchActivity as a whole. They cover the views' starting visibility, the
 * Analytics log lines written on start and stop, and the interface language taken from the device
 * locale or from the stored preference. They also cover the options menu's version, license and
 * settings items, and check that every resource shipped in the package maps back to its R name.
 */
package com.miravex.searchwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest
{
	@Test
	public void startsWithItsViewsAndReportsTheScreen()
	{
		// setup takes the activity through create, start and resume, so the start line is logged.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity activity = controller.get();
		assertEquals(View.GONE, activity.findViewById(R.id.webView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.clearTextBtn).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.speakBtn).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraBtn).getVisibility());
		// Stopping adds the second Analytics line.
		controller.stop();
		List<String> hits = new ArrayList<String>();
		// Only messages logged under the Analytics tag count, in the order they were written.
		for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("Analytics"))
			hits.add(hit.msg);
		assertEquals(List.of("activityStart SearchActivity", "activityStop SearchActivity"), hits);
	}

	@Test
	@Config(qualifiers = "iw")
	public void aHebrewDeviceGetsTheHebrewScreen()
	{
		// "iw" is the older code for Hebrew, and the default interface language is expected to
		// come out as "he".
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("he", Constants.DEFAULT_UI_LANGUAGE);
		assertEquals("\u05d7\u05d9\u05e4\u05d5\u05e9", activity.getString(R.string.search));
	}

	@Test
	public void menuShowsVersionLicenseAndSettings()
	{
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Both calls run before the items are read, as the framework would run them when the menu
		// opens.
		activity.onPrepareOptionsMenu(menu);

		MenuItem version = menu.findItem(R.id.menu_version);
		assertEquals("Version 1.0.1", version.getTitle().toString());
		assertFalse(version.isEnabled());

		// true means the item was handled. The license dialog's text must carry exactly one link
		// and a movement method, so the link can be tapped.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.menu_license)));
		AlertDialog license = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(license.isShowing());
		TextView text = (TextView) license.findViewById(R.id.textView1);
		Spanned message = (Spanned) text.getText();
		assertEquals(1, message.getSpans(0, message.length(), URLSpan.class).length);
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);

		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings)));
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchSettingsActivity.class.getName(), settings.getComponent().getClassName());
	}

	@Test
	public void everyShippedResourceHasItsRId() throws Exception
	{
		// The activity is only built, not set up, because only its resources are needed.
		Resources resources = Robolectric.buildActivity(SearchActivity.class).get().getResources();
		int shipped = 0;
		// Reflection walks every nested R type; an id that resolves to no shipped resource is
		// skipped, not counted.
		for (Class<?> type : R.class.getDeclaredClasses())
			for (Field field : type.getDeclaredFields())
			{
				String name;
				try
				{
					// getInt(null) reads the static id field; an id the package doesn't ship
					// throws NotFoundException.
					name = resources.getResourceName(field.getInt(null));
				} catch (Resources.NotFoundException notShipped)
				{
					continue;
				}
				// A shipped id must resolve to "package:type/name" with the field's own type and
				// name.
				assertEquals(R.class.getPackage().getName() + ":" + type.getSimpleName() + "/" + field.getName(), name);
				shipped++;
			}
		// one for each pin in values/public.xml
		assertEquals(88, shipped);
	}

	@Test
	public void showsTheStoredUILanguageAndRestartsWhenItChanges()
	{
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity activity = controller.get();
		assertEquals("Search apps, contacts, music and the web", ((TextView) activity.findViewById(R.id.searchTextView)).getHint().toString());

		// The stored language changes while paused, so resume compares it with the language the
		// screen was built with.
		controller.pause();
		activity.getSharedPreferences("SearchConfig", 0).edit().putString("ui-Language", "he").commit();
		controller.resume();
		// A changed language finishes the activity and starts it again with the intent checked
		// below.
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), restart.getComponent().getClassName());

		// The restart intent gives an activity that shows the hint in the stored language and
		// stays open, because the language now matches.
		SearchActivity hebrew = Robolectric.buildActivity(SearchActivity.class, restart).setup().get();
		assertEquals("\u05d7\u05d9\u05e4\u05d5\u05e9 \u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d5\u05ea, \u05d0\u05e0\u05e9\u05d9 \u05e7\u05e9\u05e8, \u05de\u05d5\u05d6\u05d9\u05e7\u05d4 \u05d5\u05d1\u05d0\u05d9\u05e0\u05d8\u05e8\u05e0\u05d8",
				((TextView) hebrew.findViewById(R.id.searchTextView)).getHint().toString());
		assertFalse(hebrew.isFinishing());
	}
}
