/*
 * Collects a four-character airport code and a numeric radius for a PIREP search, with both fields
 * filled in from saved preferences. The code comes from the "pirep" file, then from the "Airport"
 * entry of the "Airport code" file, and is otherwise empty. The radius comes from the "radius"
 * file, with "50" as the default. myClickHandler checks both entries, saves each to its own file
 * and opens PirepList. Two text links open NavSitePirep or PirepListTheme instead, finishing this
 * screen without saving the fields.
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

public class PirepSearch extends Activity{
public static final String PIREP = "pirep";
public static final String RADIUS = "radius";
public static final String Airport = "Airport code";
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
        Intent change = new Intent(PirepSearch.this,NavSitePirep.class);
        startActivity(change);
        finish();
       
        }
    	});
    	
    	changeColor = (TextView) findViewById(R.id.change); 
    	changeColor.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
        Intent change = new Intent(PirepSearch.this,PirepListTheme.class);
        startActivity(change);
        finish();
       
        }
    	});
    	
    	//Get airport code and radius to put them directly into edittext
    	EditText edit = (EditText)findViewById(R.id.editText1);
    	//set edit text to all caps characters
    	edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    	
      	SharedPreferences getPref;
        getPref = getSharedPreferences(Airport, MODE_PRIVATE);

        String icao = getPref.getString("Airport", "");
    	
    	SharedPreferences getPref2;
        getPref2 = getSharedPreferences(PIREP, MODE_PRIVATE);

        // A saved search code takes priority, and the stored airport code is only the fallback.
        // With no saved pirep and an airport entry of "ABCD", the field shows "ABCD".
        String Code = getPref2.getString(PIREP, icao);

        edit.setText(Code);
        
        
        EditText radius = (EditText)findViewById(R.id.editText2);
    	SharedPreferences getPref3;
        getPref3 = getSharedPreferences(RADIUS, MODE_PRIVATE);

        // The radius is stored and shown as text. "50" appears only until a radius has been saved
        // once.
        String Code2 = getPref3.getString(RADIUS, "50");

        radius.setText(Code2);
        
        
    }
		
	/**
	 * Receives the clicked view. Only the id button1 does anything; other ids match no case and
	 * leave the screen unchanged.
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
			// Spaces are stripped before the length check, so " AB CD" becomes "ABCD" and passes.
			// Tabs and other whitespace are kept and count toward the length.
			pirep = pirep.replace(" ", "");
			
			   // Both conditions must hold: the code is exactly four characters and the radius is
			   // all digits. On failure a toast is shown, nothing is saved and the user stays
			   // here, so a radius of "" or "2.5" is rejected.
			   if (pirep.length() != 4 | !numberOnly)
			   {
			   Toast.makeText(this, "Oups, entry error", Toast.LENGTH_SHORT).show();
			    return;
			   }
			   	SharedPreferences Pref;
			    // The code and the radius each use their constant as both the file name and the
			    // key, matching the reads in onCreate. Both commits finish before the list opens.
			    Pref = getSharedPreferences(PIREP, MODE_PRIVATE);
			    SharedPreferences.Editor editor=Pref.edit();
		    	editor.putString(PIREP, pirep);
		    	editor.commit();
		    	
		    	
		    	SharedPreferences Pref2;
			    Pref2 = getSharedPreferences(RADIUS, MODE_PRIVATE);
			    SharedPreferences.Editor editor2=Pref2.edit();
			    editor2.putString(RADIUS, Radius);
			    editor2.commit();
												
			    Intent GoToList = new Intent(this,PirepList.class);
		    	startActivity(GoToList);
		    	// Finishing this screen means going back from PirepList does not reopen this form.
		    	finish();	break;
			}
		
		}
		/**
		 * Returns true only for a non-empty string in which every index holds a digit. null and ""
		 * give false, as do signs and points such as "-5" or "2.5". Character.isDigit also accepts
		 * Unicode digits outside 0–9.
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
