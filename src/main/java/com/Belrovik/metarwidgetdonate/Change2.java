/*
 * Lets the user choose up to five ICAO airport codes for the second widget, and search for
 * stations reporting METARs near one code. onCreate builds the form and restores the saved codes.
 * myClickHandler checks and saves them, resets the stored page to 0, refreshes the widget and
 * closes with RESULT_OK. myClickHandler2 starts GetTask: it turns the searched code into
 * coordinates, fetches METARs within 50 NM from the last hour, adds station names and fills the
 * list through NEAR. Tapping a row appends its code to the first field, and onDestroy dismisses
 * the shared progress dialog.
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

public class Change2 extends ListActivity {

	/**
	 * Name of the preferences file for the saved codes; the key inside it is the separate literal
	 * "Airport2".
	 */
	public final String Airport2 = "Airport code2";
	public final String MILES2 = "miles2";
	/**
	 * Name of the preferences file holding the widget's page index, which a save resets to 0.
	 */
	public final String PAGE2 = "page2";
	private int widgetID;
	private Context context = this;
	String code;
	String lat;
	String longi;
	/**
	 * Set by GetTask.onPreExecute, so that onDestroy can dismiss the dialog while a search is
	 * still running.
	 */
	private ProgressDialog mDialog;



	/**
	 * Rows of the nearby list, each a four-letter station ID with an optional " ( name )" suffix;
	 * doInBackground replaces it on every search and onPostExecute sorts it and shows it.
	 */
	private ArrayList<String> NEAR = new ArrayList<String>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// Keeps the keyboard closed when the screen opens, until the user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		TextView hello = (TextView) this.findViewById(R.id.hello);
		hello.setText("Enter up to 5 airport ICAO codes:");
		hello.setHint("ex: KSFO LFPO");

		TextView nearby = (TextView) this.findViewById(R.id.nearby);
		nearby.setText("Search for airports with METARs...");

		EditText Code = (EditText)this.findViewById(R.id.editText1);
		Code.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);

		EditText Code2 = (EditText)this.findViewById(R.id.editText2);
		Code2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);

		// Runs after the fields exist, since it writes into editText1.
		LoadPreferences();



	}

	public void myClickHandler(View view) {
		switch (view.getId()) {
		case R.id.button1:
			EditText Code = (EditText)this.findViewById(R.id.editText1);
			Code.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
			String code = Code.getText().toString();
			// code1 is used only for the length check; the string saved below keeps the user's
			// spaces.
			String code1 = code;
			//remove spaces from code
			if(code.contains(" ")){
				code1 = code.replace(" ", "");
			}
			float longueur = code1.length(); 
			// Accepts only lengths 4, 8, 12, 16 or 20 once spaces are gone, meaning one to five
			// four-letter codes. The float division equals the integer division only when the
			// length is a multiple of 4: "KSFO LFPO" gives 8, and 8/4 = 2.0 equals 2, so it
			// passes; a length of 10 gives 2.5 against 2 and fails.
			if ((longueur > 20) | (longueur/4 != (int)(longueur)/4) | (longueur < 4)){
				//toast on entry error(wrong length)  :	
				CharSequence text = "Oups, entry error !!";
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(this, text, duration);
				toast.show();

			} else {
				if(!isOnline()) {
					//toast if Offline : 
					CharSequence offline = "oups ! No internet connection";
					int online = Toast.LENGTH_LONG;

					Toast toasto = Toast.makeText(this,offline, online);
					toasto.show();
				}else{



					// Saves only when the entry is well formed and the device is online, so a bad
					// entry leaves the stored codes as they were.
					SharedPreferences mem11 = context.getSharedPreferences(Airport2, 0);
					SharedPreferences.Editor mem11Edit = mem11.edit();
					mem11Edit.putString("Airport2", code);
					mem11Edit.commit();

					// Resets the page to 0 so the widget starts again at the first airport of the
					// new list.
					SharedPreferences memPage2 = context.getSharedPreferences(PAGE2, 0);
					SharedPreferences.Editor memPage2Edit = memPage2.edit();
					memPage2Edit.putInt("page2", 0);
					memPage2Edit.commit();


					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Settings2.class.getName());
					Intent update1 = new Intent(context, UpdateWidgetService2.class);
					// Collects every placed instance of the Settings2 provider, so the broadcast
					// below refreshes all of them.
					int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

					//initiate views
					Context context = getApplicationContext();
					RemoteViews Views = new RemoteViews(context.getPackageName(), R.layout.widget_layoutsimple);

					AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context) ;

					appWidgetManager1.updateAppWidget(widgetID, Views);
					update1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					// Identify your widget    
					update1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
					context.sendBroadcast(update1);
					// Also runs the provider's update directly, so the widget is redrawn without
					// waiting for the broadcast.
					new MyWidgetProvider2().onUpdate(this, AppWidgetManager.getInstance(this), new int[] {widgetID});

					// Make sure we pass back the original appWidgetId
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
					setResult(RESULT_OK, resultValue);
					// Closing with RESULT_OK and the widget ID in the extras tells the host that
					// configuration succeeded.
					finish();
				}

			}
			break;
		}

	}

	public void myClickHandler2(View view) {
		switch (view.getId()) {
		case R.id.button2:
			// Toggles the soft keyboard once the search button is pressed.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

			EditText airport = (EditText)this.findViewById(R.id.editText2);

			code = airport.getText().toString();

			// The offline and length messages are independent, so both may show for one tap.
			if(!isOnline()) {
				//toast if Offline : 
				CharSequence offline = "Oups. No internet connection ! ";
				int online = Toast.LENGTH_LONG;

				Toast toasto = Toast.makeText(context, offline, online);
				toasto.show();
			}

			if(code.length() != 4) {
				CharSequence niveau = "Entry error";
				int durationn = Toast.LENGTH_SHORT;

				Toast toastn = Toast.makeText(context, niveau, durationn);
				toastn.show();
			}

			// A search starts only for exactly four characters while online; otherwise nothing is
			// fetched.
			if(code.length() == 4 & isOnline()) {
				new GetTask(this, getListView()).execute();
			}
		}
	}


	/** Determine if the device is connected to the Internet */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnected()) {
			return true;

		} else {

			return false;
		}
	}

	/**
	 * Adds one row to NEAR and logs it; a caller that clears NEAR afterwards leaves only the log
	 * entry.
	 */
	public void setNear(String Pirep) {
		NEAR.add(Pirep);

		Log.i("NEARBY:", Pirep);
	}

	/**
	 * Name suffix for the station being handled, reset to "" before each lookup so a failed lookup
	 * adds nothing.
	 */
	private String Name;

	class GetTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog mDialog = null;
		Context mContext;
		private ListView listView;

		public GetTask(Context context, ListView listView) {
			mContext = context;
			this.listView = listView;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in both fields: the task dismisses it in onPostExecute, the activity in
			// onDestroy.
			mDialog = Change2.this.mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Searching airports within 50NM from "+ code);
			mDialog.show();

		}

		/**
		 * Runs off the main thread in three steps: the searched code to coordinates, nearby
		 * METARs, then a name for each new station. It changes only NEAR, lat, longi and Name, and
		 * leaves display to onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {

			// A new list: the adapter on screen holds the last one until onPostExecute.
			NEAR = new ArrayList<String>();
			// No coordinates until this search's code gives some.
			longi = lat = null;

			try {

				//************ ICAO TO LON AND LAT*************START**********************************
				URL url1 = new URL("http://avdata.geekpilot.net/airport/"+ code + ".xml");


				DocumentBuilderFactory dbf1 = DocumentBuilderFactory.newInstance();
				DocumentBuilder db1 = dbf1.newDocumentBuilder();
		        Document doc1 = db1.parse(new InputSource(url1.openStream()));
				doc1.getDocumentElement().normalize();
				NodeList nList = doc1.getElementsByTagName("airport");

				// Only the first airport element is read; if the lookup fails, the catch adds an
				// error row and lat and longi stay null.
				Node nNode = nList.item(0);

				Element eElement = (Element) nNode;
				NodeList nlLocList = eElement.getElementsByTagName("longitude");
				if (nlLocList.getLength() != 0) {
					nlLocList = nlLocList.item(0).getChildNodes();
					longi = nlLocList.item(0).getNodeValue().toString();

					Element eElement1 = (Element) nNode;
					NodeList nlList0 =  eElement1.getElementsByTagName("latitude");
					if (nlList0.getLength() != 0) {	
						nlList0 = nlList0.item(0).getChildNodes();
						lat = nlList0.item(0).getNodeValue().toString();
					}
				}	


			}	catch(Exception e) {setNear("Something wrong with ICAO code");}
		
			//************ ICAO TO LON AND LAT*************END**********************************


			
			
//-------main METAR
			try {
				// Builds the query from longitude, then latitude, with a 50 NM radius and reports
				// from the last hour; the coordinates are taken as they were read as text.
				String connectXml = "https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&radialDistance=50;"+ longi + "," + lat + "&hoursBeforeNow=1";

				URL url = new URL(connectXml);


				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();


				DocumentBuilder db = dbf.newDocumentBuilder();


				Document doc = db.parse(new InputSource(url.openStream())); 

				doc.getDocumentElement().normalize();
				NodeList nList = doc.getElementsByTagName("METAR");

				for (int  i = 0; i < nList.getLength(); i++){

					Node nNode = nList.item(i);

					Element eElement = (Element) nNode;
					NodeList nlLocList = eElement.getElementsByTagName("station_id");
					nlLocList = nlLocList.item(0).getChildNodes();
					String NearAirport = nlLocList.item(0).getNodeValue().toString();


					//--------name
					boolean check = !NEAR.contains(NearAirport); 
					if((!NearAirport.equals(code))&check) {

						
						// The first name source is tried first; any exception in it falls through
						// to the second service in the catch.
						Name = "";
						try {
							URL url3 = new URL("http://avdata.geekpilot.net/airport/"+ NearAirport + ".xml");
							DocumentBuilderFactory dbf3 = DocumentBuilderFactory.newInstance();
							DocumentBuilder db3 = dbf3.newDocumentBuilder();
					        Document doc3 = db3.parse(new InputSource(url3.openStream()));
							doc3.getDocumentElement().normalize();
							NodeList nList4 = doc3.getElementsByTagName("airport");
									
							Node nNode2 = nList4.item(0);

							Element eElement2 = (Element) nNode2;
							NodeList nlLocList2 = eElement2.getElementsByTagName("name");
							if (nlLocList2.getLength() != 0) {
								nlLocList2 = nlLocList2.item(0).getChildNodes();
								Name = " ( " + nlLocList2.item(0).getNodeValue().toString() + " )";
							}	
										
						}	 catch(Exception e) {try {
							
							String connectXm = "https://weather.aero/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&stationString="+ NearAirport;

							URL url5 = new URL(connectXm);


							DocumentBuilderFactory dbf5 = DocumentBuilderFactory.newInstance();

					
							DocumentBuilder db5 = dbf5.newDocumentBuilder();

						
							Document doc5 = db5.parse(new InputSource(url5.openStream())); 
							doc5.getDocumentElement().normalize();

							NodeList nList5 = doc5.getElementsByTagName("Station");

							Node nNode5 = nList5.item(0);

							Element eElement5 = (Element) nNode5;
							NodeList nl = eElement5.getElementsByTagName("site");
							if (nl.getLength() != 0) {	
								nl = nl.item(0).getChildNodes();
								String site = nl.item(0).getNodeValue().toString();

								// Keeps the first character and lowercases the rest, so "SAN
								// FRANCISCO" becomes " ( San francisco )".
								String siteName = site.substring(0, 1) + site.substring(1,site.length()).toLowerCase();												
								Name = " ( " + siteName + " )";
							}
							
						}	 catch(Exception e2) {Name = "";}
							
						}

						boolean check4 = !(NEAR.contains(NearAirport + Name)); 
						if((!NearAirport.equals(code))&check4) {
							setNear(NearAirport+Name);}

						
					}



				}


			}	 catch(Exception e) { 
				// Any failure in the main query empties the list; the exception text goes only to
				// the log, as NEAR is cleared again after setNear.
				NEAR.clear();
				String oups = e.toString();
				setNear(oups);
				NEAR.clear();}





			return null;
		}	        



		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// Sorting the strings orders rows by station ID, since every row begins with one.
			Collections.sort(NEAR);
			// A new adapter on the new NEAR replaces the previous search's rows.
			setListAdapter(new AirportAdapter(mContext, R.layout.essai, NEAR));

		}
	}




	@Override 
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);


		CharSequence item = (CharSequence) l.getItemAtPosition(position);


		// Takes the first four characters as the ICAO ID; this relies on every row starting with a
		// four-character code.
		String code = item.toString().substring(0,4); 
		// The leading space separates codes in the field; myClickHandler strips spaces before
		// checking the length.
		code = " "+ code;

		EditText Code = (EditText)this.findViewById(R.id.editText1);
		Code.setText(Code.getText().toString()+ code);


	}

	private void LoadPreferences() {


		SharedPreferences memoAirport2 = context.getSharedPreferences(Airport2 , 0);

		// Falls back to "cyvr" when no codes have been saved yet.
		String strSavedMem1 = memoAirport2.getString("Airport2", "cyvr");
		EditText Code = (EditText)this.findViewById(R.id.editText1);
		Code.setText(strSavedMem1);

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
