/*
 * Offers two actions for the station saved under "nearby": open Nearby, or drop that station from
 * the saved list. Removal reads the space-separated list from "Metar Code"/"Metar", falling back
 * to "Airport code"/"Airport" when nothing is stored there. It cuts the code out, commits the
 * result and opens MetarList. Both branches finish this screen, so back does not return to this
 * menu.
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

public class Choice extends ListActivity {
	public static final String NEARBY = "nearby";
	public static final String MetarCode = "Metar Code";
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    
	    setTitle ("Select : ");
	    
	    
	    SharedPreferences pref = getSharedPreferences(NEARBY, 0);
		  String Metar = pref.getString("nearby", "");
	    
	    
	    // Row order matters, because onListItemClick maps position 0 to the search and position 1
	    // to the removal.
	    String[] values = new String[] { "Airports within 100 NM from " + Metar, "Delete " + Metar + " from list"};

	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	            android.R.layout.simple_list_item_1, values);
	    setListAdapter(adapter);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
	   
	    if (position == 0) {
	    
	    	 Intent intent = new Intent(Choice.this, Nearby.class); startActivity(intent);
	    	 finish();
	    
	    }
	    else if(position==1) {
				
				
				  SharedPreferences pref = getSharedPreferences(NEARBY, 0);
				  String Metar = pref.getString("nearby", "");
		    	  SharedPreferences pref2 = getSharedPreferences(MetarCode, 0);
		    	    String MetarTAF = pref2.getString("Metar", getSharedPreferences("Airport code", 0).getString("Airport", ""));
		    	    
		    	  // The trailing spaces let the last code match too. With "KSFO LFPO KLAX" and
		    	  // "LFPO", the search text becomes "LFPO ", the list becomes "KSFO LFPO KLAX ",
		    	  // the replacement gives "KSFO KLAX ", and trim leaves "KSFO KLAX". Every
		    	  // occurrence is removed.
		    	  Metar = Metar + " ";
		    	  String strNewString = (MetarTAF + " ").replace(Metar,"").trim();
			    	    MetarTAF = strNewString;
				   
				   
				   	SharedPreferences MetarCode = getSharedPreferences("Metar Code" , 0);
				    SharedPreferences.Editor editor = MetarCode.edit();
				    editor.putString("Metar", MetarTAF);
			  	    editor.commit();
			  	    
			  	  Toast.makeText(this,Metar + " removed from list" , Toast.LENGTH_LONG).show();

			  	    Intent myIntent = new Intent(this, MetarList.class);
					startActivity(myIntent);
				  	    
			  	    finish();

			  	    }

	  }
}
