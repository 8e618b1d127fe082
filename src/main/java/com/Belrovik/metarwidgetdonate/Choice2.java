/*
 * Offers two actions for the station saved under "nearby2": open Nearby2, or drop that station
 * from the second saved list. Removal reads "Metar Code2"/"Metar2". When that entry is absent, it
 * falls back to "Airport code2"/"Airport2", the file and key where Change3 saves its entry. It
 * then cuts the code out, commits and opens MetarList2. This screen uses only the "2" preference
 * files, so it never touches the lists Choice edits.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class Choice2 extends ListActivity {
	public static final String NEARBY2 = "nearby2";
	public static final String MetarCode2 = "Metar Code2";
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    
	    setTitle ("Select : ");
	    
	    
	    SharedPreferences pref = getSharedPreferences(NEARBY2, 0);
		  String Metar = pref.getString("nearby2", "");
	    
	    
	    // Position 0 of these rows starts the search and position 1 the removal, as
	    // onListItemClick expects.
	    String[] values = new String[] { "Airports within 100 NM from " + Metar, "Delete " + Metar + " from list"};

	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	            android.R.layout.simple_list_item_1, values);
	    setListAdapter(adapter);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
	   
	    if (position == 0) {
	    
	    	 Intent intent = new Intent(Choice2.this, Nearby2.class); startActivity(intent);
	    	 finish();
	    
	    }
	    else if(position==1) {
				
				
				  SharedPreferences pref = getSharedPreferences(NEARBY2, 0);
				  String Metar = pref.getString("nearby2", "");
		    	  SharedPreferences pref2 = getSharedPreferences(MetarCode2, 0);
		    	    String MetarTAF = pref2.getString("Metar2", getSharedPreferences("Airport code2", 0).getString("Airport2", ""));
		    	    
		    	  // Appending a space to both sides lets the final code match. With "KSFO LFPO"
		    	  // and "LFPO", "KSFO LFPO " loses "LFPO " and trims to "KSFO". Every occurrence
		    	  // is removed.
		    	  Metar = Metar + " ";
		    	  String strNewString = (MetarTAF + " ").replace(Metar,"").trim();
			    	    MetarTAF = strNewString;
				   
				   
				   	SharedPreferences MetarCode = getSharedPreferences("Metar Code2" , 0);
				    SharedPreferences.Editor editor = MetarCode.edit();
				    editor.putString("Metar2", MetarTAF);
			  	    editor.commit();
			  	    
			  	  Toast.makeText(this,Metar + " deleted from list" , Toast.LENGTH_LONG).show();

			  	    Intent myIntent = new Intent(this, MetarList2.class);
					startActivity(myIntent);
				  	    
			  	    finish();

			  	    }

	  }
}
