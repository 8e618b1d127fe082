/*
 * Lets the user enter up to five ICAO codes for the METAR widget and search for reporting airports
 * near one code, adding any of them to the entry. On start, LoadPreferences fills the first field
 * with the saved codes. myClickHandler validates and saves that entry, refreshes the widgets and
 * finishes with RESULT_OK. myClickHandler2 checks the search field and starts GetTask, which finds
 * the airport's coordinates, asks for METAR stations within radialDistance 50, names each station
 * and shows the sorted list. Tapping a row appends its code to the first field. The field code and
 * the list NEAR are shared by the handlers and GetTask's background thread.
 */
package com.Belrovik.metarwidgetdonate;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

/*DEFITIONE de ChangeOptions CHARGÉ DES OPTISN DU WIDGET PRINCIPAL (Settings.java) ET DE LA EDITTEXT
 */
/*Declaration ChangeOption Pour chnager la configuration du programme widget Name*/
public class Change extends ListActivity {
	/**
	 * Name of the preferences file that LoadPreferences reads and myClickHandler writes; the key
	 * inside it is "Airport".
	 */
	public final String Airport="Airport code";
	public final String MILES="miles" ;
	/**
	 * Name of the preferences file whose "page" int is set to 0 on every save.
	 */
	public final String PAGE="page" ;
		/**
		 * Set by GetTask.onPreExecute so that onDestroy can reach the dialog of a search that is
		 * still running.
		 */
		private ProgressDialog mDialog;
	int Check;
    private String Name ;
	/**
	 * Coordinates of the searched airport as text, filled by GetTask's first request and pasted
	 * into the radial search URL as longi,lat.
	 */
	String longi;
	String lat;
	private int widgetID;
	private Context context=this;
	 /**
	  * Rows for the list at the bottom of the screen; each entry is a four-letter code, optionally
	  * followed by " ( name )".
	  */
	 private ArrayList<String> NEAR= new ArrayList<String>();   
	 /*String code*/
		String code;
	
/* ON CREATE*/
	  @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings);
		// Keeps the keyboard closed when the screen opens, until a field is touched.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    TextView hello = (TextView) findViewById(R.id.hello);
	    hello.setText("Enter up to 5 airport ICAO codes:");
		hello.setHint("ex: KSFO LFPO");
		TextView near = (TextView) findViewById(R.id.nearby);
	    near.setText("Search for airports with METARs...");
	    /*/EDITEXT REGLAtION*/
		EditText Code = (EditText) findViewById(R.id.editText1);
		// Both fields take plain text with capitals as typed, so codes are entered in upper case.
		Code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		EditText Code2 = (EditText) findViewById(R.id.editText2);
		Code2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		/* reCUPERATioN dU PARAMETRE ENTRE*/
LoadPreferences();
		
	}
	  /*METHODE ON-CLICK EXECUTe PAR LE BOUTON OK*/
	    public void myClickHandler(View view) { 
	    	 /* on recupere le code de l'aeroport*/
	    
	    	 switch (view.getId()) {
		      case 	R.id.button1:
		    	  	EditText Code = (EditText) findViewById(R.id.editText1);
		    	  	Code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		    	  	String code=Code.getText().toString();
		    	  	String code1=code;
		    	  	
		    	  	// Spaces only separate codes, so they are dropped before the length is
		    	  	// measured; the string that gets saved still keeps them.
		    	  	if(code.contains(" "))code1=code.replace(" ", "");
		    	  	float longueur=code1.length();
		    	  	
		    	  	 // Accepts only 4 to 20 characters in multiples of four, that is one to five
		    	  	 // codes. "KSFO LFPO" becomes "KSFOLFPO": 8/4 = 2.0 equals (int) 2, so it
		    	  	 // passes. A 9-character entry gives 2.25 against 2 and fails.
		    	  	 Boolean saisie=((longueur<4) | (longueur/4!=(int)(longueur/4)) |longueur>20 );
		    	  	if (saisie)Toast.makeText(this,"Oups, entry error !!" , Toast.LENGTH_SHORT).show();
		    	  	
		    	  	else if(isOnline() !=true){Toast.makeText(this,"oups ! No internet connection" , Toast.LENGTH_LONG).show();   		  
		    	  	}
		    	 
		    	  		else {/* On sauvegarde le code de l'aeroport */
		    	  			// Stores the text as typed under the key "Airport"; commit writes
		    	  			// synchronously, so the value is on disk before the widget update
		    	  			// below runs.
		    	  			SharedPreferences AirportCode =context.getSharedPreferences(Airport, MODE_PRIVATE);    
		      	  	 SharedPreferences.Editor editor = AirportCode.edit();
		      	  	 editor.putString("Airport", code);
		      	  	 editor.commit();
		      	  	
		      	  	 SharedPreferences page =context.getSharedPreferences(PAGE, MODE_PRIVATE);    
		      	  	 SharedPreferences.Editor editor11 = page.edit();
			      	  	 // The stored page goes back to 0 each time a new set of codes is saved.
			      	  	 editor11.putInt("page", 0);
			      	  	 editor11.commit();
		      		
		      		/*Déclarationn du widget et de l'appWidgetManager*/
		      		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		           
		           // Widget ids are looked up under the Settings class name, and they go into the
		           // update intent below.
		           ComponentName thisAppWidget = new ComponentName(context.getPackageName(),Settings.class.getName());
		           
		             Intent firstUpdate = new Intent(context, UpdateWidgetService.class);
		       
		             int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);  
		             //Now update all widgets
		            
	           
		             Context aContext = getApplicationContext();
	         
		 			// An empty widget_layoutfancy view is pushed to widgetID before the broadcast
		 			// and the direct onUpdate call below.
		 			RemoteViews rView = new RemoteViews(aContext.getPackageName(), R.layout.widget_layoutfancy);
		 			            
		 			AppWidgetManager manager = AppWidgetManager.getInstance(aContext);
		 		
		 			 manager.updateAppWidget(widgetID, rView);
		 	
		 	
		 	
		 			// The intent names UpdateWidgetService but is sent with sendBroadcast,
		 			// carrying every id from getAppWidgetIds as an int array.
		 			firstUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
		             firstUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds); 
		             aContext.sendBroadcast(firstUpdate);
		              
		             /*mise a jour du widget*/
		     MyWidgetProvider widg = new MyWidgetProvider();
		     int[] appWidgets = new int[]{widgetID};    
	     // Calls MyWidgetProvider.onUpdate directly, passing only widgetID and this activity as
	     // the context.
	     widg.onUpdate(this, AppWidgetManager.getInstance(this), appWidgets);
		             
		             /*Fin de mise a jour*/
		   	  Intent resultValue = new Intent();
		   	 
		     resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		     // Hands RESULT_OK and the widget id back to the caller, then closes the screen.
		     setResult(RESULT_OK, resultValue);
		          finish();
			
		      /*Fin sauvegarde preference code aeroport*/
		   	  			} 
		      default:
		            break;
		  
		    }
	
	    }
	   /*METHODE APPELE LORS DU CLIQUE SUR LE BOUTON RECHERCH EN BAS DE LA PAGE*/
	    public void myClickHandler2(View view) { 
	    	 switch (view.getId()) {
		      case 	R.id.button2:
		    	  
		    	  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    		// toggleSoftInput shows the keyboard if it is hidden and hides it if it is
		    		// shown.
		    		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
		    		 /*code de l'aeroport dans code*/
		    		  EditText Code = (EditText) findViewById(R.id.editText2);
		    		 // Written into the field code, which GetTask's dialog text and both of its
		    		 // requests read later.
		    		 code=Code.getText().toString();
		    		 
		    		 if(isOnline() !=true){Toast.makeText(this.context,"Oups. No internet connection ! ", Toast.LENGTH_LONG).show();
		            }
		    		 
		    		/* verification du code de l'aeroport*/
		    		if(code.length()!=4){Toast.makeText(this.context,"Entry error", Toast.LENGTH_SHORT).show();}
		    		  
		    		  // The search runs only for exactly four characters and a live connection; an
		    		  // entry that fails may show both toasts above but starts no task.
		    		  if ((code.length()==4)&isOnline()) {
		    			 
		    		  // The activity is passed as the task's context. The rows reach the screen
		    		  // through the activity's setListAdapter, not through the list view passed
		    		  // in.
		    		  new GetTask(this, this.getListView()).execute();
		    		  
		    		  }
		    		  
		    		  break;
	    		  		}
				}
	    	 /**
	    	  * True only when an active network exists and reports itself connected; no active
	    	  * network gives null and so false.
	    	  */
	    	 public  boolean isOnline() {
		   		    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		   		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		   		    return netInfo != null && netInfo.isConnected();
		   		}
	         	    	
		/*Liste situé en bas de laa page réprésentant les airports avec metar des environs*/
		        public void setNear(String Pirep){
		       	 // Appends without checking for duplicates, since GetTask makes that check before
		       	 // calling; every added entry is also logged.
		       	 NEAR.add(Pirep);
		       	 Log.i("NEARBY:" ,Pirep);}
		     
		       	 
		        	@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
				    super.onListItemClick(l, v, position, id);	
					/*com est la liste situé en downn de la page on recupere le nom de l'aeroport correcpnd (4 premier caracteres du string)*/  
					      CharSequence tmp =  (CharSequence) l.getItemAtPosition(position);
					 	
					      // Keeps the first four characters and puts a space in front: tapping
					      // "EGLL ( Heathrow )" with "KSFO" in the field gives "KSFO EGLL".
					      String code = tmp.toString().substring(0,4);
						code=" "+code;
					
	
					/*on ajoute le code a la saisie*/
					
					
					      EditText Code = (EditText) findViewById(R.id.editText1);
					      Code.setText(Code.getText().toString()+code);
					
				}

		/*METHODE PERMET DE CHARGER LA PREFERENCE DE L'AEROPORT ET DE LE CHRGER DANS L'EDITTEXT DE LA PAGE PRINCPALE*/

		private void LoadPreferences() {
			  // Reads the same file and key that myClickHandler writes, falling back to "cyvr"
			  // when nothing has been saved yet.
			  SharedPreferences SavedMem = context.getSharedPreferences(Airport,MODE_PRIVATE);
				 
			        	/*On recupere les preference, "cyvr" par defaut*/	
				String strSavedMem1 = SavedMem.getString("Airport","cyvr");
				
			        	/*on charge la valeur de code de l'airport dans l'editText code*/	
					EditText Code = (EditText) findViewById(R.id.editText1);
									Code.setText(strSavedMem1);
		}
		
		/*CLASS AYNC TASK PERMET DE SURCHARGER LE PARAMETRE DOBACKGROUND AVEC LA MÉTHODE GET.xml PERMEET D'AUTRES ROGRAMME XML TRAITMENT*/
				   class GetTask extends AsyncTask<Void, Void, Void> {
				 
				    /**
				     * The same dialog object as the outer mDialog once onPreExecute has run;
				     * onPostExecute dismisses it through this reference.
				     */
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
				 
				        // Shown before doInBackground starts; the message uses code as it reads at
				        // this moment.
				        mDialog = Change.this.mDialog = new ProgressDialog(mContext);
				        mDialog.setMessage("Searching airports within 50NM from "+code);
				      mDialog.show();
				    }
				 
				    @Override
				    protected Void doInBackground(Void... params) {
				 
				      
				   // A new list: the adapter on screen holds the last one until onPostExecute.
				   NEAR = new ArrayList<String>();
				   // No coordinates until this search's code gives some.
				   longi = lat = null;
				   
				   try {

		        		   // First request: the airport record for the searched code, whose first
		        		   // airport element gives the coordinates.
		        		   URL url1 = new URL("http://avdata.geekpilot.net/airport/"+code+".xml");
		        		    DocumentBuilderFactory dbf1 = DocumentBuilderFactory.newInstance();
		        		    DocumentBuilder db1 = dbf1.newDocumentBuilder();
		        		    Document doc1 = db1.parse(new InputSource(url1.openStream()));
		        		    doc1.getDocumentElement().normalize();
		        		 NodeList nodeList1 = doc1.getElementsByTagName("airport");   
		      		 Node node1 = nodeList1.item(0);

			      		  Element fstElmnt1 = (Element) node1;
			      		  NodeList nameList1 = fstElmnt1.getElementsByTagName("longitude");
			      		// Latitude is read only when a longitude exists; each value is the first
			      		// child text node of its element.
			      		if(nameList1.getLength()!=0) {//*On recupere la longitude de l'aeroport*//
			      			nameList1 = ((Element) nameList1.item(0)).getChildNodes();
			      		   longi =  nameList1.item(0).getNodeValue().toString();
			        		
                      Element fstElmnt2 = (Element) node1;
			      		  NodeList nameList2 = fstElmnt2.getElementsByTagName("latitude");
			      		if(nameList2.getLength()!=0) {//*On recupere la latitude de l'aeroport*//
			      			nameList2 = ((Element) nameList2.item(0)).getChildNodes();
			      		   lat =  nameList2.item(0).getNodeValue().toString();
			        		 }
			        		 }
				   } catch (Exception e) { //Fffichage de l'erreur
           // Any failure here, such as a record with no airport element or a network error, adds
           // this message and may leave longi or lat null, yet the radial search below still runs.
           setNear("Something wrong with ICAO code");
       }

				   try {
					   // Asks for METARs from the last hour within radialDistance 50 of longi,lat;
					   // each METAR element below is one report.
					   URL url = new URL("https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&radialDistance=50;"
									 +longi+","+lat+"&hoursBeforeNow=1");
					        
						    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						    DocumentBuilder db = dbf.newDocumentBuilder();
						    Document doc = db.parse(new InputSource(url.openStream()));
						    doc.getDocumentElement().normalize();
						
						    /*get the nodes*/
				   NodeList nodeList = doc.getElementsByTagName("METAR");
				  

				  for (int i = 0; i < nodeList.getLength(); i++) {
					  
				     Node node = nodeList.item(i);
				   
			      		  Element fstElmnt0 = (Element) node;
			      		  NodeList nameList0 = fstElmnt0.getElementsByTagName("station_id");
			      		// Takes the text of the first station_id; a report without one throws and
			      		// ends the whole loop in the outer catch.
			      		nameList0 = ((Element) nameList0.item(0)).getChildNodes();
			      		
			      		   // Station code of this report. A report for the searched code itself is
			      		   // skipped further on, and a code and name already in NEAR is added only
			      		   // once.
			      		   String NearAirport =  nameList0.item(0).getNodeValue().toString();
			      		 /*check code airport*/
			        	Name = "";
			        	try {
			        		// First name lookup: the same airport service as above, reading its
			        		// name element.
			        		URL url11 = new URL("http://avdata.geekpilot.net/airport/"+NearAirport+".xml");
			        		    DocumentBuilderFactory dbf11 = DocumentBuilderFactory.newInstance();
			        		    DocumentBuilder db11 = dbf11.newDocumentBuilder();
			        		    Document doc11 = db11.parse(new InputSource(url11.openStream()));
			        		    doc11.getDocumentElement().normalize();
			        		 NodeList nodeList11 = doc11.getElementsByTagName("airport");   
			      		 Node node11 = nodeList11.item(0);

				      		  Element fstElmnt11 = (Element) node11;
				      		  NodeList nameList11 = fstElmnt11.getElementsByTagName("name");
				      		if(nameList11.getLength()!=0) {//*On ajoute le nom de l'aeroport si le code est correct*//
				      			nameList11 = ((Element) nameList11.item(0)).getChildNodes();
				      		   Name = " ( "+nameList11.item(0).getNodeValue().toString()+" )";
				        		 }
			        		    
			        	} catch (Exception ex) {  
			        		// Reached only when the first lookup throws; a record without a name
			        		// element leaves Name empty and this lookup is not tried.
			        		try {
				        		URL url11 = new URL("https://weather.aero/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&stationString="+
				        		NearAirport);
				        		    DocumentBuilderFactory dbf11 = DocumentBuilderFactory.newInstance();
				        		    DocumentBuilder db11 = dbf11.newDocumentBuilder();
				        		    Document doc11 = db11.parse(new InputSource(url11.openStream()));
				        		    doc11.getDocumentElement().normalize();
				        		 NodeList nodeList11 = doc11.getElementsByTagName("Station");   
				      		 Node node11 = nodeList11.item(0);

					      		  Element fstElmnt11 = (Element) node11;
					      		  NodeList nameList11 = fstElmnt11.getElementsByTagName("site");
					      		if(nameList11.getLength()!=0) {//*On ajoute le nom de l'aeroport si le code est correct*//
					      			nameList11 = ((Element) nameList11.item(0)).getChildNodes();
					      			String airport=nameList11.item(0).getNodeValue().toString();
					      		   // Keeps the first letter and lowercases the rest: "SAN
					      		   // FRANCISCO INTL" becomes "San francisco intl".
					      		   airport=airport.substring(0,1)+airport.substring(1, airport.length()).toLowerCase();
					        		  Name =" ( "+airport+" )";
					        		 }
				        		    
				        		} catch (Exception exx) { Name ="";} 
			        	//* Rien n'a été trouvé a propos de cet aeroport*//
			        	}
			       
				       

			        
				     /* test qui permet de verifier si l'aeroport apparait dejà s 'il apparait pas déjà le code de juste un aeroport proche transmit à la variable setnear ()   */
				    
				     
			       
				       					  if (!NearAirport.equalsIgnoreCase(code) & !NEAR.contains(NearAirport + Name)) setNear(NearAirport + Name);
				   
				  }
                 } catch (Exception e ) { NEAR.clear();
						// Any failure in the radial search clears NEAR, logs the exception text
						// through setNear and clears again. The list therefore ends up empty, and
						// any earlier ICAO message goes with it.
						String oups = e.toString();
						setNear(oups);
				      NEAR.clear();    }	
				return null;
				    }
				       
				  @Override
				    protected void onPostExecute(Void result) {
				        super.onPostExecute(result);
					    
				       // The dialog closes before the list is built. NEAR is then sorted, and
				       // since each entry starts with its code, the rows come out in code order,
				       // for example EGLL before KSFO.
				       mDialog.dismiss();
				        // Ordonne les string par ordre alphabetique
						Collections.sort(NEAR);
					    
				        /* Enregistrer l'adaptateur*/
					    setListAdapter(new AirportAdapter(mContext, R.layout.essai, NEAR));
				    
				    }
				    
				   }

	// The search's dialog goes with the screen (turned, or left), so that onPostExecute's dismiss
	// finds it already released.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when no search has been started since the screen opened.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
