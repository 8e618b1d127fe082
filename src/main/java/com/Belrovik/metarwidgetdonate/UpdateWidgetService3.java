/*
 * Refreshes every home-screen widget whose id arrives in the start intent, then stops itself.
 * onStart reads the colour, text-colour, layout and page preferences and picks the four-letter
 * station code for the current page. It then fetches a station name, trying one XML source and
 * falling back to a second, and fetches the latest METAR, which it splits into a bold header line
 * and an italic body. The single RemoteViews held in views is filled, given click intents for
 * refresh, settings and paging, and pushed to each widget. getBackground and getLineBackground
 * build tiny solid-colour bitmaps for the background image.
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

public class UpdateWidgetService3 extends Service {
	
	  /**
	   * Built once per onStart from the layout preference and reused for every widget id, so all
	   * widgets receive the same content.
	   */
	  public RemoteViews views;
		private static final String LOG = "de.vogella.android.widget.example";
		public static final String Airport2 = "Airport code2";
		public static final String Lat = "latitudeCord";
		public static final String Long = "longitudeCord";
		public static final String LAYOUT2 ="layout2";
		public static final String PAGE2 ="page2";
		public static final String PIREP2 ="pirep2";
		public static final String COLOR="color";
		public static final String TEXT="text";
		String CodeUrl;
		 private Context context = this;
		 /**
		  * Carries the bracketed station name from the name lookup into the METAR formatting; it
		  * becomes empty when both lookups fail, and it keeps its earlier value if the first
		  * source parses but has no name element.
		  */
		 String airportName="";
		int color;     
		  	int textColor;
  
	@Override
	public void onStart(Intent intent, int startId) {
		
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(getApplicationContext());
		
		// Both colours default to white, and white counts as not customised: the background bitmap
		// and the custom text colour are applied only when the stored value differs from
		// Color.WHITE.
		SharedPreferences Coloris = context.getSharedPreferences(COLOR, Context.MODE_PRIVATE);
		
		color=Coloris.getInt(COLOR,Color.WHITE);
		
		SharedPreferences Text = context.getSharedPreferences(TEXT, Context.MODE_PRIVATE);

		textColor=Text.getInt(TEXT,Color.WHITE);

		SharedPreferences sharedPreferences = context.getSharedPreferences(LAYOUT2,0);
	    int layoutPref = sharedPreferences.getInt(LAYOUT2,0);
		 
	    // Layout values 0 to 4 choose one of five tiny layouts; only layout 0 gets the custom
	    // background bitmap and, later, the custom text colour.
	    if (layoutPref==0){
		views= new RemoteViews(context.getPackageName(),
				R.layout.widget_layouttiny); 
		
		if (color!=Color.WHITE){ 
			Bitmap bitmap=getBackground(color);
			views.setImageViewBitmap(R.id.image, bitmap);
			}
	
  }
	    else if (layoutPref==1){
			views= new RemoteViews(context.getPackageName(),
					R.layout.widget_layouttiny2); 
						
	  }
	    else if (layoutPref==2){
	    	views= new RemoteViews(context.getPackageName(),
					R.layout.widget_layouttiny3); 	
	    }
	    else if (layoutPref==3){
	    	views= new RemoteViews(context.getPackageName(),
					R.layout.widget_layouttiny4); 	
	    }
	    else if (layoutPref==4){
	    	views= new RemoteViews(context.getPackageName(),
					R.layout.widget_layouttiny5); 	
	    } 
	    SharedPreferences prefs2 = context.getSharedPreferences(PAGE2, Context.MODE_PRIVATE);
	    int page = prefs2.getInt(PAGE2, 0);
	   
     	SharedPreferences prefs = context.getSharedPreferences(Airport2, Context.MODE_PRIVATE);
		String restoredText = prefs.getString("Airport2", "CYVR");
		// Spaces are removed so the stored list becomes a run of four-letter codes, e.g. "CYVR
		// KSEA" becomes "CYVRKSEA"; when nothing is stored, the single code CYVR is used.
		CodeUrl=restoredText.replace(" ", "");
		int max=CodeUrl.length()/4; // Number of 4 letters ICAO code
	    int pageNumber=page+1;	     
		// Page n selects characters n*4 to n*4+4, so with CYVRKSEA page 1 gives KSEA, and the page
		// label later reads 2/2 (pageNumber 2, max 8/4 = 2). Only pages 0 to 4 are handled, so at
		// most five codes are reachable.
		if (page == 0){
		CodeUrl=CodeUrl.substring(0, 4);
		}
		else if (page == 1){
			CodeUrl=CodeUrl.substring(4, 8);
		}
		else if (page == 2){
			CodeUrl=CodeUrl.substring(8, 12);
		}
		else if (page == 3){
			CodeUrl=CodeUrl.substring(12, 16);
		}
		else if (page == 4){
			CodeUrl=CodeUrl.substring(16, 20);
		}
		// Stores the selected code under PIREP2; commit writes synchronously, before any network
		// call starts.
		SharedPreferences MPref = getSharedPreferences(PIREP2, MODE_PRIVATE);
		SharedPreferences.Editor Meditor = MPref.edit();
		Meditor.putString(PIREP2, CodeUrl);
		Meditor.commit();
// Loading Data
		int[] allWidgetIds2 = intent
				.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

		
		
		// Each widget id triggers its own downloads, although the code, and therefore the result,
		// is the same for all of them.
		for (int widgetId2 : allWidgetIds2) {
		    
		    	try {

		    		
		            URL url0 = new URL("http://avdata.geekpilot.net/airport/"+CodeUrl+".xml");
		            DocumentBuilderFactory dbf0 = DocumentBuilderFactory.newInstance();
		            DocumentBuilder db0 = dbf0.newDocumentBuilder();
		            Document doc0 = db0.parse(new InputSource(url0.openStream()));
		            doc0.getDocumentElement().normalize();
		         
		         
		            NodeList nodeListBis = doc0.getElementsByTagName("airport");
		         
		            for (int k = 0; k < nodeListBis.getLength(); k++) {

		                Node nodeBis = nodeListBis.item(k);
		                Element fstElmntBis = (Element) nodeBis;
		                NodeList nameListBis = fstElmntBis.getElementsByTagName("name");

		                if (nameListBis.getLength() != 0) {
		                    Element nameElementBis = (Element) nameListBis.item(0);
			           
		                    nameListBis = nameElementBis.getChildNodes();
		                    
		                
		                    airportName = nameListBis.item(0).getNodeValue();

		               
		                
		                // Names longer than 20 characters are cut to 20 plus "...", then
		                // bracketed, e.g. "Vancouver International" becomes "(Vancouver
		                // Internatio...)".
		                int longueur=(airportName.length());
		              
		        	  	if (longueur>20){
		        	  		airportName=airportName.substring(0, 20)+"...";
		        	  	}
		                
		                airportName="("+airportName+")";
		            
		        	  
		            }
		         
		         }

		        } catch (Exception e) {
		    	  // first source failed, get the station name from the station service instead
		        	try {
		        		
		        		  // Reached when the first source fails to open or parse, or when any step
		        		  // above throws; the same code is looked up on the aviationweather.gov
		        		  // station service, and if this also fails the name becomes empty.
		        		  URL url = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&stationString="+CodeUrl);
		  	            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		  	            DocumentBuilder db = dbf.newDocumentBuilder();
		  	       
		  	            Document doc = db.parse(new InputSource(url.openStream()));
		  	            doc.getDocumentElement().normalize();
		        	  
		  	            NodeList nodeList = doc.getElementsByTagName("response");
		            for (int i = 0; i < nodeList.getLength(); i++) {
		          
		                Node node = nodeList.item(i);
		    
		                views.setTextViewText(R.id.update2,null);
		
		                Element fstElmnt = (Element) node;
		                NodeList nameList = fstElmnt.getElementsByTagName("site");


		                    Element nameElement = (Element) nameList.item(0);
		               
		                    nameList = nameElement.getChildNodes();
		                    String station= nameList.item(0).getNodeValue();
		                    if (station.length()>20){
			        	  		station=station.substring(0, 20)+"...";
			        	  	}
		                    // Keeps the first character and lowercases the rest, with spaces
		                    // inside the brackets: "VANCOUVER INTL" becomes "( Vancouver intl )".
		                    String station1 = station.substring(0, 1);
		                    String station2 = station.substring(1,station.length()).toLowerCase();
		                    airportName="( " + station1 + station2 + " )";
		              
		        	  
		        	
	        		}
	        	}
	        	catch (Exception e0) { airportName=""; }
		        	
		    	}
		        
		         
	
		//Obtaining and parsing the metar data
		         try {
		      
		            // Requests the single most recent METAR from the last three hours for the
		            // selected code.
		            URL url = new URL("https://www.aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&hoursBeforeNow=3&mostRecent=true&stationString="+CodeUrl);
		            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		            DocumentBuilder db = dbf.newDocumentBuilder();
		       
		            Document doc = db.parse(new InputSource(url.openStream()));
		            doc.getDocumentElement().normalize();
		        
		        
		            NodeList nodeList = doc.getElementsByTagName("response");
		            for (int i = 0; i < nodeList.getLength(); i++) {
		  // Read data and display it in the widget
		                Node node = nodeList.item(i);
		    
		                Element fstElmnt = (Element) node;
		                NodeList nameList = fstElmnt.getElementsByTagName("data");
		                // The header is cleared first, so a response without a raw_text element
		                // leaves it blank rather than showing text from an earlier widget in the
		                // loop.
		                views.setTextViewText(R.id.update2,null);
		                if (nameList.getLength() != 0) {
		             
		                    Element nameElement = (Element) nameList.item(0);
		              
	                        // A num_results of 0 means the code matched no station; the message
	                        // stays unless a raw_text element below overwrites it.
	                        if (Integer.parseInt(nameElement.getAttribute("num_results")) == 0) {
		                            views.setTextViewText(R.id.update2,"NO RESULT, CHECK ICAO CODE ");   
		                       }
	                        // The custom text colour applies only to layout 0 and only when it is
	                        // not white; & on two booleans evaluates both sides but gives the same
	                        // result as &&.
	                        boolean widgetPref = layoutPref == 0;
	       

	                        boolean textPref = textColor != Color.WHITE;
	                        boolean textOK=widgetPref & textPref;
	      				  if (textOK){
	      					  views.setTextColor(R.id.update2, textColor);
	      				  }
		
		                }
		         
		                Element fstElmnt1 = (Element) node;
		                NodeList nameList1 = fstElmnt1.getElementsByTagName("raw_text");

		                    if (nameList1.getLength() != 0) {
		                    Element nameElement = (Element) nameList1.item(0);
		                    nameList1 = nameElement.getChildNodes();
		                    String Metar = nameList1.item(0).getNodeValue();
		                    // The first 12 characters form the header and character 12, the
		                    // separator, is dropped: "CYVR 121200Z 27010KT 15SM" gives Metar1
		                    // "CYVR 121200Z" and Metar2 "27010KT 15SM".
		                    String Metar1 = Metar.substring(0,12);
		                    String Metar2 = Metar.substring(13,(Metar.length()));
	    
		                SpannableString spanString = new SpannableString(Metar1+" "+airportName ); 
		                // The bold span runs from 0 to Metar1.length()+1+airportName.length(), the
		                // whole header text; the italic span starts at the space before the name,
		                // so the name is bold italic and the code-and-time part bold only.
		                spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, Metar1.length()+airportName.length()+1,0);
		                spanString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), Metar1.length(), spanString.length(), 0);
		                SpannableString spannableString = new SpannableString(  Metar2);
		                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, spannableString.length(), 0);
				        views.setTextViewText(R.id.update2, spanString);
				        views.setTextViewText(R.id.update3, spannableString);
			
				        // The page label is 1-based and counted over whole four-letter codes.
				        views.setTextViewText(R.id.page, pageNumber+"/"+max);
				      
				        boolean widgetPref = layoutPref == 0;
				        
	

				        boolean textPref = textColor != Color.WHITE;
				        boolean textOK=widgetPref & textPref;
	        
				        if (textOK){
				        	views.setTextColor(R.id.update2, textColor);
				       		views.setTextColor(R.id.update3, textColor);
	   					views.setTextColor(R.id.page, textColor);	
				        }     
		                    }

		            }

		        } catch (Exception e) {

		            // Any failure in download, parsing or substring only prints the exception; the
		            // widget keeps whatever text was already set, and the click intents below are
		            // still attached.
		            System.out.println("XML Pasing Excpetion = " + e);
		        }

		    	//refreshing
		    	Intent clickIntent = new Intent(
						getApplicationContext(), MyWidgetProvider3.class);
		    	// Tapping imageView5 rebroadcasts a standard update with the same ids to
		    	// MyWidgetProvider3; FLAG_UPDATE_CURRENT refreshes the extras of an existing
		    	// matching PendingIntent.
		    	clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		    	clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds2);
		    	PendingIntent pendingIntent = PendingIntent.getBroadcast( getApplicationContext(), 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    	views.setOnClickPendingIntent(R.id.imageView5, pendingIntent);
		    	
		    	// Tapping ClickArea opens Settings3.
		    	Intent intent11 = new Intent(context, Settings3.class);
	            PendingIntent pendingIntent6 = PendingIntent.getActivity(context, 0, intent11, 0);
	            views.setOnClickPendingIntent(R.id.ClickArea, pendingIntent6);
	           
		    	//going forward
			    Intent clickIntent4 = new Intent(
						getApplicationContext(), MyWidgetProvider3.class);
			        // The distinct action keeps this PendingIntent separate from the refresh one,
			        // although both use request code 0.
			        clickIntent4.setAction("forward");
			        clickIntent4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds2);
			        PendingIntent pendingIntent4 = PendingIntent.getBroadcast( getApplicationContext(), 0, clickIntent4, PendingIntent.FLAG_UPDATE_CURRENT);
			        views.setOnClickPendingIntent(R.id.arrowRight, pendingIntent4);
			    
			    // Updating the widget
			        
			        appWidgetManager.updateAppWidget(widgetId2, views);
		}

		// All the work happens in this one call, and the service stops itself once every widget
		// has been pushed.
		stopSelf();

		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}
	/**
	 * Returns a 2x2 ARGB bitmap filled with bgcolor, or null if creating or drawing it throws.
	 */
	public static Bitmap getBackground(int bgcolor) {
        Bitmap imageClose;
        try {

            imageClose = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            Canvas canvasClose = new Canvas(imageClose);

            canvasClose.drawColor(bgcolor);

            // Shifting right 24 bits and masking keeps the top byte, the alpha channel, e.g.
            // 0x80FF0000 gives 128.
            int alpha = (bgcolor >> 24) & 0xff;

            canvasClose.drawColor(alpha);

        } catch (Exception e) {
           return null;
        }
        return imageClose;
    }
	
	
	/**
	 * Same steps and result as getBackground.
	 */
	public static Bitmap getLineBackground(int bgcolor) {
        Bitmap imageClose;
        try {

            imageClose = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            Canvas canvasClose = new Canvas(imageClose);

            canvasClose.drawColor(bgcolor);

      
            int alpha = (bgcolor >> 24) & 0xff;

            canvasClose.drawColor(alpha);

        } catch (Exception e) {
           return null;
        }
        return imageClose;
    }

	
		}
