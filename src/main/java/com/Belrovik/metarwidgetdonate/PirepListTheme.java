/*
 * Lets the user pick one of five list colour schemes and stores the choice as an integer from 0 to
 * 4 in the "theme" preference file. onCreate reads the stored value, using 0 when none is stored,
 * and checks the matching radio button. Each button's listener only updates the in-memory theme
 * field. Nothing is written until myClickHandler gets the view with id button1; it commits the
 * field and then opens PirepList, finishing this screen.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

public class PirepListTheme extends Activity{
public static final String THEME = "theme";
/**
 * Index of the selected scheme, 0 to 4. onCreate loads it and the click listeners overwrite it,
 * but it stays in memory only until button1 saves it, so leaving this screen any other way
 * discards the choice.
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
        getPref = getSharedPreferences(THEME, MODE_PRIVATE);

        // Reads the same file and key that myClickHandler writes. A stored value outside 0–4
        // matches none of the checks below, so no button starts checked.
        theme = getPref.getInt(THEME, 0);
    
    	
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
    	
    	// Each listener ties one button to a fixed index, so clicking Blue sets theme to 2. These
    	// indices must match the ones used in the checks above.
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
			// Mode 0 has the same value as MODE_PRIVATE used in onCreate, so this writes the file
			// onCreate reads. commit writes synchronously, so the value is stored before the list
			// activity starts.
			SharedPreferences preferences= getSharedPreferences(THEME, 0);
			SharedPreferences.Editor editor=preferences.edit();
			editor.putInt(THEME, theme);
			editor.commit(); 
			 
			Intent GoBackList = new Intent(this,PirepList.class);
			startActivity(GoBackList);	
			// Finishing removes this screen from the back stack, so pressing back from the list
			// does not return here.
			finish();	
		        
			}
		
		
	}
}
