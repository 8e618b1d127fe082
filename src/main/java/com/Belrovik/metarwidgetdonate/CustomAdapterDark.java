/*
 * Turns each list string into a TextView row, using the layout's own styling and making only
 * four-character rows, such as a bare station code, bold.
 */
package com.Belrovik.metarwidgetdonate;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapterDark extends ArrayAdapter<String> {

    private int     viewResourceId;
    private ArrayList<String> MetarTaf;
    protected static final int SELECTED_COLOR = 0xFF3366CC;
    protected static final int NO_SELECTED_COLOR = 0xFF191919;




  public CustomAdapterDark(Context mContext, int viewResourceId, ArrayList<String> MetarTaf) {

    super(mContext, viewResourceId, MetarTaf);
 this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 this.viewResourceId = viewResourceId;
    this.MetarTaf = MetarTaf;
}

  private LayoutInflater mInflater;


     /**
      * A new view is inflated each time, so a bold face set for one row is never reused for
      * another.
      */
     public View getView(int position, View convertView, ViewGroup parent) {
  View vi = mInflater.inflate(viewResourceId, null);
  TextView tv = (TextView) vi.findViewById(R.id.metar);

      String text = MetarTaf.get(position);
      if (text.length()==4) { tv.setTypeface(null, Typeface.BOLD);}
   tv.setText(MetarTaf.get(position));
  

    /* return the view*/
 return tv;
}
}
