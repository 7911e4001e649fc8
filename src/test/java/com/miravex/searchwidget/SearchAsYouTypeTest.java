/*
 * Robolectric tests of searching while typing. Apps are installed through the package manager
 * shadow, and contacts and tracks are inserted through DeviceProvider. Each test types text, waits
 * out the debounce and the background loads, then reads the apps, contacts and music panels row by
 * row. The tests cover which rows match, paging through the show-more footers, launching from a
 * row, cancelling a stale app search, an apostrophe in a contact query, and hiding the panels on
 * no match and on clear.
 */
package com.miravex.searchwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miravex.stubs.DeviceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchAsYouTypeTest
{
	/**
	 * Built in setUp only after the providers are registered, so its queries reach DeviceProvider.
	 */
	SearchActivity activity;

	@Before
	public void setUp()
	{
		// One provider class serves both authorities, and it must be registered before the
		// activity starts querying.
		Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(DeviceProvider.class, MediaStore.AUTHORITY);
		activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	/**
	 * Besides installing the package, this gives it a .Main activity with a main launcher filter;
	 * the row-tap test expects that component.
	 */
	void installApp(String packageName, String label)
	{
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		packages.installPackage(info);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(main);
		packages.addIntentFilterForActivity(main, launcher);
	}

	static ContentValues contact(String name)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		return values;
	}

	void addContact(String name)
	{
		activity.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact(name));
	}

	void addTrack(String title, String artist)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** Types the text and waits for the debounce that starts the panels' searches. */
	void startSearch(String text)
	{
		// The count of finished executor tasks is taken before typing, so the wait below passes
		// only once a new task has run.
		long searches = activity.Executor.getCompletedTaskCount();
		((TextView) activity.findViewById(R.id.searchTextView)).setText(text);
		// Advances the main looper's clock by 400 ms, past the typing debounce.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Wait.until("search started", () -> activity.Executor.getCompletedTaskCount() > searches);
		// Runs what the finished task posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the text and waits for the background loads and the shown panel. */
	void type(String text)
	{
		startSearch(text);
		// Rows are read only once the scroll view shows and all three fragments report finished.
		Wait.until("results panel shown", () -> activity.scrollView.getVisibility() == View.VISIBLE
				&& activity.applicationsFragment.finished && activity.contactsFragment.finished
				&& activity.musicTracksFragment.finished);
	}

	static List<String> rows(View panel, int nameId)
	{
		ListView list = (ListView) panel.findViewById(android.R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(nameId)).getText().toString());
		return names;
	}

	@Test
	public void typingFillsTheThreePanelsWithMatchesOnly()
	{
		installApp("org.example.banjo", "Banjo Tuner");
		installApp("org.example.calc", "Calculator");
		addContact("Bob Marley");
		addContact("Alice");
		addContact("bea Smith");
		addTrack("Buffalo Soldier", "Bob Marley");
		addTrack("Zebra", "Beach House");
		addTrack("Hello", "Adele");

		// "b" matches Banjo Tuner but not Calculator. The contacts come back case-insensitively
		// sorted, bea before Bob, without Alice. Zebra matches through its artist, Beach House,
		// while Hello matches on neither field.
		type("b");

		assertEquals(View.VISIBLE, activity.scrollView.getVisibility());
		assertEquals(List.of("Banjo Tuner"), rows(activity.applicationsFragment.getView(), R.id.app_name));
		assertEquals(List.of("bea Smith", "Bob Marley"), rows(activity.contactsFragment.getView(), R.id.contact_name));
		assertEquals(List.of("Buffalo Soldier", "Zebra"), rows(activity.musicTracksFragment.getView(), R.id.musictrack_name));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.clearTextBtn).getVisibility());
	}

	/** Checks the first page of 3 rows, then shows one more page of 3 rows; returns the footer. */
	View showOneMorePage(View panel, int footerId, int row)
	{
		ViewGroup.LayoutParams list = panel.findViewById(android.R.id.list).getLayoutParams();
		View footer = panel.findViewById(footerId);
		// With 7 matches and pages of 3, the list starts 3 rows tall, and one footer click makes
		// it 6.
		assertEquals(3 * row, list.height);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		assertEquals(6 * row, list.height);
		return footer;
	}

	@Test
	public void showMoreAddsAPageAndNewTextUpdatesTheSamePanels()
	{
		for (int i = 1; i <= 7; i++)
		{
			installApp("org.example.al" + i, "Al" + i);
			addContact("Al" + i);
			addTrack("Al" + i, "Someone");
		}
		// Each row is 41 dp, converted with the display density; list heights are checked as
		// multiples of it.
		int row = (int) (41 * Constants.GetDisplayDensity(activity));
		type("a");
		ListFragmentPanels panels = new ListFragmentPanels();
		for (int p = 0; p < 3; p++)
		{
			// With 7 matches the pages go 3, then 6; the next click shows the seventh row and
			// hides the footer, since nothing remains.
			View footer = showOneMorePage(panels.views[p], panels.footers[p], row);
			assertEquals(View.VISIBLE, footer.getVisibility());
			footer.performClick();
			assertEquals(7 * row, panels.views[p].findViewById(android.R.id.list).getLayoutParams().height);
			assertEquals(View.GONE, footer.getVisibility());
		}

		// The new text must reuse the same panel views and reset each one to its first page of 3.
		type("al");
		assertSame(panels.views[0], activity.applicationsFragment.getView());
		for (int p = 0; p < 3; p++)
			showOneMorePage(panels.views[p], panels.footers[p], row);
	}

	/**
	 * Captures the three panel views and their footer ids once, so panels from before new text can
	 * be compared with those after.
	 */
	class ListFragmentPanels
	{
		View[] views = { activity.applicationsFragment.getView(), activity.contactsFragment.getView(),
				activity.musicTracksFragment.getView() };
		int[] footers = { R.id.appsFooter, R.id.contactsFooter, R.id.musictracksFooter };
	}

	Intent tapFirstRow(View panel)
	{
		ListView list = (ListView) panel.findViewById(android.R.id.list);
		// Clicks position 0 with a freshly built row, then reads the intent the activity started.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void tappingARowLaunchesTheAppOpensTheContactPlaysTheTrack()
	{
		installApp("org.example.banjo", "Banjo Tuner");
		addContact("Alice");
		Uri bob = activity.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact("Bob"));
		addTrack("Blues", "Someone");
		type("b");

		Intent app = tapFirstRow(activity.applicationsFragment.getView());
		// The app row opens the launcher component added by installApp.
		assertEquals(new ComponentName("org.example.banjo", "org.example.banjo.Main"), app.getComponent());
		Intent contact = tapFirstRow(activity.contactsFragment.getView());
		assertEquals(Intent.ACTION_VIEW, contact.getAction());
		// Bob is the only contact starting with b, so row 0 views his contact URI, built from the
		// id of the inserted row.
		assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, bob.getLastPathSegment()), contact.getData());
		Intent track = tapFirstRow(activity.musicTracksFragment.getView());
		assertEquals(Intent.ACTION_VIEW, track.getAction());
		// The test expects the only track to have id 1, so the intent views the media URI ending
		// in 1.
		assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1"), track.getData());
	}

	@Test
	public void newTextBeforeTheFirstAppsResultCancelsTheFirstSearch()
	{
		installApp("org.example.alarm", "Alarm");
		List<Runnable> held = new ArrayList<Runnable>();
		// Tasks are queued in held instead of running, so both searches wait for the loop below.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		startSearch("a");
		int[] reports = new int[1];
		// The observer is swapped in after the first search starts, and it counts OnComplete
		// calls.
		activity.applicationsFragment.completionObserver = new ICompletionObserver()
		{
			public void Reset()
			{
			}

			public void OnComplete()
			{
				reports[0]++;
			}
		};
		// The second search starts while the first is still queued.
		startSearch("al");
		while (!held.isEmpty())
		{
			// Each held task runs in queue order, and the main looper then delivers its results.
			held.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A single completion means the first, superseded search reported nothing; the panel lists
		// only Alarm.
		assertEquals(1, reports[0]);
		assertEquals(List.of("Alarm"), rows(activity.applicationsFragment.getView(), R.id.app_name));
	}

	@Test
	public void anApostropheStaysInsideTheContactQuery()
	{
		addContact("O'Neil");
		addContact("Olga");
		// The apostrophe must reach the query as text: O'N matches only O'Neil, and it doesn't
		// break the query or match Olga.
		type("O'N");
		assertEquals(List.of("O'Neil"), rows(activity.contactsFragment.getView(), R.id.contact_name));
	}

	@Test
	public void noMatchHidesEveryPanelAndClearHidesThePanels()
	{
		addContact("Alice");
		type("zzz");
		// The scroll view stays visible even though every panel and header inside it is hidden.
		assertEquals(View.VISIBLE, activity.scrollView.getVisibility());
		ListFragmentPanels panels = new ListFragmentPanels();
		int[] headers = { R.id.appsHeader, R.id.appsHeader, R.id.musictracksHeader };
		for (int p = 0; p < 3; p++)
		{
			assertEquals(View.GONE, panels.views[p].getVisibility());
			assertEquals(View.GONE, panels.views[p].findViewById(headers[p]).getVisibility());
		}

		// Clearing empties the text. After the debounce the fragments are removed, and the clear
		// button is hidden.
		activity.findViewById(R.id.clearTextBtn).performClick();
		assertEquals("", ((TextView) activity.findViewById(R.id.searchTextView)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Wait.until("panels removed", () -> !activity.applicationsFragment.isAdded());
		assertFalse(activity.contactsFragment.isAdded());
		assertFalse(activity.musicTracksFragment.isAdded());
		assertEquals(View.GONE, activity.findViewById(R.id.clearTextBtn).getVisibility());
	}
}
