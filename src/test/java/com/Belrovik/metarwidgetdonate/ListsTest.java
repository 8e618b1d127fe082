/*
 * Drives the list screens end to end under Robolectric. Each test seeds shared preferences or taps
 * a placed widget, opens a screen with the shared helpers, and reads the shown list through
 * SearchTest.rows. Menu.FIRST is the menu item that leads to the website: it opens a chooser while
 * no site is saved and a browser intent afterwards. Two tests hold back AsyncTask work to tear
 * screens down mid-load, and the last one removes the network to check the offline messages.
 */
package com.Belrovik.metarwidgetdonate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.HomeScreen.*;
import static com.Belrovik.metarwidgetdonate.SearchTest.rows;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The METAR & TAF and PIREP lists with their settings, theme and website screens. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	static Activity metarList(String codes) {
		// Saves the space-separated codes where the widget's codes are kept and then opens
		// MetarList on them; commit writes synchronously, so the codes are stored before the
		// screen opens.
		app().getSharedPreferences("Airport code", 0).edit().putString("Airport", codes).commit();
		return open(MetarList.class, new Intent());
	}

	static String browsed(Activity list) {
		// Clicks the website menu item and describes the activity it started as action plus data,
		// so a browser start reads as the VIEW action, a space, then the address.
		shadowOf(list).clickMenuItem(Menu.FIRST);
		Intent next = shadowOf(app()).getNextStartedActivity();
		return next.getAction() + " " + next.getDataString();
	}

	@Test
	public void metarListShowsEachStationsMetarsAndTafLines() {
		List<String> rows = rows(metarList("KSFO KOAK"));
		// Two stations give four rows each: a header, two METARs and one TAF row whose forecast
		// groups are split by newlines.
		assertEquals(8, rows.size());
		assertEquals("KSFO", rows.get(0));
		assertTrue(rows.get(1).startsWith("METAR KSFO ") && rows.get(2).startsWith("METAR KSFO "));
		String[] taf = rows.get(3).split("\n");
		assertTrue(taf[0].startsWith("TAF KSFO "));
		assertTrue(taf[1].startsWith("TEMPO 1618/1620") && taf[2].startsWith("FM160300") && taf[3].startsWith("FM161200"));
		assertEquals("KOAK", rows.get(4));
		String[] taf2 = rows.get(7).split("\n");
		assertTrue(taf2[1].startsWith("BECMG 1520/1522") && taf2[2].startsWith("FM160400"));
	}

	@Test
	public void metarListSettingsValidateTheCodesAndFilterTheList() {
		Activity settings = open(MetarCodeChange.class, new Intent());
		// KOA has three letters, so the save is refused.
		type(settings, R.id.editText1, "KSFO KOA");
		click(settings, R.id.button1);
		assertEquals("Oups, entry error !!", ShadowToast.getTextOfLatestToast());

		type(settings, R.id.editText1, "KSFO");
		// radioButton2 keeps METARs only: the header and two METAR rows.
		click(settings, R.id.radioButton2);
		click(settings, R.id.button1);
		List<String> metars = rows(openNext());
		assertEquals(3, metars.size());
		assertTrue(metars.get(1).startsWith("METAR ") && metars.get(2).startsWith("METAR "));

		// This opening types nothing and KSFO still shows, so the codes from the earlier save
		// persist.
		settings = open(MetarCodeChange.class, new Intent());
		click(settings, R.id.radioButton3);
		click(settings, R.id.button1);
		List<String> tafs = rows(openNext());
		// radioButton3 keeps TAFs only: the header and the TAF row.
		assertEquals(2, tafs.size());
		assertTrue(tafs.get(1).startsWith("TAF KSFO "));
	}

	@Test
	public void themesReopenTheListsWithTheirAdapter() {
		// Seeds the PIREP station so that the second list has one to load.
		app().getSharedPreferences("pirep", 0).edit().putString("pirep", "KSFO").commit();
		Activity theme = open(ListTheme.class, new Intent());
		click(theme, R.id.radioButton2);
		click(theme, R.id.button1);
		assertTrue(((ListActivity) openNext()).getListAdapter() instanceof CustomAdapterBlue);

		theme = open(PirepListTheme.class, new Intent());
		click(theme, R.id.radioButton1);
		click(theme, R.id.button1);
		assertTrue(((ListActivity) openNext()).getListAdapter() instanceof CustomAdapterRed);
	}

	@Test
	public void theWebsiteIsPickedOnceThenOpenedInABrowser() {
		Activity list = metarList("KSFO");
		shadowOf(list).clickMenuItem(Menu.FIRST);
		Activity chooser = openNext();
		assertTrue(chooser instanceof NavSite);
		// site2 is picked and saved; the list started after the chooser then opens that site
		// directly.
		click(chooser, R.id.site2);
		click(chooser, R.id.save);
		assertEquals(Intent.ACTION_VIEW + " http://aviationweather.gov/", browsed(openNext()));
	}

	@Test
	public void pirepListShowsTheReportsAroundTheWidgetsStation() {
		int id = place(MyWidgetProvider.class, Start.class, "KSFO");
		tap(id, R.id.pirep);
		List<String> rows = rows(openNext());
		// The header counts the reports: three PIREPs plus the header make four rows.
		assertEquals(" ** 3 PIREPs within 50NM from KSFO ** ", rows.get(0));
		assertEquals(4, rows.size());
		assertTrue(rows.get(1).startsWith("SFO UA /OV SFO270008"));

		app().getSharedPreferences("pirep", 0).edit().putString("pirep", "ZZZZ").commit();
		// An unknown code reduces the list to a single error row.
		assertEquals(Arrays.asList("Something went wrong ! Please check ICAO code."),
				rows(open(PirepList.class, new Intent())));
	}

	@Test
	public void pirepSettingsValidateAndTheListUsesThem() {
		Activity search = open(PirepSearch.class, new Intent());
		// Each pair is refused: a three-letter code, a radius containing the letter O, and an
		// empty radius.
		for (String[] entry : new String[][] { { "KSF", "50" }, { "KOAK", "1O" }, { "KOAK", "" } }) {
			type(search, R.id.editText1, entry[0]);
			type(search, R.id.editText2, entry[1]);
			click(search, R.id.button1);
			assertEquals("Oups, entry error", ShadowToast.getTextOfLatestToast());
		}
		type(search, R.id.editText1, "KOAK");
		type(search, R.id.editText2, "10");
		click(search, R.id.button1);
		// The header shows the radius entered, so the list used the saved settings.
		assertEquals(" ** 1 PIREPs within 10NM from KOAK ** ", rows(openNext()).get(0));
	}

	@Test
	public void pirepListWebsiteIsTypedInItsChooser() {
		app().getSharedPreferences("pirep", 0).edit().putString("pirep", "KSFO").commit();
		shadowOf(open(PirepList.class, new Intent())).clickMenuItem(Menu.FIRST);
		Activity chooser = openNext();
		assertTrue(chooser instanceof NavSitePirep);
		// A full address with its scheme is saved and opened exactly as typed.
		type(chooser, R.id.editText1, "https://aviation.meteo.fr/login.php");
		click(chooser, R.id.save);
		Activity list = openNext();
		assertTrue(list instanceof PirepList);
		assertEquals(Intent.ACTION_VIEW + " https://aviation.meteo.fr/login.php", browsed(list));
	}

	/**
	 * These are the four lists whose website menu, loading dialog and offline row are checked in
	 * the same way.
	 */
	static final List<Class<? extends Activity>> LISTS = Arrays.asList(MetarList.class, MetarList2.class, PirepList.class,
			PirepList2.class);

	@Test
	public void aWebsiteTypedWithoutSchemeOpensOverHttp() {
		app().getSharedPreferences("website", 0).edit().putString("website", "www.metoffice.gov.uk/aviation/ga").commit();
		for (Class<? extends Activity> list : LISTS) {
			assertEquals(Intent.ACTION_VIEW + " http://www.metoffice.gov.uk/aviation/ga", browsed(open(list, new Intent())));
		}
	}

	@Test
	public void leavingAListWhileItLoadsReleasesItsDialog() {
		for (Class<? extends Activity> list : LISTS) {
			List<Runnable> loading = new ArrayList<Runnable>();
			// Queues the loading work instead of running it, so the progress dialog is still up
			// when the screen is torn down.
			ShadowPausedAsyncTask.overrideExecutor(loading::add);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(list).setup();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());

			// Home pressed: onPause finishes the list, and the system destroys it.
			screen.pause().stop().destroy();
			assertFalse(list.getName(), dialog.isShowing());
			// The held work then runs against the destroyed screen, and settle lets its result
			// step finish, so an exception there fails the test.
			loading.forEach(Runnable::run);
			settle();
		}
	}

	@Test
	public void offlineTheListsSaySoAndStartSavesNothing() {
		ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
		// With no active network at all, the connectivity checks see the device as offline.
		shadowOf(network).setActiveNetworkInfo(null);
		for (Class<? extends Activity> list : LISTS) {
			assertEquals(Arrays.asList("No internet connection"), rows(open(list, new Intent())));
		}
		Activity start = open(Start.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
		type(start, R.id.editText1, "KSFO");
		click(start, R.id.button1);
		assertEquals("oups ! No internet connection", ShadowToast.getTextOfLatestToast());
		// Start only toasts, and the codes file stays empty.
		assertTrue(app().getSharedPreferences("Airport code", 0).getAll().isEmpty());
	}
}
