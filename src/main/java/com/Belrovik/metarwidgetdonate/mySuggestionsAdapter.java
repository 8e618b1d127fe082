/*
 * Feeds airport suggestions from DataAdapter into a dropdown, where each row shows the airport
 * column in a one-line TextView. When filtering, runQueryOnBackgroundThread opens the database and
 * loads all airports for a null constraint, or otherwise those starting with the typed text. It
 * then forces the rows to load and closes the database again.
 */
package com.Belrovik.metarwidgetdonate;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

class mySuggestionsAdapter extends CursorAdapter{

	 /**
	  * Kept so each background query can build its own DataAdapter.
	  */
	 private Context context;
	    
	    
	 public mySuggestionsAdapter(Context context, Cursor c) {
	     super(context, c);
	     this.context = context;
	 }
	    
	 @Override
	   public void bindView(View view, Context context, Cursor cursor) {
	       int columnIndex = cursor.getColumnIndexOrThrow("airport");
	       ((TextView)view).setText(cursor.getString(columnIndex));
	   }
	    
	   @Override
	   public String convertToString(Cursor cursor) {
	       int columnIndex = cursor.getColumnIndexOrThrow("airport");
	       final String str = cursor.getString(columnIndex);
	       return str;
	   }
	    
	   @Override
	   public View newView(Context context, Cursor cursor, ViewGroup parent) {
	       final LayoutInflater inflater = LayoutInflater.from(context);
	       // The view is inflated and filled here, and bindView refills it when the row is reused.
	       final TextView view = (TextView) inflater.inflate(
	               android.R.layout.simple_dropdown_item_1line, parent, false);
	       int columnIndex = cursor.getColumnIndexOrThrow("airport");
	       view.setText(cursor.getString(columnIndex));
	       return view;
	   }

	    
	   @Override
	  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
	       
	       Cursor cursorBackground;
	       DataAdapter db = new DataAdapter(context);
	       if (constraint == null) {
	           db.openDataBase();
	           cursorBackground = db.AllAirports();
	           // The rows are read while the database is open: once closed, the cursor can't read.
	           cursorBackground.getCount();
	           db.close();
	       } else {
	              db.openDataBase();
	           cursorBackground = db.AirportsStartingWith(constraint.toString());
	           cursorBackground.getCount();
	           db.close();
	       }
	       return cursorBackground;
	   } 

}
