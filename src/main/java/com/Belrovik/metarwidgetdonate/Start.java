/*
 * Configuration screen for the METAR home-screen widget: the user types up to five four-letter
 * ICAO codes, or searches for nearby reporting stations and taps them to append their codes.
 * onCreate shows the disclaimer until it is accepted, and closes the screen when no widget id
 * arrives. myClickHandler validates the entry, stores the codes and default colors in shared
 * preferences, refreshes the widget and returns RESULT_OK. myClickHandler2 starts GetTask, which
 * looks up the typed airport's coordinates, fetches METARs near them and names each station.
 * GetTask shares state with the activity through the code field, the NEAR list and mDialog, and
 * tapping a list row copies its first four characters into the code field.
 */
package com.Belrovik.metarwidgetdonate;

import android.annotation.SuppressLint;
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
import android.view.WindowManager.LayoutParams;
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

public class Start extends ListActivity 
{
	private int widgetID;
	
	public static final String TEXT = "text";
	public final String Airport = "Airport code";
	public final String MILES = "miles";
	public final String DISCLAIMER = "disclaimer";
	public final String COLOR = "color";
	/**
	 * Last code typed for the nearby search; myClickHandler2 sets it, and GetTask reads it for the
	 * dialog text, for the lookup request and to leave the airport itself out of its own results.
	 */
	String code;
	/**
	 * These hold the coordinates as text, filled by GetTask from the airport record; they stay
	 * null when the record has no longitude or latitude.
	 */
	String longi;
	String lat;
	/**
	 * Suffix for the station GetTask is handling, such as " ( Name )", or empty when no name was
	 * found.
	 */
	private String Name;
	/**
	 * GetTask stores its progress dialog here as well, so onDestroy can reach it.
	 */
	private ProgressDialog mDialog;
	private Context context = this;
	/**
	 * Rows for the list, each a station code, optionally followed by its name; they are filled in
	 * the background, then sorted and shown in onPostExecute.
	 */
	private ArrayList<String> NEAR = new ArrayList<String>();


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		final SharedPreferences disclaimer = context.getSharedPreferences(DISCLAIMER, 0);
 		int disc = disclaimer.getInt(DISCLAIMER, 0);
 		if(disc==0){Dialog();}

 		setContentView(R.layout.settings);
 		this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
 		
		TextView hello = (TextView) findViewById(R.id.hello);
		hello.setText("Welcome ! Enter up to 5 airport ICAO codes:");
		hello.setHint("ex: KSFO LFPO");
		
		TextView nearby = (TextView)findViewById(R.id.nearby);
		nearby.setText("Search for airports with METARs...");
		
		EditText Code = (EditText)findViewById(R.id.editText1);
        Code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        EditText Code2 = (EditText)findViewById(R.id.editText2);
        Code2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        
        widgetID = 0;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With no extras widgetID stays 0, which equals INVALID_APPWIDGET_ID, so the screen also
		// closes when it is opened without a widget id.
		if(extras != null){widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,  AppWidgetManager.INVALID_APPWIDGET_ID);}
		if(widgetID == AppWidgetManager.INVALID_APPWIDGET_ID){finish();}
	}
	
	
	public void myClickHandler(View view)
	{	
	      switch (view.getId()) 
	        {
	      case R.id.button1:
	      
	      EditText Code = (EditText)findViewById(R.id.editText1);
	      Code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	      String code = Code.getText().toString();
	      String code1 = code;
	      if(code.contains(" ")) {code1 = code.replace(" ", "");}
	      float longueur = code1.length();
   
	  	// Spaces are removed only for this length test; the stored text keeps them. Accepted
	  	// lengths are 4, 8, 12, 16 or 20, that is one to five codes: "KSFO LFPO" gives 8, and 8/4
	  	// is 2.0, so it passes, while 6 letters give 1.5 and fail.
	  	if(longueur>20 | longueur/4 != (int)(longueur/4)|longueur<4)
	  	{Toast.makeText(this, "Oups, entry error !!",Toast.LENGTH_SHORT).show();}
	  	else
	  		{
	  	boolean online = isOnline();
	  	if(!online)
	  	{		Toast.makeText(this, "oups ! No internet connection",Toast.LENGTH_LONG).show();
	  			}
	  		else
	  			{
	      final SharedPreferences AirportCode = context.getSharedPreferences(Airport, 0);
	      SharedPreferences.Editor e = AirportCode.edit();
	      // Key Airport in the Airport code file receives the raw entry, spaces included.
	      e.putString("Airport", code);
	      e.commit();
	    
	      //this "generates" SharedPreferences
	      SharedPreferences Coloris = getSharedPreferences(COLOR,0);
	      SharedPreferences.Editor e2 = Coloris.edit();
	      // Each save resets the background to gray and, below, the text to black.
	      int color = Color.GRAY;
	      e2.putInt(COLOR, color);
	      e2.commit();
	    
	      SharedPreferences Text = getSharedPreferences(TEXT, 0);
	      SharedPreferences.Editor e3 = Text.edit();
	      int Color_Text = Color.BLACK;
	      e3.putInt(TEXT, Color_Text);
	      e3.commit();
	    
	      //this enables widget configuration for immediate use in the widget
	      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	      ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Settings.class.getName());
	      Intent firstUpdate = new Intent(context, UpdateWidgetService.class);
	      // The broadcast carries the ids of every widget of the Settings component, so all of
	      // them are asked to update, not only this one.
	      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget); 

	      Context context = getApplicationContext();
	      RemoteViews views = new RemoteViews (context.getPackageName(),R.layout.widget_layoutfancy);
	      AppWidgetManager manager = AppWidgetManager.getInstance(context);
	      // An empty fancy layout is pushed to this widget first, before any data is filled in.
	      manager.updateAppWidget(widgetID, views);
	      firstUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	      firstUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);  
	      context.sendBroadcast(firstUpdate);
	      
	      //immediate update of this widget
	      AppWidgetManager appWidgetManager0 = AppWidgetManager.getInstance(Start.this);
		  final int[] appWidgetIds2 = new int[] { widgetID };
		  	
		  MyWidgetProvider Provider = new MyWidgetProvider();
		  // onUpdate is called directly with only this id, so the new widget gets its content
		  // without waiting for the broadcast.
		  Provider.onUpdate(this, appWidgetManager0, appWidgetIds2);
	      
	      Intent resultValue = new Intent();
		  resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		  // The widget host keeps a newly placed widget only when its configuration activity
		  // returns RESULT_OK with the widget id.
		  setResult(RESULT_OK, resultValue);
		    
	      finish();
	  			}
	  		}
	  	         break;
	        }
	}
	
	public void myClickHandler2(View view)
	{
		 switch (view.getId()) 
        {
      case R.id.button2:
    	  
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  		// Toggles the soft keyboard, which onCreate started hidden.
  		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); 
  		  
    	EditText Code = (EditText)findViewById(R.id.editText2);
 		// Kept in the field, not a local, because GetTask reads it later.
 		code = Code.getText().toString();
    	
    	boolean online = isOnline();
    	if(!online){Toast.makeText(context, "Oups, no internet connection !", Toast.LENGTH_LONG).show();}
 		if(code.length() != 4){Toast.makeText(context, "Entry error", Toast.LENGTH_SHORT).show();}
 	      	
	  		    					online = isOnline();
	  		    	// Both toasts can show for one tap; the search starts only for exactly four
	  		    	// characters with a connection, which is checked again here.
	  		    	if(code.length() == 4 & online)	
	  		    	{
	              
	         // The search runs in the background; when it finishes, its result replaces the list
	         // adapter.
	         new GetTask(this,getListView()).execute();
	  		    	} 
	  		    	break;
		 }
	}
	
	 public boolean isOnline() 
	 {
	        ConnectivityManager cm =  (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();

	        if (netInfo != null && netInfo.isConnected()) 
	        {
	            return true;
	        }
	        return false;
	    }
	
	 class GetTask extends AsyncTask<Void, Void, Void>{
			
		 	Context mContext = null;
			private ListView listView;
			ProgressDialog mDialog = null;
	        public GetTask(Context context, ListView listView) 
	        {
	        	super();
	            mContext = context;
	            this.listView = listView;
	        }
	        @Override
	        protected void onPreExecute() 
	        {
	            super.onPreExecute();
	            // Assigned to both fields, so the activity's onDestroy can dismiss it.
	            mDialog = Start.this.mDialog = new ProgressDialog(mContext);
	            mDialog.setMessage("Searching airports within 50NM from "+code);
	            mDialog.show();
	        }
	        
	        @SuppressLint("DefaultLocale")
			@Override
	        protected Void doInBackground(Void... nothing) {
	        
	        	// A new list: the adapter on screen holds the last one until onPostExecute.
	        	NEAR = new ArrayList<String>();
	        	// No coordinates until this search's code gives some.
	        	longi = lat = null;
	    	try{   
	    		
	    		// This asks the airport-data service for the airport record, which gives the
	    		// coordinates as text; latitude is read only when a longitude exists.
	    		URL managed = new URL("http://avdata.geekpilot.net/airport/"+code +".xml");
	  		  DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	  		  DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
	  		  Document document = documentBuilder.parse(new InputSource(managed.openStream()));
	  		  document.getDocumentElement ().normalize ();
	  		  NodeList Noeudupere = document.getElementsByTagName("airport");
	  		  Node lenoeudupere = Noeudupere.item(0);
	  		  Element elemtlenoeudupere = (Element) lenoeudupere;
	  		  NodeList longitude = elemtlenoeudupere.getElementsByTagName("longitude");
	  		  if(longitude.getLength()!=0){
	  		  Element elementlongitude = (Element)longitude.item(0);
	  		  NodeList Child_longitude = elementlongitude.getChildNodes();
	  		  longi = Child_longitude.item(0).getNodeValue().toString();
	  		  Element ElementLe_Noeud_pere = (Element) lenoeudupere;
	  		  NodeList latitude = ElementLe_Noeud_pere.getElementsByTagName("latitude");
	  		  if(latitude.getLength()!=0){
	  		  Element elementlatitude = (Element)latitude.item(0);
	  		  NodeList Child_latitude = elementlatitude.getChildNodes();
	  		  lat = Child_latitude.item(0).getNodeValue().toString();}
	  		  }
	    		}
	 		   catch (Exception e) {
	    			   // A failure adds a message row but does not stop the METAR request below,
	    			   // which then uses whatever longi and lat hold.
	    			   setNear("Something wrong with ICAO code");
	    		   }
				try{  
		        	// Asks for METARs from the last hour within 50 NM, matching the dialog text,
		        	// of the point given as longitude then latitude.
		        	URL url2 = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&radialDistance=50;"+longi+","+lat+"&hoursBeforeNow=1");
		     		  DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		     		  DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		     		  Document document = documentBuilder.parse(new InputSource(url2.openStream()));
		     		  document.getDocumentElement ().normalize ();
		     		  NodeList Noeudupere = document.getElementsByTagName("METAR");
		     		  // A station that reported more than once in the hour appears once per METAR
		     		  // element.
		     		  for (int s= 0; s<Noeudupere.getLength(); s++){
		     		  Node lenoeudupere = Noeudupere.item(s);
		     		  Element elemtlenoeudupere = (Element) lenoeudupere;
		      		  NodeList name1 = elemtlenoeudupere.getElementsByTagName("station_id");
		      		  Element name2 = (Element)name1.item(0);
		      		  NodeList TheName = name2.getChildNodes();
		      		  String NearAirport = TheName.item(0).getNodeValue().toString();
		      		  boolean present = NEAR.contains(NearAirport);
		      		  
		      		  // NEAR holds codes with their name suffix, so this finds an earlier copy
		      		  // only when that copy was added with an empty name; the searched airport
		      		  // itself is always left out.
		      		  if(!NearAirport.equals(code) & !present){
		      			  
			      		  // Reset for each station, so a name from the previous station never
			      		  // carries over.
			      		  Name = "";
			      		  try{   
			      			  
			      	    		// The name comes from the airport-data service first; any failure
			      	    		// there, including a missing record, falls through to the weather
			      	    		// server's station list below.
			      	    		URL managed2 = new URL("http://avdata.geekpilot.net/airport/"+NearAirport +".xml");
			      	  		  DocumentBuilderFactory documentBuilderFactory2 = DocumentBuilderFactory.newInstance();
			      	  		  DocumentBuilder documentBuilder2 = documentBuilderFactory2.newDocumentBuilder();
			      	  		  Document document2 = documentBuilder2.parse(new InputSource(managed2.openStream()));
			      	  		  document2.getDocumentElement ().normalize ();
			      	  		  NodeList Noeudupere2 = document2.getElementsByTagName("airport");
			      	  		  Node lenoeudupere2 = Noeudupere2.item(0);
			      	  		  Element elemtlenoeudupere2 = (Element) lenoeudupere2;
			      	  		  NodeList myName = elemtlenoeudupere2.getElementsByTagName("name");
			      	  		  if(myName.getLength()!=0){
			      	  		  Element elementmyname = (Element)myName.item(0);
			      	  		  NodeList Child_MyName = elementmyname.getChildNodes();
			      	  		  Name = " ( "+ Child_MyName.item(0).getNodeValue().toString()+" )";
			      	  		  }
			      	    		}
			      	 		   catch (Exception e) {
			      	 				try {
	 							URL managed3 = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&stationString="+NearAirport);
	 				  		  DocumentBuilderFactory documentBuilderFactory3 = DocumentBuilderFactory.newInstance();
			 				  		  DocumentBuilder documentBuilder3 = documentBuilderFactory3.newDocumentBuilder();
			 				  		  Document document3 = documentBuilder3.parse(new InputSource(managed3.openStream()));
			 				  		  document3.getDocumentElement ().normalize ();
			 				  		  NodeList Noeudupere3 = document3.getElementsByTagName("Station");
			 				  		  Node lenoeudupere3 = Noeudupere3.item(0);
			 				  		  Element elementlenoeudupere3 = (Element) lenoeudupere3;
			 				  		  NodeList site = elementlenoeudupere3.getElementsByTagName("site");
			 				  		  if(site.getLength()!=0){
			 				  		  Element elementsite = (Element)site.item(0);
					      	  		  NodeList Child_site = elementsite.getChildNodes();
					      	  		  String Site_Name = Child_site.item(0).getNodeValue().toString();
					      	  		  // This title-cases only the first letter of the whole text:
					      	  		  // "SAN JOSE" becomes "San jose". An empty site text throws
					      	  		  // here and is caught, leaving no name.
					      	  		  String firstletter = Site_Name.substring(0, 1);
					      	  		  Site_Name = Site_Name.substring(1,Site_Name.length());
					      	  		  Site_Name = Site_Name.toLowerCase();
					      	  		  Site_Name = firstletter+Site_Name;
					      	  		  Name = " ( "+ Site_Name +" )";
			 				  		    }
			 							}
			 							catch (Exception d)
			 							{
			 								Name="";
			 							}
			      	    		   }
	

			      	  	
		      		  // Checked again with the name, so a station already listed under the same
		      		  // name is not added twice.
		      		  if(!NearAirport.equals(code) & !NEAR.contains(NearAirport+Name)){setNear(NearAirport+Name);}
		      		  }
		     		  }  
		     		   }  
		     		   catch (Exception e) {
		     			  // Clearing both before and after the add leaves the list empty; the
		     			  // error text only reaches the log through setNear.
		     			  NEAR.clear();
		     			  String oups = e.toString();
		     			  setNear(oups);
		     			  NEAR.clear();
	     		    
		     		   		} 
	        	return null;
	        }
	        @Override
	        protected void onPostExecute(Void result) 
	        {
	            super.onPostExecute(result);
	            mDialog.dismiss();
	            // Each row begins with its code, so sorting puts the rows in code order.
	            Collections.sort(NEAR);
	            setListAdapter(new AirportAdapter(mContext,R.layout.essai, NEAR));
	        }
	    }
	 
	 
	 public void setNear(String Pirep)
	  {
		 NEAR.add(Pirep);
		 // Each row is also logged under the NEARBY: tag.
		 Log.i("NEARBY:", Pirep);
	  }
	 
	 @Override
	 protected void onListItemClick(ListView l, View v, int position, long id)
     { 
           super.onListItemClick(l, v, position, id);
           CharSequence tmp = (CharSequence) l.getItemAtPosition(position);
           String code = tmp.toString();
           // The row's first four characters are taken as the code and appended with a leading
           // space: a "KSFO ( Name )" row turns a field holding "LFPO" into "LFPO KSFO".
           code = code.substring(0,4);
           code = " "+code;
           EditText Code = (EditText)findViewById(R.id.editText1);
           String old = Code.getText().toString();
           Code.setText(old + code);
     }
	 
	 public void Dialog()
	 {
		 // Shown from onCreate on each opening until accepted; both buttons share
		 // dialogClickListener.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("DISCLAIMER");
		 builder.setMessage("\nMetar Widget "+"IS NOT AN APPLICATION INTENDED TO BE USED FOR FLIGHT PLANNING BUT ONLY FOR INFORMATION PURPOSES"+".\nData can be outdated and/or erroneous and by using Metar Widget you assume all risks and consequences as to the use of this data. I, Alex Martin will not be liable for weather not being as reported or forecasted in Metar Widget, which data offers no warranty of exactitude."+"")

		     .setPositiveButton("I agree", dialogClickListener)

		     .setNegativeButton("I refuse", dialogClickListener)
		     .show();
		 
	 }
	 
	 DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	     @Override
	     public void onClick(DialogInterface dialog, int which) {
	         switch (which){
	         case DialogInterface.BUTTON_POSITIVE:
	             
		  SharedPreferences disclaimer = context.getSharedPreferences(DISCLAIMER, 0);
		  SharedPreferences.Editor e = disclaimer.edit();
		  // Storing 1 keeps onCreate from showing the disclaimer again.
		  e.putInt(DISCLAIMER,1);
		  e.commit();
		  break;

	         case DialogInterface.BUTTON_NEGATIVE:
	             // Refusing closes the configuration screen without setting RESULT_OK.
	             finish();
	             break;
	         }
	     }
	 };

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
