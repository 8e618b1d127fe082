/*
 * Configures one home-screen METAR widget. The user types up to five airport codes or looks up
 * nearby stations. On first launch a disclaimer dialog must be accepted. The nearby search runs in
 * GetTask: it reads the typed code from the code field, gets that airport's coordinates, queries
 * METAR stations within 50 NM, resolves a name for each one, and fills NEAR. onPostExecute sorts
 * NEAR and shows it, and tapping a row appends its station id to the first field. Confirming saves
 * the codes and default colours to shared preferences, pushes a widget update and returns the
 * widget id with RESULT_OK.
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

public class Start2 extends ListActivity {
	/**
	 * Code last typed in the search field. myClickHandler2 sets it and GetTask reads it for the
	 * progress message, the URLs and the self-exclusion check.
	 */
	String code;
	/**
	 * Latitude and longitude are kept as text from the airport XML. They are joined into the
	 * radial query in longitude-then-latitude order.
	 */
	String lat;
	String longi;
	/**
	 * Starts invalid and is replaced by the id from the launching intent. It is returned in the
	 * result and used for the direct update.
	 */
	private int widgetID;
	/**
	 * Instance field used as the preferences file name. The saved codes sit inside it under the
	 * separate key "Airport2".
	 */
	public final String Airport2 = "Airport code2";
	public static final String TEXT = "text";
	public static final String COLOR = "color";
	public final String MILES = "miles";
	public final String DISCLAIMER = "disclaimer";
	private ProgressDialog mDialog;
	private Context context = this;
	/**
	 * Rows for the nearby list. onListItemClick takes each row's first four characters as the
	 * station id, so entries must start with it.
	 */
	private ArrayList<String> NEAR = new ArrayList<String>();
	/**
	 * Suffix appended to a station id, either " ( name )" or empty. It is reset for each station
	 * inside the loop.
	 */
	private String Name;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		SharedPreferences disc = context.getSharedPreferences(DISCLAIMER, 0);
		int msg = disc.getInt(DISCLAIMER, 0);
		if (msg == 0) {
			Dialog();
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		TextView hello = (TextView) findViewById(R.id.hello);
		hello.setText("Welcome ! Enter up to 5 airport ICAO codes:");
		hello.setHint("ex: KSFO LFPO");

		TextView nearby2 = (TextView) findViewById(R.id.nearby);
		nearby2.setText("Search for airports with METARs...");

		EditText Code = (EditText) findViewById(R.id.editText1);
		Code.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		EditText Code2 = (EditText) findViewById(R.id.editText2);
		Code2.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// Without a valid widget id there is nothing to configure, so the activity closes before
		// setting any result.
		if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
	}

	public void myClickHandler(View view) {
		switch (view.getId()) {
		case R.id.button1:
			EditText Code = (EditText) findViewById(R.id.editText1);
			Code.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			// code keeps its spaces and is what gets stored. The space-free code1 serves only the
			// length check.
			String code = Code.getText().toString();
			String code1 = code;
			if (code.contains(" ")) {
				code1 = code.replace(" ", "");
			}
			// Only whole 4-letter codes, one to five of them, pass. "KSFO LFPO" becomes
			// "KSFOLFPO", length 8, 8/4 = 2, so it is accepted; "KSF" (3) and 24 letters are
			// rejected.
			float longueur = code1.length();
			if (longueur > 20 | longueur / 4 != (int) (longueur / 4)
					| longueur < 4) {
				Toast.makeText(this, "Oups, entry error !!", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			if (!isOnline()) {
				Toast.makeText(this, "oups ! No internet connection",
						Toast.LENGTH_LONG).show();
				break;
			}

			SharedPreferences AirportCode = context.getSharedPreferences(
					Airport2, 0);
			SharedPreferences.Editor AirportCodeEditor = AirportCode.edit();
			AirportCodeEditor.putString("Airport2", code);
			AirportCodeEditor.commit();

			// Every save resets the widget to a gray background and black text, overwriting any
			// earlier colour choice.
			SharedPreferences Coloris = getSharedPreferences(COLOR, 0);
			SharedPreferences.Editor ColorisEditor = Coloris.edit();
			ColorisEditor.putInt(COLOR, Color.GRAY);
			ColorisEditor.commit();

			SharedPreferences Text = getSharedPreferences(TEXT, 0);
			SharedPreferences.Editor TextEditor = Text.edit();
			TextEditor.putInt("text", Color.BLACK);
			TextEditor.commit();

			// update

			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(
					context.getPackageName(),
					Settings2.class.getName());
			Intent firstUpdate = new Intent(context,
					UpdateWidgetService2.class);
			// Ids of every widget served by the Settings2 provider. They are broadcast to
			// UpdateWidgetService2 as an update action, besides the direct onUpdate call for this
			// widget.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

			Context context2 = getApplicationContext();
			RemoteViews views = new RemoteViews(context2.getPackageName(),
					R.layout.widget_layoutsimple);
			AppWidgetManager.getInstance(context2).updateAppWidget(widgetID,
					views);

			firstUpdate
					.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			firstUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds);
			context2.sendBroadcast(firstUpdate);
			new MyWidgetProvider2().onUpdate(this,
					AppWidgetManager.getInstance(this), new int[] { widgetID });
			// UPDATE END

			Intent resultValue = new Intent();
			// Returning the id with RESULT_OK tells the host the configuration finished for this
			// widget.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
			setResult(RESULT_OK, resultValue);

			finish();
			break;
		}
	}

	/* Search */

	public void myClickHandler2(View view) {
		switch (view.getId()) {
		case R.id.button2:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

			EditText airport = (EditText) findViewById(R.id.editText2);
			code = airport.getText().toString();

			// The toast does not stop the method. The task starts only when the text is exactly
			// four characters, spaces included, and a network is connected.
			if (code.length() != 4) {
				Toast.makeText(context, "Entry error", Toast.LENGTH_SHORT)
						.show();
			}

			Boolean NetOn = isOnline();

			if (code.length() == 4 & NetOn) {
				GetTask Sortant = new GetTask(Start2.this, getListView());
				Sortant.execute();
			}
		}

	}

	/* Check if Net is On */

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/* Build NEARBY array */

	public void setNear(String Pirep) {
		NEAR.add(Pirep);
		Log.i("NEARBY:", Pirep);
	}

	/* Command Used when clicking on Airport Nearby */

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		CharSequence tmp = (CharSequence) l.getItemAtPosition(position);
		// Rows begin with the station id, so "EGLL ( X )" yields "EGLL". The leading space
		// separates it from codes already in the field, matching the space-tolerant check in
		// myClickHandler.
		String code = tmp.toString().substring(0, 4);
		code = " " + code;
		EditText Code = (EditText) findViewById(R.id.editText1);
		Code.setText(Code.getText().toString() + code);

	}

	/* GetTask Class */

	class GetTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog mDialog = null;
		Context mContext;
		private ListView listView;

		public GetTask(Context context, ListView listView) {
			mContext = context;
			this.listView = listView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in both places so onDestroy can dismiss the dialog if the screen goes away
			// mid-search.
			mDialog = Start2.this.mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Searching airports within 50NM from " + code);
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A new list: the adapter on screen holds the last one until onPostExecute.
			NEAR = new ArrayList<String>();
			// No coordinates until this search's code gives some.
			longi = lat = null;
			/* Get Airport Localisation */
			try {
				// First request: the searched airport's coordinates. Latitude is read only when a
				// longitude element exists.
				URL url1 = new URL(
						"http://avdata.geekpilot.net/airport/"
								+ code + ".xml");
				DocumentBuilder db1 = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				Document doc1 = db1.parse(new InputSource(url1.openStream()));

				doc1.getDocumentElement().normalize();
				NodeList nodeList1 = doc1.getElementsByTagName("airport");
				Node node1 = nodeList1.item(0);
				Element fstElmnt1 = (Element) node1;
				NodeList nameList1 = fstElmnt1
						.getElementsByTagName("longitude");
				if (nameList1.getLength() != 0) {
					Element nameElement = (Element) nameList1.item(0);
					nameList1 = nameElement.getChildNodes();
					longi = nameList1.item(0).getNodeValue()
							.toString();

					fstElmnt1 = (Element) node1;
					nameList1 = fstElmnt1.getElementsByTagName("latitude");
					if (nameList1.getLength() != 0) {
						nameElement = (Element) nameList1.item(0);
						nameList1 = nameElement.getChildNodes();
						lat = nameList1.item(0).getNodeValue()
								.toString();
					}
				}
			} catch (Exception e) {
				// The failure becomes a visible row. The METAR query below still runs.
				setNear("Something wrong with ICAO code");
			}

			try {
				/* Get NEARBY airports */
				URL url11 = new URL(
						"https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&radialDistance=50;"
								+ longi + "," + lat + "&hoursBeforeNow=1");
				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url11.openStream()));

				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("METAR");

				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					Element fstElmnt0 = (Element) node;
					NodeList nameList0 = fstElmnt0
							.getElementsByTagName("station_id");
					Element nameElement0 = (Element) nameList0.item(0);
					nameList0 = nameElement0.getChildNodes();
					String NearAirport = nameList0.item(0)
							.getNodeValue().toString();
					// This check compares the bare id, which matches only entries stored without a
					// name. The check after the name lookup compares the full row text.
					boolean isNotListed = !NEAR.contains(NearAirport);
					if (!NearAirport.equals(code) & isNotListed) {
						Name = "";
						try {
							URL url111 = new URL(
									"http://avdata.geekpilot.net/airport/"
											+ NearAirport + ".xml");
							DocumentBuilder db11 = DocumentBuilderFactory
									.newInstance().newDocumentBuilder();
							Document doc11 = db11.parse(new InputSource(
									url111.openStream()));

							doc11.getDocumentElement().normalize();
							NodeList nodeList11 = doc11
									.getElementsByTagName("airport");
							Node node11 = nodeList11.item(0);
							Element fstElmnt11 = (Element) node11;
							NodeList nameList11 = fstElmnt11
									.getElementsByTagName("name");
							if (nameList11.getLength() != 0) {
								Element nameElement11 = (Element) nameList11
										.item(0);
								nameList11 = nameElement11.getChildNodes();
								// The name is wrapped as " ( name )", giving rows such as "KOAK (
								// name )".
								Name = " ( "
										+ nameList11.item(0)
												.getNodeValue().toString()
										+ " )";
							}

						} catch (Exception e) {
							// When the first name lookup fails, the station's site name is taken
							// from the station data server instead.
							try {
								URL url111 = new URL(
										"https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&stationString="
												+ NearAirport);
								DocumentBuilder db11 = DocumentBuilderFactory
										.newInstance().newDocumentBuilder();
								Document doc11 = db11.parse(new InputSource(
										url111.openStream()));

								doc11.getDocumentElement().normalize();
								NodeList nodeList11 = doc11
										.getElementsByTagName("Station");
								Node node11 = nodeList11.item(0);
								Element fstElmnt11 = (Element) node11;
								NodeList nameList11 = fstElmnt11
										.getElementsByTagName("site");
								if (nameList11.getLength() != 0) {
									Element nameElement11 = (Element) nameList11
											.item(0);
									nameList11 = nameElement11.getChildNodes();
									String Name2 = nameList11.item(0)
											.getNodeValue().toString();
									// Keeps the first character and lowercases the rest, so
									// "OAKLAND" becomes "Oakland". An empty site text throws here
									// and leaves Name empty.
									String Name3 = Name2.substring(0, 1)
											+ Name2.substring(1, Name2.length())
													.toLowerCase();
									Name = " ( " + Name3 + " )";
								}
							} catch (Exception e1) {
								Name = "";
							}

						}
						boolean isNotListedNamed = !NEAR.contains(NearAirport
								+ Name);

						if (!NearAirport.equals(code) & isNotListedNamed) {
							setNear(NearAirport + Name);
						}
					}
				}

			} catch (Exception e) {
				// Any failure in the METAR query leaves the list empty. The error text only
				// reaches the log through setNear before the second clear.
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
			// A plain string sort, so rows appear ordered by station id.
			Collections.sort(NEAR);
			setListAdapter(new AirportAdapter(mContext, R.layout.essai, NEAR));
		}
	}

	/* End of GetTask */

	/* Dialog Function */

	public void Dialog() {
		// Shown from onCreate only while the stored disclaimer flag is 0.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("DISCLAIMER");
		builder.setMessage("\nMetar Widget IS NOT AN APPLICATION INTENDED TO BE USED FOR FLIGHT PLANNING BUT ONLY FOR INFORMATION PURPOSES.\nData can be outdated and/or erroneous and by using Metar Widget you assume all risks and consequences as to the use of this data. I, Alex Martin will not be liable for weather not being as reported or forecasted in Metar Widget, which data offers no warranty of exactitude.")
				.setPositiveButton("I agree", dialogClickListener)
				.setNegativeButton("I refuse", dialogClickListener).show();
	}

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Agreeing stores 1 so the dialog is skipped next time. Refusing closes the activity
			// without saving anything, so it shows again on the next launch.
			case DialogInterface.BUTTON_POSITIVE:
				SharedPreferences disc = context.getSharedPreferences(
						DISCLAIMER, 0);
				SharedPreferences.Editor discEditor = disc.edit();
				discEditor.putInt(DISCLAIMER, 1);
				discEditor.commit();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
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
