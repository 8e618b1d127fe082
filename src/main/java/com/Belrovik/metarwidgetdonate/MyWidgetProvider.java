/*
 * Drives a home-screen widget whose stations come from the Airport preference, four characters per
 * station, with a stored page index that cycles over those stations. onReceive handles broadcasts
 * itself. The custom forward and back actions step the page index with wrap-around and then call
 * onUpdate, the same call a system update broadcast makes. onUpdate applies the layout chosen in
 * the layout preference and starts UpdateWidgetService with the ids of every instance. onDisabled
 * wipes most of the widget's preference files.
 */
package com.Belrovik.metarwidgetdonate;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Widget provider: handles page switching and starts the update service.
 */
public class MyWidgetProvider extends AppWidgetProvider {
		
	private static final String LOG = "com.Belrovik.aviationwidget";    // LogCat tag

	public RemoteViews views;
	    
	/**
	 * Preference file names. The LAYOUT and PAGE files are read with their own name as the key,
	 * while the Airport file uses the key "Airport".
	 */
	public static final String THEME = "theme";
	public static final String LAYOUT = "layout";
	public static final String Airport = "Airport code";
	public static final String RADIUS = "radius";
	public static final String MetarCode = "Metar Code";
	public static final String WEBSITE = "website";
	public static final String PAGE = "page";
	public final String PIREP = "pirep";	
	String CodeUrl;
	int page;

	/**
	 * onUpdate Method
	 * Called at startup and each update. Applies the layout to the widgets and starts the update service.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
        // Layout values 0 to 4 select one of five widget layouts; any other value creates no new
        // views.
        SharedPreferences layout_pref = context.getSharedPreferences(LAYOUT, 0);
		int layout = layout_pref.getInt(LAYOUT, 0);
		
		  if (layout==0){
		  views = new RemoteViews(context.getPackageName(),
				  R.layout.widget_layoutfancy);}
		  else if (layout==1) {
		     views = new RemoteViews(context.getPackageName(),
						  R.layout.widget_layoutfancy2);}  
		  else if (layout==2) {
		     views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layoutfancy3);} 
		  else if (layout==3) {
		     views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layoutfancy4);} 
		  else if (layout==4) {
		     views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layoutfancy5);} 
			
		  final int N = appWidgetIds.length;
			// The chosen layout is pushed to each requested widget before the service starts.
			for (int i=0; i<N; i++) {
				int appWidgetId = appWidgetIds[i];
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
			
			Log.w(LOG, "onUpdate method called");
			//Get all ids
		    ComponentName thisWidget = new ComponentName(context,
		      MyWidgetProvider.class);
		    // The service receives the ids of every instance of this provider, not only the ids
		    // passed in.
		    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		 
		    Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
		    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
		    context.startService(intent);
		    
		    //update the widget
		    appWidgetManager.updateAppWidget(allWidgetIds, views);
	}

	@Override
	public void onReceive (Context context, Intent intent) {
		// super.onReceive is never called, so each action this provider handles is dispatched by
		// the branches below.
		final String action = intent.getAction();
	      if ("forward".equals(action)) { 
            // retrieve the widget ids from the intent
          
            final Bundle extras = intent.getExtras();
          
            if (extras != null) {
            	final int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if(appWidgetIds != null && appWidgetIds.length > 0) {               
                SharedPreferences Page = context.getSharedPreferences(PAGE, 0);
            	int page = Page.getInt(PAGE,0);
            		
            	SharedPreferences Airport_pref = context.getSharedPreferences(Airport, 0);
        	    // CYVR is the fallback when no airport string was saved, which gives a single
        	    // page.
        	    CodeUrl = Airport_pref.getString("Airport","CYVR");
             	 
        	    CodeUrl = CodeUrl.replace(" ", "");
        	    // cycle is the last page index: "CYVRKSEAKPDX" (12 characters) gives 12/4 - 1 = 2,
        	    // so the pages run 0, 1, 2.
        	    int cycle = (CodeUrl.length()/4)-1;
    		
	    		
            // Forward advances until the last page and then wraps: page 2 with cycle 2 becomes 0.
            if  (page < cycle) {            	            	        	
				SharedPreferences.Editor editor = Page.edit();   
			  	   editor.putInt(PAGE,page+1);
				   editor.commit();	              
			  } else {
				  SharedPreferences.Editor editor = Page.edit();   
					editor.putInt(PAGE, 0);
					editor.commit();
	              }
	          //this updates every instance of this widget
            AppWidgetManager appWidgetManager =
                    AppWidgetManager.getInstance(context);	    
            // The page is already committed when onUpdate rebuilds the views and restarts the
            // service.
            onUpdate(context, appWidgetManager, appWidgetIds);
	          
            }}}
	      
	  if ("back".equals(action)) { 
	            // retrieve the widget ids from the intent
	          
	            final Bundle extras = intent.getExtras();
	          
	            if (extras != null) {
	            	final int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	            if(appWidgetIds != null && appWidgetIds.length > 0) {               
	                SharedPreferences Page = context.getSharedPreferences(PAGE, 0);
	            	int page = Page.getInt(PAGE,0);
	            		
	            	SharedPreferences Airport_pref = context.getSharedPreferences(Airport, 0);
	        	    CodeUrl = Airport_pref.getString("Airport","CYVR");
        	    
	        	    CodeUrl = CodeUrl.replace(" ", "");
	        	    int cycle = (CodeUrl.length()/4)-1;
	    		
		    		
	            // Back mirrors forward: page 0 wraps to cycle, e.g. 2 for three stations.
	            if  (page > 0) {            	            	        	
					SharedPreferences.Editor editor = Page.edit();   
				  	   editor.putInt(PAGE,page-1);
					   editor.commit();	              
				  } else {
					  SharedPreferences.Editor editor = Page.edit();   
						editor.putInt(PAGE, cycle);
						editor.commit();
		              }
		          //this updates every instance of this widget
	            AppWidgetManager appWidgetManager =
	                    AppWidgetManager.getInstance(context);	    
	            onUpdate(context, appWidgetManager, appWidgetIds);
		          
	            }}}
	      
	               
        // A system update broadcast takes the same path as a page change, without the page step.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // retrieve the widget ids from the intent
          
            final Bundle extras = intent.getExtras();
          
            if (extras != null) {
            	final int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if(appWidgetIds != null && appWidgetIds.length > 0) {
                //this updates every instance of this widget
                AppWidgetManager appWidgetManager =
                        AppWidgetManager.getInstance(context);	    
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
        }
        else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // retrieve the widget id from the intent
            final Bundle extras = intent.getExtras();
            // A single id is read from EXTRA_APPWIDGET_ID and passed on as a one-element array.
            if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            this.onDeleted(context, new int[]{appWidgetId});
            }
        }
        else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            this.onEnabled(context);
        }
        else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            this.onDisabled(context);
        }
     }
	
	 @Override
     public void onDisabled(Context context) {
		 
		 // Clears seven preference files: airport, METAR code, website, theme, PIREP, radius and
		 // page. The layout file is kept, and a widget added later reads CYVR and page 0 as
		 // defaults.
		 SharedPreferences Airport_pref = context.getSharedPreferences(Airport, 0);
		SharedPreferences.Editor editor = Airport_pref.edit();   
		 editor.clear();
		 editor.commit();	 
		 
		 SharedPreferences MetarCode2_pref = context.getSharedPreferences(MetarCode, 0);
			SharedPreferences.Editor editor2 = MetarCode2_pref.edit();   
			 editor2.clear();
			 editor2.commit();
			 
			 SharedPreferences WEB_pref = context.getSharedPreferences(WEBSITE, 0);
				SharedPreferences.Editor editorweb= WEB_pref.edit();   
				editorweb.clear();
				editorweb.commit();
			 
			 SharedPreferences THEME_pref = context.getSharedPreferences(THEME, 0);
				SharedPreferences.Editor editortheme= THEME_pref.edit();   
				editortheme.clear();
				editortheme.commit();
				
				SharedPreferences PIREP_pref = context.getSharedPreferences(PIREP, 0);
				SharedPreferences.Editor editorpirep= PIREP_pref.edit();   
				editorpirep.clear();
				editorpirep.commit();
				
				SharedPreferences RADIUS_pref = context.getSharedPreferences(RADIUS, 0);
				SharedPreferences.Editor editorradius= RADIUS_pref.edit();   
				editorradius.clear();
				editorradius.commit();
				
				SharedPreferences PAGE_pref = context.getSharedPreferences(PAGE, 0);
				SharedPreferences.Editor editorpage= PAGE_pref.edit();   
				editorpage.clear();
				editorpage.commit();			
			
	 }
}
