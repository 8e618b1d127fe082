/*
 * Second, independent copy of the PIREP list screen. It reads its own settings from preference
 * files and keys ending in "2" and opens the "2" search and website screens. The website
 * preference is the only one shared with the first copy. onCreate checks connectivity, then either
 * shows an offline row via displayList or starts GetTask. GetTask looks up the station's
 * coordinates, fetches nearby aircraft reports into PIREPS, and binds a themed adapter when it
 * finishes.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PirepList2 extends ListActivity {

	/**
	 * The activity itself, used as the Context for SharedPreferences.
	 */
	private final Context context = this;
	/**
	 * Set by GetTask.onPreExecute so that onDestroy can dismiss the dialog if the screen ends
	 * mid-load.
	 */
	private ProgressDialog mDialog;
	/**
	 * Rows bound to the adapters; filled through setPirep, including from the background thread.
	 */
	private ArrayList<String> PIREPS = new ArrayList<String>();

	/**
	 * Preference file names for this copy. Keys inside them also end in "2", except the website
	 * key.
	 */
	public static final String RADIUS2 = "radius2";
	public static final String Airport2 = "Airport code2";
	public static final String PIREP2 = "pirep2";
	/**
	 * Same file and key as in PirepList, so both screens open the same stored website.
	 */
	public static final String WEBSITE = "website";
	public static final String THEME2 = "theme2";
	/**
	 * Menu item ids, matched in onMenuItemSelected.
	 */
	private static final int WEB = Menu.FIRST;
	private static final int INSERT_ID = Menu.FIRST + 1;
	String CodeUrl;
	String CodeUrl2;
	String CodeUrls;
	String radius;
	String longi;
	String lat;
	String pirep;
	String website;
	/**
	 * Message saved while parsing; shown by the catch block if an exception follows.
	 */
	String Oups;
	
	/**
	 * Loads the website and, when online, the station code, the radius (default "50") and starts
	 * the fetch.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle("PIREPs");
		SharedPreferences sharedpirep = context.getSharedPreferences(PIREP2, 0);
		pirep = sharedpirep.getString("pirep2", "");
		SharedPreferences sharedWebsite = context.getSharedPreferences(WEBSITE,
				0);
		website = sharedWebsite.getString("website", "");

		if (isOnline() == false) {
			PIREPS.add("No internet connection");
			displayList();
		} else {
			SharedPreferences sharedMetars = context.getSharedPreferences(
					Airport2, 0);
			CodeUrl2 = sharedMetars.getString("Airport2", "");
			SharedPreferences sharedMetar = context
					.getSharedPreferences(PIREP2, 0);
			// The "pirep2" value wins; the "Airport2" code is the fallback when that key is
			// missing.
			CodeUrl = sharedMetar.getString("pirep2", CodeUrl2);
			SharedPreferences sharedRadius = context.getSharedPreferences(
					RADIUS2, 0);
			radius = sharedRadius.getString("radius2", "50");
			new GetTask(PirepList2.this, getListView()).execute();
		}

	}

	/**
	 * Adds one row to the list and logs it; nothing is redrawn until an adapter is set.
	 */
	public void setPirep(String Pirep) {
		PIREPS.add(Pirep);
		Log.i("This is the Metar:",Pirep);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, WEB, 0, "Go to weather website");
		menu.add(0, INSERT_ID, 0, "PIREPs Settings");
		return true;
	}
	/**
	 * Both handled items finish this screen after starting the next one; other items go to the
	 * default handling.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// With no stored website, NavSitePirep2 is opened instead of a browser.
		case WEB: {if ("".equals(website)) {
				Intent web = new Intent(PirepList2.this, NavSitePirep2.class);
				startActivity(web);
			} else {
				Uri uriUrl = Uri.parse(website);
				// An address typed without a scheme, e.g. "www.metoffice.gov.uk", is a web page.
				if (uriUrl.getScheme() == null) {
					uriUrl = Uri.parse("http://" + website);
				}
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
			finish();
			return true;
		}

		case INSERT_ID: {			
			// Cleared before PirepSearch2 starts, since this screen finishes right after.
			PIREPS.clear();
			Intent intent = new Intent(this, PirepSearch2.class);
			startActivity(intent);
			finish();
			return true;
		}
		       }

		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Opens PirepSearch2 for any row; onPause will then finish this screen.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(PirepList2.this, PirepSearch2.class);
		startActivity(intent);
	}
	
	/**
	 * Only reached when offline. The theme is read from "theme2", and values other than 0 to 4 set
	 * no adapter.
	 */
	public void displayList() {
		SharedPreferences sharedTheme = context.getSharedPreferences(THEME2, 0);
		int theme = sharedTheme.getInt("theme2", 0);
		if (theme == 0) {
			setListAdapter(new CustomAdapterDark(this, R.layout.essai,
					PIREPS));
		}
		if (theme == 1) {
			setListAdapter(new CustomAdapterRed(this, R.layout.essai,
					PIREPS));
		}
		if (theme == 2) {
			setListAdapter(new CustomAdapterBlue(this, R.layout.essai,
					PIREPS));
		}
		if (theme == 3) {
			setListAdapter(new CustomAdapterGreen(this, R.layout.essai,
					PIREPS));
		}
		if (theme == 4) {
			setListAdapter(new CustomAdapter(this, R.layout.essai,
					PIREPS));
		}
		
		ListView listView = getListView();
		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[3]));
		listView.setDividerHeight(1);
		listView.setTextFilterEnabled(true);
	}

	/**
	 * Back is consumed and finishes the activity without calling the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	@Override
	protected void onPause() {
		// Finishing here means that returning to this screen always starts a new load.
		super.onPause();
		finish();
	}
	
	/**
	 * True only when an active network is present and connected.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) 
				getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnected()) {
				return true;
				}
				return false;
				}
	
	/**
	 * Background fetch; the UI-thread hooks show the dialog before it runs and bind the list
	 * after.
	 */
	class GetTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog mDialog = null;
		Context mContext = null;
		private ListView listView;

		public GetTask(Context context, ListView listView) {

			mContext = context;
			this.listView = listView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The same dialog is stored in the activity field so that onDestroy can reach it.
			mDialog = PirepList2.this.mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Loading");
			mDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Stays as the only row when the cleaned code is not exactly four characters long.
			setPirep("No result. Please check ICAO codes");
			// Removing spaces lets input such as "LF PG" count as the four-character code "LFPG".
			if (CodeUrl.contains(" ")) {
				CodeUrl = CodeUrl.replace(" ", "");
			}

			int CodeUrlLength = CodeUrl.length(); //La longueur de la chaine de caractere tapée par l'utilisateur
			int i = 0;

			if (CodeUrlLength == 4) {
				
				// Drops the placeholder before real results or an error row are added.
				PIREPS.clear();
				try {
				// Coordonnees de la station
				URL url1 = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&stationString="+CodeUrl);
					DocumentBuilderFactory dbf1 = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db1 = dbf1.newDocumentBuilder();
					// Station request; only the first Station's longitude and latitude are read.
					Document doc1 = db1.parse(new InputSource(url1
							.openStream()));
					doc1.getDocumentElement().normalize();
					
						NodeList nodeList1 = doc1.getElementsByTagName("Station");
						
						// If no Station is returned, node1 is null and the following call throws
						// into the catch block.
						Node node1 = nodeList1.item(0);
						Element fstElmnt1 = (Element) node1;
						NodeList nameList1 = fstElmnt1.getElementsByTagName("longitude");
						if (nameList1.getLength() != 0 ) {
							Element nameElement1 = (Element) nameList1.item(0);
							nameList1 = nameElement1.getChildNodes();
							longi = nameList1.item(0).getNodeValue().toString();
							
							Element fstElmnt2 = (Element) node1;
							NodeList nameList2 = fstElmnt2.getElementsByTagName("latitude");
							if (nameList2.getLength() != 0 ) {
							Element nameElement2 = (Element) nameList2.item(0);
							nameList2 = nameElement2.getChildNodes();
							lat = nameList2.item(0).getNodeValue().toString();
								}
							}
						else {
							// Set when longitude is missing; the report query is still built from
							// the current longi and lat.
							Oups="Wrong code(s), please try again";
						}
						// PIREPS autour de la station
						URL url = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=aircraftreports&requestType=retrieve&format=xml&radialDistance="+radius+";"+longi+","+lat+"&hoursBeforeNow=3"); 
					DocumentBuilder db = DocumentBuilderFactory.newInstance()
							.newDocumentBuilder();
					// Report query: radius;longitude,latitude around the station, covering the
					// last three hours.
					Document doc = db.parse(new InputSource(url.openStream()));
					doc.getDocumentElement().normalize();
					NodeList nodeList = doc.getElementsByTagName("response");

	
						for (int s = 0; s < nodeList.getLength(); s++) {

							Node node = nodeList.item(s);
							Element fstElmnt0 = (Element) node;
							NodeList nameList0 = fstElmnt0.getElementsByTagName("data");
							if (nameList0.getLength() != 0 ) {
								Element nameElement0 = (Element) nameList0.item(0);
								// Header built from num_results, e.g. 2 results, radius 50 and
								// code lfpg give " ** 2 PIREPs within 50NM from LFPG ** ".
								int Res=Integer.parseInt(nameElement0.getAttribute("num_results"));
								setPirep(" ** "+Res+" PIREPs within "+radius+"NM from "+CodeUrl.toUpperCase()+" ** ");											
							}

							// Searches the whole document for AircraftReport elements, not only
							// the current response.
							NodeList nodeListBis = doc.getElementsByTagName("AircraftReport");
							// Boucle sur les donnees PIREP
							for (int t = 0; t < nodeListBis.getLength(); t++) {// NbPIREP
								Node nodeBis = nodeListBis.item(t);
								Element fstElmnt = (Element) nodeBis;
								NodeList nameList = fstElmnt.getElementsByTagName("raw_text");
								//si divers pireps
								if (nameList.getLength() != 0 ) {
								// Each raw_text string is added as its own row.
								for(i=0;i<nameList.getLength();i++) {
									Element nameElement = (Element) nameList.item(i);
									nameList = nameElement.getChildNodes();
									setPirep(nameList.item(i).getNodeValue().toString());}
								}
                                else 
                                {Oups="No PIREP data";	
}
							}

						}
				} catch (Exception e) {
					// On any exception the partial rows are discarded, leaving one row: Oups if
					// set, else the generic hint. Unlike PirepList, nothing is printed.
					PIREPS.clear();
					if (Oups!=null) {
						setPirep(Oups);
					}
					else 
					setPirep("Something went wrong ! Please check ICAO code.");

				}
			}
				return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Removes the loading dialog before the adapter is bound.
			mDialog.dismiss();

			SharedPreferences sharedTheme = context.getSharedPreferences(THEME2, 0);
			// Uses the same theme mapping as displayList, read from the "theme2" preferences.
			int theme = sharedTheme.getInt("theme2", 0);
			if (theme == 0) {
				setListAdapter(new CustomAdapterDark(mContext, R.layout.essai,
						PIREPS));
			}
			if (theme == 1) {
				setListAdapter(new CustomAdapterRed(mContext, R.layout.essai,
						PIREPS));
			}
			if (theme == 2) {
				setListAdapter(new CustomAdapterBlue(mContext, R.layout.essai,
						PIREPS));
			}
			if (theme == 3) {
				setListAdapter(new CustomAdapterGreen(mContext, R.layout.essai,
						PIREPS));
			}
			if (theme == 4) {
				setListAdapter(new CustomAdapter(mContext, R.layout.essai,
						PIREPS));
			}
			// Applies the divider height and the type-to-filter option to the list passed to the
			// constructor.
			listView.setDividerHeight(1);
			listView.setTextFilterEnabled(true);

		}

	}

	// onPause ends this screen while the list may still load: the dialog goes with it, so that
	// onPostExecute's dismiss finds it already released.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
