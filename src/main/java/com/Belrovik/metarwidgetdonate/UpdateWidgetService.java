/*
 * Rebuilds every home-screen widget from the latest METAR for one selected airport each time the
 * service is started, then stops itself. onStart reads colours, layout, units, speed and page from
 * separate SharedPreferences files and builds one RemoteViews. It cuts the page's four-letter code
 * out of the stored code list and saves it. Then, for each widget ID, it fetches an airport name
 * (with a second server as fallback) and the METAR XML, and fills the text fields tag by tag. The
 * static bitmap helpers supply solid-colour images for the background and divider lines, and each
 * pass ends by wiring click intents and pushing the views to AppWidgetManager.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.text.SpannableString;
import android.widget.RemoteViews;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Started-only service whose state lives in instance fields rewritten on every start, so views and
 * NumberHpa always reflect the most recent onStart call.
 */
public class UpdateWidgetService extends Service {
  


  /**
   * Names of the SharedPreferences files read in onStart. Each one except Airport is also used as
   * the key inside its own file; for example, the colour is read from file "color" under key
   * "color".
   */
  public static final String LAYOUT = "layout";
  public static final String COLOR = "color";
  public static final String UNITS = "units";
  public static final String SPEED = "speed";
  public static final String PAGE = "page";
  /**
   * File name for the stored airport code list; the list itself is read under the separate key
   * "Airport".
   */
  public static final String Airport = "Airport code";
  public static final String PIREP = "pirep";
  public static final String Lat = "latitudeCord";
  public static final String Long = "longitudeCord";
  
  /**
   * Cached preference values. color and textColor default to Color.WHITE, and every colouring
   * check below treats white as "not customised".
   */
  int color;
  int textColor;
  int layoutPref;
  int units;
  int speed;
  int page;



 
  /**
   * Rebuilt in onStart for layout values 0 to 4 and shared by every widget ID in the update loop,
   * so all widgets receive identical content.
   */
  public RemoteViews views;
  
  /**
   * File and key for the text colour preference.
   */
  public final String TEXT = "text";
  
  
  String CodeUrl = null;
  
  /**
   * Initialised to the service itself, so every getSharedPreferences call below goes through the
   * service context.
   */
  private Context context = this;
  
  String airportName = null;
  String CodeUrl2;
  /**
   * hPa text derived from the altimeter reading; it is written only when an altim_in_hg value is
   * parsed and is used when no sea-level pressure is reported.
   */
  String NumberHpa;
	
 
  private static final String LOG = "de.vogella.android.widget.example";

  
  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means the service cannot be bound, only started.
    return null;
  }
  
  @Override
  public void onStart(Intent intent, int startId) {
    
     AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

     SharedPreferences Coloris = context.getSharedPreferences(COLOR, 0);
     color = Coloris.getInt(COLOR, Color.WHITE);
    
     
     SharedPreferences Text = context.getSharedPreferences(TEXT, 0);
     textColor = Text.getInt(TEXT,Color.WHITE);
     
     
     // Get Layout data
     SharedPreferences sharedPreferences = context.getSharedPreferences(LAYOUT, 0);
     layoutPref = sharedPreferences.getInt(LAYOUT, 0);
     
     
     // Layout 0 is the only layout that takes custom colours; every later setTextColor call is
     // also guarded by layoutPref == 0.
     if (layoutPref==0) 
     {

        views = 
          new RemoteViews(context.getPackageName(),
            R.layout.widget_layoutfancy);
        
        
        // The lines and labels take the text colour once either colour is set.
        if(color != Color.WHITE || textColor != Color.WHITE){
        
        	// One bitmap instance is shared by all four divider ImageViews.
        	Bitmap bitmap = getLineBackground(textColor);
  
        	views.setImageViewBitmap(R.id.line1, bitmap);
        	views.setImageViewBitmap(R.id.line2, bitmap);
        	views.setImageViewBitmap(R.id.line3, bitmap);
        	views.setImageViewBitmap(R.id.line4, bitmap);
        	
       //text
        	views.setTextColor(R.id.meteo, textColor);
          	views.setTextColor(R.id.pirep, textColor);
        	
        }
        
        if(color != Color.WHITE){
        
        	// The background image is replaced only when a non-white background colour is stored,
        	// so white leaves the layout's own image in place.
        	Bitmap bitmap = getBackground(color);

        	views.setImageViewBitmap(R.id.image, bitmap);
         
        }
     } 
     else if (layoutPref ==1) 
     {
          views =
          new RemoteViews(context.getPackageName(),
            R.layout.widget_layoutfancy2);
         
        
      } 
     else if (layoutPref ==2) 
     {
          views =
          new RemoteViews(context.getPackageName(),
            R.layout.widget_layoutfancy3);
   
    } 
    else if (layoutPref ==3) 
    {
         views =
         new RemoteViews(context.getPackageName(),
           R.layout.widget_layoutfancy4);
  
   }
    
    else if (layoutPref ==4) 
    {
         views =
         new RemoteViews(context.getPackageName(),
           R.layout.widget_layoutfancy5);
  
   }

     // Get units data
     SharedPreferences unitsPrefs = context.getSharedPreferences(UNITS, 0);
     // Units 0 shows statute miles and inHg; 1 shows kilometres and hPa.
     units = unitsPrefs.getInt(UNITS, 0);
     
     
      // Get speed data
     SharedPreferences speedPrefs = context.getSharedPreferences(SPEED, 0);
     // Speed 0 shows knots; 1 shows metres per second.
     speed = speedPrefs.getInt(SPEED, 0);
     
     
     SharedPreferences pagePrefs = context.getSharedPreferences(PAGE, 0);
     // Zero-based page that selects which four-character slice of the stored code list is shown.
     int page = pagePrefs.getInt(PAGE, 0);
     
     // Get Airport Code data
     SharedPreferences AirportCode = context.getSharedPreferences(Airport, 0);
     CodeUrl = AirportCode.getString("Airport", "CYVR");
     
     // Stored codes are concatenated with their spaces removed, so each code fills exactly four
     // characters; for example "AAAA BBBB" becomes "AAAABBBB".
     CodeUrl = CodeUrl.replace(" ", "");
     
     
     // Number of codes, used for the page indicator: eight characters give max = 2, and a trailing
     // partial code is dropped by the integer division.
     int max =  (CodeUrl.length() /4);
     
     // One-based page for display, so page 1 of "AAAABBBB" is shown as 2/2.
     int pageNumber = page+1;
     
     // code for Airport Code #1
     if(page == 0)
     {
     // Each page takes four characters starting at offset 4 × page. The string must hold at least
     // 4 × (page + 1) characters, or substring throws StringIndexOutOfBoundsException out of
     // onStart. A page above 4 leaves the whole string as the code.
     CodeUrl = CodeUrl.substring(0, 4);
     }
     
     //Airport Code #2  
    else if(page == 1)
     {
    	   CodeUrl = CodeUrl.substring(4, 8);
     }
     
    //Airport Code #3
     else if (page == 2)
     {
    	 CodeUrl = CodeUrl.substring(8, 12);
     }
     
	 //Airport Code #4
     else if (page == 3)
     {
    	 CodeUrl = CodeUrl.substring(12, 16);
     }
     
	 //Airport Code #5 
     else if (page == 4)
     {
    	 CodeUrl = CodeUrl.substring(16, 20);
     }
     
     
     // Save PIREP SHARE   
     SharedPreferences Pref = getSharedPreferences(PIREP, 0);
 	SharedPreferences.Editor editor = Pref.edit();
 	// Saved before any network work, so the pirep file holds the selected code even when every
 	// fetch below fails; commit writes synchronously.
 	editor.putString(PIREP, CodeUrl);
 	editor.commit();
   
     
     // The starting intent must carry EXTRA_APPWIDGET_IDS; if the array is missing, the for-each
     // below throws NullPointerException.
     int[] allWidgetIds = intent
    	        .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
 
     // Every fetch is repeated for each widget ID, so N widgets mean N rounds of requests that all
     // produce the same content.
     for (int widgetId : allWidgetIds) {
    	 
    	 
    // parse airport name with avdata.geekpilot.net/airport/CODE.xml
   		try{
		     // First source for the airport name. Any exception in this block, whether from the
		     // network or the parser, switches to the stations server in the catch.
		     URL url0 = new URL("http://avdata.geekpilot.net/airport/" + CodeUrl + ".xml");

			
			// Get Airport name Code	 
			DocumentBuilder db0 = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc0 = db0.parse(new InputSource(url0.openStream()));
			doc0.getDocumentElement().normalize();
			  
			// A document with no airport or name elements throws nothing, so update11 keeps the
			// layout's default text and the fallback is not tried.
			NodeList nodeListBis  = doc0.getElementsByTagName("airport");
			// iterate the airports
		    for (int k = 0; k < nodeListBis.getLength(); k++)
		    {
		      Node nodeBis = nodeListBis.item(k);
		      Element fstElmntBis = (Element) nodeBis;
		      NodeList nameListBis = fstElmntBis.getElementsByTagName("name");
		      if (nameListBis.getLength() != 0){
		     
			      Element nameElmntBis = (Element) nameListBis.item(0);
			      nameListBis = nameElmntBis.getChildNodes();
			      
			      // Reads the first child of name, its text node. An empty name element makes
			      // item(0) null, and the resulting NullPointerException sends control to the
			      // fallback.
			      airportName = nameListBis.item(0).getNodeValue();
		     
			      int length = airportName.length();
		    	    
		    	    // Long names are cut to 22 characters plus "...", so a 30-character name is
		    	    // shown as 25 characters.
		    	    if (length > 22){
		    	    	
		    	    	airportName = airportName.substring(0, 22)+"...";
		    	    }
		    	    	
			      
			      SpannableString name = new SpannableString(airportName);
			      
			      views.setTextViewText(R.id.update11, "("+name+")");
			      
			      // The & on two booleans evaluates both sides without short-circuiting; the
			      // result is the same as &&.
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update11, textColor);
			      }
		      }
		    }
		} catch (Exception e) {

			System.out.println("XML Parsing Exception = " + e + "airport name parsing with avdata.geekpilot");
			
			// parse airport name with NOAA
			try{
			      // Fallback query on the stations data source, using the same selected code.
			      URL url = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&stationString="+CodeUrl);

					
					// Get Airport name Code	 
					DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document doc = db.parse(new InputSource(url.openStream()));
					doc.getDocumentElement().normalize();
					  
					NodeList nodeList  = doc.getElementsByTagName("response");
					// iterate the responses
				    for (int i = 0; i < nodeList.getLength(); i++)
				    {
				      Node node = nodeList.item(i);
				      // Cleared first, so if reading site fails below, the field is left empty
				      // instead of holding text set by the first source.
				      views.setTextViewText(R.id.update11, null);
				     
				      Element fstElmnt = (Element) node;
				      NodeList nameList = fstElmnt.getElementsByTagName("site");
				      
					      // Expects a site element. Without one, item(0) is null, the
					      // NullPointerException lands in the inner catch, and update11 stays
					      // empty.
					      Element nameElmnt = (Element) nameList.item(0);
					      nameList = nameElmnt.getChildNodes();
					      
					      String station = nameList.item(0).getNodeValue();
				     
				    	 
				    	    int length = station.length();
				    	       if (length > 22){
				    	    	station = station.substring(0, 22) + "...";
				    	       }
				    	    	
				      	    // Capitalize 1st letter only
				      	    String first = station.substring(0, 1);
				      	    String last = station.substring(1, station.length());
				    	     
				    	    // Only the first letter keeps its case; for example "ABC DEF" is shown
				    	    // as "Abc def".
				    	    last = last.toLowerCase();
					      
					      views.setTextViewText(R.id.update11, first + last);
					      
					      
					      if (textColor != Color.WHITE & layoutPref == 0){
					      views.setTextColor(R.id.update11, textColor);
					      }
				      }
				} catch (Exception bis) {

					System.out.println("XML Parsing Exception = " + bis + "airport name with avdata and NOAA");			}
		}

     
    // Parse Metar NOAA    
		try {
		      // Asks for only the most recent report from the last three hours for the selected
		      // code.
		      URL url = new URL("https://www.aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&hoursBeforeNow=3&mostRecent=true&stationString="+CodeUrl);

				
				// Get METAR data
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();
				  
				// Every field below reads from the same response node. Most fields clear their
				// TextView first, so a missing tag leaves that field blank.
				NodeList nodeList  = doc.getElementsByTagName("response");
				// iterate the responses
			    for (int i = 0; i < nodeList.getLength(); i++)
			    {
			      Node node = nodeList.item(i);
			      Element fstElmnt0 = (Element) node;
			      NodeList nameList0 = fstElmnt0.getElementsByTagName("data");
			      views.setTextViewText(R.id.update, null);
			      if (nameList0.getLength() != 0){
				      
				      Element nameElement0 = (Element) nameList0.item(0);
				      
				      // A missing num_results attribute yields an empty string, and parseInt then
				      // throws NumberFormatException, ending all METAR parsing in the catch.
				      int num_result = Integer.parseInt( nameElement0.getAttribute("num_results"));
				      if (0 == num_result ){
				    	  // With zero results the station_id lookup below finds nothing and
				    	  // getChildNodes throws, so control jumps to the catch and this message
				    	  // is the text left showing.
				    	  views.setTextViewText(R.id.update, "NO RESULT, CHECK ICAO CODE ");
				    	  
				      }
				      
				      
				      if (textColor != Color.WHITE & layoutPref == 0){
				      views.setTextColor(R.id.update, textColor);
				      }
				      
			      }
			      
			      Element fstElmnt = (Element) node;
			      NodeList nameList = fstElmnt.getElementsByTagName("station_id");
			      Element nameElmnt = (Element) nameList.item(0);
			      
			      nameList = nameElmnt.getChildNodes();
			      
			      
			      Element fstElmnt1 = (Element) node;
			      NodeList nameList1 = fstElmnt1.getElementsByTagName("raw_text");
			      views.setTextViewText(R.id.update, null);
			      
			      // nameList now holds station_id's children, so both checks test that the tags
			      // actually contain text.
			      boolean isGoodMetar  = nameList1.getLength() != 0 & nameList.getLength() != 0;
			      
			      if (isGoodMetar){
			    	  
	    			  String Date;
	    			  String Date1;
			      Element nameElmnt1 = (Element) nameList1.item(0);
			      
			      nameList1 = nameElmnt1.getChildNodes();
			      
			      
			      
	    			  Date1 = nameList1.item(0).getNodeValue();


	    		//Display just the day and Zulu time
				      Date = Date1.substring(5, 13);					      

			      views.setTextViewText(R.id.update, nameList.item(0).getNodeValue() + " " + Date);
			      
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update, textColor);
			      }
			      
			      // Page indicator, for example " 2/3". It is written only for a usable METAR and
			      // is never cleared.
			      views.setTextViewText(R.id.update12, " " + pageNumber +"/"+ max);
			      
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update12, textColor);
			      }
			      }
			      
			      
			  
			      
			      // update1
			      Element fstElmnt2 = (Element) node;
			      NodeList nameList2 = fstElmnt2.getElementsByTagName("wind_dir_degrees");
			      Element nameElmnt2 = (Element) nameList2.item(0);
			      
			      // Direction children are taken only when the tag exists; when it is missing,
			      // nameList2 stays empty and the check below skips the wind line.
			      if (nameList2.getLength() != 0){
			      nameList2 = nameElmnt2.getChildNodes();
			      }
			      
			      
			      Element fstElmnt3 = (Element) node;
			      NodeList nameList3 = fstElmnt3.getElementsByTagName("wind_speed_kt");
			      views.setTextViewText(R.id.update1, null);
			      
			      // The wind line is written only when both the speed and direction tags are
			      // present.
			      boolean okWindDirection  = nameList3.getLength() != 0 & nameList2.getLength() != 0;
			      
			      
			      if (okWindDirection){ 
			    	  
	    			  double windSpeed;
	    			  int windSpeedInt;
				      Element nameElmnt3 = (Element) nameList3.item(0);
				      nameList3 = nameElmnt3.getChildNodes();
			      
	    			  if (speed == 1)
	    			  {
		    			  	windSpeed = Double.parseDouble(nameList3.item(0).getNodeValue());
		    			  	// Knots × 0.513 gives metres per second, rounded to one decimal: 10 kt
		    			  	// becomes 5.13, then round(51.3) / 10 = 5.1.
		    			  	windSpeed = windSpeed * 0.513;
							windSpeed = Math.round(windSpeed * 10) / 10.0;
							
		    			 	// A zero speed is written as "VRB @ 0.0" with no direction.
		    			 	if (windSpeed ==0)
							{
								views.setTextViewText(R.id.update1, "VRB @ " + windSpeed);      
							}
							else
							{
							  // Direction with a degree sign, for example "270° @ 5.1".
							  views.setTextViewText(R.id.update1, nameList2.item(0).getNodeValue() + "\u00B0" + " @ " + windSpeed);
		    			  	}
						}
	    			  else
	    			 	{
	    				  	// Knot values are parsed as integers here, so a decimal string throws
	    				  	// NumberFormatException and ends the METAR parse.
	    				  	windSpeedInt = Integer.parseInt(nameList3.item(0).getNodeValue());
	    				  	if (windSpeedInt ==0)
	    				  	{
							views.setTextViewText(R.id.update1, "VRB @ " + windSpeedInt);  		    				  		
	    				  	}
	    				  	else
	    				  	{
						  views.setTextViewText(R.id.update1, nameList2.item(0).getNodeValue() + "\u00B0" + " @ " + windSpeedInt);
						  	}
			  	}

			
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update1, textColor);
			      }
			      }
			      
			      
			
			      // update2
			      Element fstElmnt4 = (Element) node;
			      NodeList nameList4 = fstElmnt4.getElementsByTagName("wind_gust_kt");
			      views.setTextViewText(R.id.update2, null);
			      if (nameList4.getLength() != 0){
				      Element nameElmnt4 = (Element) nameList4.item(0);
				      nameList4 = nameElmnt4.getChildNodes();
	            
			    	  
			    	  // Speed 0 means knots and 1 means m/s; any other value leaves update2 empty.
			    	  if (speed == 0)
			    	  {
			    		  views.setTextViewText(R.id.update2, "GT" + nameList4.item(0).getNodeValue() + "KT");
			    	  }
			    	  if (speed == 1)
			    	  {
			    		  double gust;

		    			  gust = Double.parseDouble(nameList4.item(0).getNodeValue());
		    			  gust = gust * 0.513;
						// 25 kt gives 12.825; × 10 and rounded that is 128, so the text is
						// "GT12.8m/s".
						gust = Math.round(gust * 10) / 10.0;
						
			    		  views.setTextViewText(R.id.update2, "GT" + gust + "m/s");
			    	  }
			      }
			      else 
			      {
			    	  // When there is no gust, update2 shows only the unit label.
			    	  if (speed == 0)
				    	  {
				    		  views.setTextViewText(R.id.update2,  "KT");
				    	  }
				    	  if (speed == 1)
				    	  {
			    		  views.setTextViewText(R.id.update2, "m/s");
				    	  }
			      }
			      
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update2, textColor);
			      }
			      
			      // update3
			      Element fstElmnt5 = (Element) node;
			      NodeList nameList5 = fstElmnt5.getElementsByTagName("visibility_statute_mi");
			      views.setTextViewText(R.id.update3, null);
			      if (nameList5.getLength() != 0){
    			  	Double Visib;
				      Element nameElmnt5 = (Element) nameList5.item(0);
				      nameList5 = nameElmnt5.getChildNodes();
    			  	
				      Visib = Double.parseDouble(nameList5.item(0).getNodeValue());
    			  	String Visi;
    			
				      // Kilometre text: 3 mi becomes round(48.0) / 10 = 4.8. Double.toString
				      // always prints a decimal point, so 10 mi shows as "16.0".
				      Visi = Double.valueOf(Math.round(Visib * 1.6 * 10) / 10.0).toString();
    	    	      
    	

				      // Units 0 shows the raw value in statute miles, except that a value of
				      // exactly 6.21 is written as " P6SM".
				      if (units == 0) //SM
				      {
				    	  if (Visib != 6.21){
				    		  views.setTextViewText(R.id.update3,  nameList5.item(0).getNodeValue() + " SM");
				    	  
				    	  }
				    	  else if (Visib == 6.21)
				    	  {
				    	  
				    		  views.setTextViewText(R.id.update3, " P6SM");

				    	  }
				      }
				      else
    	    	    {
				    	  // Any other units value shows "9999" for 6.21 and the kilometre text
				    	  // otherwise.
				    	  if (Visib == 6.21)
				    	  {
				    		  views.setTextViewText(R.id.update3, "9999");	
				    	  }
				    	  else
    	    	      {
				    		  views.setTextViewText(R.id.update3, Visi + " KM");
    	    	   
    	    	      }
    	    	    }
				      
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update3, textColor);
			      }
			      }
			      
			      // update4
			      Element fstElmnt6 = (Element) node;
			      NodeList nameList6 = fstElmnt6.getElementsByTagName("temp_c");
			      views.setTextViewText(R.id.update4, null);
			      if (nameList6.getLength() != 0){			    	  
				      
			    	  int TempInt;
				      float TempFloat1;
				      String tempInt;
			    	  Element nameElmnt6 = (Element) nameList6.item(0);
				      nameList6 = nameElmnt6.getChildNodes();
			      
				      // Math.round on a float returns an int, which is stored in a float and cast
				      // back: 12.6 gives 13, and -2.5 gives -2 because halves round up.
				      TempFloat1 = java.lang.Math.round(Float.parseFloat(nameList6.item(0).getNodeValue()));
				      TempInt = (int) TempFloat1;
				      
				      
				      
				      
				      tempInt = Integer.toString(TempInt);
	    			  // The trailing slash joins this to the dew point in update5, for example "13
	    			  // / 8".
	    			  views.setTextViewText(R.id.update4,  tempInt +" / ");
			      
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update4, textColor);
			      }
			      }
			      // update5
			      Element fstElmnt7 = (Element) node;
			      NodeList nameList7 = fstElmnt7.getElementsByTagName("dewpoint_c");
			      views.setTextViewText(R.id.update5, null);
			      if (nameList7.getLength() != 0){		
				      float DewFloat;
				      String dewInt;
				      int Dew;
				      Element nameElmnt7 = (Element) nameList7.item(0);
				      nameList7 = nameElmnt7.getChildNodes();	      

				      DewFloat = Float.parseFloat(nameList7.item(0).getNodeValue());
				      // Same rounding as the temperature, so 7.5 becomes 8.
				      DewFloat = Math.round(DewFloat);
				      
				      Dew = (int) DewFloat;
				      
				      dewInt = Integer.toString(Dew);
	    			  views.setTextViewText(R.id.update5,  dewInt);
			      
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update5, textColor);
			      }
			      }
			      // update6
			      Element fstElmnt8 = (Element) node;
			      NodeList nameList8 = fstElmnt8.getElementsByTagName("wx_string");
			      views.setTextViewText(R.id.update6, null);
			      if (nameList8.getLength() != 0){
				      Element nameElmnt8 = (Element) nameList8.item(0);
				      nameList8 = nameElmnt8.getChildNodes();
			      
			      // The weather string is shown exactly as received.
			      views.setTextViewText(R.id.update6, nameList8.item(0).getNodeValue());
			      
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update6, textColor);
			      }
			      }
			      
			      // update8
			      
			      Element fstElmnt9 = (Element) node;
			      NodeList nameList9 = fstElmnt9.getElementsByTagName("altim_in_hg");
			      views.setTextViewText(R.id.update8, null);
			      if (nameList9.getLength() != 0){
				      
				      Float numberInHg;
				      
				      
				      Element nameElmnt9 = (Element) nameList9.item(0);
				      nameList9 = nameElmnt9.getChildNodes();
				     
					     
					
	    	    		// Rounded to two decimals: 29.921 × 100 = 2992.1, which rounds to 2992,
	    	    		// giving 29.92.
	    	    		numberInHg = Math.round(Float.valueOf(nameList9.item(0).getNodeValue()) * 100)/100f;
				    	String NumberInHg = numberInHg.toString();
	    	    		Float NumberHpabis;
				    	NumberHpabis = (float) (numberInHg * 33.86);
				    	// 29.92 × 33.86 = 1013.09, and × 10 then rounded this gives 1013.1 for the
				    	// hPa text.
				    	NumberHpabis = Math.round(NumberHpabis * 10)/10f;
				    	NumberHpa = NumberHpabis.toString();
				    	

	    			 
		     
				    	  // The inHg text is always written first; units 1 replaces it below.
				    	  views.setTextViewText(R.id.update8, NumberInHg + " inHg");
			      
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update8, textColor);
			      }
			      
			      
			      // Units 1 prefers the reported sea-level pressure in mb and falls back to the
			      // converted altimeter value.
			      if (units == 1)
			      {

			    	
				      Element fstElmnt10 = (Element) node;
				      NodeList nameList10 = fstElmnt10.getElementsByTagName("sea_level_pressure_mb");

				      views.setTextViewText(R.id.update8, null);
				      if (nameList10.getLength() != 0){
					      Element nameElmnt10 = (Element) nameList10.item(0);
					      nameList10 = nameElmnt10.getChildNodes();
					      views.setTextViewText(R.id.update8, nameList10.item(0).getNodeValue() + " hPa");
					      
				      }
				      else
				      {
					      views.setTextViewText(R.id.update8, NumberHpa + " hPa");
				      }
			      }
			      
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update8, textColor);
			      }
			      }
			      
			      
    			  // update7
			      Element fstElmnt11 = (Element) node;
			      NodeList nameList11 = fstElmnt11.getElementsByTagName("sky_condition");
			      views.setTextViewText(R.id.update7, null);
			      if (nameList11.getLength() != 0){
				      Element nameElmnt11 = (Element) nameList11.item(0);
				      
				      String Cover = nameElmnt11.getAttribute("sky_cover");
				      
				      // Shows the first layer's cover right away; the loop below overwrites it
				      // with all layers.
				      views.setTextViewText(R.id.update7, Cover);
				      
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update7, textColor);
			      }
				      
				      int Ceiling1;
				      String Cloud = "";
				      
				      for(int j=0; j<nameList11.getLength(); j++){
				    	  nameElmnt11 = (Element) nameList11.item(j);
				    	  
				    	  String Ceiling = "";
				    	  
				    	  // cloud base in hundreds of feet; a clear sky (CLR, SKC, CAVOK) has none
				    	  if (nameElmnt11.hasAttribute("cloud_base_ft_agl")){
				    	  // The base is converted to hundreds of feet, so 2500 becomes 25 and
				    	  // then, after padding, "025".
				    	  Ceiling1 = Integer.parseInt(nameElmnt11.getAttribute("cloud_base_ft_agl")) / 100;
				    	  
				    	 
				    	  Ceiling = String.valueOf(Ceiling1);
				    	  
				    	  // Pads to three digits: 5 gives "005", 45 gives "045", and 120 stays
				    	  // "120".
				    	  if (Ceiling1 < 10)
				    	  {
				    		 Ceiling = "00" + Ceiling;
				    	  }
				    	  else if (Ceiling1 < 100)
				    	  {
				    		 Ceiling = "0" + Ceiling;
				    	  }
				    	  }
				    	  
				    	  // Each layer adds a leading space, as in " FEW025 BKN120"; a layer with
				    	  // no base adds only its cover.
				    	  Cloud = Cloud + " " + nameElmnt11.getAttribute("sky_cover") + Ceiling;
				      }
				      views.setTextViewText(R.id.update7, Cloud);
	    			  
			      }
			      else
			      {
	    			  // Used when the report has no sky_condition element at all.
	    			  views.setTextViewText(R.id.update7, "N/A");
			      }
			      
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update7, textColor);
			      }
			      
    			  // update10
			      Element fstElmnt12 = (Element) node;
			      NodeList nameList12 = fstElmnt12.getElementsByTagName("flight_category");
			      views.setTextViewText(R.id.update10, null);
			      if (nameList12.getLength() != 0){
				      Element nameElmnt12 = (Element) nameList12.item(0);
				      String MetType;
				      nameList12 = nameElmnt12.getChildNodes();
			      
			      // The flight category is shown exactly as received.
			      MetType = nameList12.item(0).getNodeValue();
			      views.setTextViewText(R.id.update10,MetType);
			      
			      if (textColor != Color.WHITE & layoutPref == 0){
			      views.setTextColor(R.id.update10, textColor);
			      }
				      }
			      
			      
			    }
			   
			    
			    
			    
				} catch (Exception e) {

					// An exception anywhere in the METAR block skips the remaining fields for this
					// widget, but the click intents below are still set and the widget is still
					// updated with whatever was filled.
					System.out.println("XML Parsing Excpetion = " + e + "parsing metar data");

		}
		
      
      	// Refresh the widget on image click
    Intent clickIntent = new Intent(getApplicationContext(),
    		  MyWidgetProvider.class);
    		  // A click broadcasts the standard update action to MyWidgetProvider with every
    		  // widget ID.
    		  clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    		  clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
    		  // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent. Refresh,
    		  // forward and back share request code 0 but differ in action, so they remain three
    		  // separate PendingIntents.
    		  PendingIntent pendingIntent =
    		  PendingIntent.getBroadcast(getApplicationContext(), 0, clickIntent,
    		  PendingIntent.FLAG_UPDATE_CURRENT);
    		  views.setOnClickPendingIntent(R.id.imageView5, pendingIntent);
    	 

        // Register an onClickListener
    Intent intent11 = new Intent(context, Settings.class);

    // Request code 0 and flags 0. The Settings, MetarList and PirepList intents differ by
    // component, so each gets its own PendingIntent.
    PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0, intent11, 0);

    views.setOnClickPendingIntent(R.id.click, pendingIntent1);
    
    // Register an onClickListener for METAR LIST
    Intent intent2 = new Intent(context, MetarList.class);

    PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, intent2, 0);

    views.setOnClickPendingIntent(R.id.meteo, pendingIntent2);
    
    //forward button
    Intent clickIntent3 = new Intent(getApplicationContext(),
  		  MyWidgetProvider.class);
  		  // The custom "forward" and "back" actions go to the same provider, carrying the widget
  		  // IDs.
  		  clickIntent3.setAction("forward");
  		  clickIntent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
  		  PendingIntent pendingIntent3 =
  		  PendingIntent.getBroadcast(getApplicationContext(), 0, clickIntent3,
  		  PendingIntent.FLAG_UPDATE_CURRENT);
  		  views.setOnClickPendingIntent(R.id.arrowRight, pendingIntent3);
  	 
  	//back button
    Intent clickIntent4 = new Intent(getApplicationContext(),
  		  MyWidgetProvider.class);
  		  clickIntent4.setAction("back");
  		  clickIntent4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
  		  PendingIntent pendingIntent4 =
  		  PendingIntent.getBroadcast(getApplicationContext(), 0, clickIntent4,
  		  PendingIntent.FLAG_UPDATE_CURRENT);
  		  views.setOnClickPendingIntent(R.id.arrowLeft, pendingIntent4);
    
    // Register an onClickListener for PIREP LIST
    Intent intent5 = new Intent(context, PirepList.class);

    PendingIntent pendingIntent5 = PendingIntent.getActivity(context, 0, intent5, 0);

    views.setOnClickPendingIntent(R.id.pirep, pendingIntent5);
    
    
    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(widgetId, views);
     }
    // Called once all widgets are updated; every fetch above ran synchronously inside onStart.
    stopSelf();

    super.onStart(intent, startId);
  }
  



/**
 * Builds a 2×2 ARGB_8888 bitmap filled with bgcolor; if an exception occurs during creation or
 * drawing, it returns null instead.
 */
public static Bitmap getBackground(final int bgcolor){
    Bitmap bitmap;

    try {


        final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        bitmap = Bitmap.createBitmap(2, 2, conf);
        Canvas c = new Canvas(bitmap);

        c.drawColor(bgcolor);

        // Extracts the top byte of bgcolor: Color.WHITE shifted right by 24 gives -1, and masking
        // with 255 turns that into 255.
        final int colour = (bgcolor >> 24) & 255;
        c.drawColor(colour);



    }
     catch (Exception ex) {
        bitmap = null;
     }
    return bitmap;
    }




/**
 * Same 2×2 fill as getBackground; onStart calls it with the text colour for the divider lines.
 */
public static Bitmap getLineBackground(final int bgcolor) {
    Bitmap bitmap;

    try {


        final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        bitmap = Bitmap.createBitmap(2, 2, conf);
        Canvas c = new Canvas(bitmap);

        c.drawColor(bgcolor);

        final int colour = (bgcolor >> 24) & 255;
        c.drawColor(colour);

    }
     catch (Exception ex) {
        bitmap = null;
     }
    return bitmap;
    }


}
