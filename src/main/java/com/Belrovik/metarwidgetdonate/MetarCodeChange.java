/*
 * Edits the code text and a three-way option for the first list, then saves them. onCreate fills
 * the text field from the Metar Code preferences or, failing that, from Airport code, and checks
 * the option button stored under tri in triPref. Two links leave for NavSite or ListTheme and
 * close this screen. The save action stores the option at once, then checks the length of the
 * typed code and, only when it is valid, stores it and opens MetarList; otherwise a toast is shown
 * and the screen stays.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class MetarCodeChange extends Activity {
	
	/**
	 * Selected option 0 to 2, matching radioButton1 to radioButton3; the listeners change it and
	 * myClickHandler stores it under key tri.
	 */
	int triRating;
	public static final String TRI = "triPref";
    public static final String MetarCode = "Metar Code";
    public static final String Airport = "Airport code";
    TextView changeColor;
    TextView changeUrl;
    /**
     * The activity itself, used to reach the Airport code preferences.
     */
    private final Context context = this;

	private View.OnClickListener myListener = new View.OnClickListener(){
        public void onClick(View v) {
          RadioButton rb = (RadioButton) v;
          rb.setChecked(true);
          triRating = 0;
        }
      };

      private View.OnClickListener myListener2 = new View.OnClickListener(){
          public void onClick(View v) {
            RadioButton rb2 = (RadioButton) v;
            rb2.setChecked(true);
            triRating = 1;
          }
        };
        private View.OnClickListener myListener3 = new View.OnClickListener(){
            public void onClick(View v) {
              RadioButton rb3 = (RadioButton) v;
              rb3.setChecked(true);
              triRating = 2;
            }
          };

     

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.metarcodechange);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // Liens String//
                
        changeUrl = (TextView) findViewById(R.id.change2);
        // Opens NavSite with the extra from set to Metar and closes this screen, discarding
        // unsaved edits.
        changeUrl.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
            	Intent change = new Intent(MetarCodeChange.this, NavSite.class);
                change.putExtra("from", "Metar");
            	startActivity(change);
            	MetarCodeChange.this.finish();
        	}
		});
        // Opens ListTheme, whose save action leads to MetarList rather than back here.
        changeColor = (TextView) findViewById(R.id.change);
        changeColor.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
        	Intent change = new Intent(MetarCodeChange.this, ListTheme.class);
        	startActivity(change);
        	MetarCodeChange.this.finish();
        	}
		});
		
		RadioButton MetarTaf = (RadioButton) findViewById(R.id.radioButton1);
		RadioButton Metar = (RadioButton) findViewById(R.id.radioButton2);
		RadioButton Taf = (RadioButton) findViewById(R.id.radioButton3);
		
		// Recuperation du code saisi //
		
		EditText edit = (EditText) findViewById(R.id.editText1);
		// The keyboard capitalises every character typed.
		edit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		String Code;
        SharedPreferences metarcode = getSharedPreferences(
                        MetarCode, 0);
        Code = metarcode.getString("Metar","");
		// Falls back to the Airport entry of the Airport code preferences; if that is empty too,
		// the field stays blank.
		if (Code == "") {
			SharedPreferences prefs = context.getSharedPreferences(
					Airport, 0);
			Code = prefs.getString("Airport", "");
		}
		edit.setText(Code);
		 
		// Code Saisie pour TRI //

	    SharedPreferences trimode = getSharedPreferences(TRI,
                0);
        // Gives 0, radioButton1, when nothing was saved; other values outside 0 to 2 leave all
        // three unchecked.
        triRating = trimode.getInt("tri", 0);
        if (triRating==0) MetarTaf.setChecked(true);
        if (triRating==1) Metar.setChecked(true); 
        if (triRating==2) Taf.setChecked(true);
        MetarTaf.setOnClickListener(myListener);
        Metar.setOnClickListener(myListener2);
        Taf.setOnClickListener(myListener3);
    
		}
	
	public void myClickHandler(View view) {
        
        switch (view.getId()) {
            case R.id.button1:
            	
                //Bouton 1 was clicked.
            	EditText edit = (EditText) findViewById(R.id.editText1);
            	
            	SharedPreferences trimode = getSharedPreferences(TRI,
                        0);
                SharedPreferences.Editor tri1 = trimode.edit();
                // The option is stored before the code is checked, so it is kept even when the
                // entry is rejected.
                tri1.putInt("tri", triRating);
                tri1.commit();
            	    // Stratégie anti "tout et n'importe quoi" //
                

                
                String entry = edit.getText().toString();
                String entry2 = null;
                if (entry.contains(" ")) {
                	entry2 = entry.replace(" ", "");
                } else entry2 = entry;
                
                // Length with every space removed, held as a float so the division below keeps its
                // fraction.
                float longueur = entry2.length();
                
               // Accepts only 4, 8, 12, 16 or 20 characters: for 8, 8/4 is 2.0 and equals
               // (int)2.0; for 6, 1.5 differs from 1; 24 fails the upper bound and 0 the lower.
               boolean x = (longueur > 20) // limiteur avec 20 //
            		|(longueur < 4 ) // Minimum 4 //
            		|((longueur / 4)!= ((int)(longueur / 4))) ; // base 4 //
                                        
                    if (x) { 
                    Toast.makeText(this, "Oups, entry error !!", Toast.LENGTH_SHORT).show();
                    } else {
                    	
        	// Enregistrement //
        	
        	SharedPreferences prefs = getSharedPreferences(
                    MetarCode, 0);
            SharedPreferences.Editor editor = prefs.edit();
            // The text is stored as typed, spaces included, since only the length check used the
            // stripped copy; the same value goes under both Metar and Metar2 in this file.
            editor.putString("Metar", entry);
            editor.putString("Metar2", entry);
            editor.commit();
            
        	// Reached only after a valid entry has been saved.
        	Intent next = new Intent(MetarCodeChange.this, MetarList.class);
        	startActivity(next);
        	MetarCodeChange.this.finish();
                            }
                    
            	break;
        }
	}

}
