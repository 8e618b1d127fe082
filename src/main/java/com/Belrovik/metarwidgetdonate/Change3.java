/*
 * Lets the user set up to five 4-letter station codes for the second widget, or search for
 * stations near one code and tap results to append them to the entry. The first button validates
 * the entry, stores it in shared preferences, resets the stored page to 0, refreshes the widgets
 * and finishes with RESULT_OK. The search button starts GetTask, which reads the shared field
 * code, looks up that station's coordinates, fetches METAR stations around them, names each one
 * and fills NEAR. onPostExecute then sorts NEAR and shows it as this screen's list. Tapping a row
 * feeds its first four letters back into the first text field.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Change3 extends ListActivity{
/**
 * Name of the preferences file holding the saved code list under the key "Airport2";
 * LoadPreferences reads it back each time the screen opens.
 */
public final String Airport2 = "Airport code2";
public final String MILES2 = "miles2";
/**
 * Preferences file whose "page2" entry goes back to 0 whenever a new list is saved.
 */
public final String PAGE2 = "page2";

/**
 * Station code for the running search. myClickHandler2 sets it on the UI thread; onPreExecute and
 * the background thread read it, so it must be set before execute().
 */
String code;
private Context context = this;
private int widgetID;
/**
 * Coordinates of the searched station, kept as text. doInBackground writes them and splices them
 * into the METAR query, longitude first.
 */
String lat;
String longi;
/**
 * Rows shown after a search: a station code plus an optional bracketed name, added through
 * setNear.
 */
private ArrayList<String> NEAR = new ArrayList<String>();
private String Name;
/**
 * Dialog of the running search, kept here as well as in GetTask so that onDestroy can reach it.
 */
private ProgressDialog mDialog;


@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings);
    // Keeps the keyboard closed when the screen opens, even though the screen has text fields.
    getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    	TextView hello = (TextView) findViewById (R.id.hello);
    	hello.setText("Enter up to 5 airport ICAO codes:");
    	hello.setHint("ex: KSFO LFPO");
        TextView nearby = (TextView) findViewById (R.id.nearby);
        nearby.setText("Search for airports with METARs...");

        EditText Code = (EditText) findViewById (R.id.editText1);
   	    Code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
   	    
   	 EditText Code2 = (EditText) findViewById (R.id.editText2);
	    Code2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

      // Fills the first field with the last saved list, or with the default when nothing has been
      // saved yet.
      LoadPreferences(); //Load saved preferences
}
	
	


public void myClickHandler(View view) {
    switch (view.getId()) {
        case R.id.button1:
        	
        	
    			EditText Code = (EditText) findViewById (R.id.editText1);
    		    Code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        	
    		    // The raw text, spaces included, is what gets saved; the space-free copy code1 is
    		    // used only for the length check.
    		    String code = Code.getText().toString();   
        	    String code1 = code;
    		    
    		    if (code.contains(" ")){
    		    	
    		    String code2 = code.replace(" ", "");
    		    	
    		    code1 = code2;
    		    	
    		    }

    		    // each ICAO code has 4 letters, at most 5 codes
    		    float longueur = code1.length();
    		    // Accepts 4 to 20 characters in multiples of four once spaces are removed. "KSFO
    		    // LFPO" gives 8, and 8/4 = 2.0 equals 2, so it passes; "KSFOL" gives 5, and 1.25
    		    // differs from 1, so it fails; 24 characters fail the over-20 test. The letters
    		    // themselves are not checked.
    		    if (
    		    		longueur>20 | longueur/4!=(int)(longueur/4) | longueur<4
    		    		){
    		    	Toast.makeText(this,"Oups, entry error !!" , Toast.LENGTH_SHORT).show();
    		    } else {
        		    	
        	 // While offline nothing is saved or refreshed, so the previous list stays in place.
        	 if(!isOnline()) {               
            Toast.makeText(this,"oups ! No internet connection" , Toast.LENGTH_LONG).show();
 			 } else {       	

        	// Both preference writes use commit(), which returns only after writing. Anything that
        	// reads them during the refresh below therefore already gets the new list and page 0.
        	SharedPreferences AirportCode = context.getSharedPreferences(Airport2, 0);
            SharedPreferences.Editor editor = AirportCode.edit();
        	editor.putString("Airport2", code);
    	    editor.commit();
    	    
    	    
    	    
    	    SharedPreferences PAGESIZE = context.getSharedPreferences(PAGE2, 0);
            SharedPreferences.Editor editor2 = PAGESIZE.edit();
        	editor2.putInt("page2", 0);
    	    editor2.commit();   	       
    	    //CHANGES TO PREFERENCES DONE

    	     // WIDGET
    	     AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	     // Collects the ids of every widget of the Settings2 provider. They go into the
    	     // broadcast; the direct pushes below use only widgetID.
    	     ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Settings2.class.getName());
    	     Intent updateIntent = new Intent(context, UpdateWidgetService3.class);
    	     int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
    	     // From here on, context means the application context, shadowing the field for the
    	     // rest of this block.
    	     Context context = this.getApplicationContext();
    	     RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layouttiny); 

    	     // Pushes the tiny layout as it is, with nothing set on it, to widgetID before the
    	     // update runs.
    	     AppWidgetManager.getInstance(context).updateAppWidget(widgetID, remoteViews);

    	  	         updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    			     // The broadcast carries the whole id array found above under
    			     // EXTRA_APPWIDGET_ID.
    			     updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetIds);
    			     context.sendBroadcast(updateIntent);
    			     
    			     appWidgetManager = AppWidgetManager.getInstance(this);
    			     MyWidgetProvider3 provider = new MyWidgetProvider3();
    			     // Calls the provider's onUpdate directly with this activity as context, so
    			     // the redraw does not wait on the broadcast.
    			     provider.onUpdate(this, appWidgetManager, new int[] { widgetID });

    	  	        Intent resultValue = new Intent();
       	         
   	 	       // Pass back the app widget ID so that the widget can be setup correctly.
   	 	        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
   	 	        setResult(RESULT_OK, resultValue);
    	  	         
    	  	         // Reached only after validation and the network check passed, so any other
    	  	         // path leaves the screen open for a corrected entry.
    	  	         finish();

    }
    
    
    }
 			 break;
    }
    }
			 
			 
			 public void myClickHandler2(View view) {
			 switch (view.getId()) {
			        case R.id.button2:
			        	
			        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        	// Toggles the soft keyboard, hiding it when it is showing after typing.
			        	imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
			        	
			        	EditText Airport = (EditText) findViewById (R.id.editText2);
						// Stored in the field rather than a local because GetTask reads it later.
						code = Airport.getText().toString();	

							if(!isOnline()) {               
							   	 			            
								Toast.makeText(context, "Oups. No internet connection ! ", Toast.LENGTH_LONG).show();
							
							}

				    	// The offline toast and the bad-length toast can both show for one tap.
				    	// The search starts only when the code has exactly 4 characters and
				    	// isOnline, checked a second time, still holds.
				    	if (code.length() != 4) {

				    		Toast.makeText(context, "Entry error" , Toast.LENGTH_SHORT).show();
				    		
				    	}

						if ((code.length()==4)&(isOnline())) {

				    	 new GetTask(this, getListView()).execute();
				    	 
				    	}

			        break;
			    	 }
			    }
			    
			    
			 
			 public boolean isOnline() {
			        ConnectivityManager cm =
			            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			        NetworkInfo netInfo = cm.getActiveNetworkInfo();
			        if (netInfo != null && netInfo.isConnected()) {
			            return true;
			        }
			        return false;
			   }
			 
			    
			    /**
			     * Each row is also logged under the tag "NEARBY:".
			     */
			    public void setNear(String Pirep) {
			NEAR.add(Pirep);
			    Log.i("NEARBY:", Pirep);

		}
			    
			   
			    @Override

			    protected void onListItemClick (ListView l, View v, int position, long id) {

			    super.onListItemClick(l, v, position, id);



			    // Rows are NEAR strings, which begin with the station code. Tapping "LFPO ( name
			    // )" therefore appends " LFPO" to whatever the first field holds.
			    CharSequence tmp = (CharSequence) l.getItemAtPosition(position);

			    String code = tmp.toString().substring(0,4);

			    code = " " + code;
			    
			    EditText Code = (EditText) findViewById (R.id.editText1);
			    Code.setText(Code.getText().toString() + code);

			    }
			    //LOAD LAST USED AIRPORT
			    private void LoadPreferences(){
			    	SharedPreferences Airport = context.getSharedPreferences(Airport2, 0);
			    	// Default used when no entry has been saved yet.
			    	String strSavedMem1 = Airport.getString("Airport2", "cyvr");
			    	EditText Code = (EditText) findViewById (R.id.editText1);
				    Code.setText(strSavedMem1);

			    }
			    
			/**
			 * Runs the nearby search off the UI thread. An AsyncTask runs only once, so each
			 * search needs a new instance.
			 */
			class GetTask extends AsyncTask<Void, Void, Void> {
		    
				     ProgressDialog mDialog = null;
				     Context mContext;
				     private ListView listView;
				     
				     public GetTask(Context context, ListView listView){
				      mContext = context;
				      this.listView = listView;
				     }

				     @Override
				     protected void onPreExecute() {
				      super.onPreExecute();

				      // Assigned to both the task and the activity so that onDestroy can dismiss
				      // it if the screen goes first.
				      mDialog = Change3.this.mDialog = new ProgressDialog(mContext);
				      mDialog.setMessage("Searching airports within 50NM from "+ code);
				      mDialog.show();

				     }
				     @Override
				     protected Void doInBackground(Void... params) {
				    	 
				    	 // A new list: the adapter on screen holds the last one until onPostExecute.
				    	 NEAR = new ArrayList<String>();
				    	 // No coordinates until this search's code gives some.
				    	 longi = lat = null;
				    	    // First lookup reads the station's own record for its coordinates.
				    	    // Latitude is read only when longitude was present.
				    	    try {

								    		URL url1 = new URL("http://avdata.geekpilot.net/airport/"+ code +".xml");

								    		    		        DocumentBuilderFactory  dbf1 = DocumentBuilderFactory .newInstance();
								    		    		        DocumentBuilder db1 = dbf1.newDocumentBuilder();
								    		    		        
								    		    		        Document doc1 = db1.parse(new InputSource(url1.openStream()));
								    		    		        doc1.getDocumentElement ().normalize ();

								    		    		        NodeList nodeList1 = doc1.getElementsByTagName("airport");
								    		    		        Node node1 = nodeList1.item(0);

								    		    		        Element fstElmnt1 = (Element) node1;
								    		    		        NodeList nameList1 = fstElmnt1.getElementsByTagName("longitude");
								    		    		        if (nameList1.getLength()!=0) {

								    		    		        Element nameElement1 = (Element) nameList1.item(0);
								    		    		       nameList1 = nameElement1.getChildNodes();
								    		    		        
								    		    		         longi = nameList1.item(0).getNodeValue().toString();
								    		    		        
								    		    		        
								    		    		        Element fstElmnt2 = (Element) node1;
								    		    		        NodeList nameList2 = fstElmnt2.getElementsByTagName("latitude");
								    		    		        if (nameList2.getLength()!=0) {
								    		    		        Element nameElement2 = (Element) nameList2.item(0);
								    		    		       nameList2 = nameElement2.getChildNodes();
								    		    		        
								    		    		        
								    		    		       lat = nameList2.item(0).getNodeValue().toString();}
								    		    		        }

				    	    } catch (Exception e) {

				    	    	// A failed lookup adds an error row but does not stop the METAR
				    	    	// query below, which still runs with whatever lat and longi hold.
				    	    	setNear("Something wrong with ICAO code");

				    	    }

				    	    try {

				    	    		        // Asks for METARs from the last hour within radius 50
				    	    		        // of the point; the radialDistance value puts
				    	    		        // longitude before latitude.
				    	    		        URL url = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&radialDistance=50;" + longi+","+lat+"&hoursBeforeNow=1" );   

				    	    		    	    		        DocumentBuilderFactory  dbf = DocumentBuilderFactory .newInstance();
				    	    		        DocumentBuilder db = dbf.newDocumentBuilder();
				    	    		        
				    	    		        Document doc = db.parse(new InputSource(url.openStream()));
				    	    		        doc.getDocumentElement ().normalize ();

						NodeList nodeList = doc.getElementsByTagName("METAR");
							
						        	for (int i = 0; i < nodeList.getLength(); i++) {

				    		        Node node = nodeList.item(i);

				    		        Element fstElmnt0 = (Element) node;
				    		        NodeList nameList0 = fstElmnt0.getElementsByTagName("station_id");
				    		        Element nameElement0 = (Element) nameList0.item(0);
				    		        nameList0 = nameElement0.getChildNodes();
				    		        String NearAirport = nameList0.item(0).getNodeValue().toString();

				           // Skips the searched station itself. The NEAR check matches only rows
				           // stored without a name, so a station already listed with a name is
				           // looked up again for each of its METARs.
				           if (!NearAirport.equals(code) & !NEAR.contains(NearAirport)) {

				            	// Cleared first so that a name from the previous station never
				            	// sticks to this one.
				            	Name = "";
				            	try { 

				  		        URL url11 = new URL("http://avdata.geekpilot.net/airport/"+ NearAirport +".xml");
			                             DocumentBuilderFactory  dbf11 = DocumentBuilderFactory .newInstance();
			                             DocumentBuilder db11 = dbf11.newDocumentBuilder();
			                             
			                             Document doc11 = db11.parse(new InputSource(url11.openStream()));
			                             doc11.getDocumentElement ().normalize ();

			                             NodeList nodeList11 = doc11.getElementsByTagName("airport");
			                             Node node11 = nodeList11.item(0);

			                             Element fstElmnt11 = (Element) node11;
			                             NodeList nameList11 = fstElmnt11.getElementsByTagName("name");
			                             if (nameList11.getLength()!=0){
			                             Element nameElement11= (Element) nameList11.item(0);
			                            nameList11 = nameElement11.getChildNodes();
				    		        
				    		         // Bracketed so that rows read "CODE ( name )".
				    		         Name = " ( " + nameList11.item(0).getNodeValue().toString() + " )" ;}

				            	} catch (Exception e) {

				            		// fall back to the station name
				            		try { 

				           		        // Second source, tried only when the first name lookup
				           		        // threw.
				           		        URL url11 = new URL("https://weather.aero/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&stationString="+ NearAirport);
				                        DocumentBuilderFactory  dbf11 = DocumentBuilderFactory .newInstance();
				                        DocumentBuilder db11 = dbf11.newDocumentBuilder();
				                        
				                        Document doc11 = db11.parse(new InputSource(url11.openStream()));
				                        doc11.getDocumentElement ().normalize ();

				                        NodeList nodeList11 = doc11.getElementsByTagName("Station");
				                        Node node11 = nodeList11.item(0);

				      		        Element fstElmnt11 = (Element) node11;
				      		        NodeList nameList11 = fstElmnt11.getElementsByTagName("site");
				      		        if (nameList11.getLength()!=0){
				      		        Element nameElement11= (Element) nameList11.item(0);
				      		        nameList11 = nameElement11.getChildNodes();

				      		   // Keeps the first letter as given and lowercases the rest, so "ABC
				      		   // FIELD" becomes "Abc field".
				      		   String NearAirportName1= nameList11.item(0).getNodeValue().toString().substring(0, 1) + nameList11.item(0).getNodeValue().toString().substring(1,nameList11.item(0).getNodeValue().toString().length()).toLowerCase();
				  		        
				                Name = " ( " + NearAirportName1 + " )" ;}

				            	} catch (Exception e1) {
				            		
				            		// When both lookups fail, the row is the bare code.
				            		Name = "";
				            		
				            	}

				            	    }

				           // Compares the full row, so a station that comes back with the same
				           // name is added only once however many METARs it has.
				           if (!NearAirport.equals(code) & !NEAR.contains(NearAirport + Name)) {
				            	   
				            	   setNear(NearAirport + Name);
				           }

				      }

				          }

							} catch (Exception e) {
								
								NEAR.clear();
				              String oups = e.toString();
				              setNear(oups);

			            NEAR.clear();

			        }		   

				     return null;

				     }

				     @Override
				     protected void onPostExecute(Void result) {
				      super.onPostExecute(result);
				      // The dialog is dismissed before the list is built. Sorting compares whole
				      // rows, which begin with the code, so the list comes out in code order.
				      mDialog.dismiss();
				      Collections.sort(NEAR);
				      // A new adapter is set for each search rather than the old one being
				      // updated.
				      setListAdapter(new AirportAdapter(mContext, R.layout.essai, NEAR));

				     }
				    }

	// The search's dialog goes with the screen (turned, or left), so that onPostExecute's dismiss
	// finds it already released.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
