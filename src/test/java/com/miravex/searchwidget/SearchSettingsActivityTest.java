/*
 * Drives SearchSettingsActivity under Robolectric and checks what it writes to the SearchConfig
 * preferences. OK stores the UI language, widget colour and voice language and redraws existing
 * widgets, cancel stores nothing, and reopening shows the stored values. Colours are picked in the
 * ColorPickerDialog through synthetic touches from pickHalfCyan. Voice languages come from the
 * recognizer that WebAndVoiceSearchTest.installRecognizer fakes, and without one the voice list is
 * empty. Robolectric gives each test a fresh application, so the preferences start empty.
 */
package com.miravex.searchwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.miravex.ui.controls.ColorPickerDialog;
import com.miravex.ui.controls.ColorPickerPanelView;
import com.miravex.ui.controls.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchSettingsActivityTest
{
	Application app = RuntimeEnvironment.getApplication();

	SharedPreferences config()
	{
		// Mode 0 is MODE_PRIVATE; the name must match the file the activity writes, or every
		// stored-key check reads defaults.
		return app.getSharedPreferences("SearchConfig", 0);
	}

	SearchSettingsActivity open(Intent intent)
	{
		SearchSettingsActivity settings = Robolectric.buildActivity(SearchSettingsActivity.class, intent).setup().get();
		// setup() runs create, start and resume; idling then runs what start-up posted to the main
		// looper before the spinners are read.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	static void touch(ColorPickerView picker, float x, float y)
	{
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Drags to full saturation and value, picks hue 180 and half alpha: 0x7f00ffff. */
	static void pickHalfCyan(Dialog dialog)
	{
		ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.color_picker_view);
		float dp = picker.getResources().getDisplayMetrics().density;
		// Moves from (1, 1) past the right edge and above the top, counting on the picker to clamp
		// the point to the square's top-right corner.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, picker.getWidth(), -10, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, picker.getWidth(), -10, 0));
		// The test treats the bottom 30 dp as the alpha area and picks the hue halfway down the
		// rest. The midpoint is hue 180 whichever way the bar runs, and at full saturation and
		// value that is 0x00ffff.
		float hueBarBottom = picker.getHeight() - 30 * dp;
		touch(picker, picker.getWidth() - 15 * dp, hueBarBottom / 2);
		// Halfway along the alpha slider gives about 255 / 2, the 0x7f alpha expected.
		touch(picker, picker.getWidth() / 2f, picker.getHeight() - 10 * dp);
	}

	@Test
	public void okStoresTheChoicesAndRedrawsTheWidget()
	{
		// Four tags are installed, yet the voice list holds three, since cmn-Hans-CN is not
		// offered.
		WebAndVoiceSearchTest.installRecognizer("fr-FR", "cmn-Hans-CN", "en-US", "he-IL");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widget = widgets.createWidget(SearchWidgetProvider.class, R.layout.widget_layout);

		// Settings is reached through the search screen's menu, with the search activity paused
		// behind it, so resuming it later shows how it reacts to the change.
		ActivityController<SearchActivity> searchController = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = searchController.get();
		RoboMenu menu = new RoboMenu(search);
		search.onCreateOptionsMenu(menu);
		search.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
		searchController.pause();
		SearchSettingsActivity settings = open(shadowOf(search).getNextStartedActivity());

		assertEquals(3, settings.voicelanguages.getCount());
		settings.uiLanguages.setSelection(1);
		settings.findViewById(R.id.widgetColorPicker).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		pickHalfCyan(picker);
		// Clicking the new colour closes the dialog and hands the colour to the settings panel.
		picker.findViewById(R.id.new_color_panel).performClick();
		assertFalse(picker.isShowing());
		assertEquals(0x7f00ffff, ((ColorPickerPanelView) settings.findViewById(R.id.widgetColorPicker)).getColor());

		settings.findViewById(R.id.okconfig).performClick();
		// Idling runs what OK posted, so the stored values and the redrawn widget can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
		assertEquals("he", config().getString("ui-Language", null));
		assertEquals(0x7f00ffff, config().getInt("Default-Widget-Color", 0));
		// Stored even though only the UI language, not a voice entry, was changed by hand.
		assertEquals("he-IL", config().getString("Voice-Language", null));
		// named in the new UI language first
		assertEquals("\u05e2\u05d1\u05e8\u05d9\u05ea - \u05e2\u05d1\u05e8\u05d9\u05ea", config().getString("Voice-Language-Name", null));
		// The widget created earlier now shows the text that R.string.search gives in the
		// restarted Hebrew activity, in the picked colour.
		TextView label = (TextView) widgets.getViewFor(widget).findViewById(R.id.widgetText);
		assertEquals("\u05d7\u05d9\u05e4\u05d5\u05e9", label.getText().toString());
		assertEquals(0x7f00ffff, label.getCurrentTextColor());

		// back on the search screen, which restarts in Hebrew
		searchController.resume();
		// On resume the search screen finishes and starts a fresh copy in the new language, which
		// is built here from that intent.
		assertTrue(search.isFinishing());
		SearchActivity hebrew = Robolectric.buildActivity(SearchActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		assertEquals("\u05d7\u05d9\u05e4\u05d5\u05e9", hebrew.getString(R.string.search));
	}

	@Test
	public void thePickerFollowsTouchesAndAppliesThroughItsListener()
	{
		ColorPickerDialog dialog = new ColorPickerDialog(Robolectric.buildActivity(SearchSettingsActivity.class).setup().get(), 0xffff0000);
		dialog.setAlphaSliderVisible(true);
		int[] applied = new int[1];
		dialog.setOnColorChangedListener(color -> applied[0] = color);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();

		pickHalfCyan(dialog);
		assertEquals(0x7f00ffff, ((ColorPickerPanelView) dialog.findViewById(R.id.new_color_panel)).getColor());
		assertEquals(0xffff0000, ((ColorPickerPanelView) dialog.findViewById(R.id.old_color_panel)).getColor());
		// Touches change only the new panel; the listener runs only once the new panel is clicked.
		assertEquals(0, applied[0]);
		dialog.findViewById(R.id.new_color_panel).performClick();
		assertEquals(0x7f00ffff, applied[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void okWithoutARecognizerStoresTheRest()
	{
		SearchSettingsActivity settings = open(null);
		assertEquals(0, settings.voicelanguages.getCount());
		settings.uiLanguages.setSelection(1);
		settings.findViewById(R.id.okconfig).performClick();
		assertTrue(settings.isFinishing());
		assertEquals("he", config().getString("ui-Language", null));
		// The untouched colour is stored as -1, that is 0xffffffff, opaque white.
		assertEquals(-1, config().getInt("Default-Widget-Color", 0));
		assertFalse(config().contains("Voice-Language"));
	}

	@Test
	public void cancelStoresNothing()
	{
		SearchSettingsActivity settings = open(null);
		settings.uiLanguages.setSelection(1);
		settings.findViewById(R.id.cancelconfig).performClick();
		assertTrue(settings.isFinishing());
		assertFalse(config().contains("ui-Language"));
		assertFalse(config().contains("Default-Widget-Color"));
	}

	@Test
	public void reopeningShowsTheStoredChoices()
	{
		WebAndVoiceSearchTest.installRecognizer("en-US", "fr-FR", "he-IL");
		config().edit().putString("Voice-Language", "fr-FR").putString("ui-Language", "he")
				.putInt("Default-Widget-Color", 0xff123456).commit();
		SearchSettingsActivity settings = open(null);
		assertEquals("fr-FR", settings.languages.get(settings.voicelanguages.getSelectedItemPosition()));
		assertEquals("he", settings.uilanguagesListFiltered.get(settings.uiLanguages.getSelectedItemPosition()).code);
		assertEquals(0xff123456, ((ColorPickerPanelView) settings.findViewById(R.id.widgetColorPicker)).getColor());
	}
}
