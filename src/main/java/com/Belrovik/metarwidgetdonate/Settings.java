/*
 * Runs a settings screen for one home-screen widget. On first launch it shows a one-time
 * disclaimer, reads the widget id from the launching intent, and restores the saved background
 * choice into five radio buttons. The text links open other screens and close this one. Radio
 * clicks only change the in-memory layoutColor, except the first button, which also opens the
 * color screen. The SAVE handler stores layoutColor under "layout", triggers widget refreshes
 * through a broadcast and MyWidgetProvider, and returns RESULT_OK with the widget id.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.TextView;

public class Settings extends Activity {

	
	public static final String Airport = "Airport code";
	public static final String LAYOUT = ("layout");
	/**
	 * Serves as both the preference file name and the key inside it, holding 0 until the
	 * disclaimer has been shown and 1 after. Settings2 and Settings3 use the same file and key, so
	 * the dialog appears only once across all three screens.
	 */
	public final String DISCLAIMER = ("disclaimer");
	Boolean restoreValue;
	Object defaultValue;
	private RemoteViews views;
	private int widgetID;
	private Context context = this;
	private int mValue;
	private int color = android.R.color.black;
	private LinearLayout layout;
	TextView changeAirport;
	TextView changeUnits;
	TextView changeColor;
	/**
	 * Background choice from 0 to 4, matching Dark, Red, Blue, Green and Google in that order.
	 */
	int layoutColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgetoptionssimple);
		// show disclaimer on first start of app
		SharedPreferences prefs = context.getSharedPreferences(DISCLAIMER, Context.MODE_PRIVATE);
		// A missing key reads as 0, so a fresh install shows the dialog.
		int disc = prefs.getInt(DISCLAIMER, 0); 
		if (disc == 0) { 
		Dialog();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(DISCLAIMER, 1);
		editor.commit();
		}
		// dont show keyboard on start
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// current widget id, taken from the launching intent
		widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {

			// Without this extra, widgetID stays INVALID_APPWIDGET_ID, and that value is what the
			// color screen and the SAVE result receive.
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		
	
		
		changeUnits = (TextView)findViewById(R.id.units);
		// Each link starts its screen and then finishes this one, so going back from there does
		// not return here.
		changeUnits.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent change = new Intent(Settings.this, Units.class);
				startActivity(change);
				finish();
				
			}
		});
		
		changeColor = (TextView)findViewById(R.id.color);
		changeColor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent color = new Intent(context, Test.class);
				// change colors only of the widget pressed
			
				color.putExtra("widgetID", widgetID);
				startActivity(color);
				finish();
				
			}
		});
		
		changeAirport = (TextView)findViewById(R.id.airport);
		changeAirport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent change = new Intent(Settings.this, Change.class);
				startActivity(change);
				finish();
				
			}
		});
		RadioButton Dark = (RadioButton) findViewById(R.id.radioButton0);
		RadioButton Red = (RadioButton) findViewById(R.id.radioButton1);
		RadioButton Blue = (RadioButton) findViewById(R.id.radioButton2);
		RadioButton Green = (RadioButton) findViewById(R.id.radioButton3);
		RadioButton Google = (RadioButton) findViewById(R.id.radioButton4);
		
		SharedPreferences Layout = getSharedPreferences(LAYOUT, Context.MODE_PRIVATE);
		
		
		// With nothing saved, the default 0 checks Dark; a stored value outside 0 to 4 leaves
		// every button unchecked.
		layoutColor = Layout.getInt(LAYOUT , 0);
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
	// radio button black background listener
	private OnClickListener myListener0 = new OnClickListener() {
		// Besides recording 0, this listener opens the color screen without a widget id and closes
		// this screen, so the SAVE handler does not run on this path.
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
			layoutColor = 0;
			Intent color = new Intent(context, Test.class);
		
			startActivity(color);
			finish();
		}
	};
	// radio button red background listener
	private OnClickListener myListener1 = new OnClickListener() {
		// Only the in-memory value changes, and it is kept only if SAVE is pressed before leaving.
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
			layoutColor = 1;
		}
	};
	// radio button blue background listener
	private OnClickListener myListener2 = new OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
			layoutColor = 2;
		}
	};
	// radio button green background listener
	private OnClickListener myListener3 = new OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
			layoutColor = 3;
		}
	};
	// radio button Google background listener
	private OnClickListener myListener4 = new OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
			layoutColor = 4;
		}
	};
	// when SAVE pressed
	public void myClickHandler(View view) {
		// Only the view with id button2 does anything; any other id matches no case.
		switch (view.getId()) {
		case R.id.button2:
			SharedPreferences Layout = context.getSharedPreferences(LAYOUT, 0);
			SharedPreferences.Editor editor2 = Layout.edit();
			// commit() writes synchronously, so the new value is already stored when the refresh
			// steps below run.
			editor2.putInt(LAYOUT, layoutColor);
			editor2.commit();
			

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Settings.class.getName());

			Intent firstUpdate = new Intent(context, com.Belrovik.metarwidgetdonate.UpdateWidgetService.class);

			int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(thisAppWidget);

			// This local shadows the context field, so the calls below use the application
			// context.
			Context context = getApplicationContext();

			AppWidgetManager.getInstance(context).updateAppWidget(widgetID, views);
			firstUpdate.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			firstUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds2);

			context.sendBroadcast(firstUpdate);
			
			// Besides the broadcast, onUpdate is called directly for just this widget id.
			new MyWidgetProvider().onUpdate(this, AppWidgetManager.getInstance(this), new int[] { widgetID });


			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
			// A host that started this screen to configure a widget reads RESULT_OK with the id as
			// confirmation to keep the widget.
			setResult(RESULT_OK, resultValue);
			finish();
			break;
		}

	}


	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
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
