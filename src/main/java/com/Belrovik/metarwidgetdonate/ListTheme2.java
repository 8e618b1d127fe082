/*
 * Lets the user pick one of five themes for the second list and saves the choice in its own
 * preferences file, theme2, under the key theme2. onCreate loads the stored number into the field
 * theme and checks the matching button; the button listeners only change that field. The save
 * action in myClickHandler writes the field, opens MetarList2 and closes this screen, so a choice
 * made without pressing it is lost.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

public class ListTheme2 extends Activity {
	
	/**
	 * Current choice, 0 to 4 in the order radioButton0 to radioButton4; a click changes it but
	 * does not store it.
	 */
	int theme;
	public static final String THEME2 = "theme2";
	private View.OnClickListener myListener0 = new View.OnClickListener(){
        public void onClick(View v) {
          RadioButton rb = (RadioButton) v;
          rb.setChecked(true);
          theme = 0;
        }
      };

      private View.OnClickListener myListener1 = new View.OnClickListener(){
          public void onClick(View v) {
            RadioButton rb = (RadioButton) v;
            rb.setChecked(true);
            theme = 1;
          }
        };
        private View.OnClickListener myListener2 = new View.OnClickListener(){
            public void onClick(View v) {
              RadioButton rb = (RadioButton) v;
              rb.setChecked(true);
              theme = 2;
            }
          };
          private View.OnClickListener myListener3 = new View.OnClickListener(){
              public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                rb.setChecked(true);
                theme = 3;
              }
            };
            private View.OnClickListener myListener4 = new View.OnClickListener(){
                public void onClick(View v) {
                  RadioButton rb = (RadioButton) v;
                  rb.setChecked(true);
                  theme = 4;
                }
              };
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listcolor);
        
        RadioButton Dark = (RadioButton) findViewById(R.id.radioButton0);
        RadioButton Red = (RadioButton) findViewById(R.id.radioButton1);
        RadioButton Blue = (RadioButton) findViewById(R.id.radioButton2);
        RadioButton Green = (RadioButton) findViewById(R.id.radioButton3);
        RadioButton Google = (RadioButton) findViewById(R.id.radioButton4);
        SharedPreferences thememode = getSharedPreferences(THEME2,
                0);
        // Gives 0, the first button, when nothing was saved yet; a stored value outside 0 to 4
        // leaves every button unchecked.
        theme = thememode.getInt("theme2", 0);
        if (theme==0) Dark.setChecked(true);
        if (theme==1) Red.setChecked(true);
        if (theme==2) Blue.setChecked(true);
        if (theme==3) Green.setChecked(true);
        if (theme==4) Google.setChecked(true);
        Dark.setOnClickListener(myListener0);
        Red.setOnClickListener(myListener1);
        Blue.setOnClickListener(myListener2);
        Green.setOnClickListener(myListener3);
        Google.setOnClickListener(myListener4);
	}
	
	/**
	 * Only button1 is handled; any other view id falls through the switch with no effect.
	 */
	public void myClickHandler(View view) {
        switch (view.getId()) {
            case R.id.button1:
                //Button 1 was clicked.
            	SharedPreferences thememode = getSharedPreferences(THEME2,
                        0);
                SharedPreferences.Editor theme2 = thememode.edit();
                theme2.putInt("theme2", theme);
                // commit writes the value before returning, so it is stored before MetarList2
                // starts.
                theme2.commit();
            	Intent GoBackList = new Intent(ListTheme2.this, MetarList2.class);
            	startActivity(GoBackList);
            	// Finishing keeps this screen off the back stack beneath MetarList2.
            	ListTheme2.this.finish();
                break;
        }
	}

}
