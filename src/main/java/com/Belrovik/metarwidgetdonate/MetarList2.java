/*
 * Shows the latest METAR and TAF reports for the stations saved in preferences, with menu items
 * that open a weather website or the station editor. onCreate checks connectivity first. Offline,
 * it shows one message through displayList; online, it reads the station string and the report
 * filter and starts GetTask. GetTask shows a progress dialog and, on a background thread, fetches
 * and parses the aviationweather.gov XML for each four-letter station, appending rows to the
 * shared MetarTaf list through setMetar; onPostExecute then binds that list to a themed adapter.
 * Leaving the screen, by Back or by any pause, finishes the activity.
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

public class MetarList2 extends ListActivity {
			
	/**
	 * Progress dialog created in GetTask.onPreExecute; it is held on the activity as well so that
	 * onDestroy can reach it.
	 */
	private ProgressDialog mDialog;
	/**
	 * CodeUrl holds the station string still to fetch, shortened by four characters per station;
	 * CodeUrls is the station being fetched; CodeUrl2 is the saved code that replaces CodeUrl;
	 * website is the optional address used by the web menu item.
	 */
	String CodeUrl, CodeUrls, CodeUrl2, website;
	/**
	 * Rows shown in the list: four-letter station headers, lines prefixed with METAR, TAF text
	 * broken into lines, or status messages. setMetar fills it and the adapters display it.
	 */
	private ArrayList<String> MetarTaf = new ArrayList<String>();
	private static final int WEB = Menu.FIRST ;
	private static final int INSERT_ID = Menu.FIRST + 1;
	private static final int DELETE_ID = Menu.FIRST;
	public RemoteViews views;
	/**
	 * Report filter read from the tri2 preference: 0 shows METARs and TAFs, 1 only METARs, 2 only
	 * TAFs, as the tri tests in doInBackground derive.
	 */
	int triRating;
	/**
	 * Names of preference files; the key read inside each one differs from the file name, e.g. the
	 * Airport2 file is read with key "Airport2".
	 */
	public static final String Airport2 = "Airport code2";
	public static final String MetarCode2 = "Metar Code2";
	public static final String WEBSITE = "website";
	public static final String THEME2 = "theme2";
	public static final String LAYOUT2 = "layout2";
	public static final String TRI2 = "triPref2";
	private final Context context = this;
	private int WidgetID;
	

    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerForContextMenu(getListView());
         
        MetarList2.this.setTitle("METARs & TAFs");     
        
		// An empty website string makes the web menu item open NavSite2 instead of a browser.
		SharedPreferences website_pref = context.getSharedPreferences(WEBSITE, 0);
		website = website_pref.getString(WEBSITE,"");

	     WidgetID=0;
		 Intent intent = this.getIntent();
		 Bundle extras = intent.getExtras();
		 // Extras are optional; without them WidgetID stays 0, and extras lacking the key give
		 // INVALID_APPWIDGET_ID.
		 if (extras!=null) {
		   WidgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		 }
        
	    // Offline, the list is bound at once with a single message row and no fetch is started.
	    if (!isOnline()) {		     
		    MetarTaf.add("No internet connection");
		    displayList();	
	    } else {		     
	    	
             SharedPreferences Airport2_pref2 = context.getSharedPreferences(Airport2, 0);
	    	 CodeUrl = Airport2_pref2.getString("Airport2","");
	    	 SharedPreferences MetarCode2_pref2 = context.getSharedPreferences(MetarCode2, 0);
	    	 // The Metar2 value wins; when it was never saved, the Airport2 value is the default,
	    	 // so CodeUrl2 then equals CodeUrl.
	    	 CodeUrl2 = MetarCode2_pref2.getString("Metar2",CodeUrl);
	    	 
		     SharedPreferences Trirating = getSharedPreferences(TRI2, 0);
		     triRating = Trirating.getInt("tri2",0);
		      
			 // The activity is passed as the Context for the dialog and adapters, along with the
			 // ListView to style once loading ends.
			 new GetTask(MetarList2.this, getListView()).execute();			 
	    }   		
}
    /**
     * Appends one row and logs it; doInBackground calls it, so rows build up on the background
     * thread until onPostExecute binds the list.
     */
    public void setMetar(String Metar) {      	      			
    	MetarTaf.add(Metar);
    	Log.i("This is the Metar:",Metar);
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
		menu.add(0, WEB, 0, "Go to weather website");
		menu.add(0, INSERT_ID, 0, "Metar/Taf Settings");
		return true;
	}
	 
	 /**
	  * Each handled branch starts another screen and then finishes this one, so this screen does
	  * not stay behind it.
	  */
	 public boolean onMenuItemSelected(int featureId, MenuItem item) {
	        switch(item.getItemId()) { 
	        case WEB:
	           // With no saved address, NavSite2 opens, told through the from extra that it was
	           // started from the METAR screen.
	           if ("".equals(website)){
	        	   Intent web = new Intent(this, NavSite2.class);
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
        	   finish();                 
	           break;
	           
	        case INSERT_ID:
	        	// The rows are dropped before MetarCodeChange2 opens to edit the stations.
	        	MetarTaf.clear();
        		Intent intent = new Intent(MetarList2.this, MetarCodeChange2.class);
	            startActivity(intent);
	            finish();
	            break;
	           default:
	            // Any other item falls through to the default handling.
	            return super.onMenuItemSelected(featureId, item);
	        }
	        
	        return true;
	    }


	  @Override
	  protected void onListItemClick(ListView l, View v, int position, long id) {	    
	    super.onListItemClick(l, v, position, id);     
	    // A station's header row, its 4-letter code, opens the choices for that station.
	    String row = (String) l.getItemAtPosition(position);
	    // Only headers added with CodeUrls.toUpperCase() are exactly four characters; report rows
	    // carry a prefix or are longer, and so are the messages. The code is committed under
	    // nearby2 before Choice2 starts, so it is already stored when Choice2 opens.
	    if (row.length() == 4) {
	    	getSharedPreferences(Choice2.NEARBY2, 0).edit().putString("nearby2", row).commit();
	    	startActivity(new Intent(MetarList2.this, Choice2.class));
	    	return;
	    }
	    // Any other row opens the station editor; unlike the menu path, this one does not finish
	    // the screen.
	    Intent intent = new Intent(MetarList2.this, MetarCodeChange2.class);
        startActivity(intent);	     
	   
	  }
        
    
    /**
     * Binds MetarTaf with the adapter class picked by the theme2 value, 0 to 4; any other value
     * sets no adapter. Only the offline path calls it, and onPostExecute repeats the same choice
     * after loading.
     */
    public void displayList(){
    	SharedPreferences theme_pref2 = context.getSharedPreferences(THEME2, 0);	    
	    int page_theme2 = theme_pref2.getInt(THEME2,0);
	    if (page_theme2 == 0) {
	  		   this.setListAdapter(new CustomAdapterDark(this, R.layout.essai, MetarTaf));
	  		  }

	    if (page_theme2 ==1){
	  		   this.setListAdapter(new CustomAdapterRed(this, R.layout.essai, MetarTaf));
	  		 }

	    if (page_theme2 ==2){
	  		   this.setListAdapter(new CustomAdapterBlue(this, R.layout.essai, MetarTaf));
	  		 }

	    if (page_theme2 ==3){
	  		   this.setListAdapter(new CustomAdapterGreen(this, R.layout.essai, MetarTaf));
	  		 }
	    
	    if (page_theme2 ==4){
	  		   this.setListAdapter(new CustomAdapter(this, R.layout.essai, MetarTaf));
	  		 }
   
       ListView lv = getListView();
       lv.setDividerHeight(1);
       // Text filtering lets typed keys narrow the rows shown.
       lv.setTextFilterEnabled(true);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Back ends the screen on key release and consumes the event.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
	        return true;
	    }
	    return super.onKeyUp(keyCode, event);
	}
    
    @Override
    protected void onPause(){
        super.onPause();
        // Finishing on every pause means moving to any other screen ends this activity; onDestroy
        // then dismisses a dialog that is still showing.
        finish();
    }
    
    /**
     * True only when an active network exists and reports itself connected; no active network, a
     * null result, counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
    
    /**
     * Loads in three steps: a dialog on the UI thread, network and XML parsing in doInBackground,
     * and adapter binding in onPostExecute. It reads and writes the outer activity's fields
     * directly.
     */
    class GetTask extends AsyncTask< Void, Void, Void> {
       
       ProgressDialog mDialog = null;
        Context mContext;
        // list view styled once the data is loaded
        private ListView listView;
        // Constructor to pass variables to the inner class
        public GetTask(Context context, ListView listView){
            this.mContext = context;
            this.listView = listView;
        	
        }
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The same dialog goes into the task and into the activity field, so onDestroy can
            // dismiss it if the screen ends first.
            mDialog = MetarList2.this.mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("Loading");
            mDialog.show();
            
        }
        @Override
        protected Void doInBackground(Void... arg0) {
        	
        	// Placeholder row: it survives only when the station string is shorter than four
        	// characters, because a longer string clears the list before fetching.
        	setMetar("No result. Please check ICAO code");
        	if (CodeUrl2!=null) {
        		CodeUrl=CodeUrl2;
        	}
        	// Spaces are removed so that an entry such as "KJFK KLAX" becomes "KJFKKLAX" and
        	// splits into four-letter codes.
        	if (CodeUrl.contains(" ")){
				  CodeUrl = CodeUrl.replace(" ", "");
			  }
        	int CodeUrlLength=CodeUrl.length();
        	if (CodeUrlLength >= 4){
        		MetarTaf.clear();
        		
				// One pass per whole group of four: "KJFKKLAX" (8 characters) gives 8/4 = 2
				// passes; a 10-character string also gives 2, and its last 2 characters are never
				// fetched.
				for(int i = 1; i <= (CodeUrlLength/4); i++){
							
		try{
			 
			
			// Each pass takes the first four characters; the string is shortened by four at the
			// end of the try block, so the next pass sees the next station.
			CodeUrls = CodeUrl.substring(0,4);
			setMetar(CodeUrls.toUpperCase());
			
			//  create the java DOM XML java code 
            URL url = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&stationString="+CodeUrls+"&hoursBeforeNow=2");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(url.openStream()));
            doc.getDocumentElement().normalize();
            // The METAR request covers the last 2 hours, so one station can return several METAR
            // elements, and each one becomes its own row.
            NodeList nodeList = doc.getElementsByTagName("METAR"); 
            
            
            // The TAF request keeps only the most recent forecast issued within the last 12 hours.
            URL url2 = new URL("https://www.aviationweather.gov/adds/dataserver_current/httpparam?dataSource=tafs&requestType=retrieve&format=xml&hoursBeforeNow=12&timeType=issue&mostRecent=true&stationString="+CodeUrls);
            DocumentBuilderFactory dbf2 = DocumentBuilderFactory.newInstance();
            DocumentBuilder db2 = dbf2.newDocumentBuilder();
            Document doc2 = db2.parse(new InputSource(url2.openStream()));
            doc2.getDocumentElement().normalize();
            NodeList nodeList2 = doc2.getElementsByTagName("TAF"); 
           // for Metar
            
            for (int s = 0; s < nodeList.getLength(); s++) { 
            				Node reportNode = nodeList.item(s);
            		Element reportElement = (Element)reportNode;		            			
	            	
	            	NodeList nameList = reportElement.getElementsByTagName("raw_text");
	            	if (nameList.getLength() != 0) {
	            		
	            		for (int i2 = 0; i2 < nameList.getLength(); i2++) { // METAR
	                		Element nameElement = (Element)nameList.item(i2);		            								            		
	                		nameList = nameElement.getChildNodes();

	                		int tri=0;
	                		// tri is 1 only for filter 0, so METAR rows appear for filter 0 or 1
	                		// and are skipped for 2.
	                		if (triRating==0) {tri=1;}
		            		if ((tri == 1) | triRating == 1) {
		            			String Metar="METAR "+ nameList.item(i2).getNodeValue().toString();
		                		    setMetar(Metar);	
								  
							}

	            		}
	            		 }
	            	
	            	else {
	            		// A METAR element without raw_text yields this placeholder row.
	            		setMetar("No METAR data");
				           } 
  	     } 
            
            //for TAF
            
            for (int s = 0; s < nodeList2.getLength(); s++) {
            	
      			Node reportNode = nodeList2.item(s);
      	      	Element reportElement = (Element)reportNode;		            			
           	
  	            	NodeList nameList = reportElement.getElementsByTagName("raw_text");
  	            	if (nameList.getLength() != 0) {
  	            		
  	            		for (int i2 = 0; i2 < nameList.getLength(); i2++) {
  	                		Element nameElement = (Element)nameList.item(i2);		            								            		
  	                		nameList = nameElement.getChildNodes();

  	                		int tri=0;
  	                		if (triRating==0) {tri=1;}
		            		// TAF rows appear for filter 0 or 2, the mirror of the METAR test.
		            		if ((tri == 1) | triRating == 2 ) {
		            			String Taf=nameList.item(i2).getNodeValue().toString();
		            			
		            			int index=0;		            			
		            			// Each FM, TEMPO and BECMG marker is moved to the start of a new
		            			// line, giving one forecast group per line. Trace for "A FM1 B FM2
		            			// C": the first split gives "A " and "1 B FM2 C"; the rest still
		            			// holds FM, so decoupe becomes "A \nFM" and the loop repeats on
		            			// the rest; the second split finds no further FM and appends "1 B
		            			// \nFM2 C", giving "A \nFM1 B \nFM2 C".
		            			if (Taf.contains("FM")) {
		            				String decoupe="";
		            				index=0;
		            				while (index != -1){
		            				index=Taf.indexOf("FM");
		            				String Taf1=Taf.substring(0,index);
		            				String Taf2=Taf.substring(index+"FM".length(),Taf.length());   
		            				index=Taf2.indexOf("FM");
		            				if (index!=-1){			
		            			         decoupe=decoupe+Taf1+"\n"+"FM";
		            			         Taf=Taf2; 
		            				}	
		            				else {
		            					decoupe=decoupe+Taf1+"\n"+"FM"+Taf2;
		            				}	            				
		            			} 
		            			Taf=decoupe; 		            			
		            			}
		            			
		            			// The same split for TEMPO, applied to the text produced by the FM
		            			// step.
		            			if (Taf.contains("TEMPO")) {
		            				String decoupe="";
		            				index=0;
		            				while (index != -1){
		            				index=Taf.indexOf("TEMPO");
		            				String Taf1=Taf.substring(0,index);
		            				String Taf2=Taf.substring(index+"TEMPO".length(),Taf.length());
		            				index=Taf2.indexOf("TEMPO");
		            				if (index!=-1){		            					
		            			      decoupe=decoupe+Taf1+"\n"+"TEMPO";
		            			      Taf=Taf2;
		            				}		            					
		            				else {
		            					decoupe=decoupe+Taf1+"\n"+"TEMPO"+Taf2;		            					
		            				}
		            				}
		            			Taf=decoupe; 		            		            				
		            			}
		            			
		            			// BECMG is split last; the text is added here, or by the else
		            			// below when there is no BECMG, so each TAF adds exactly one row.
		            			if (Taf.contains("BECMG")) {
		            				String decoupe="";
		            				index=0;
		            				while (index != -1){
		            				index=Taf.indexOf("BECMG");
		            				String Taf1=Taf.substring(0,index);
		            				String Taf2=Taf.substring(index+"BECMG".length(),Taf.length());		        				
		            				
		            				index=Taf2.indexOf("BECMG");
		            				if (index!=-1){			            					
		            			      decoupe=decoupe+Taf1+"\n"+"BECMG";
		            			      Taf=Taf2;
		            				}
		            				else {
		            					decoupe=decoupe+Taf1+"\n"+"BECMG"+Taf2;
		            					
		            				}
		            				}
		            			Taf=decoupe; 		            			
		            			setMetar(Taf);		            			
		            			}
		            			
		            			else {setMetar(Taf);}		            			
																			  
							}
  	            		}
  	            		 }
  	            	
  	            	else {
  	            		// A TAF element without raw_text yields this placeholder row.
  	            		setMetar("No TAF data");
  				           } 
  	             } 
            
	          
            
		  
           //	 Capture the substring without the first characters from the Code url 		          		  
           	  CodeUrl=CodeUrl.substring(4,CodeUrl.length());
              } catch (Exception e)
              {
            	// Any failure while fetching or parsing discards every row gathered so far,
            	// earlier stations included, and adds one message row.
            	MetarTaf.clear();                 
                setMetar("Something wrong with internet connection");
                }  

			             	                
          } return null;}
          else return null;          
        } 
        
        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed first; the adapter is then picked from theme2 the same way
            // displayList picks it.
            mDialog.dismiss();
            SharedPreferences theme_pref2 = context.getSharedPreferences(THEME2, 0);	    
     	    int page_theme2 = theme_pref2.getInt(THEME2,0);
     	    if (page_theme2 == 0) {
     	  		   setListAdapter(new CustomAdapterDark(mContext, R.layout.essai, MetarTaf));
     	  		  }

     	    if (page_theme2 ==1){
     	  		   setListAdapter(new CustomAdapterRed(mContext, R.layout.essai, MetarTaf));
     	  		 }
     	    
     	    if (page_theme2 ==2){
   	  		   setListAdapter(new CustomAdapterBlue(mContext, R.layout.essai, MetarTaf));
   	  		 }
     	    
     	   if (page_theme2 ==3){
    	  		   setListAdapter(new CustomAdapterGreen(mContext, R.layout.essai, MetarTaf));
    	  		 }
     	   
     	   if (page_theme2 ==4){
  	  		   setListAdapter(new CustomAdapter(mContext, R.layout.essai, MetarTaf));
  	  		 }
       
            // The ListView passed to the constructor gets the same styling that displayList
            // applies.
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
