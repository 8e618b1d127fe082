/*
 * Exercises the airport searches of Start, Change and Choice through the list each one fills, with
 * AROUND_KSFO as the expected rows for KSFO. search opens a screen with a widget id, accepts the
 * disclaimer, types the code and presses the search button. rows and tapRow read and tap any
 * ListActivity, and ListsTest reuses rows. The AsyncTask executor is overridden either to add a
 * relayout to a search or to hold a search while the screen is destroyed. The last two tests build
 * a throwaway suggestion database and follow a station's header row through Choice.
 */
package com.Belrovik.metarwidgetdonate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.HomeScreen.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The searches for airports around a code: Start's and Change's 50 NM, Choice's 100 NM. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * These are the expected rows for KSFO: sorted by code, each in the form "CODE ( Name )", and
	 * without KSFO itself.
	 */
	static final List<String> AROUND_KSFO = Arrays.asList("KCCR ( Buchanan Field Airport )",
			"KHWD ( Hayward executive )", "KLVK ( Livermore Municipal Airport )",
			"KOAK ( Metropolitan Oakland International Airport )", "KPAO ( Palo Alto Airport )",
			"KSJC ( Norman Y. Mineta San Jose International Airport )", "KSQL ( San Carlos Airport )");

	static List<String> rows(Activity list) {
		// Items are turned into text with String.valueOf, so an item of any adapter type can be
		// compared as a string.
		ListAdapter adapter = ((ListActivity) list).getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(String.valueOf(adapter.getItem(i)));
		}
		return rows;
	}

	static void tapRow(Activity list, int position) {
		((ListActivity) list).getListView().performItemClick(null, position, 0);
		settle();
	}

	static Activity search(Class<? extends Activity> screen, String code) {
		Activity activity = open(screen, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
		// Accepts the disclaimer, since refusing it would finish the screen.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		type(activity, R.id.editText2, code);
		click(activity, R.id.button2);
		return activity;
	}

	@Test
	public void startListsAirportsWithin50NmAndATapAppendsTheCode() {
		Activity start = search(Start.class, "KSFO");
		assertEquals(AROUND_KSFO, rows(start));
		type(start, R.id.editText1, "KSFO");
		// Row 1 is KHWD, appended after a space, so "KSFO" becomes "KSFO KHWD".
		tapRow(start, 1);
		assertEquals("KSFO KHWD", ((TextView) start.findViewById(R.id.editText1)).getText().toString());

		// An unknown code gives one error row in place of the list.
		assertEquals(Arrays.asList("Something wrong with ICAO code"), rows(search(Start.class, "ZZZZ")));
	}

	@Test
	public void changeScreensListAirportsWithin50Nm() {
		for (Class<? extends Activity> change : Arrays.asList(Change.class, Change2.class, Change3.class)) {
			assertEquals(AROUND_KSFO, rows(search(change, "KSFO")));
		}
	}

	/**
	 * Every screen with the 50 NM search, each of which the tests below go through.
	 */
	static final List<Class<? extends Activity>> SEARCH_SCREENS = Arrays.asList(Start.class, Start2.class, Start3.class,
			Change.class, Change2.class, Change3.class);

	@Test
	public void aSecondSearchListsOnlyItsOwnResults() {
		for (Class<? extends Activity> screen : SEARCH_SCREENS) {
			Activity activity = search(screen, "KSFO");
			assertEquals(AROUND_KSFO, rows(activity));

			// The list on screen is laid out at a new size while the second search runs.
			ListView shown = ((ListActivity) activity).getListView();
			// Each background run is followed by a relayout one pixel larger, so the list is laid
			// out again between the search and its result step.
			ShadowPausedAsyncTask.overrideExecutor(work -> {
				work.run();
				shown.layout(0, 0, shown.getRight() + 1, shown.getBottom() + 1);
			});
			type(activity, R.id.editText2, "ZZZZ");
			activity.findViewById(R.id.button2).performClick();
			settle();
			// The second search must replace the first search's rows, not add to them.
			assertEquals(screen.getName(), Arrays.asList("Something wrong with ICAO code"), rows(activity));
		}
	}

	@Test
	public void aScreenDestroyedDuringASearchReleasesItsDialog() {
		for (Class<? extends Activity> screen : SEARCH_SCREENS) {
			ActivityController<? extends Activity> controller = Robolectric
					.buildActivity(screen, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup();
			answerDialog(DialogInterface.BUTTON_POSITIVE);
			List<Runnable> searching = new ArrayList<Runnable>();
			// Holds the search so the dialog is still showing when the screen is destroyed; the
			// held work runs afterwards.
			ShadowPausedAsyncTask.overrideExecutor(searching::add);
			type(controller.get(), R.id.editText2, "KSFO");
			controller.get().findViewById(R.id.button2).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());

			// As when the screen turns: the system destroys the activity while the search runs.
			controller.pause().stop().destroy();
			assertFalse(screen.getName(), dialog.isShowing());
			searching.forEach(Runnable::run);
			settle();
		}
	}

	/** The station header rows of a METAR & TAF list. */
	static List<String> stations(Activity list) {
		// Header rows are exactly four capitals: "KSFO" matches, while "METAR KSFO ..." does not.
		return rows(list).stream().filter(row -> row.matches("[A-Z]{4}")).collect(Collectors.toList());
	}

	@Test
	public void typedTextFiltersTheAirportSuggestions() {
		// Builds the iata table that the suggestions adapter queries, at the app's database path
		// resolved against the working directory.
		File file = new File("data/data/com.Belrovik.metarwidgetdonate/databases/iata");
		file.getParentFile().mkdirs();
		SQLiteDatabase airports = SQLiteDatabase.openOrCreateDatabase(file, null);
		airports.execSQL("CREATE TABLE iata (iata TEXT, airport TEXT, icao TEXT)");
		airports.execSQL("INSERT INTO iata VALUES ('SJC', 'San Jose', 'KSJC'), ('OAK', 'Oakland', 'KOAK'),"
				+ " ('SFO', 'San Francisco', 'KSFO')");
		airports.close();
		try {
			mySuggestionsAdapter suggestions = new mySuggestionsAdapter(app(), null);
			// "San" matches two airport names, and convertToString gives back the name column.
			suggestions.changeCursor(suggestions.runQueryOnBackgroundThread("San"));
			assertEquals(2, suggestions.getCount());
			assertEquals("San Francisco", suggestions.convertToString((Cursor) suggestions.getItem(0)));
			// A null constraint returns every row.
			suggestions.changeCursor(suggestions.runQueryOnBackgroundThread(null));
			assertEquals(3, suggestions.getCount());
			// Replacing the cursor with null closes the last one before the file is removed.
			suggestions.changeCursor(null);
		} finally {
			// Deletes the file, then each parent up the relative path; File.delete refuses
			// non-empty directories, so folders still holding other files stay.
			for (File made = file; made != null; made = made.getParentFile()) {
				made.delete();
			}
		}
	}

	@Test
	public void aStationsHeaderRowLeadsToItsChoices() {
		// Both widget kinds get the same codes, and each is walked through the same steps.
		int fancy = place(MyWidgetProvider.class, Start.class, "KSFO KOAK KSJC");
		int simple = place(MyWidgetProvider2.class, Start2.class, "KSFO KOAK KSJC");
		for (int[] widget : new int[][] { { fancy, R.id.meteo }, { simple, R.id.meteo2 } }) {
			tap(widget[0], widget[1]);
			Activity list = openNext();
			assertEquals(Arrays.asList("KSFO", "KOAK", "KSJC"), stations(list));

			tapRow(list, 0);
			Activity choice = openNext();
			// Choice offers the 100 NM search and the deletion of the tapped station.
			assertEquals(Arrays.asList("Airports within 100 NM from KSFO", "Delete KSFO from list"), rows(choice));
			tapRow(choice, 0);
			assertEquals(AROUND_KSFO, rows(openNext()));

			// The list was never saved apart from the widget's codes: only KSFO goes.
			tapRow(choice, 1);
			list = openNext();
			assertEquals(Arrays.asList("KOAK", "KSJC"), stations(list));

			// The deletion is repeated for a station found by name, leaving KOAK alone.
			tapRow(list, rows(list).indexOf("KSJC"));
			tapRow(openNext(), 1);
			assertEquals(Arrays.asList("KOAK"), stations(openNext()));
		}
	}
}
