/*
 * Refreshes every widget ID in the starting intent with a METAR for one airport. It reads colors,
 * layout, page and the saved list of station codes from shared preferences, and picks the
 * four-letter code for the current page. For each widget it looks up a readable airport name, with
 * a second web source as fallback, downloads the latest METAR and fills the shared views. It then
 * wires the click targets and pushes the result. The views and airportName fields are reused
 * across the loop, and the service stops itself after the last widget.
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
import android.graphics.Typeface;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UpdateWidgetService2 extends Service {
    private static final String LOG = "de.vogella.android.widget.example";
    /**
     * Holds the display name in parentheses, or empty, and is appended to the METAR header. It is
     * kept between loop passes, so a lookup that finds no name element leaves the previous value.
     */
    String airportName = "";
    /**
     * Background color, read at start and white if never set.
     */
    int color;
    /**
     * Text color, read at start and white if never set.
     */
    int textColor;
    public static final String Long = "longitudeCord";
    public static final String Lat = "latitudeCord";
    public static final String COLOR = "color";
  	public static final String TEXT = "text";
  	public static final String Airport2 = "Airport code2";
  	public static final String LAYOUT2 = "layout2"; 
  	public static final String PAGE2 = "page2"; 
  	public static final String PIREP2 = "pirep2";
  	
  	/**
  	 * Holds the whole saved station list at first, then only the single code for the current page.
  	 */
  	String CodeUrl;
    
     
  	private Context context = this;    
	
	/**
	 * The one RemoteViews object that is built once per start, then filled and pushed for every
	 * widget ID.
	 */
	public RemoteViews views;    
	
	 @Override
	    public void onStart(Intent intent, int startId) {
	 
	        // Build the widget update
	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	    	
	        
	    	// These are the same file and key names that Test3 writes.
	    	SharedPreferences Coloris = context.getSharedPreferences(COLOR, 0);
	   		 color = Coloris.getInt(COLOR, Color.WHITE);
	   		 
	   		 
	   		 
	   		 SharedPreferences Text = context.getSharedPreferences(TEXT, 0);
	   		textColor = Text.getInt(TEXT, Color.WHITE);
	   		 
	   		 
	   		SharedPreferences sharedPreferences = context.getSharedPreferences(LAYOUT2, 0);
		        int layoutPref= sharedPreferences.getInt(LAYOUT2,0);
		       
		        // Only layout 0 is tinted. When the background is not white, the five separator
		        // images and the meteo2 and pirep labels get the text color, and the image view
		        // gets a solid bitmap of the background color. Layouts 1 to 4 load their own
		        // layout files with no color changes.
		        if (layoutPref==0){views = new RemoteViews(context.getPackageName(), R.layout.widget_layoutsimple);
		       	if (color!=Color.WHITE) {
		       	Bitmap bitmap = getLineBackground(textColor);
		        views.setImageViewBitmap(R.id.line1, bitmap);
		        views.setImageViewBitmap(R.id.line2, bitmap);
		        views.setImageViewBitmap(R.id.line3, bitmap);
		        views.setImageViewBitmap(R.id.line4, bitmap);
		        views.setImageViewBitmap(R.id.line5, bitmap);
		       	views.setTextColor(R.id.meteo2, textColor );
		       	views.setTextColor(R.id.pirep, textColor );
			
		       }
		        
		       	
		       	  if (color!=Color.WHITE) {
		       	Bitmap bitmap = getBackground(color);
		        views.setImageViewBitmap(R.id.image, bitmap);
		       }
		        
		        } 
		       else if (layoutPref==1) 
		       {views = new RemoteViews(context.getPackageName(), R.layout.widget_layoutsimple2);}
		       else if (layoutPref==2) 
		       {views = new RemoteViews(context.getPackageName(), R.layout.widget_layoutsimple3);}
		       else if (layoutPref==3) 
		       {views = new RemoteViews(context.getPackageName(), R.layout.widget_layoutsimple4);}
		       else if (layoutPref==4) 
		       {views = new RemoteViews(context.getPackageName(), R.layout.widget_layoutsimple5);}
		     
	        
	        
	        
	        // Zero-based index of the code to show, 0 by default.
	        SharedPreferences preferences= context.getSharedPreferences(PAGE2, 0);
	        int page = preferences.getInt(PAGE2,0);
	        SharedPreferences AirportCode= context.getSharedPreferences(Airport2, 0);
	         
	        // Codes are kept as one string in the "Airport code2" file under the key "Airport2",
	        // with CYVR as the default.
	        CodeUrl =AirportCode.getString("Airport2","CYVR");
	        
            // Removing spaces makes every code take exactly four characters, so "CYVR KSEA"
            // becomes "CYVRKSEA".
            CodeUrl= CodeUrl.replace(" ", "");
        	
	         
	         // Number of codes, by integer division: 8 characters give 2, and a ninth character on
	         // its own is not counted.
	         int max=CodeUrl.length()/4;
	         
	         
	         // The page label is one-based. With page 1 and "CYVRKSEA" the code becomes
	         // substring(4, 8) = "KSEA" and the label reads "2/2". Pages 0 to 4 are cut this way;
	         // any other page keeps the whole string.
	         int pageNumber= page+1;
	         
	         // Each page shows one four-letter station code
	         if (page==0){CodeUrl=CodeUrl.substring(0,4); }
	 			else if (page==1){CodeUrl=CodeUrl.substring(4, 8); } 
	 			else if (page==2){ CodeUrl=CodeUrl.substring(8,12); }
	 			else if (page==3){ CodeUrl=CodeUrl.substring(12,16); }
	 			else if (page==4){ CodeUrl=CodeUrl.substring(16,20); }
	 			
	         
	         
	         // Saves the chosen code under PIREP2, so it remains available after this run ends.
	         SharedPreferences Pref = getSharedPreferences(PIREP2, 0);
	        		SharedPreferences.Editor editor = Pref.edit();
	        				editor.putString(PIREP2, CodeUrl );
	        		        editor.commit();
	        
	        // IDs come from the plural EXTRA_APPWIDGET_IDS extra, and each ID gets its own full
	        // name lookup, METAR fetch and push.
	        int[] allWidgetIds2 = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	        
	        for (int widgetId : allWidgetIds2) {
	        
	    	        try {
	    	        			 
	        				// First name source: takes the text of the first name element inside
	        				// each airport element.
	        				URL url0 = new URL("http://avdata.geekpilot.net/airport/" + CodeUrl + ".xml");
	                	    		DocumentBuilderFactory dbf0 = DocumentBuilderFactory.newInstance();
	                	    		DocumentBuilder db0 = dbf0.newDocumentBuilder();
	                	    		Document doc0= db0.parse(new InputSource(url0.openStream())); 
	                	    		doc0.getDocumentElement().normalize();
	                	    		NodeList nodeListBis = doc0.getElementsByTagName("airport");
	                	    		for (int k = 0; k < nodeListBis.getLength(); k++) {
	                	    			NodeList nameListBis;
	                	    	       	Node nodeBis = nodeListBis.item(k);
	                	    	       	Element fstElmntBis = (Element) nodeBis;
	                	    	       
	                	    	       	nameListBis = fstElmntBis
	                	    	                        .getElementsByTagName("name");
	                	    	       
	                	    	       	if (nameListBis.getLength() != 0) {
	                	    	       	nameListBis = ((Element) nameListBis.item(0))
	                	    	                        .getChildNodes();
	                	    	       
	                	    	       
	                	    	       		airportName = nameListBis.item(0).getNodeValue();
	                	    	       
	                	    	       		int longueur= airportName.length();
	                	    	       		
	                	    	       	// Names longer than 19 characters are cut to 19 plus
	                	    	       	// "...", then wrapped in parentheses. For example,
	                	    	       	// "Vancouver International" becomes "(Vancouver
	                	    	       	// Internati...)".
	                	    	       	if (longueur>19) {airportName= airportName.substring(0,19) + "...";}
	                	    	       	
	                	    	       	airportName="(" + airportName + ")";
	                	    	       
	                	    	       	}
	                	    		}
	       	    
	        }
	 
	    	        catch (Exception e) {
	    	        	
	    	        	 
	    	        	
	    	        	try {
	    	        	
        				// Reached when anything in the first lookup fails; it asks the
        				// aviationweather.gov station service about the same code.
        				URL url = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&stationString="  + CodeUrl );
                	    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                	    		DocumentBuilder db = dbf.newDocumentBuilder();
                	    		Document doc= db.parse(new InputSource(url.openStream())); 
                	    		doc.getDocumentElement().normalize();
                	    		NodeList nodeList = doc.getElementsByTagName("response");
                	    		for (int i = 0; i < nodeList.getLength(); i++) {
                	    			
                	    	       	Node node = nodeList.item(i);
                	    	       	// Clears update11 before the name is filled in.
                	    	       	views.setTextViewText(R.id.update11, null);
                	    	       	Element fstElmnt = (Element) node;
                	    	       	NodeList nameList;
                	    	       	nameList = fstElmnt
                	    	                        .getElementsByTagName("site");
                	    	       	nameList = ((Element) nameList.item(0))
                	    	                        .getChildNodes();
                	    	       	String station;
                	    	       	station = nameList.item(0).getNodeValue();
                	    	       	// Site names longer than 22 characters are cut to 22 plus
                	    	       	// "...". Every character but the first is then lowercased, so
                	    	       	// "VANCOUVER INTL" is shown as "( Vancouver intl )", with
                	    	       	// inner spaces unlike the first source. Any failure here, an
                	    	       	// empty site name included, leaves airportName empty.
                	    	       	if (station.length()>22) {station= station.substring(0,22) + "...";}
                	    	       	String station1;
                	    	       	station1=station.substring(0, 1);
                	    	       	String station2;
                	    	       	station2=station.substring(1,station.length()).toLowerCase();
                	    	       	
                	    	       	station=station1+station2;
                	    	       	
	        
                	    	       	
                	    	       	airportName="( " + station + " )";
	        
	        
                	    		}
	        
	        		}
	        	
	        catch (Exception e1) {airportName=""; }
	  }

	             
	       
	    // Read the latest METAR for the station
	         try{
	             // Requests only the most recent report from the last three hours for the current
	             // code.
	             URL url = new URL("https://www.aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&hoursBeforeNow=3&mostRecent=true&stationString=" + CodeUrl);
	       
	         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	         DocumentBuilder db = dbf.newDocumentBuilder();
	         Document doc= db.parse(new InputSource(url.openStream())); 
	         doc.getDocumentElement().normalize();
	         
	         NodeList nodeList = doc.getElementsByTagName("response");


	         for (int i = 0; i < nodeList.getLength(); i++) {
	        	
	        	 NodeList nameList;
	        	 
	        	 Node node = nodeList.item(i);
	        	 
	        	 		Element fstElmnt0 = (Element) node;
	        	 
	        	 
	  	
	        	 				nameList = fstElmnt0.getElementsByTagName("data");
	        	
	        	 				
	        	 				// Clears update2 first, so it stays empty unless a message or a
	        	 				// report is set below.
	        	 				views.setTextViewText(R.id.update2, null);
	        	 				
	        	 		 if (nameList.getLength() != 0) {
		  						
        	 		    Element nameElement0 = (Element) nameList.item(0);
        	 		   
        	 		    // A num_results of 0 puts a prompt to check the ICAO code in update2.
        	 		    String s0 = nameElement0.getAttribute("num_results");
        	            int result0=Integer.parseInt(s0);
        	        
        	        if (result0==0) { views.setTextViewText(R.id.update2,  "NO RESULT, CHECK ICAO CODE ");}
        	        // & on two booleans evaluates both sides, but the result equals that of &&.
        	        if (((layoutPref==0)& (textColor!=Color.WHITE)))  {
		        	    views.setTextColor(R.id.update2, textColor ); }
	        	       
        	 		 
	        	 				
	        	 				
	  					}
	        	 

	        	 		Element fstElmnt1 = (Element) node;
	        	 		nameList = fstElmnt1.getElementsByTagName("raw_text");
	        	 
	        	 if (nameList.getLength() != 0)
		 
	        	 {   nameList = ((Element) nameList.item(0))
		  					.getChildNodes();
		  					String Metar = nameList.item(0).getNodeValue();
		  					// The raw report is split after its first 12 characters, and the 13th
		  					// is skipped. "CYVR 121200Z 27010KT 15SM" gives the header "CYVR
		  					// 121200Z" and the body "27010KT 15SM". A shorter report throws, which
		  					// the catch below handles.
		  					String Metar1= Metar.substring(0,12);
		  					String Metar2=Metar.substring(13,Metar.length());
		  					SpannableString spanString = new SpannableString(Metar1+ " " + airportName);
		  					// The bold span covers the whole header, name included. The italic
		  					// span starts at the space before the name, so only the name is bold
		  					// italic.
		  					spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, Metar1.length() + airportName.length() + 1, 0);
		  					spanString.setSpan(new StyleSpan(Typeface.ITALIC), Metar1.length(), spanString.length(), 0);
		         
		  					SpannableString spanString2 = new SpannableString(Metar2);
		  					spanString2.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanString2.length(), 0);
		  					views.setTextViewText(R.id.update2, spanString );
	         
		  					views.setTextViewText(R.id.update3, spanString2 );
	         
		  					// Shows the position, for example "2/2", built from pageNumber and
		  					// max.
		  					views.setTextViewText(R.id.page, pageNumber + "/" + max );
                if (((layoutPref==0)& (textColor!=Color.WHITE))){
                views.setTextColor(R.id.update2, textColor );
		        views.setTextColor(R.id.update3, textColor );
		        views.setTextColor(R.id.page, textColor );
	         }      
	        }
	         }
	       } catch (Exception e) {
	    	   // A failure in the METAR step is only printed, and the widget is still pushed with
	    	   // whatever was set so far.
	    	   System.out.println("XML Pasing Excpetion = " + (e) );
	       }


	         
	         // Tapping imageView5 sends ACTION_APPWIDGET_UPDATE with every ID to
	         // MyWidgetProvider2. All these PendingIntents use request code 0 and stay distinct
	         // because their intents differ in action or target class. FLAG_UPDATE_CURRENT puts
	         // the current ID list into an existing broadcast PendingIntent.
	         Intent intent2 = new Intent(this.getApplicationContext(), MyWidgetProvider2.class);
		        intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds2);
		        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(
		        		this.getApplicationContext(), 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
		        views.setOnClickPendingIntent(R.id.imageView5, pendingIntent2);
		        
		        
		        // ClickArea opens Settings2, and the meteo2 and pirep labels open MetarList2 and
		        // PirepList2.
		        Intent preference = new Intent(context,Settings2.class);
		  	    PendingIntent pendingPreference= PendingIntent.getActivity(context, 0 , preference,0);
		  	   views.setOnClickPendingIntent(R.id.ClickArea, pendingPreference);
		  	   
		  	   
		  	 Intent preference2 = new Intent(context,MetarList2.class);
		   	    PendingIntent pendingPreference2= PendingIntent.getActivity(context, 0 , preference2,0);
		   	   views.setOnClickPendingIntent(R.id.meteo2, pendingPreference2);
		   	   
		   	   Intent preference3 = new Intent(context,PirepList2.class);
			   	    PendingIntent pendingPreference3= PendingIntent.getActivity(context, 0 , preference3,0);
			   	   views.setOnClickPendingIntent(R.id.pirep, pendingPreference3);
		        
		        Intent intent3 = new Intent(this.getApplicationContext(), MyWidgetProvider2.class);
		        // The arrows send "forward" and "back" actions to MyWidgetProvider2, each carrying
		        // every ID.
		        intent3.setAction("forward");
		        
		       
		        intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds2);
		        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(
		            getApplicationContext(), 0, intent3,
		            PendingIntent.FLAG_UPDATE_CURRENT);
		        views.setOnClickPendingIntent(R.id.arrowRight, pendingIntent3);
		        
		        Intent intent4 = new Intent(this.getApplicationContext(), MyWidgetProvider2.class);
		        intent4.setAction("back");
		        
		       
		        intent4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds2);
		        PendingIntent pendingIntent4 = PendingIntent.getBroadcast(
		            getApplicationContext(), 0, intent4,
		            PendingIntent.FLAG_UPDATE_CURRENT);
		        views.setOnClickPendingIntent(R.id.arrowLeft, pendingIntent4);
	         
	        // Pushes the shared views to this one widget.
	        appWidgetManager.updateAppWidget(widgetId, views);
	    } 
	    
	        // Stops once every ID has been pushed, so each start does exactly one pass.
	        stopSelf();

	        super.onStart(intent, startId);
	    }
	
	

	     
	 @Override
	    public IBinder onBind(Intent intent) {
	        // Returning null means the service can only be started, not bound.
	        return null;
	    
	    
	 
	 }
	 
	 /**
	  * Returns a 2x2 ARGB_8888 bitmap filled with bgcolor, or null if creating it throws.
	  */
	 public static Bitmap getBackground(int bgcolor) {
	        Bitmap bitmap = null;
	        try {
	            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
	            bitmap = Bitmap.createBitmap(2, 2, conf);
	            Canvas canvas = new Canvas(bitmap);
	            
	            
	            canvas.drawColor(bgcolor);
	            // Shifting and masking isolate the top byte: 0x80FF0000 gives 0x80, which is 128.
	            // That number is then passed to drawColor as a color.
	            int colour = (bgcolor >> 24) & 0xFF;
	     	    canvas.drawColor(colour);
	        } catch (Exception e) {
	            return null;
	        }
	        
	        return bitmap;
	    }
	    
	    
	    /**
	     * Built the same way as getBackground, and called with the text color for the separator
	     * lines.
	     */
	    public static Bitmap getLineBackground(int bgcolor) {
	        Bitmap bitmap = null;
	        try {
	            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
	            bitmap = Bitmap.createBitmap(2, 2, conf);
	            Canvas canvas = new Canvas(bitmap);
	            
	            
	            canvas.drawColor(bgcolor);
	            int colour = (bgcolor >> 24) & 0xFF;
	     	    canvas.drawColor(colour);
	        } catch (Exception e) {
	            return null;
	        }
	        
	        return bitmap;
	    }
	    
	    
	
	    
	    
}
