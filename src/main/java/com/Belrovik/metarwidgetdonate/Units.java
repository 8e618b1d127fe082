/*
 * Lets the user choose a distance unit (radio buttons 0 and 1) and a speed unit (buttons 2 and 3),
 * kept as ints in the "units" and "speed" preference files. onCreate loads the stored values,
 * checks the matching buttons and attaches listeners. The listeners only change the in-memory
 * fields, so nothing is saved until myClickHandler sees button1. It then commits both values,
 * requests a widget update through UpdateWidgetService and MyWidgetProvider, and returns the
 * widget ID as an OK result.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RemoteViews;

public class Units extends Activity {

	/**
	 * Holds 0 for radioButton0 or 1 for radioButton1 until the choice is saved.
	 */
	int units;
	/**
	 * Holds 0 for radioButton2 or 1 for radioButton3 until the choice is saved.
	 */
	int speed;
	int widgetID;
	private Context context = this;    




private RemoteViews views;
	
	public static final String UNITS = "units";
	public static final String SPEED = "speed";	
	
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.units);
	        this.setTitle("Select units");
	        
	        widgetID=0;
	        
	        Intent intent = getIntent();
	        
	        Bundle extras = intent.getExtras();
	 		if (extras != null) {
	 			// If extras exist but hold no widget ID, the field becomes INVALID_APPWIDGET_ID.
	 			// With no extras at all it stays 0.
	 			widgetID = extras.getInt(
	 					AppWidgetManager.EXTRA_APPWIDGET_ID,
	 					AppWidgetManager.INVALID_APPWIDGET_ID);
	 	} 
	 		
	 		 RadioButton SM = (RadioButton) findViewById(R.id.radioButton0);
	 	     RadioButton KM = (RadioButton) findViewById(R.id.radioButton1);
	 		 RadioButton Knots = (RadioButton) findViewById(R.id.radioButton2);
	 	     RadioButton meter= (RadioButton) findViewById(R.id.radioButton3);
	 	     
	 	    SharedPreferences pref = context.getSharedPreferences(UNITS, 0);
		    // A missing value reads as 0, so on first use SM starts checked, and Knots likewise
		    // below.
		    units = pref.getInt("units", 0);
	 	    
		   
	 	     
	 	 // A stored value other than 0 or 1 leaves both buttons of the pair unchecked, while the
	 	 // field still keeps that value.
	 	 if (units==0) 
			    { SM.setChecked(true);} 
		 if (units==1) 
			   	{KM.setChecked(true);}
	 	 
	 	 SM.setOnClickListener(myListener0);
	 	    KM.setOnClickListener(myListener1);
	 	   
	 	   
	 	  pref = context.getSharedPreferences(SPEED, 0);
		    speed = pref.getInt("speed", 0);
	 	 
	 	if (speed==0) 
		    { Knots.setChecked(true);} 
		 if (speed==1) 
		   	{meter.setChecked(true);}
	 	
	 	Knots.setOnClickListener(myListener2);
	 	 meter.setOnClickListener(myListener3);
	 	 
	    }
	
	 
	 /**
	  * Each listener checks the tapped button and records its code in the matching field. The
	  * listeners never write to preferences.
	  */
	 private View.OnClickListener myListener0 = new View.OnClickListener() { 
		    @Override
		    public void onClick(View v) {
		    	 
		      RadioButton rb = ((RadioButton) v);
		      rb.setChecked(true);
		      units=0;
		    }
		  };
		  
		  private View.OnClickListener myListener1 = new View.OnClickListener() { 
			    @Override
			    public void onClick(View v) {
			    	 
			      RadioButton rb = ((RadioButton) v);
			      rb.setChecked(true);
			      units=1;
			    }
			  };
			  
			  
			  /**
			   * Speed follows the same pattern: Knots records 0 and meter records 1.
			   */
			  private View.OnClickListener myListener2 = new View.OnClickListener() { 
				    @Override
				    public void onClick(View v) {
				    	 
				      RadioButton rb = ((RadioButton) v);
				      rb.setChecked(true);
				      speed=0;
				    }
				  };
				  
				  
				  private View.OnClickListener myListener3 = new View.OnClickListener() { 
					    @Override
					    public void onClick(View v) {
					    	 
					      RadioButton rb = ((RadioButton) v);
					      rb.setChecked(true);
					      speed=1;
					    }
					  };
			  
			  
			  
     		
	 public void myClickHandler(View view) {
			
			// Only button1 is handled; clicks from any other view ID do nothing.
			switch (view.getId()) {
			case R.id.button1:
				
				SharedPreferences Units2 = this.context.getSharedPreferences(UNITS, 0);
	    		SharedPreferences.Editor editor2 = Units2.edit();
	    		
	    			// commit() writes synchronously, so both files hold the new choice before the
	    			// update is requested below.
	    			editor2.putInt(UNITS, units);
	    		editor2.commit(); 
				
	    		SharedPreferences Speed = this.context.getSharedPreferences(SPEED, 0);
	    		editor2 = Speed.edit();
	    		editor2.putInt(SPEED, speed);
	        		
	          	 	editor2.commit(); 
	          	 	
	          	 	
	 	     		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);

     		      // IDs are looked up for the component named Settings, and the update intent
     		      // carries all of them.
     		      ComponentName thisAppWidget = new ComponentName( context.getPackageName(),  Settings.class.getName());

     		      Intent firstUpdate = new Intent(this.context, UpdateWidgetService.class);
     		           
     		      
     		      
     		          
     		      int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(thisAppWidget);
     		            
     		      Context context;  
     		      context = getApplicationContext();
     		        AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);       
     		      
     		     appWidgetManager1.updateAppWidget(widgetID, views);
     			firstUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
     			firstUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds2);
     	        context.sendBroadcast(firstUpdate); 	
	          	 	
	          	 	
	          	 	   
					
					MyWidgetProvider provider = new MyWidgetProvider();
		    		// Also runs the provider's onUpdate directly, on a new instance, for this
		    		// single widget.
		    		AppWidgetManager manager = AppWidgetManager.getInstance(this); 
		    		
		    		provider.onUpdate(this,manager, new int[] {widgetID});
					
		    		// Hands the widget ID back with RESULT_OK before the screen closes.
		    		Intent resultValue = new Intent();
		            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		            setResult(RESULT_OK, resultValue);
		            finish();
					
	          	 	
	          	 	
	          	 		
				
			}
		}
	 
	}
