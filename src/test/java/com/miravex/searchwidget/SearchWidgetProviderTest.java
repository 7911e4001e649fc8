/*
 * Checks how SearchWidgetProvider draws the widget from the SearchConfig preferences and what its
 * taps start. Each of the three views starts SearchActivity with its index, 0 to 2, in an extra
 * keyed by the package name joined to INTENT_REQUEST_KEY. The UI language he switches to a layout
 * with the camera first. An update broadcast redraws the widget ids it carries, using the current
 * preferences.
 */
package com.miravex.searchwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchWidgetProviderTest
{
	Application app;
	ShadowAppWidgetManager widgets;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/**
	 * Integers go in with putInt and everything else is cast to String, so any other type throws
	 * ClassCastException.
	 */
	void store(String key, Object value)
	{
		if (value instanceof Integer)
			app.getSharedPreferences("SearchConfig", 0).edit().putInt(key, (Integer) value).commit();
		else
			app.getSharedPreferences("SearchConfig", 0).edit().putString(key, (String) value).commit();
	}

	@Test
	public void drawsTheBarAndWiresThreeTaps()
	{
		// Stored before the widget exists, so its first draw already uses the colour.
		store("Default-Widget-Color", 0xff00ff00);
		int id = widgets.createWidget(SearchWidgetProvider.class, R.layout.widget_layout);
		View view = widgets.getViewFor(id);
		TextView text = (TextView) view.findViewById(R.id.widgetText);
		assertEquals("Search", text.getText().toString());
		assertEquals(0xff00ff00, text.getCurrentTextColor());

		int[] taps = { R.id.widgetText, R.id.widgetSpeech, R.id.widgetCamera };
		for (int request = 0; request < 3; request++)
		{
			view.findViewById(taps[request]).performClick();
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
			// There is no separator between the package name and INTENT_REQUEST_KEY; a missing
			// extra reads as -1 and fails.
			assertEquals(request, started.getIntExtra(app.getPackageName() + "INTENT_REQUEST_KEY", -1));
		}
	}

	@Test
	public void hebrewUsesTheRightToLeftLayout()
	{
		store("ui-Language", "he");
		int id = widgets.createWidget(SearchWidgetProvider.class, R.layout.widget_layout);
		TextView text = (TextView) widgets.getViewFor(id).findViewById(R.id.widgetText);
		assertEquals("\u05d7\u05d9\u05e4\u05d5\u05e9", text.getText().toString());
		assertEquals(R.id.widgetCamera, ((ViewGroup) text.getParent()).getChildAt(0).getId());
	}

	@Test
	public void updateRequestRedrawsTheIdsItCarries()
	{
		int id = widgets.createWidget(SearchWidgetProvider.class, R.layout.widget_layout);
		// Stored after creation, so only the redraw that the broadcast triggers can show this
		// colour.
		store("Default-Widget-Color", 0xff0000ff);
		app.sendBroadcast(new Intent(Constants.WIDGET_UPDATE_REQUEST_INTENT_NAME)
				.putExtra(Constants.WIDGET_UPDATE_REQUEST_IDS, new int[] { id }));
		shadowOf(Looper.getMainLooper()).idle();
		TextView text = (TextView) widgets.getViewFor(id).findViewById(R.id.widgetText);
		assertEquals(0xff0000ff, text.getCurrentTextColor());
	}
}
