/*
 * Places the three widget kinds with their setup screens, then reads the text, colours and
 * background that the host shows for each widget id. Taps on widget views reach the arrows, the
 * refresh and the options screens. Option screens are opened and their buttons clicked, and each
 * result is read back from the widget or from shared preferences. The helpers here wrap those
 * reads; placing, tapping and opening come from the shared home-screen helpers.
 */
package com.Belrovik.metarwidgetdonate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.HomeScreen.*;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The widgets, from their placing on the home screen through their options screens. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	static String text(int widgetId, int view) {
		// Reads the text that the widget host currently shows for that view of that widget.
		return ((TextView) widgets().getViewFor(widgetId).findViewById(view)).getText().toString();
	}

	static SharedPreferences prefs(String name) {
		// Mode 0 is private mode; the names match the files the app writes, such as "Airport code"
		// and "page".
		return app().getSharedPreferences(name, 0);
	}

	/** Opens the screen that a tap on the widget's view starts. */
	static Activity tapOpen(int widgetId, int view) {
		tap(widgetId, view);
		return openNext();
	}

	@Test
	public void fancyWidgetShowsTheFirstCodesMetar() {
		int id = place(MyWidgetProvider.class, Start.class, "KSFO KOAK KSJC");

		// The first of three codes is shown: the header is the code followed by a six-digit day,
		// hour and minute time.
		assertTrue(text(id, R.id.update).matches("KSFO \\d{6}Z "));
		// Long airport names are cut and end in "..." inside the parentheses.
		assertEquals("(San Francisco Internat...)", text(id, R.id.update11));
		// The wind is split: the direction with a degree sign and the speed go here, and the gust
		// text has its own view.
		assertEquals("280\u00B0 @ 12", text(id, R.id.update1));
		assertEquals("GT22KT", text(id, R.id.update2));
		assertEquals("10.0 SM", text(id, R.id.update3));
		// Temperature and dew point sit in two views, "16 / " and "9".
		assertEquals("16 / ", text(id, R.id.update4));
		assertEquals("9", text(id, R.id.update5));
		assertEquals(" FEW008 BKN200", text(id, R.id.update7));
		assertEquals("30.02 inHg", text(id, R.id.update8));
		assertEquals("VFR", text(id, R.id.update10));
		// The page count on this widget has a leading space: " 1/3" for the first of three codes.
		assertEquals(" 1/3", text(id, R.id.update12));
	}

	@Test
	public void simpleAndTinyWidgetsShowTheRawMetarWithTheAirportName() {
		int simple = place(MyWidgetProvider2.class, Start2.class, "KOAK KSFO");
		int tiny = place(MyWidgetProvider3.class, Start3.class, "KOAK KSFO");

		for (int id : new int[] { simple, tiny }) {
			// Both smaller widgets show the code, the time and a cut name in one view, then the
			// rest of the report raw.
			assertTrue(text(id, R.id.update2).matches("KOAK \\d{6}Z \\(Metropolitan Oakla.*\\.\\.\\.\\)"));
			assertEquals("00000KT 4SM BR OVC015 13/12 A3003", text(id, R.id.update3));
			// On these widgets the page count has no leading space.
			assertEquals("1/2", text(id, R.id.page));
		}
		// Start2 sets black text, and the simple widget shows it
		assertEquals(Color.BLACK, ((TextView) widgets().getViewFor(simple).findViewById(R.id.update2)).getCurrentTextColor());
	}

	@Test
	public void aReportWithoutWindDirectionCloudBaseOrAirportNameStillShows() {
		int fancy = place(MyWidgetProvider.class, Start.class, "LFPG");
		// Variable wind has no direction, so the wind view stays empty.
		assertEquals("", text(fancy, R.id.update1));
		assertEquals(" P6SM", text(fancy, R.id.update3));
		// CAVOK appears as the cloud text, and the category is still VFR.
		assertEquals(" CAVOK", text(fancy, R.id.update7));
		assertEquals("VFR", text(fancy, R.id.update10));

		int simple = place(MyWidgetProvider2.class, Start2.class, "LFPG");
		int tiny = place(MyWidgetProvider3.class, Start3.class, "LFPG");
		for (int id : new int[] { simple, tiny }) {
			assertTrue(text(id, R.id.update2).matches("LFPG \\d{6}Z "));
			assertEquals("VRB03KT CAVOK 08/07 Q1010", text(id, R.id.update3));
		}
	}

	@Test
	public void arrowsPageThroughTheCodesAndWrap() {
		int id = place(MyWidgetProvider.class, Start.class, "KSFO CYVR");
		tap(id, R.id.arrowRight);
		assertTrue(text(id, R.id.update).startsWith("CYVR "));
		assertEquals(" 2/2", text(id, R.id.update12));
		// Right from the last code wraps back to the first.
		tap(id, R.id.arrowRight);
		assertTrue(text(id, R.id.update).startsWith("KSFO "));
		// Left from the first code goes to the last.
		tap(id, R.id.arrowLeft);
		assertTrue(text(id, R.id.update).startsWith("CYVR "));

		int simple = place(MyWidgetProvider2.class, Start2.class, "KSFO CYVR");
		// The simple widget also wraps left from the first code.
		tap(simple, R.id.arrowLeft);
		assertTrue(text(simple, R.id.update2).startsWith("CYVR "));
	}

	@Test
	public void refreshFetchesAgain() {
		int id = place(MyWidgetProvider.class, Start.class, "KSFO");
		// Codes changed behind the widget show only after the refresh tap fetches again.
		prefs("Airport code").edit().putString("Airport", "EGLL").commit();
		tap(id, R.id.imageView5);
		assertTrue(text(id, R.id.update).startsWith("EGLL "));
	}

	@Test
	public void theCodesMustBeOneToFiveFourLetterCodes() {
		Activity start = open(Start.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
		// Refused entries are an empty field, a three-letter code, a three-letter second code and
		// six codes; nothing is saved for any of them.
		for (String entry : new String[] { "", "KSF", "KSFO KOA", "KSFO KOAK KSJC KHWD KSQL KPAO" }) {
			type(start, R.id.editText1, entry);
			click(start, R.id.button1);
			assertEquals("Oups, entry error !!", ShadowToast.getTextOfLatestToast());
			assertNull(prefs("Airport code").getString("Airport", null));
		}
		// Five codes is the most accepted.
		type(start, R.id.editText1, "KSFO KOAK KSJC KHWD KSQL");
		click(start, R.id.button1);
		assertEquals("KSFO KOAK KSJC KHWD KSQL", prefs("Airport code").getString("Airport", null));
	}

	@Test
	public void theDisclaimerShowsOnceAndRefusingClosesStart() {
		Activity refused = open(Start.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(refused.isFinishing());

		open(Start.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		open(Start2.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 2));
		// Only two dialogs appear in all, the refused and the accepted disclaimer; once it is
		// accepted, Start2 for another widget shows none.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void optionsSaveTheBackgroundAndLinkToTheirScreens() {
		int id = place(MyWidgetProvider.class, Start.class, "KSFO");
		Activity options = tapOpen(id, R.id.click);
		assertTrue(options instanceof Settings);
		click(options, R.id.radioButton1);
		click(options, R.id.button2);
		// The background sits on the parent of the image view, as a plain colour.
		View root = (View) widgets().getViewFor(id).findViewById(R.id.image).getParent();
		assertEquals(app().getResources().getColor(R.color.red), ((ColorDrawable) root.getBackground()).getColor());
		assertTrue(text(id, R.id.update).startsWith("KSFO "));

		// Each row holds the screen to open, the view to click and the screen expected next; Test
		// is written out in full because org.junit.Test is imported.
		Object[][] links = { { Settings.class, R.id.units, Units.class }, { Settings.class, R.id.color, com.Belrovik.metarwidgetdonate.Test.class },
				{ Settings.class, R.id.airport, Change.class }, { Settings2.class, R.id.color, Test2.class },
				{ Settings2.class, R.id.airport, Change2.class }, { Settings3.class, R.id.metars, MetarList2.class },
				{ Settings3.class, R.id.pirep, PirepList2.class }, { Settings3.class, R.id.color, Test3.class },
				{ Settings3.class, R.id.airport, Change3.class } };
		for (Object[] link : links) {
			click(open(((Class<?>) link[0]).asSubclass(Activity.class), new Intent()), (Integer) link[1]);
			assertEquals(((Class<?>) link[2]).getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void simpleAndTinyOptionsSaveTheBackground() {
		int simple = place(MyWidgetProvider2.class, Start2.class, "KSFO");
		int tiny = place(MyWidgetProvider3.class, Start3.class, "KSFO");
		// Each row holds the widget, the colour button and the colour resource expected as the
		// background.
		int[][] choices = { { simple, R.id.radioButton4, R.color.google }, { tiny, R.id.radioButton3, R.color.green } };
		for (int[] choice : choices) {
			Activity options = tapOpen(choice[0], R.id.ClickArea);
			click(options, choice[1]);
			click(options, R.id.button2);
			View root = (View) widgets().getViewFor(choice[0]).findViewById(R.id.image).getParent();
			assertEquals(app().getResources().getColor(choice[2]), ((ColorDrawable) root.getBackground()).getColor());
		}
	}

	@Test
	public void unitsShowKilometresMetresPerSecondAndHectopascals() {
		int id = place(MyWidgetProvider.class, Start.class, "EGLL KSFO");
		Activity options = tapOpen(id, R.id.click);
		click(options, R.id.units);
		Activity units = openNext();
		// radioButton1 and radioButton3 choose the units checked below, and they apply to every
		// code, as the KSFO page shows.
		click(units, R.id.radioButton1);
		click(units, R.id.radioButton3);
		click(units, R.id.button1);

		assertEquals("9999", text(id, R.id.update3));
		assertEquals("240\u00B0 @ 7.7", text(id, R.id.update1));
		assertEquals("GT13.9m/s", text(id, R.id.update2));
		// Pressure is now in hectopascals with one decimal.
		assertEquals("1008.0 hPa", text(id, R.id.update8));
		tap(id, R.id.arrowRight);
		// The next code, KSFO, shows its visibility in kilometres as well.
		assertEquals("16.0 KM", text(id, R.id.update3));
	}

	/** Sets the background sliders of the colour screen and applies. */
	static void pickBackground(PreferenceActivity colours, int... argb) {
		// color3 is the background colour preference, and clicking it opens the picker dialog.
		colours.findPreference("color3").performClick(colours.getPreferenceScreen());
		ViewGroup sliders = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.color_picker_view);
		// Sliders are set in alpha, red, green, blue order, each progress being the channel value.
		for (int i = 0; i < 4; i++) {
			((SeekBar) sliders.getChildAt(i)).setProgress(argb[i]);
		}
		// OK applies the colour, and the "button" preference then saves it to the widget.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		colours.findPreference("button").performClick(colours.getPreferenceScreen());
		settle();
	}

	@Test
	public void colourScreenColoursTheFancyWidget() {
		int id = place(MyWidgetProvider.class, Start.class, "KSFO");
		Activity options = tapOpen(id, R.id.click);
		click(options, R.id.radioButton1);
		click(options, R.id.button2);
		// The dark background opens the colour screen; with white there, the black text colour
		// reaches the labels too.
		click(tapOpen(id, R.id.click), R.id.radioButton0);
		pickBackground((PreferenceActivity) openNext(), 255, 255, 255, 255);
		assertEquals(Color.BLACK, ((TextView) widgets().getViewFor(id).findViewById(R.id.meteo)).getCurrentTextColor());

		click(tapOpen(id, R.id.click), R.id.color);
		PreferenceActivity colours = (PreferenceActivity) openNext();
		// 255, 200, 0, 0 is 0xFFC80000, since 200 is 0xC8.
		pickBackground(colours, 255, 200, 0, 0);
		assertEquals("#FFC80000", colours.findPreference("color3").getSummary());
		ImageView background = (ImageView) widgets().getViewFor(id).findViewById(R.id.image);
		String drawn = shadowOf(((BitmapDrawable) background.getDrawable()).getBitmap()).getDescription();
		// The bitmap's description gives the colour as a signed decimal int: 0xFFC80000 is
		// -3670016.
		assertTrue(drawn.contains("draw color " + 0xFFC80000));
		// The text colour reaches the data fields too.
		assertEquals(Color.BLACK, ((TextView) widgets().getViewFor(id).findViewById(R.id.update1)).getCurrentTextColor());
	}

	@Test
	public void changeSavesGoodCodesAndResetsThePage() {
		int id = place(MyWidgetProvider.class, Start.class, "KSFO CYVR");
		tap(id, R.id.arrowRight);
		Activity options = tapOpen(id, R.id.click);
		click(options, R.id.airport);
		Activity change = openNext();
		// Change opens on the saved codes.
		assertEquals("KSFO CYVR", ((TextView) change.findViewById(R.id.editText1)).getText().toString());

		type(change, R.id.editText1, "EGLL CYV");
		click(change, R.id.button1);
		assertEquals("Oups, entry error !!", ShadowToast.getTextOfLatestToast());
		type(change, R.id.editText1, "EGLL CYVR");
		click(change, R.id.button1);
		// Saving resets the page to 0, so the widget starts again at the first code, " 1/2".
		assertEquals(0, prefs("page").getInt("page", -1));
		assertTrue(text(id, R.id.update).startsWith("EGLL "));
		assertEquals(" 1/2", text(id, R.id.update12));
	}

	@Test
	public void removingTheLastWidgetClearsItsSettings() {
		place(MyWidgetProvider.class, Start.class, "KSFO CYVR");
		place(MyWidgetProvider2.class, Start2.class, "KSFO CYVR");
		place(MyWidgetProvider3.class, Start3.class, "KSFO CYVR");
		Intent disabled = new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		// Disabling the first kind clears its codes and its PIREP station.
		new MyWidgetProvider().onReceive(app(), disabled);
		assertFalse(prefs("Airport code").contains("Airport"));
		assertFalse(prefs("pirep").contains("pirep"));

		// The website is saved again to check that the simple kind's disable clears it.
		prefs("website").edit().putString("website", "http://aviationweather.gov/").commit();
		new MyWidgetProvider2().onReceive(app(), disabled);
		assertFalse(prefs("Airport code2").contains("Airport2"));
		assertFalse(prefs("website").contains("website"));

		// The tiny kind is placed again because the simple kind's disable already cleared the
		// codes in the shared "Airport code2" file.
		place(MyWidgetProvider3.class, Start3.class, "KSFO CYVR");
		new MyWidgetProvider3().onReceive(app(), disabled);
		assertFalse(prefs("Airport code2").contains("Airport2"));
		assertFalse(prefs("pirep2").contains("pirep2"));
	}
}
