/*
 * Shows METAR and TAF reports for one or more four-letter station codes saved in shared
 * preferences, as a themed list. onCreate reads the saved website, station codes and report-type
 * choice, then, if a network is active, runs GetTask. Its background step fetches XML from the
 * aviationweather.gov data server for each station and fills the shared MetarTaf list, and
 * onPostExecute binds that list to an adapter picked by the saved theme. The menu items and the
 * back key finish the screen, and onPause finishes it whenever it is left, so each visit starts a
 * fresh load.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RemoteViews;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MetarList extends ListActivity {
	
	
	/**
	 * Working string of concatenated station codes; GetTask strips its spaces and removes four
	 * characters from the front after each station.
	 */
	String CodeUrl;
	/**
	 * Saved Metar code; when present it replaces CodeUrl at the start of GetTask.
	 */
	String CodeUrl2;
	/**
	 * Four-letter code of the station being fetched in the current loop pass.
	 */
	String CodeUrls;
	private final Context context = this;
	/**
	 * Rows of the list in display order: a station header, then its reports or messages. GetTask
	 * fills it off the main thread before onPostExecute hands it to an adapter.
	 */
	private ArrayList<String> MetarTaf = new ArrayList<String>();
	
	/**
	 * Outer reference to the loading dialog, so onDestroy can dismiss it.
	 */
	private ProgressDialog mDialog;
	String website;
	/**
	 * Report-type choice: 0 shows METARs and TAFs, 1 only METARs, 2 only TAFs; any other value
	 * shows neither.
	 */
	int triRating;
	private int WidgetID;
	public static final String MetarCode = "Metar Code";
	public static final String Airport = "Airport code";
	public static final String WEBSITE = "website";
	public static final String TRI = "triPref";
	public static final String THEME = "theme";
	public static final String LAYOUT = "layout";
	private static final int WEB = Menu.FIRST;
	/**
	 * Same value as WEB, so an item with this id is handled by the WEB case of onMenuItemSelected.
	 */
	private static final int DELETE_ID = Menu.FIRST ;
    private static final int INSERT_ID = Menu.FIRST + 1;
    public RemoteViews views;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        registerForContextMenu(getListView());
        setTitle("METARs & TAFs");
        
        
        SharedPreferences sharedWebsite = context.getSharedPreferences(WEBSITE, Context.MODE_PRIVATE);
		// An empty string means no website has been chosen yet.
		website = sharedWebsite.getString(WEBSITE, "");
		
		// Retrieves the Widget ID
		WidgetID = 0;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null){
			WidgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
			
        if (!isOnline()) {
        	// Offline, the list holds only this message and no task is started.
        	MetarTaf.add("No internet connection");
        	displayList();
        } else{
        	// Loads the ICAO code
            SharedPreferences sharedICAO = context.getSharedPreferences(Airport, Context.MODE_PRIVATE);
			CodeUrl = sharedICAO.getString("Airport","");
			// Loads the Metar code
			SharedPreferences sharedPreferences = context.getSharedPreferences(MetarCode, Context.MODE_PRIVATE);
			// The airport code is the fallback, so a saved Metar code takes precedence over it.
			CodeUrl2 = sharedPreferences.getString("Metar",CodeUrl);
			
			// Gets the TRI choice
			SharedPreferences tri = getSharedPreferences(TRI, Context.MODE_PRIVATE);
			// Default 0 shows both METARs and TAFs.
			triRating = tri.getInt("tri", 0);
			
			// Retrieves the Metars + TAF
		    new GetTask(this, getListView()).execute();

        }
	}

	/**
	 * Appends one row to MetarTaf and logs it; GetTask calls this from its background thread.
	 */
	public void setMetar (String Metar){
		MetarTaf.add(Metar);
		Log.i("This is the Metar:", Metar);
	}
	
	// Code to enable the menu
		@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        super.onCreateOptionsMenu(menu);
	        menu.add(0, WEB, 0, "Go to weather website");
	        menu.add(0, INSERT_ID, 0, "Metar/Taf Settings");
	        return true;
	    }
		
		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item){
			boolean result = true;
			
			switch (item.getItemId()){
			case WEB: {
				
				// No saved website, so the user picks one first.
				if ("".equals(website)){
				// Selects the website to navigate to.
				Intent web = new Intent(this, NavSite.class);
			    // Tells NavSite which screen opened it.
			    web.putExtra("from", "Metar");
				startActivity(web);
				}
				else {
					Uri uriUrl = Uri.parse(website);
					// An address typed without a scheme, e.g. "www.metoffice.gov.uk", is a web page.
					if (uriUrl.getScheme() == null) {
						uriUrl = Uri.parse("http://" + website);
					}
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					startActivity(launchBrowser);
				}
				
				// Runs on both branches, so this screen closes once the website or picker is
				// opened.
				finish();
				break;
			}
			case INSERT_ID: {
				// To change the Metar code
				MetarTaf.clear();
				Intent intent = new Intent(this, MetarCodeChange.class);
		        startActivity(intent);
		        finish();
				break;
			}
			default: {
			    result = super.onMenuItemSelected(featureId, item);
			}
			}
			return result;
			
		}
	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// A station's header row, its 4-letter code, opens the choices for that station.
		String row = (String) l.getItemAtPosition(position);
		// Station headers are the four-character upper-case codes added by GetTask, e.g. "KJFK";
		// report and message rows are longer.
		if (row.length() == 4) {
			// Saves the tapped station under "nearby" for the Choice screen to read.
			getSharedPreferences(Choice.NEARBY, 0).edit().putString("nearby", row).commit();
			startActivity(new Intent(this, Choice.class));
			return;
		}
		// Any other row opens the code change screen.
		Intent intent = new Intent(this, MetarCodeChange.class);
        startActivity(intent);
	}

	public void displayList(){
		// Retrieves the theme
		SharedPreferences shareSheme = context.getSharedPreferences(THEME, Context.MODE_PRIVATE);
		int theme = shareSheme.getInt(THEME, 0);
		
		// Theme adaptation
		if(theme == 0){setListAdapter(new CustomAdapterDark(this, R.layout.essai,MetarTaf));}
		if(theme == 1){setListAdapter(new CustomAdapterRed(this, R.layout.essai,MetarTaf));}
		if(theme == 2){setListAdapter(new CustomAdapterBlue(this, R.layout.essai,MetarTaf));}
		if(theme == 3){setListAdapter(new CustomAdapterGreen(this, R.layout.essai,MetarTaf));}
		if(theme == 4){setListAdapter(new CustomAdapter(this, R.layout.essai,MetarTaf));}
		
		ListView listView = getListView();
	    listView.setDividerHeight(1);
		listView.setTextFilterEnabled(true);
	}

	// Closes the activity on the back key
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back acts on key release and closes the screen; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends it, so returning recreates it and reloads the reports.
		finish();
	}
	
	/** Checks for an active network connection **/ 
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Null when no network is active, which counts as offline.
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	
	// Where all the metar and TAF retrieval and parsing happens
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
			// The same dialog is stored in the outer field so onDestroy can dismiss it if the
			// screen ends first.
			mDialog = MetarList.this.mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Loading");
			mDialog.show();
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This method runs in a background thread
			
			//This is a parse that will retrieve raw_text out of
			//XML metar Source
			setMetar("No result. Please check ICAO code");
			
			if (CodeUrl2!=null) {CodeUrl = CodeUrl2;}
			
			if(CodeUrl.contains(" ")){
			// Spaces are removed so that e.g. "KJFK EGLL" becomes "KJFKEGLL" and splits into
			// four-character codes.
			CodeUrl = CodeUrl.replace(" ", "");
			}
			
			int CodeUrlLength = CodeUrl.length();
			
			if (CodeUrlLength >= 4) {
					
				 MetarTaf.clear();
				 
				// One pass per full four-character code: "KJFKEGLL" gives 2 passes, while "KJFKEG"
				// gives 1 and its last two characters are ignored.
				for(int l = 1; l <= (CodeUrlLength/4); l++){
				
				try {
					
					
					CodeUrls = CodeUrl.substring(0, 4);
					// Header row that onListItemClick recognises by its length of four.
					setMetar(CodeUrls.toUpperCase());
					
					
				
				// Every METAR for the station from the last two hours, so several rows may follow
				// one header.
				URL url = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?"+
				           "dataSource=metars&requestType=retrieve&format=xml&stationString="+CodeUrls+"&hoursBeforeNow=2");
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("METAR");
				
				// This is a parse that will retrieve raw_text out of
				// XML taf Source
				URL url2 = new URL("https://www.aviationweather.gov/adds/dataserver_current/httpparam?"
						+"dataSource=tafs&requestType=retrieve&format=xml&hoursBeforeNow=12&timeType=issue&"
						+"mostRecent=true&stationString="+CodeUrls);
				DocumentBuilder db2 = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc2 = db2.parse(new InputSource(url2.openStream()));
				doc2.getDocumentElement().normalize();
				NodeList nodeList2 = doc2.getElementsByTagName("TAF");
				
				/* ======================= Parse for Metars============================= */
				for (int s = 0; s < nodeList.getLength(); s++) {

					Node fstNode = nodeList.item(s);
					Element fstElmnt = (Element) fstNode;
					NodeList nameList = fstElmnt.getElementsByTagName("raw_text");

					// A METAR element without raw_text gives a "No METAR data" row instead.
					if(nameList.getLength() != 0)
					for (int m = 0; m < nameList.getLength(); m++) {

						Element nameElement = (Element) nameList.item(m);
						
						// nameList now holds the raw_text element's children, and item(m) reads
						// the report text node among them.
						nameList = nameElement.getChildNodes();
						// True for a choice of 0 or 1.
						boolean triMetar = (triRating==0 ? true:false) | (triRating==1 ? true:false); 	
						if(triMetar){
						String Metar = "METAR "+nameList.item(m).getNodeValue().toString();
						
						setMetar(Metar);
						}
						
					}
					
					else setMetar("No METAR data");
					
					
					}
				
				/* ======================  Parse for TAF's ==================*/
				for (int i2 = 0; i2 < nodeList2.getLength(); i2++) {

					Node fstNode2 = nodeList2.item(i2);
					Element fstElmnt2 = (Element) fstNode2;
					NodeList nameList2 = fstElmnt2.getElementsByTagName("raw_text");

					if(nameList2.getLength() != 0)
					for (int t = 0; t < nameList2.getLength(); t++) {

						Element nameElement2 = (Element) nameList2.item(t);
						
						nameList2 = nameElement2.getChildNodes();
						// True for a choice of 0 or 2.
						boolean triTAF = (triRating==0 ? true:false) | (triRating==2 ? true:false);
						if(triTAF){
						String Taf = nameList2.item(t).getNodeValue().toString();
						// Puts a line break before each "FM": "A FM1 B FM2 C" becomes "A \nFM1 B
						// \nFM2 C", the last piece appended with its remaining tail once no
						// further "FM" is found.
						if (Taf.contains("FM")){
							int index = 0;
							String decoupe2 = "";
							
							while(index!= -1){
								index = Taf.indexOf("FM");
								String Taf1 = Taf.substring(0, index);
								Taf = Taf.substring(index+2);
								index = Taf.indexOf("FM");
								if (index!= -1) decoupe2 = decoupe2 + Taf1+"\n"+"FM";
								else decoupe2 = decoupe2 + Taf1+"\n"+"FM"+Taf;
								}
							Taf = decoupe2;
						}
						if (Taf.contains("TEMPO")){
							int index = 0;
							String decoupe2 = "";
							
							// Same split as for FM, for TEMPO; the token is 5 characters long,
							// hence index+5.
							while(index!= -1){
								index = Taf.indexOf("TEMPO");
								String Taf1 = Taf.substring(0, index);
								Taf = Taf.substring(index+5);
								index = Taf.indexOf("TEMPO");
								if (index!= -1) decoupe2 = decoupe2 + Taf1+"\n"+"TEMPO";
								else decoupe2 = decoupe2 + Taf1+"\n"+"TEMPO"+Taf;
								}
							Taf = decoupe2;
							
						}
						// BECMG is split last; this branch and the else branch each add the
						// finished text, so every TAF gives exactly one row.
						if (Taf.contains("BECMG")){
							
							int index = 0;
							String decoupe2 = "";
							
							while(index!= -1){
								index = Taf.indexOf("BECMG");
								String Taf1 = Taf.substring(0, index);
								Taf = Taf.substring(index+5);
								index = Taf.indexOf("BECMG");
								if (index!= -1) decoupe2 = decoupe2 + Taf1+"\n"+"BECMG";
								else decoupe2 = decoupe2 + Taf1+"\n"+"BECMG"+Taf;
								}
							Taf = decoupe2;
							setMetar(Taf);
						}
						else{						
						setMetar(Taf);
						}
						}
					}
					
					else setMetar("No TAF data");
				}
				// Drops the processed code, so "KJFKEGLL" becomes "EGLL" for the next pass.
				CodeUrl= CodeUrl.substring(4, CodeUrl.length());
				
				} 
					
				catch (Exception e){
					// Any failure while fetching or parsing discards all rows gathered so far and
					// shows this message instead.
					MetarTaf.clear();
					setMetar("Something wrong with internet connection");
				}
				
				
				}
			}

			return null;
		}

		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the loading dialog shown in onPreExecute.
			mDialog.dismiss();

		// Theme adaptation
			
	SharedPreferences shareSheme = context.getSharedPreferences(THEME, Context.MODE_PRIVATE);
    int theme = shareSheme.getInt(THEME, 0);
			
			// Same theme-to-adapter mapping as displayList, built from the list just filled.
			if(theme ==0)
			setListAdapter(new CustomAdapterDark(mContext, R.layout.essai,MetarTaf));
			
			if(theme == 1)
			setListAdapter(new CustomAdapterRed(mContext, R.layout.essai,MetarTaf));
			
			if(theme == 2)
			setListAdapter(new CustomAdapterBlue(mContext, R.layout.essai,MetarTaf));
			
			if(theme == 3)
			setListAdapter(new CustomAdapterGreen(mContext, R.layout.essai,MetarTaf));
			
            if(theme == 4)
			setListAdapter(new CustomAdapter(mContext, R.layout.essai,MetarTaf));		
			
			
		    // listView is the activity's own list, passed in when the task was created.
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
