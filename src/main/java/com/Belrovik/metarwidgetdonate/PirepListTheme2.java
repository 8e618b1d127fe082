/*
 * Offers the same five-scheme picker as the first list's theme screen, but keeps the choice in the
 * separate "theme2" file and key. The stored index, 0 when absent, checks one radio button on
 * creation. The button listeners only change the in-memory theme field. Pressing button1 commits
 * that index and opens PirepList2.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

public class PirepListTheme2 extends Activity{
public static final String THEME2 = "theme2";
/**
 * Selected scheme index from 0 to 4, held only in memory until myClickHandler saves it.
 */
int theme;
	@Override public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.listcolor);
    	
    	
    	// RadioButtons  
    	RadioButton Dark = (RadioButton)findViewById(R.id.radioButton0); 
    	RadioButton Red = (RadioButton)findViewById(R.id.radioButton1); 
    	RadioButton Blue = (RadioButton)findViewById(R.id.radioButton2); 
    	RadioButton Green = (RadioButton)findViewById(R.id.radioButton3); 
    	RadioButton Google = (RadioButton)findViewById(R.id.radioButton4); 
    
    	SharedPreferences getPref;
        getPref = getSharedPreferences(THEME2, MODE_PRIVATE);

        // Uses THEME2 as both the file name and the key, so this value is independent of the one
        // PirepListTheme stores under "theme". Any value other than 0–4 leaves all five buttons
        // unchecked.
        theme = getPref.getInt(THEME2, 0);
    
    	
        //Set radiobutton depending on loaded theme
    	if(theme == 0){
    	Dark.setChecked(true);
    	}
    	if(theme == 1){
    	Red.setChecked(true);
    	}
    	if(theme == 2){
        	Blue.setChecked(true);
        	}
    	if(theme == 3){
        	Green.setChecked(true);
    	}
    	if(theme == 4){
        	Google.setChecked(true);
    	}
    	// Each button maps to a fixed index, so clicking Green sets theme to 3, matching the
    	// checks above.
    	Dark.setOnClickListener(myListener0);
    	Red.setOnClickListener(myListener1);
    	Blue.setOnClickListener(myListener2);
    	Green.setOnClickListener(myListener3);
    	Google.setOnClickListener(myListener4);
    	
    	}
    private  View.OnClickListener myListener0 = new View.OnClickListener() {
    	

		@Override
		public void onClick(View v) {
			((RadioButton) v).setChecked(true);
			theme = 0;
		}
		
    };
    private  View.OnClickListener myListener1 = new View.OnClickListener() {
    	

		@Override
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;  
		  	rb.setChecked(true);
		  	theme = 1;
		}
		
    };
    private  View.OnClickListener myListener2 = new View.OnClickListener() {
    	

		@Override
		public void onClick(View v) {
			((RadioButton) v).setChecked(true);
			theme =2;
		}
		
    };
    private  View.OnClickListener myListener3 = new View.OnClickListener() {
    	

		@Override
		public void onClick(View v) {
			((RadioButton) v).setChecked(true);
			theme =3;
		}
	
    };
    private  View.OnClickListener myListener4 = new View.OnClickListener() {
    	

		@Override
		public void onClick(View v) {
			((RadioButton) v).setChecked(true);
			theme =4;
		}
	
    };
	public void myClickHandler(View view) {
		
		 switch (view.getId()) {
        //When button is pressed we save the chosen theme
		 case R.id.button1: 
			// Mode 0 has the same value as MODE_PRIVATE, so this is the same file onCreate read.
			// The synchronous commit stores the value before PirepList2 is launched.
			SharedPreferences preferences= getSharedPreferences(THEME2, 0);
			SharedPreferences.Editor editor=preferences.edit();
			editor.putInt(THEME2, theme);
			editor.commit(); 
			 
			Intent GoBackList = new Intent(this,PirepList2.class);
			startActivity(GoBackList);	
			// Finishing this screen means back navigation from PirepList2 skips the picker.
			finish();	
		        
			}
		
		
	}
}
