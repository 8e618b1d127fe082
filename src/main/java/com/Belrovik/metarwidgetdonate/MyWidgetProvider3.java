/*
 * Drives the tiny-layout version of the widget and hands its data refresh to UpdateWidgetService3.
 * It reads the same preference files as MyWidgetProvider2, including layout2 and page2, so the
 * layout choice and page index are shared between both providers. onUpdate builds one of five tiny
 * layouts, pushes it to the given ids, then starts the service with every id of this provider.
 * onReceive moves the page on forward and back, reruns onUpdate, and dispatches the standard
 * widget broadcasts itself. onDisabled empties the settings files and resets the page.
 */
package com.Belrovik.metarwidgetdonate;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * App widget provider for the tiny layouts; it hands the data refresh to
 * UpdateWidgetService3 and pages forward and back through the stored
 * airport codes.
 */
public class MyWidgetProvider3 extends AppWidgetProvider {

	/**
	 * Tag for the log line written in onUpdate.
	 */
	private static final String LOG = "com.example.aviationwidget";

	// Declare a constant name for the shared preferences of this app widget
	public static final String Airport2 = "Airport code2";
	public static final String MetarCode2 = "Metar Code2";
	public static final String WEBSITE = "website";
	public static final String THEME2 = "theme2";
	public static final String LAYOUT2 = "layout2";
	/**
	 * Unlike its neighbours this name is an instance field; onDisabled uses it to empty the pirep2
	 * file.
	 */
	public final String PIREP2 = "pirep2";
	public static final String RADIUS2 = "radius2";
	/**
	 * Names both the preference file and the key holding the current page index; 0 means the first
	 * airport code.
	 */
	public static final String PAGE2 = "page2";
	/**
	 * Airport string from the latest forward or back action, with spaces removed; it is only read
	 * inside onReceive.
	 */
	String CodeUrl;

	/**
	 * Layout last built by onUpdate or the three-argument onEnabled on this instance; an unmatched
	 * layout value keeps the previous object, which may still be null.
	 */
	public RemoteViews views;

	/**
	 * The layout is pushed to the ids in appWidgetIds2, then the service is started with the full
	 * id list of this provider. A page change requested for one instance therefore reaches the
	 * service for all of them.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds2) {

		int fond;
		// Mode 0 is private access; with nothing stored, layout 0, the first tiny layout, is used.
		SharedPreferences Fond = context
				.getSharedPreferences(LAYOUT2, 0);
		fond = Fond.getInt(LAYOUT2, 0);

		// Pick the layout chosen by the user
		if (fond == 0) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layouttiny);
		} else if (fond == 1) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layouttiny2);
		} else if (fond == 2) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layouttiny3);
		} else if (fond == 3) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layouttiny4);
		} else if (fond == 4) {
			// The highest value handled is 4; anything else skips every branch.
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layouttiny5);
		}

		// One views object is applied to every id in the loop, so each listed instance gets the
		// same layout.
		final int N = appWidgetIds2.length;

		// Perform this loop procedure for each App Widget that belongs to
		// this provider
		for (int i = 0; i < N; i++) {
			int appWidgetId2 = appWidgetIds2[i];

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId2, views);
		}

		// Update all widget instances existing now
		Log.w(LOG, "onUpdate method called");
		ComponentName thisWidget = new ComponentName(context,
				MyWidgetProvider3.class);
		// Read after the loop, so it holds every instance of this provider, possibly more than
		// were passed in.
		int[] allWidgetIds2 = appWidgetManager.getAppWidgetIds(thisWidget);

		Intent intent = new Intent(context.getApplicationContext(),
				UpdateWidgetService3.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds2);
		// The call returns immediately, so the service runs only after this method has finished
		// pushing the bare layout.
		context.startService(intent);

	}

	/**
	 * Replaces dispatch without calling super, so only the actions tested here do anything.
	 * Forward and back require a non-empty EXTRA_APPWIDGET_IDS array before any page is stored or
	 * redrawn.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("forward".equals(action)) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final int[] appWidgetIds = extras
						.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

				if (appWidgetIds != null && appWidgetIds.length > 0) {
					// Same file and key as MyWidgetProvider2, so paging in either provider moves
					// the one shared index.
					SharedPreferences Page = context.getSharedPreferences(PAGE2,
							0);
					int page = Page.getInt(PAGE2, 0);

					// This local hides the Airport2 constant; the airport string is read from the
					// Airport code2 file under the key Airport2, and CYVR is used when none is
					// stored.
					SharedPreferences Airport2 = context
							.getSharedPreferences("Airport code2", 0);
					CodeUrl = Airport2.getString("Airport2", "CYVR");

					// One page per 4-letter airport code
					CodeUrl = CodeUrl.replace(" ", "");
					// Example: "AAAA BBBB" without spaces is 8 characters, so maxpage is 1 and
					// there are pages 0 and 1. The default CYVR gives maxpage 0, so there is one
					// page.
					final int maxpage = (CodeUrl.length() / 4) - 1;

					// From maxpage, or any larger stored value, forward wraps to 0; with maxpage
					// 1, page 1 goes to 0.
					if (page < maxpage) {
						SharedPreferences.Editor editor = Page.edit();
						editor.putInt(PAGE2, page + 1);
						// commit is synchronous, so the page is saved before onUpdate runs.
						editor.commit();
					} else {
						SharedPreferences.Editor editor = Page.edit();
						editor.putInt(PAGE2, 0);
						editor.commit();
					}
					// Call onUpdate directly for your action
					this.onUpdate(context, AppWidgetManager.getInstance(context),
							appWidgetIds);
				}
			}
		} else {
			if ("back".equals(action)) {
				final Bundle extras = intent.getExtras();
				if (extras != null) {
					final int[] appWidgetIds = extras
							.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

					if (appWidgetIds != null && appWidgetIds.length > 0) {
						SharedPreferences Page = context
								.getSharedPreferences(PAGE2, 0);
						int page = Page.getInt(PAGE2, 0);

						SharedPreferences Airport2 = context
								.getSharedPreferences("Airport code2", 0);
						CodeUrl = Airport2.getString("Airport2", "CYVR");

						CodeUrl = CodeUrl.replace(" ", "");
						final int maxpage = (CodeUrl.length() / 4) - 1;

						// Back from page 0 wraps to maxpage, so 0 becomes 1 for two codes. A
						// string shorter than four characters makes maxpage -1, which is then
						// stored.
						if (page > 0) {
							SharedPreferences.Editor editor = Page.edit();
							editor.putInt(PAGE2, page - 1);
							editor.commit();
						} else {
							SharedPreferences.Editor editor = Page.edit();
							editor.putInt(PAGE2, maxpage);
							editor.commit();
						}
						// Call onUpdate directly for your action
						this.onUpdate(context,
								AppWidgetManager.getInstance(context),
								appWidgetIds);
					}
				}
			} else {

				// A standard update broadcast redraws without changing the page.
				if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
					final Bundle extras = intent.getExtras();
					if (extras != null) {
						final int[] appWidgetIds = extras
								.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

						if (appWidgetIds != null && appWidgetIds.length > 0) {
							// Call onUpdate directly for your action
							this.onUpdate(context,
									AppWidgetManager.getInstance(context),
									appWidgetIds);
						}
					}
				} else {
					// The deleted broadcast carries one id, which is wrapped in a single-element
					// array before being handed on.
					if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
						final Bundle extras = intent.getExtras();
						if (extras != null) {
							if (extras
									.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
								final int appWidgetId = extras
										.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

								// Call this on deleted, which is called once per
								// deletion
								this.onDeleted(context, new int[] { appWidgetId });
							}
						}
					} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED
							.equals(action)) {
						// This calls the inherited one-argument onEnabled, not the three-argument
						// method in this class.
						this.onEnabled(context);
					} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED
							.equals(action)) {
						// The framework sends the disabled action once the last instance of this
						// provider is removed.
						this.onDisabled(context);
					}
				}
			}
		}

	}

	/**
	 * Empties six settings files and then writes page 0, so later reads fall back to defaults such
	 * as CYVR. The layout2 file is left alone, so the layout choice survives.
	 */
	@Override
	public void onDisabled(Context context) {
		SharedPreferences Airport = context
				.getSharedPreferences(Airport2, 0);
		SharedPreferences.Editor settings = Airport.edit();
		settings.clear();
		settings.commit();

		SharedPreferences Metar = context
				.getSharedPreferences(MetarCode2, 0);
		SharedPreferences.Editor settings2 = Metar.edit();
		settings2.clear();
		settings2.commit();

		// This website file is the one NavSite and NavSite2 save to, so their stored address is
		// lost too.
		SharedPreferences Website = context
				.getSharedPreferences(WEBSITE, 0);
		SharedPreferences.Editor settings3 = Website.edit();
		settings3.clear();
		settings3.commit();

		SharedPreferences Theme = context
				.getSharedPreferences(THEME2, 0);
		SharedPreferences.Editor settings4 = Theme.edit();
		settings4.clear();
		settings4.commit();

		SharedPreferences Pirep = context
				.getSharedPreferences(PIREP2, 0);
		SharedPreferences.Editor settings5 = Pirep.edit();
		settings5.clear();
		settings5.commit();

		SharedPreferences Radius = context
				.getSharedPreferences(RADIUS2, 0);
		SharedPreferences.Editor settings6 = Radius.edit();
		settings6.clear();
		settings6.commit();

		SharedPreferences Page = context.getSharedPreferences(PAGE2, 0);
		SharedPreferences.Editor settings7 = Page.edit();
		// Unlike the other files, page2 keeps an explicit 0 rather than being cleared.
		settings7.putInt(PAGE2, 0);
		settings7.commit();

	}

	/**
	 * For each given id it rebuilds the layout from layout2, pushes it to that id and starts
	 * UpdateWidgetService3 with all of this provider's ids, so the service starts once per entry.
	 */
	public void onEnabled(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to
		// this provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			// Rebuilt on every pass; the id list it yields covers every instance of this provider,
			// not just appWidgetId.
			ComponentName thisWidget = new ComponentName(context,
					MyWidgetProvider3.class);

			int fond;
			SharedPreferences Fond = context
					.getSharedPreferences(LAYOUT2, 0);
			fond = Fond.getInt(LAYOUT2, 0);

			// Pick the layout chosen by the user
			if (fond == 0) {
				// Only values 0 to 3 are matched here, so value 4 leaves views unchanged.
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_layouttiny);
			} else if (fond == 1) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_layouttiny2);
			} else if (fond == 2) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_layouttiny3);
			} else if (fond == 3) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_layouttiny4);
			}

			// Update all widget instances existing now
			int[] allWidgetIds2 = appWidgetManager.getAppWidgetIds(thisWidget);
			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);

			Intent intent = new Intent(context.getApplicationContext(),
					UpdateWidgetService3.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds2);
			context.startService(intent);

		}
	}
}
