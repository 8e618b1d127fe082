/*
 * Configuration screen for one widget instance. It takes up to five four-letter airport codes,
 * saves them and triggers the widget's first update, and it can list nearby stations with reports
 * to help fill the field. onCreate shows the disclaimer until it is agreed, reads the widget id
 * from the launch intent and quits without one. myClickHandler2 checks the single code in the
 * second field and starts GetTask, which finds that airport's coordinates, queries reports within
 * a radius and fills the shared NEAR list with "CODE ( Name )" entries. Tapping an entry appends
 * its code to the first field, and myClickHandler then checks that field, saves it with default
 * colours, refreshes the widget and returns RESULT_OK.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class Start3 extends ListActivity {

/**
 * Id of the widget being configured; it stays 0 when the launch intent carries none, which makes
 * onCreate finish.
 */
private int widgetID;
public final static String COLOR = "color";
public final static String TEXT = "text";
/**
 * Name of the preferences file that holds the airport list; the key written inside it is the
 * separate literal "Airport2".
 */
public final String Airport2 = "Airport code2"; 
public final String MILES = "miles";
public final String DISCLAIMER = "disclaimer";
/**
 * Points at the activity itself; inside myClickHandler a local variable with the application
 * context shadows it.
 */
private Context context = this;
/**
 * Longitude and latitude text of the searched airport, set by GetTask's first lookup and joined
 * into the radius query.
 */
String longi;
String lat;
/**
 * Four-letter code last read from the second field; GetTask reads it on its worker thread for both
 * the lookup address and the filter that keeps the searched airport out of its own results.
 */
String code;
/**
 * Results of the last search; GetTask swaps in a new list on each run and onPostExecute hands it
 * to the adapter.
 */
private ArrayList<String> NEAR = new ArrayList<String>();
/**
 * Display suffix for the station being processed; it is reset for each station and stays empty
 * when no name is found.
 */
private String Name;
/**
 * Progress dialog of the running search, kept here as well so that onDestroy can reach it.
 */
private ProgressDialog mDialog;

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.settings);

// The "disclaimer" file holds 1 once the user has agreed in Dialog; the default 0 shows the dialog
// again.
SharedPreferences settings3 = context.getSharedPreferences(DISCLAIMER,0);
int disc = settings3.getInt( DISCLAIMER, 0);
if(disc == 0){Dialog();}

this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

  TextView hello = (TextView) findViewById(R.id.hello);   //modifying title dynamically
  hello.setText("Welcome ! Enter up to 5 airport ICAO codes:");
  hello.setHint("ex: KSFO LFPO");
  
TextView nearby = (TextView) findViewById(R.id.nearby);
nearby.setText("Search for airports with METARs...");

EditText Code = (EditText) findViewById(R.id.editText1);
// The caps-characters flag makes the keyboard type upper case, matching codes such as KSFO.
Code.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);

EditText Code2 = (EditText) findViewById(R.id.editText2);
Code2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);

// set the widgetID
widgetID=0;
Intent intent = getIntent();
Bundle extras = intent.getExtras();
// INVALID_APPWIDGET_ID is 0, so a missing bundle and a bundle without the id both end at the
// finish below, with no result set.
if (extras != null) {   
	widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
	AppWidgetManager.INVALID_APPWIDGET_ID); }
if(widgetID == 0){ finish();}


}

public void myClickHandler(View target) {
    
    switch (target.getId() ) {

    case R.id.button1:

EditText Code = (EditText) findViewById(R.id.editText1);
Code.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);

String code = Code.getText().toString();

String code1 = code;
// Spaces count only as separators: "KSFO LFPO" becomes "KSFOLFPO", 8 characters, while the saved
// value keeps the spaces.
if (code.contains(" ")){code1 = code.replace(" ","");}
float longueur =code1.length();

// Accepts 4 to 20 letters in whole groups of four, which is one to five codes; 9 letters gives 9/4
// = 2.25, which differs from its int part 2, so the entry is refused.
if(longueur < 4 | longueur >20 | longueur/4 != (int)(longueur/4)){
Toast.makeText(this, "Oups, entry error !!", Toast.LENGTH_SHORT).show();
}
else if (isOnline() == false){
Toast.makeText(this,"oups ! No internet connection", Toast.LENGTH_LONG).show();
}
else{
SharedPreferences settings8 = context.getSharedPreferences(Airport2,0);
SharedPreferences.Editor editor = settings8.edit();
editor.putString("Airport2",code);
editor.commit();

// Resets the two colours to gray and black in the same "color" and "text" files that Test and
// Test2 write.
SharedPreferences Coloris = getSharedPreferences("color", 0);
SharedPreferences.Editor coloris = Coloris.edit();
coloris.putInt(COLOR, Color.GRAY);
coloris.commit();

SharedPreferences Text = getSharedPreferences("text", 0);
SharedPreferences.Editor text = Text.edit();
text.putInt(TEXT, Color.BLACK);
text.commit();

// Collects the ids of all instances of the Settings2 provider for the broadcast below, while
// widgetID also gets a direct update.
AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Settings2.class.getName());
	Intent firstUpdate = new Intent(context, UpdateWidgetService3.class);
	int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget); 
    Context context = getApplicationContext();
    
	// Gives this instance the bare tiny layout before any data is filled in.
	RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layouttiny);
	AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
  appWidgetManager2.updateAppWidget(widgetID, views);
	
   	firstUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
  firstUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);

  context.sendBroadcast(firstUpdate);
  // Runs the provider's update synchronously for this widget alone, without waiting for the
  // broadcast.
  new MyWidgetProvider3().onUpdate(this, AppWidgetManager.getInstance(this), new int[] { widgetID });
    	  
  // The host keeps a newly placed widget only after RESULT_OK that carries its id.
  Intent resultValue = new Intent();
  resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
  setResult(RESULT_OK, resultValue);

 
  
  finish();
}
	   
    break;

    default:
    break;
    }


}

public void myClickHandler2(View target) {
    
    switch (target.getId() ) {


case R.id.button2:	

InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
// Toggles the soft keyboard, so whether it opens or closes depends on its current state.
imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);


EditText Airport = (EditText) findViewById(R.id.editText2);
code = Airport.getText().toString();

if(code.length() !=4){
Toast.makeText(context,"Entry error", Toast.LENGTH_SHORT).show();;
	     }
boolean OnLine = isOnline();
// A search starts only with exactly four characters and a connection; a wrong length stops at the
// toast above, and being offline does nothing and shows no message.
if( code.length() ==4 & OnLine){ // putting a GET AsyncTask
new GetTask(this, getListView()).execute();	
}	    

   break;

default:
break;
 }
 
 }

   /**
    * True only when an active network exists and reports connected; with no active network the
    * info is null and the result is false.
    */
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
   * Every list entry passes through here and is also written to the log under "NEARBY:".
   */
  public void setNear(String Pirep){
	  NEAR.add(Pirep);
	  Log.i("NEARBY:",Pirep);
  }
  
  /**
   * Runs three network steps on a worker thread: the coordinates of code, the reports within 50
   * around them, and a display name for each station; the entries land in NEAR for onPostExecute.
   */
  class GetTask extends AsyncTask<Void, Void, Void> {
		Context mContext;
		
		ProgressDialog mDialog = null;
		private ListView listView;

		public GetTask(Context context,ListView listView) {
			mContext = context;
			this.listView=listView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			
				// The same dialog is stored in the activity so that onDestroy can dismiss it if
				// the screen goes away first.
				mDialog = Start3.this.mDialog = new ProgressDialog(mContext);
				mDialog.setMessage("Searching airports within 50NM from "+code);
				mDialog.show();
			
			
		}

		@Override
		protected Void doInBackground(Void... params) {
		
		   // A new list: the adapter on screen holds the last one until onPostExecute.
		   NEAR = new ArrayList<String>();
		   // No coordinates until this search's code gives some.
		   longi = lat = null;

			try {
          URL feedURL2 = new URL("http://avdata.geekpilot.net/airport/"+code+".xml"); 

						DocumentBuilderFactory dbf2 = DocumentBuilderFactory.newInstance(); 
						DocumentBuilder db2 = dbf2.newDocumentBuilder();
						Document doc2 = db2.parse(new InputSource(feedURL2.openStream()));
						doc2.getDocumentElement().normalize();
						

				 NodeList airport2 = doc2.getElementsByTagName("airport");

					// Only the first airport element is read; latitude is looked up only after a
					// longitude element was found.
					Node first2 = airport2.item(0);
						Element airportElement2 = (Element) first2;
						NodeList longitude = airportElement2
								.getElementsByTagName("longitude");
						Element lineElement3 = (Element) longitude.item(0);
						if (longitude.getLength() != 0) {
							NodeList fstNm3 = lineElement3.getChildNodes();
							longi = fstNm3.item(0).getNodeValue()
									.toString();
							Element airportElement32 = (Element) first2;
							NodeList latitude = airportElement32
									.getElementsByTagName("latitude");
							Element lineElement13 = (Element) latitude.item(0);
							if (latitude.getLength() != 0) {
								NodeList fstNm23 = lineElement13.getChildNodes();
								lat = fstNm23.item(0).getNodeValue().toString();
							}
						}
			}
			catch (Exception e) {
				// Any failure here, such as an unknown code, a parse error or no network, adds
				// this entry; longi and lat keep the nulls set above.
				setNear("Something wrong with ICAO code");
			}
				
			try {
			// Radius query with distance 50 around longitude then latitude, limited to reports
			// from the last hour.
			URL feedURL = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&radialDistance=50"+";"+longi+","+lat+"&hoursBeforeNow=1"); 

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(feedURL.openStream()));
			doc.getDocumentElement().normalize();

			NodeList itemList = doc.getElementsByTagName("METAR");


			// There is one element per report, so a station can appear more than once.
			for (int p = 0; p < itemList.getLength(); p++) {
				Node first = itemList.item(p);
					Element airportElement = (Element) first;
				NodeList airportcode = airportElement.getElementsByTagName("station_id");
				Element lineElement3 = (Element)airportcode.item(0); 
				NodeList fstNm3 = lineElement3.getChildNodes();
				String NearAirport = fstNm3.item(0).getNodeValue().toString();
					   		   
					  // Quick filter on the bare id; entries are stored as id plus name, so it
					  // matches only entries that were stored with an empty name.
					  boolean isNew = !NEAR.contains(NearAirport);
					  if(!NearAirport.equals(code) & isNew){
						  
						  // Reset so that a failed lookup never reuses the previous station's
						  // name.
						  Name = "";
						  try {		 		  
					          URL feedURL6 = new URL("http://avdata.geekpilot.net/airport/"+NearAirport+".xml"); 
								DocumentBuilderFactory dbf6 = DocumentBuilderFactory.newInstance(); 
								DocumentBuilder db6 = dbf6.newDocumentBuilder();
								Document doc6 = db6.parse(new InputSource(feedURL6.openStream()));
								doc6.getDocumentElement().normalize();
						 NodeList airport6 = doc6.getElementsByTagName("airport");
							Node first6 = airport6.item(0);
								Element airportElement6 = (Element) first6;
								NodeList name6 = airportElement6.getElementsByTagName("name");
								Element lineElement6 = (Element)name6.item(0); 
								// With no name element the name stays empty and the fallback below
								// is not tried; the fallback runs only when an exception is
								// thrown.
								if (name6.getLength()!=0){ 
								NodeList fstNm6 = lineElement6.getChildNodes();
						  Name = " ( "+fstNm6.item(0).getNodeValue().toString()+" )";
							 }
						  }
						          

						catch(Exception e){
							try {
								URL feedURL5 = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&stationString="+NearAirport); 
								DocumentBuilderFactory dbf5 = DocumentBuilderFactory.newInstance(); 
								DocumentBuilder db5 = dbf5.newDocumentBuilder();
								Document doc5 = db5.parse(new InputSource(feedURL5.openStream()));
								doc5.getDocumentElement().normalize();
						 NodeList airport5 = doc5.getElementsByTagName("Station");

							Node first5 = airport5.item(0);
								Element airportElement5 = (Element) first5;
								NodeList name5 = airportElement5.getElementsByTagName("site");
								Element lineElement5 = (Element)name5.item(0); 
								if (name5.getLength()!=0){ 
									NodeList fstNm5 = lineElement5.getChildNodes();
									String airport = fstNm5.item(0).getNodeValue().toString();
									// Keeps the first letter and lowercases the rest: "SAN JOSE"
									// becomes "San jose".
									airport=airport.substring(0,1)+airport.substring(1,airport.length()).toLowerCase();
						  Name = " ( "+airport+" )";
							   }
							}
							catch(Exception ee){Name="";}
							
						}
						  
						  
						  // This check drops repeated reports: if KOAK reports twice and its name
						  // resolves the same both times, "KOAK ( Oakland )" is already in NEAR
						  // and the second one is skipped.
						  boolean isNew2 = !NEAR.contains(NearAirport+Name);
						  if( !NearAirport.equals(code) &  isNew2 ){
						  setNear(NearAirport+Name);

						 
				 }	
				}			
			}
		}
		
		

            catch (Exception e) {
            	// Any failure in the radius step leaves the list empty; the error text goes
            	// through setNear only to reach the log.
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
			mDialog.dismiss();
			// Entries begin with their code, so the sort orders them by code.
			Collections.sort(NEAR);
			setListAdapter(new AirportAdapter(mContext,R.layout.essai, NEAR));
			
			
		}

	}
  @Override
protected void onListItemClick(ListView l, View v, int position, long id){
  super.onListItemClick(l, v, position, id);
  // Rows hold "CODE ( Name )", and the first four characters are the code.
  CharSequence tmp = (CharSequence)l.getItemAtPosition(position);
String code = tmp.toString(); code = code.substring(0,4); 
code = " "+code;
EditText Airport = (EditText) findViewById(R.id.editText1);
 // Appends with a leading space: "KSFO" plus a tap on "KOAK ( Oakland )" gives "KSFO KOAK", which
 // myClickHandler reads as two codes.
 Airport.setText(Airport.getText().toString()+code);  
  }
  
public void Dialog(){ 
	
 DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() { 	     

 @Override 	
 public void onClick(DialogInterface dialog, int which) { 	    
	 switch (which){
         case DialogInterface.BUTTON_POSITIVE:
     
     // Sets the flag that onCreate checks, so the dialog is not shown again.
     SharedPreferences settings3 = context.getSharedPreferences(DISCLAIMER,0);
     SharedPreferences.Editor editor3 = settings3.edit();
    editor3.putInt(DISCLAIMER,1);
    editor3.commit();
         break;

         case DialogInterface.BUTTON_NEGATIVE:
        // Refusing closes the screen without setting a result.
        finish();
         break;
 	     	} 	
 	}} ;
     // Backing out of the dialog runs neither branch, so the flag stays 0 and the dialog returns
     // on the next open.
     AlertDialog.Builder builder = new AlertDialog.Builder(this);
     builder.setTitle("DISCLAIMER"); 	
 builder.setMessage("\nMetar Widget IS NOT AN APPLICATION INTENDED TO BE USED FOR FLIGHT PLANNING BUT ONLY FOR INFORMATION PURPOSES.\nData can be outdated and/or erroneous and by using Metar Widget you assume all risks and consequences as to the use of this data. I, Alex Martin will not be liable for weather not being as reported or forecasted in Metar Widget, which data offers no warranty of exactitude.")
 .setPositiveButton("I agree", dialogClickListener) 	
 .setNegativeButton("I refuse", dialogClickListener).show();	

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
