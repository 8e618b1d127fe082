/*
 * Works like the first PIREP search form but for the second list, storing the code and the radius
 * under "pirep2" and "radius2". When no code has been saved, the field falls back to the
 * "Airport2" entry of the "Airport code2" file, and then to an empty string. The radius defaults
 * to "50". A valid submission saves both and opens PirepList2. The two links open NavSitePirep2,
 * with a "from" extra of "Pirep2", or PirepListTheme2, and each finishes this screen without
 * saving.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class PirepSearch2 extends Activity{
public static final String PIREP2 = "pirep2";
public static final String RADIUS2 = "radius2";
public static final String Airport2 = "Airport code2";
TextView changeColor;
TextView changeUrl;

	@Override public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.pirepsearch);
    	//prevents software keyboard to show
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	
    	//prepare texts to be clickable and tell them what to do
    	changeUrl = (TextView) findViewById(R.id.change2); 
    	changeUrl.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
        Intent change = new Intent(PirepSearch2.this,NavSitePirep2.class);
        // This extra is passed only on this link; the theme link below starts its activity with no
        // extras.
        change.putExtra("from", "Pirep2");
        startActivity(change);
        finish();
       
        }
    	});
    	
    	changeColor = (TextView) findViewById(R.id.change); 
    	changeColor.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
        Intent change = new Intent(PirepSearch2.this,PirepListTheme2.class);
        startActivity(change);
        finish();
       
        }
    	});
    	
    	//Get airport code and radius to put them directly into edittext
    	EditText edit = (EditText)findViewById(R.id.editText1);
      	SharedPreferences getPref;
    	//set edit text to all caps characters
    	edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        getPref = getSharedPreferences(Airport2, MODE_PRIVATE);

        // The key "Airport2" differs from the file name "Airport code2", unlike the other
        // preferences here, which use the file name as their key.
        String icao = getPref.getString("Airport2", "");
    	
    	SharedPreferences getPref2;
        getPref2 = getSharedPreferences(PIREP2, MODE_PRIVATE);

        // A saved PIREP2 value takes priority over the airport fallback. If neither is stored, the
        // field starts empty.
        String Code = getPref2.getString(PIREP2, icao);

        edit.setText(Code);
        
        
        EditText radius = (EditText)findViewById(R.id.editText2);
    	SharedPreferences getPref3;
        getPref3 = getSharedPreferences(RADIUS2, MODE_PRIVATE);

        // The radius stays a string, and "50" is shown only before anything is saved under
        // RADIUS2.
        String Code2 = getPref3.getString(RADIUS2, "50");

        radius.setText(Code2);
        
        
    }
		
	/**
	 * Receives the clicked view. Only id button1 triggers validation and saving, and any other id
	 * falls through the switch doing nothing.
	 */
	public void myClickHandler(View view) {
		
		 switch (view.getId()) {
         //When button is pressed we save airport code and radius
          case R.id.button1: 
   	       	EditText edit = (EditText)findViewById(R.id.editText1);
        	EditText radius = (EditText)findViewById(R.id.editText2);
        	
        	String pirep = edit.getText().toString();
        	String Radius = radius.getText().toString();
        	
        	
			Boolean numberOnly= isNumeric(Radius);
			// Only spaces are removed, so "AB CD" becomes "ABCD" and passes the length check of
			// four.
			pirep = pirep.replace(" ", "");
			
			   // Rejects a code whose length is not four, or a radius that is empty or contains a
			   // non-digit. After the toast the method returns before any preference is written.
			   if (pirep.length() != 4 | !numberOnly)
			   {
			   Toast.makeText(this, "Oups, entry error", Toast.LENGTH_SHORT).show();
			    return;
			   }
			   	SharedPreferences Pref;
			    // Code and radius go to separate files, each keyed by its file name, and are
			    // committed synchronously before PirepList2 starts.
			    Pref = getSharedPreferences(PIREP2, MODE_PRIVATE);
			    SharedPreferences.Editor editor=Pref.edit();
		    	editor.putString(PIREP2, pirep);
		    	editor.commit();
		    	
		    	
		    	SharedPreferences Pref2;
			    Pref2 = getSharedPreferences(RADIUS2, MODE_PRIVATE);
			    SharedPreferences.Editor editor2=Pref2.edit();
			    editor2.putString(RADIUS2, Radius);
			    editor2.commit();
												
			    Intent GoToList = new Intent(this,PirepList2.class);
		    	startActivity(GoToList);
		    	finish();	break;
			}
		
		}
		/**
		 * Returns true only if the string is non-empty and every index holds a digit, so "120"
		 * passes while "-1", " 5" and null fail. Non-ASCII Unicode digits also pass.
		 */
		public static boolean isNumeric(String string) {
		    if(string == null || string.length() == 0) {
		        return false;
		    }
		    int ln = string.length();
			for (int i = 0; i < ln; i++) {
			    if(Character.isDigit(string.codePointAt(i)) == false){
			    	return false;
			    }
			}
			
			
		    return true;
		}
	}
