/*
 * Preference screen for the simple widget, the same as Test except for the targets. It reads the
 * widget id from a "widgetID" extra, sets up two colour pickers with ARGB summaries, and on the
 * "button" click saves the GlobalInt and GlobalIntText values into the shared "color" and "text"
 * files. It also resets the "layout2" flag to 0, pushes the simple layout, updates through
 * MyWidgetProvider2 and returns RESULT_OK with the id.
 */
package com.Belrovik.metarwidgetdonate;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.RemoteViews;

public class Test2 extends PreferenceActivity { 

public final static String COLOR = "color";
public final static String TEXT = "text";
private RemoteViews views;
/**
 * Read from a plain "widgetID" extra rather than the standard appwidget id extra; it stays 0 when
 * there are no extras.
 */
private int widgetID;
private Context context = this;
public final static String LAYOUT = "layout";
public final static String LAYOUT2 = "layout2";

	
	public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

Intent myIntent = getIntent();
Bundle extras = myIntent.getExtras();
widgetID = 0;
if (extras != null) {
widgetID = extras.getInt("widgetID");}


	addPreferencesFromResource(R.xml.settings); 

	
		ColorPickerPreference mypref = (ColorPickerPreference) findPreference("color3");
		mypref.setOnPreferenceChangeListener(new ColorPickerPreference.OnPreferenceChangeListener(){
			public boolean onPreferenceChange (Preference preference, Object newPrefValue){
				// Turns the new value into a string and parses it back to an int for the ARGB
				// summary; returning true lets the picker store the value.
				preference.setSummary(ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newPrefValue))));
				return true;
			}
			
		});
		ColorPickerPreference2 mypref2 = (ColorPickerPreference2) findPreference("color1");
	// Both pickers allow transparency.
	mypref2.setAlphaSliderEnabled(true);
		
		((ColorPickerPreference2)findPreference("color1")).setOnPreferenceChangeListener(new ColorPickerPreference2.OnPreferenceChangeListener(){
			public boolean onPreferenceChange (Preference preference, Object newPrefValue){
				preference.setSummary(ColorPickerPreference2.convertToARGB(Integer.valueOf(String.valueOf(newPrefValue))));
				return true;
			}
			
		});
		
((ColorPickerPreference)findPreference("color3")).setAlphaSliderEnabled(true);
		
	    final Preference  button =  findPreference("button");

			 button.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) { 

	// The saved values come from GlobalInt and GlobalIntText, not from the preference values
	// above; these are the files that Start3 resets to gray and black.
	SharedPreferences settings4 = getSharedPreferences(COLOR,0);
	SharedPreferences.Editor editor4 = settings4.edit();
	editor4.putInt(COLOR,GlobalInt.getVar());
	editor4.commit();
	
	SharedPreferences settings5 = getSharedPreferences(TEXT,0);
	SharedPreferences.Editor editor5 = settings5.edit();
	editor5.putInt(TEXT,GlobalIntText.getVar());
	editor5.commit();
	
	// Only the "layout2" flag is reset here, while Test resets "layout".
	SharedPreferences settings6 = context.getSharedPreferences(LAYOUT2,0);
	SharedPreferences.Editor editor6 = settings6.edit();
	editor6.putInt(LAYOUT2,0);
	editor6.commit();
	
	
	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Ids of every Settings2 provider instance for the broadcast, the same provider class that
		// Start3 uses; widgetID itself is also updated directly below.
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Settings2.class.getName());
		Intent firstUpdate = new Intent(context, UpdateWidgetService2.class);

		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget); 
	  Context context = getApplicationContext();



// Puts the bare simple layout on this instance before the provider fills it.
views = new RemoteViews(context.getPackageName(),R.layout.widget_layoutsimple);
		
AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
 appWidgetManager2.updateAppWidget(widgetID, views);

		firstUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		firstUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
		context.sendBroadcast(firstUpdate);
		// Synchronous update for this one widget, alongside the broadcast.
		new MyWidgetProvider2().onUpdate(context, AppWidgetManager.getInstance(context), new int[] { widgetID });
				
		Intent resultValue = new Intent();
		//PASS BACK WHATEVER WIDGET ID WAS CALLED WITH
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		// The host keeps a newly placed widget only after RESULT_OK that carries its id.
		setResult(RESULT_OK, resultValue);
		finish();

	return true; 
	}
});



}
}
