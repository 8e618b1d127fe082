/*
 * Builds the widget settings screen from R.xml.settings and handles its final button. Two color
 * pickers show the chosen color as ARGB text in their summaries while the user edits. The button
 * copies the values returned by GlobalInt and GlobalIntText into the "color" and "text" preference
 * files and sets the stored layout to 0. It then asks the widget host and update service to
 * redraw, returns the widget ID as an OK result and closes.
 */
package com.Belrovik.metarwidgetdonate;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.RemoteViews;

public class Test3 extends PreferenceActivity {

	
public static final String COLOR = "color";	
public static final String TEXT = "text";
public static final String LAYOUT = "layout"; 
public static final String LAYOUT2 = "layout2";
/**
 * ID of the widget being configured, read from the launching intent's "widgetID" extra. It stays 0
 * when the intent has no extras or no such key.
 */
private int widgetID;
private Context context = this;    




private RemoteViews views;	 
	
	 
@Override

public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    widgetID=0;
    if (extras != null) 
    	widgetID = extras.getInt("widgetID");
    
    // The preferences must be inflated here before findPreference can return the pickers and the
    // button used below.
    addPreferencesFromResource(R.xml.settings);
    ColorPickerPreference myColor3 = (ColorPickerPreference) findPreference("color3");
	 myColor3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	      public boolean onPreferenceChange(Preference preference, Object newValue) {
	        // The new value becomes an Integer by way of its string form, and the summary then
	        // shows the picked color. Returning true lets the preference store the value.
	        preference.setSummary(ColorPickerPreference.convertToARGB(Integer
	            .valueOf(String.valueOf(newValue))));
	        return true;
	      }
	    });
	    
	    ColorPickerPreference2 myColor1 = (ColorPickerPreference2) findPreference("color1");
	    // Lets color1 pick transparency as well as hue.
	    myColor1.setAlphaSliderEnabled(true);
		 myColor1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		      public boolean onPreferenceChange(Preference preference, Object newValue) {
		        preference
		            .setSummary(ColorPickerPreference2.convertToARGB(Integer.valueOf(String.valueOf(newValue))));
		        return true;
		      }
		    });

		 ColorPickerPreference myColor2 = (ColorPickerPreference) findPreference("color3");
		 myColor2.setAlphaSliderEnabled(true);
	   
	    
	    
	    
	  Preference button = findPreference("button");
      button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference clicked) {
         	 // Stored in the file named "color" under the key "color". UpdateWidgetService2 reads
         	 // the background color from there, with white as default.
         	 SharedPreferences Coloris = getSharedPreferences(COLOR, 0);
        		SharedPreferences.Editor editor2 = Coloris.edit();
        		int color = GlobalInt.getVar();
        		editor2.putInt(COLOR, color);
        		editor2.commit(); 
        		  
                 // The text color goes to the file and key "text", which UpdateWidgetService2
                 // reads the same way.
                 SharedPreferences Text = getSharedPreferences(TEXT, 0);
           		editor2 = Text.edit();
           		color = GlobalIntText.getVar();
           		editor2.putInt(TEXT, color);
           		editor2.commit();  
                
                   SharedPreferences Layout = context.getSharedPreferences(LAYOUT2, 0);
           		SharedPreferences.Editor editor3 = Layout.edit();
           		            
           		
           			// Layout 0 is the only layout number for which UpdateWidgetService2 applies
           			// the stored colors.
           			editor3.putInt(LAYOUT2, 0);	
           		
           		editor3.commit(); 
                
              AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

 		      ComponentName thisAppWidget = new ComponentName( context.getPackageName(),  Test3.class.getName());

 		      Intent firstUpdate = new Intent(context, UpdateWidgetService3.class);
 		          
 		      // IDs are looked up for the component named after Test3 itself, and all of them
 		      // travel in the update intent.
 		      int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(thisAppWidget);
 		            
 		      Context context;  
 		      context = getApplicationContext();
 		     
 		    
 		     // Pushes a fresh widget_layouttiny view to this widget before the update requests
 		     // below, replacing what it showed.
 		     views = new RemoteViews(context.getPackageName(), R.layout.widget_layouttiny);

           
 		      AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context); 
 	  		     appWidgetManager1.updateAppWidget(widgetID, views);
 	  			firstUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
 	  			firstUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds2);
 	  	        context.sendBroadcast(firstUpdate); 	
           
				
				MyWidgetProvider3 provider = new MyWidgetProvider3();
	    		AppWidgetManager manager = AppWidgetManager.getInstance(context); 
	    		
	    		// Runs the provider's onUpdate directly on a new instance for just this one
	    		// widget, besides the broadcast above.
	    		provider.onUpdate(context,manager, new int[] {widgetID}); 
	    		
	    		
	            // Returns RESULT_OK with the ID in EXTRA_APPWIDGET_ID, the form a widget host
	            // expects back from a configuration screen, and closes right after.
	            Intent resultValue = new Intent();
	            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
	            setResult(RESULT_OK, resultValue);
	            finish();
				
				return true;
          }
      });
	        
	      
	        
     
}  

}
