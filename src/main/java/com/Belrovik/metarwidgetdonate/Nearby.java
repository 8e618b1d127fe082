/*
 * Reads a station code from shared preferences and, when a network is up, runs GetTask. On a
 * background thread, the task takes the station's longitude and latitude from an airport XML
 * service. It then asks the METAR data server for reports within 100 NM of that point from the
 * last hour, and names each other station with a further lookup. The rows go into NEAR, which
 * onPostExecute sorts and shows on the UI thread. Subclasses change only the nearby key.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Lists, sorted as "CODE ( Name )", the airports with METARs within 100 NM of the station that
 * Choice acts on (saved under "nearby"), found the way Start's search finds them within 50 NM.
 */
public class Nearby extends ListActivity {

	public static final String NEARBY = "nearby";
	// The file and key the station is saved under
	String nearby = NEARBY;
	String code;
	/**
	 * These are coordinates as the text the airport service returns; they go into the METAR query
	 * unparsed, longitude first.
	 */
	String longi;
	String lat;
	/**
	 * NEAR is written only in doInBackground and read in onPostExecute; the adapter is given this
	 * same list.
	 */
	private ArrayList<String> NEAR = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		code = getSharedPreferences(nearby, 0).getString(nearby, "");
		setTitle("Airports within 100 NM from " + code);

		if (!isOnline()) {
			// Offline, no task runs and no adapter is set, so the list stays empty.
			Toast.makeText(this, "Oups, no internet connection !", Toast.LENGTH_LONG).show();
		} else {
			new GetTask().execute();
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/** The text of the first tag element in the document at url, or null when there is none. */
	static String first(String url, String tag) throws Exception {
		// Each call opens and parses the whole document, so reading longitude and then latitude
		// fetches the airport document twice.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new URL(url).openStream()));
		NodeList list = document.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}

	class GetTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog mDialog = null;

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(Nearby.this);
			mDialog.setMessage("Searching airports within 100NM from " + code);
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... nothing) {
			// Starting empty means a rerun never keeps earlier rows.
			NEAR.clear();
			try {
				String airport = "http://avdata.geekpilot.net/airport/" + code + ".xml";
				longi = first(airport, "longitude");
				lat = first(airport, "latitude");
			} catch (Exception e) {
				NEAR.add("Something wrong with ICAO code");
			}
			try {
				URL url = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&radialDistance=100;"
						+ longi + "," + lat + "&hoursBeforeNow=1");
				Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(url.openStream()));
				NodeList metars = document.getElementsByTagName("METAR");
				ArrayList<String> seen = new ArrayList<String>();
				for (int s = 0; s < metars.getLength(); s++) {
					String station = ((Element) metars.item(s)).getElementsByTagName("station_id").item(0).getTextContent();
					// Skips the centre station and any repeats, since one station may report
					// several METARs within the hour.
					if (station.equals(code) || seen.contains(station)) {
						continue;
					}
					seen.add(station);
					String name;
					try {
						name = " ( " + first("http://avdata.geekpilot.net/airport/" + station + ".xml", "name") + " )";
					} catch (Exception e) {
						try {
							// As a fallback, the name comes from the station data server's site
							// text, recased: "HAYWARD EXECUTIVE" gives "Hayward executive". Any
							// failure here, a missing site included, leaves the row as the bare
							// code.
							String site = first("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&stationString=" + station, "site");
							name = " ( " + site.substring(0, 1) + site.substring(1).toLowerCase() + " )";
						} catch (Exception d) {
							name = "";
						}
					}
					NEAR.add(station + name);
				}
			} catch (Exception e) {
				// Any failure of the METAR query replaces every row, including rows already added,
				// with the exception text.
				NEAR.clear();
				NEAR.add(e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mDialog.dismiss();
			// Every row begins with the four-letter code, so sorting orders the rows by code.
			Collections.sort(NEAR);
			setListAdapter(new AirportAdapter(Nearby.this, R.layout.essai, NEAR));
		}
	}
}
