/*
 * Shows recent pilot reports (PIREPs) around one airport as a themed list. onCreate reads the
 * saved station code, search radius and website from SharedPreferences. When the device is
 * offline, a single message is shown through displayList. Otherwise GetTask looks up the station's
 * coordinates, then the aircraft reports near it, filling PIREPS through setPirep and binding an
 * adapter in onPostExecute. The activity finishes itself on Back, on pause and after most menu
 * actions, so each visit starts a fresh load.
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

public class PirepList extends ListActivity {

	/**
	 * The activity itself, used as the Context for every SharedPreferences lookup.
	 */
	private final Context context = this;
	/**
	 * Set by GetTask.onPreExecute so that onDestroy can dismiss the loading dialog while the task
	 * is still running.
	 */
	private ProgressDialog mDialog;
	/**
	 * Rows shown by the list adapters. setPirep adds to it from the background task, and the
	 * adapters are built on this same list.
	 */
	private ArrayList<String> PIREPS = new ArrayList<String>();

	/**
	 * Names of SharedPreferences files. The key read inside each file can differ from the file
	 * name, for example the key "Airport" in the file "Airport code".
	 */
	public static final String RADIUS = "radius";
	public static final String Airport = "Airport code";
	public static final String PIREP = "pirep";
	public static final String WEBSITE = "website";
	public static final String THEME = "theme";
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
	 * Error text chosen during parsing and shown by the catch block if an exception follows; stays
	 * null until a lookup fails to find data.
	 */
	String Oups;

	/**
	 * Reads the stored settings, then either shows the offline message directly or starts GetTask
	 * to fetch reports.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle("PIREPs");
		SharedPreferences sharedpirep = context.getSharedPreferences(PIREP, 0);
		pirep = sharedpirep.getString("pirep", "");
		SharedPreferences sharedWebsite = context.getSharedPreferences(WEBSITE,
				0);
		website = sharedWebsite.getString("website", "");

		if (isOnline() == false) {
			PIREPS.add("No internet connection");
			displayList();
		} else {
			SharedPreferences sharedMetars = context.getSharedPreferences(
					Airport, 0);
			CodeUrl2 = sharedMetars.getString("Airport", "");
			SharedPreferences sharedMetar = context
					.getSharedPreferences(PIREP, 0);
			// A saved "pirep" code takes priority; the airport code is used only when that key is
			// absent.
			CodeUrl = sharedMetar.getString("pirep", CodeUrl2);
			SharedPreferences sharedRadius = context.getSharedPreferences(
					RADIUS, 0);
			// Radius in nautical miles, kept as a string and inserted verbatim into the report
			// query; it defaults to "50".
			radius = sharedRadius.getString("radius", "50");
			new GetTask(PirepList.this, getListView()).execute();
		}

	}

	/**
	 * Appends one row to PIREPS and logs it; the row only appears once an adapter is set on the
	 * list.
	 */
	public void setPirep(String Pirep) {
		PIREPS.add(Pirep);
		Log.i("This is the Metar:", Pirep);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, WEB, 0, "Go to weather website");
		menu.add(0, INSERT_ID, 0, "PIREPs Settings");
		return true;
	}

	/**
	 * WEB opens the stored website, or NavSitePirep when none is stored; INSERT_ID opens
	 * PirepSearch. Both branches then finish this screen.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case WEB: {
			if ("".equals(website)) {
				Intent web = new Intent(PirepList.this, NavSitePirep.class);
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
			// Emptied before leaving, since finish() follows and the search screen starts a new
			// list.
			PIREPS.clear();
			Intent intent = new Intent(this, PirepSearch.class);
			startActivity(intent);
			finish();
			return true;
		}
		}

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Any row opens the search screen; this screen is not finished here, but onPause then finishes
	 * it.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(PirepList.this, PirepSearch.class);
		startActivity(intent);
	}

	/**
	 * Used only for the offline message. A theme value outside 0 to 4 sets no adapter, so the list
	 * stays empty.
	 */
	public void displayList() {
		SharedPreferences sharedTheme = context.getSharedPreferences(THEME, 0);
		int theme = sharedTheme.getInt("theme", 0);
		if (theme == 0) {
			setListAdapter(new CustomAdapterDark(this, R.layout.essai, PIREPS));
		}
		if (theme == 1) {
			setListAdapter(new CustomAdapterRed(this, R.layout.essai, PIREPS));
		}
		if (theme == 2) {
			setListAdapter(new CustomAdapterBlue(this, R.layout.essai, PIREPS));
		}
		if (theme == 3) {
			setListAdapter(new CustomAdapterGreen(this, R.layout.essai, PIREPS));
		}
		if (theme == 4) {
			setListAdapter(new CustomAdapter(this, R.layout.essai, PIREPS));
		}
		
		ListView listView = getListView();
		// One-pixel divider drawn from a three-colour gradient.
		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[3]));
		listView.setDividerHeight(1);
		listView.setTextFilterEnabled(true);
	}

	/**
	 * Back is consumed and just finishes the activity; any other key goes to the default handling.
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
		// Finishing on every pause means that leaving this screen always discards it along with
		// its loaded list.
		super.onPause();
		finish();
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Runs the two network requests off the UI thread; onPreExecute and onPostExecute run on the
	 * UI thread before and after.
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
			// Stored both here and in the activity, so that onPostExecute and onDestroy each reach
			// the same dialog.
			mDialog = PirepList.this.mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Loading");
			mDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Placeholder row that remains the only entry when the code is not four characters
			// long.
			setPirep("No result. Please check ICAO codes");
			// Spaces are removed first, so a code typed as "KJ FK" becomes "KJFK" and passes the
			// length check.
			if (CodeUrl.contains(" ")) {
				CodeUrl = CodeUrl.replace(" ", "");
			}

			int CodeUrlLength = CodeUrl.length(); // La longueur de la chaine de
													// caractere tapee par
													// l'utilisateur
			int i = 0;

			// Only four-character codes are queried; for any other length no request is made.
			if (CodeUrlLength == 4) {

				// The placeholder is removed; from here every row comes from the responses or from
				// the catch block.
				PIREPS.clear();
				try {
					// Coordonnees de la station
					URL url1 = new URL(
							"https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&stationString="
									+ CodeUrl);
					DocumentBuilderFactory dbf1 = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db1 = dbf1.newDocumentBuilder();
					// Station lookup: the response is parsed as DOM and only the first Station
					// element is used.
					Document doc1 = db1.parse(new InputSource(url1
							.openStream()));
					doc1.getDocumentElement().normalize();

					NodeList nodeList1 = doc1.getElementsByTagName("Station");

					// With no Station element, item(0) is null and the next call throws, which
					// leads to the catch block.
					Node node1 = nodeList1.item(0);
					Element fstElmnt1 = (Element) node1;
					NodeList nameList1 = fstElmnt1
							.getElementsByTagName("longitude");
					if (nameList1.getLength() != 0) {
						Element nameElement1 = (Element) nameList1.item(0);
						nameList1 = nameElement1.getChildNodes();
						longi = nameList1.item(0).getNodeValue()
								.toString();

						Element fstElmnt2 = (Element) node1;
						NodeList nameList2 = fstElmnt2
								.getElementsByTagName("latitude");
						if (nameList2.getLength() != 0) {
							Element nameElement2 = (Element) nameList2.item(0);
							nameList2 = nameElement2.getChildNodes();
							lat = nameList2.item(0).getNodeValue()
									.toString();
						}
					} else {
						// A station without longitude sets this message, but the report request
						// below is still sent.
						Oups = "Wrong code(s), please try again";
					}
					// PIREPS autour de la station
					URL url = new URL(
							"https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=aircraftreports&requestType=retrieve&format=xml&radialDistance="
									+ radius + ";" + longi + "," + lat
									+ "&hoursBeforeNow=3");
					// The report query is radialDistance=radius;longitude,latitude, limited to
					// reports from the last three hours, e.g. "50;-73.78,40.64".
					DocumentBuilder db = DocumentBuilderFactory.newInstance()
							.newDocumentBuilder();
					Document doc = db.parse(new InputSource(url.openStream()));
					doc.getDocumentElement().normalize();
					// For each response element, a count header is added first and then the raw
					// report texts.
					NodeList nodeList = doc.getElementsByTagName("response");

					for (int s = 0; s < nodeList.getLength(); s++) {

						Node node = nodeList.item(s);
						Element fstElmnt0 = (Element) node;
						NodeList nameList0 = fstElmnt0
								.getElementsByTagName("data");
						if (nameList0.getLength() != 0) {
							Element nameElement0 = (Element) nameList0.item(0);
							// num_results gives the header, e.g. " ** 3 PIREPs within 50NM from
							// KJFK ** ".
							int Res = Integer.parseInt(nameElement0
									.getAttribute("num_results"));
							setPirep(" ** " + Res + " PIREPs within " + radius
									+ "NM from " + CodeUrl.toUpperCase()
									+ " ** ");

						}

						// Collected from the whole document, not just the current response
						// element.
						NodeList nodeListBis = doc
								.getElementsByTagName("AircraftReport");
						// Boucle sur les donnees PIREP
						for (int t = 0; t < nodeListBis.getLength(); t++) {// NbPIREP
							Node nodeBis = nodeListBis.item(t);
							Element fstElmnt = (Element) nodeBis;
							NodeList nameList = fstElmnt
									.getElementsByTagName("raw_text");
							// //si divers pireps
							if (nameList.getLength() != 0) {
								// Each raw_text string becomes one list row.
								for (i = 0; i < nameList.getLength(); i++) {
									Element nameElement = (Element) nameList
											.item(i);
									nameList = nameElement.getChildNodes();
									setPirep(nameList.item(i)
											.getNodeValue().toString());
								}
							} else {
								Oups = "No PIREP data";
							}
						}

					}
				} catch (Exception e) {
					// Any failure (network, XML, parsing of num_results) discards the partial rows
					// and shows one message instead: Oups if it was set, otherwise a generic hint.
					PIREPS.clear();
					System.out.println(e);// attention on doit recuperer
											// d'autres types d'exceptions
											// spécifiques)
					if (Oups != null) {
						setPirep(Oups);
					} else
						setPirep("Something went wrong ! Please check ICAO code.");

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissing first means the list is shown without the loading dialog in front of it.
			mDialog.dismiss();

			SharedPreferences sharedTheme = context.getSharedPreferences(THEME,
					0);
			int theme = sharedTheme.getInt("theme", 0);
			// Same theme-to-adapter mapping as displayList; values outside 0 to 4 leave the list
			// without an adapter.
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
			// Unlike displayList, no custom divider is set here, so only its height changes.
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
