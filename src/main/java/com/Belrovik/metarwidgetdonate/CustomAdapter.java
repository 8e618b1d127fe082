/*
 * Turns each list string into a TextView row with light grey text and a background chosen by the
 * row's content.
 */
package com.Belrovik.metarwidgetdonate;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<String> {

    private int     viewResourceId;
    private ArrayList<String> MetarTaf;
    protected static final int SELECTED_COLOR = 0xFF3366CC;
    protected static final int NO_SELECTED_COLOR = 0xFF191919;




  public CustomAdapter(Context mContext, int viewResourceId, ArrayList<String> MetarTaf) {

    super(mContext, viewResourceId, MetarTaf);
 this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 this.viewResourceId = viewResourceId;
    this.MetarTaf = MetarTaf;
}

  private LayoutInflater mInflater;


     /**
      * Inflates a fresh view on every call and ignores convertView, so no colour carries over from
      * a recycled row.
      */
     public View getView(int position, View convertView, ViewGroup parent) {
  View vi = mInflater.inflate(viewResourceId, null);
  TextView tv = (TextView) vi.findViewById(R.id.metar);

  String text = MetarTaf.get(position);

	  		 tv.setBackgroundColor(Color.rgb(86, 42, 13));
	  		
	  		// Later tests overwrite earlier ones. "KSFO" has four characters and ends on (7,6,51).
	  		// "METAR ..." is set back to the default (86,42,13). "KSFO 121200Z ..." starts with K
	  		// and is longer than four characters, so it ends on (51,24,6), like TAF and MENU rows.
	  		// Four-character rows never reach that last colour.
	  		if (text.length()==4  | text.contains("**")){
	            tv.setBackgroundColor(Color.rgb(7, 6, 51));
	        
	  		}
   		 
	  	 if (text.startsWith("METAR")){
	  		 
	  		tv.setBackgroundColor(Color.rgb(86, 42, 13));
	  		 
      	
		} 

   		if (text.startsWith("TAF")|((text.length()>4)&text.startsWith("K")) | text.contains("MENU")){
   			tv.setBackgroundColor(Color.rgb(51, 24, 6));

   		}

      tv.setTextColor(Color.rgb(192, 192, 192));
      tv.setText(MetarTaf.get(position));

    /* return the view*/
 return tv;
}
}
