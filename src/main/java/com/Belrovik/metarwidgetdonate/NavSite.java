/*
 * Lets the user pick a preset web address or type one, and stores it in the website preference
 * file, which the widget providers also empty when disabled. onCreate fills the text box from the
 * stored value, and four preset labels overwrite the box when clicked. Nothing is saved until a
 * save click reaches myClickHandler, which stores the text, opens MetarList and closes this
 * screen.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

public class NavSite extends Activity {

	/**
	 * Used as both the preference file name and the key.
	 */
	public static final String WEBSITE = "website";
	TextView site1, site2, site3,site4;
	EditText url;
	// The list that save goes back to
	Class<?> backList = MetarList.class;

	/**
	 * Set to the activity itself, so preference reads and writes go through this activity.
	 */
	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navwebsite);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		site1 = (TextView) findViewById(R.id.site1);
		site2 = (TextView) findViewById(R.id.site2);
		site3 = (TextView) findViewById(R.id.site3);
		site4 = (TextView) findViewById(R.id.site4);
		
		url = (EditText) findViewById(R.id.editText1);

		// Must run after url is assigned, because it writes into that box.
		this.LoadPreferences();

		// Presets only replace the box text; nothing is stored until save.
		site1.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				url.setText("http://www.flightplanning.navcanada.ca/cgi-bin/CreePage.pl?Langue=anglais&NoSession=NS_Inconnu&Page=forecast-observation&TypeDoc=html");
			}

		});
		site2.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				url.setText("http://aviationweather.gov/");
			}

		});
		site3.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				url.setText("https://aviation.meteo.fr/login.php");
			}

		});
		
		site4.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				url.setText("http://www.metoffice.gov.uk/aviation/ga");
			}

		});
		
	}

	// Button click listening ---------
	public void myClickHandler(View view) {
		// Only the save id is handled; clicks from any other view do nothing.
		switch (view.getId()) {
		case R.id.save:

			// Get the text entered by the user
			String URL = url.getText().toString();

			// Store the entered address
			SharedPreferences navWebsite = context.getSharedPreferences(WEBSITE,0);
			SharedPreferences.Editor editor = navWebsite.edit();
			editor.putString(WEBSITE, URL);
			// Whatever is in the box is stored, including an empty string.
			editor.commit();

			// Go back to the list
			Intent GoBackList = new Intent(this, backList);
			
			startActivity(GoBackList);

			// and quit the app
			finish();

			break;

		} // switch

	} // myClickHandler

	// Load stored preferences to refill the default parameters
	private void LoadPreferences() {
		// Gives an empty string when nothing has been saved yet, leaving the box blank.
		String strSavedMem1 = context.getSharedPreferences(WEBSITE,0).getString(WEBSITE, "");
		url.setText(strSavedMem1);
	}

}
