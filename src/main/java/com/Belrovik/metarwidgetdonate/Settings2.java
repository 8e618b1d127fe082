/*
 * Runs a per-widget settings screen that follows the same flow as Settings, with its own targets.
 * It loads and saves the background choice under "layout2", links to Change2 and Test2, and
 * refreshes through UpdateWidgetService2 and MyWidgetProvider2. It has no units link. A radio
 * click changes only layoutColor, except the first button, which opens Test2 and closes this
 * screen. Only the SAVE handler stores the choice and returns RESULT_OK with the widget id.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.TextView;

public class Settings2 extends Activity {

	public static final String Airport2 = "Airport code2";
	/**
	 * Settings3 reads and writes the same "layout2" file and key, so saving on either screen
	 * changes what the other one loads.
	 */
	public static final String LAYOUT2 = ("layout2");
	/**
	 * The file and key match those in Settings, so a disclaimer already seen there is not shown
	 * again here.
	 */
	public final String DISCLAIMER = ("disclaimer");
 	private RemoteViews views;
	private int widgetID;
	private Context context = this;
	TextView changeAirport;
	TextView changeColor;
	TextView changeUnits;
	int layoutColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgetoptionssimple2);
		
		SharedPreferences prefs = context.getSharedPreferences(DISCLAIMER, Context.MODE_PRIVATE);
		int disc = prefs.getInt(DISCLAIMER, 0); 
		// A missing key reads as 0; the flag is then set right after show(), which returns without
		// waiting for the user.
		if (disc == 0) { 
		Dialog();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(DISCLAIMER, 1);
		editor.commit();
		}
		// dont show keyboard on start
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {

			// Without this extra, widgetID stays INVALID_APPWIDGET_ID, and the color screen and
			// the SAVE result receive that value.
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		changeAirport = (TextView)findViewById(R.id.airport);
		changeAirport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent change = new Intent(Settings2.this, Change2.class);
				startActivity(change);
				finish();
				
			}
		});
		changeColor = (TextView)findViewById(R.id.color);
		changeColor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent color = new Intent(context, Test2.class);
				// Sent under the plain key "widgetID", so Test2 must read that key and not
				// EXTRA_APPWIDGET_ID.
				color.putExtra("widgetID", widgetID);
				startActivity(color);
				finish();
			}
		});
		
		
		RadioButton Dark = (RadioButton) findViewById(R.id.radioButton0);
		RadioButton Red = (RadioButton) findViewById(R.id.radioButton1);
		RadioButton Blue = (RadioButton) findViewById(R.id.radioButton2);
		RadioButton Green = (RadioButton) findViewById(R.id.radioButton3);
		RadioButton Google = (RadioButton) findViewById(R.id.radioButton4);
		SharedPreferences Layout = getSharedPreferences(LAYOUT2, Context.MODE_PRIVATE);
		// The default 0 checks Dark when nothing is saved; a value outside 0 to 4 leaves all five
		// buttons unchecked.
		layoutColor = Layout.getInt(LAYOUT2 , 0);
		if (layoutColor == 0) {
			Dark.setChecked(true);	
		}
		
		if (layoutColor == 1) {
			Red.setChecked(true);	
		}
		if (layoutColor == 2) {
			Blue.setChecked(true);	
		}
		if (layoutColor == 3) {
			Green.setChecked(true);	
		}
		if (layoutColor == 4) {
			Google.setChecked(true);	
		}
		Dark.setOnClickListener(myListener0);
		Red.setOnClickListener(myListener1);
		Blue.setOnClickListener(myListener2);
		Green.setOnClickListener(myListener3);
		Google.setOnClickListener(myListener4);
	}
	private OnClickListener myListener0 = new OnClickListener() {
		// Unlike the other four listeners, this one passes the widget id on to Test2 and closes
		// this screen, so the SAVE handler is not reached on this path.
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
			layoutColor = 0;
			Intent color = new Intent(context, Test2.class);
			color.putExtra("widgetID", widgetID);
			startActivity(color);
			finish();
		}
	};
	private OnClickListener myListener1 = new OnClickListener() {
		// Records 1 in memory only; the value is lost unless SAVE is pressed before leaving.
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
			layoutColor = 1;
		}
	};
	private OnClickListener myListener2 = new OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
			layoutColor = 2;
		}
	};
	private OnClickListener myListener3 = new OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
			layoutColor = 3;
		}
	};
	private OnClickListener myListener4 = new OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
			layoutColor = 4;
		}
	};

	public void myClickHandler(View view) {
		// Only button2 acts; any other view id falls through the switch with no effect.
		switch (view.getId()) {
		case R.id.button2:
			SharedPreferences Layout = context.getSharedPreferences(LAYOUT2, 0);
			SharedPreferences.Editor editor2 = Layout.edit();
			editor2.putInt(LAYOUT2, layoutColor);
			// The write is synchronous, so the stored value is in place before the refresh steps
			// below.
			editor2.commit();

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Settings2.class.getName());

			Intent firstUpdate = new Intent(context, com.Belrovik.metarwidgetdonate.UpdateWidgetService2.class);

			int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(thisAppWidget);

			// This local shadows the context field from here on, so the remaining calls use the
			// application context.
			Context context = getApplicationContext();

			AppWidgetManager.getInstance(context).updateAppWidget(widgetID, views);
			firstUpdate.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			firstUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds2);

			context.sendBroadcast(firstUpdate);
			
			// Updates just the current widget directly, in addition to the broadcast above.
			new MyWidgetProvider2().onUpdate(this, AppWidgetManager.getInstance(this), new int[] { widgetID });

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
			// RESULT_OK with the widget id confirms the widget to a host that launched this screen
			// for configuration.
			setResult(RESULT_OK, resultValue);
			finish();
			break;
		}

	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// True only when an active network exists and is connected; no active network gives false.
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        
	    }		 
	};
	public void Dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("DISCLAIMER");
		builder.setMessage("\nMetar Widget IS NOT AN APPLICATION INTENDED TO BE USED FOR FLIGHT PLANNING BUT ONLY FOR INFORMATION PURPOSES."
		+ "\nData can be outdated and/or erroneous and by using Metar Widget you assume all risks and consequences as to the use of this data. I, Jonas Velmar will not be liable for weather not being as reported or forecasted in Metar Widget, which data offers no warranty of exactitude.")
		.setPositiveButton("I agree", dialogClickListener).show();
	}
}
