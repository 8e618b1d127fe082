/*
 * Displays each string of a list as a row in a red shade chosen from its text. The constructor
 * keeps an inflater, the row layout id and the list; getView inflates a new row for each position,
 * sets a default colour pair, lets later tests replace earlier ones, and returns the TextView with
 * id metar from that row.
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

public class CustomAdapterRed extends ArrayAdapter<String> {
	
	private ArrayList<String> MetarTaf;
    private LayoutInflater mInflater;
    private int viewResourceId;
    protected static final int SELECTED_COLOR = 0xFF3366CC;
    protected static final int NO_SELECTED_COLOR = 0xFF191919;
 
	public CustomAdapterRed(Context mContext, int resourceId, ArrayList<String> list) {
        super(mContext, resourceId, list);
        /*------------------------------------------------------------------------------*
         *  							Recupere le retour BDD								*
         *------------------------------------------------------------------------------*/
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewResourceId = resourceId;
        // Same list object the superclass was given, so the adapter's item count and the rows
        // built here index the same items.
        MetarTaf = list;
    }
 
	public View getView(int position, View convertView, ViewGroup parent) {
         
        /*------------------------------------------------------------------------------*
         *  							Gestion de la ListView TextView						*
         *------------------------------------------------------------------------------*/
		View vue = mInflater.inflate(viewResourceId, null);
         
        TextView tv = (TextView) vue.findViewById(R.id.metar);
         
        /*------------------------------------------------------------------------------*
         *  							Recupere l'item correspondant						*
         *------------------------------------------------------------------------------*/
        String item = MetarTaf.get(position);
        // Default background and text colour; the tests below only ever replace the background.
        tv.setBackgroundColor(Color.rgb(180, 0, 0));
        tv.setTextColor(Color.rgb(205, 205, 180));
        if (item.length()==4|item.contains("MENU")){
        	tv.setBackgroundColor(Color.rgb(100, 0, 0));
        }
        if (item.startsWith("METAR")|item.contains("**")){
        	tv.setBackgroundColor(Color.rgb(150, 0, 0));
        }
        // Runs last, so it wins: "KABC" (four characters) stays at 100, "KABC 121851Z" passes the
        // length test here and goes back to 180, and an item starting with METAR that also
        // contains MENU ends at 150.
        if ((item.startsWith("TAF"))|(item.length()>4&(item.startsWith("K")))){
        	tv.setBackgroundColor(Color.rgb(180, 0, 0));
        }
         
        tv.setText(MetarTaf.get(position));
         
        return tv;
    }
 
}
