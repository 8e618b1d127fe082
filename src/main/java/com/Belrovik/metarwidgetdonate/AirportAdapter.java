/*
 * Shows each string of a list as one row built from a given layout, with the text placed in its
 * metar TextView; Change uses it for the nearby-airport results.
 */
package com.Belrovik.metarwidgetdonate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AirportAdapter extends ArrayAdapter<String> {
 
       protected static final int SELECTED_COLOR = 0xFF3366CC;
		protected static final int NO_SELECTED_COLOR = 0xFF191919;
		private LayoutInflater mInflater;
       private ArrayList<String> MetarTaf;
       private int viewResourceId;
       public String recherche;
      
 
       public AirportAdapter(Context mContext, int ViewResourceId, ArrayList<String> MetarTaf) {
             super(mContext, ViewResourceId, MetarTaf);
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             this.viewResourceId = ViewResourceId;
             // ArrayAdapter, which counts the rows, and getView, which reads them, both hold this
             // same list.
             this.MetarTaf = MetarTaf;
           }
 
       @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call with no parent and ignores convertView; the TextView
        // is returned, not the inflated root.
        View text2 = mInflater.inflate(viewResourceId, null);
        TextView text = (TextView)text2.findViewById(R.id.metar);
        
        text.setText(MetarTaf.get(position));
        
        return text;
       }
 
 
   }
