package com.Belrovik.metarwidgetdonate;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Helper around a prebuilt SQLite file shipped in assets. No tables are created or upgraded here,
 * so onCreate and onUpgrade stay empty.
 */
public class DataAdapter extends SQLiteOpenHelper{
	
	private static String DB_PATH = "data/data/com.Belrovik.metarwidgetdonate/databases/";
	
	private static String DATABASE_NAME="iata";
	private static String DATABASE_TABLE="iata";
	
	private DataAdapter mDbHelper;
	private SQLiteDatabase mDb;
	private final Context myContext;
	
    public static final String KEY_IATA = "iata";
    public static final String KEY_AIRPORT = "airport";
    public static final String KEY_ICAO = "icao";

	  
    ArrayList<String> MetarTaf;
	
    public DataAdapter(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version runs no migration.
        super(context, DATABASE_NAME, null, 1);
        this.myContext = context;
    } 

    /**
     * Copies the asset database only when no readable file exists at DB_PATH. An existing file is
     * never replaced, so a newer asset does not reach an installed copy.
     */
    public void createDataBase() throws IOException{
    	
    	boolean dbExist = checkDataBase();
 
    	if(!dbExist){
    	   this.mDbHelper= new DataAdapter(myContext);
    	   // Opening a writable database first makes the system create the databases folder and an
    	   // empty file, which copyDataBase then overwrites.
    	   mDb = mDbHelper.getWritableDatabase();
    	   // That handle is closed before the copy replaces the file; openDataBase opens the copy.
    	   mDbHelper.close();
    		try {
    			copyDataBase();
    		} catch (IOException e) {
        		// A copy failure is rethrown as an Error, so callers catching IOException will not
        		// see it.
        		throw new Error("Error copying database");
        	}
    	}
    }
    
    /**
     * Returns true only if the file opens read-only. Any SQLiteException is treated as "file
     * absent".
     */
    private boolean checkDataBase(){
 
    	SQLiteDatabase checkDB = null;
 
    	try{
    		String myPath = DB_PATH + DATABASE_NAME;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
    	}catch(SQLiteException e){
 
    		//database does't exist yet.
 
    	}
 
    	if(checkDB != null){
 
    		checkDB.close();
 
    	}
 
    	return checkDB != null ? true : false;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException{
 
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
 
    	// Path to the just created empty db
    	String outFileName = DB_PATH + DATABASE_NAME;
 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at end of stream, which ends the loop. A 0 return would also stop it.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
 
    }
 
    /**
     * Must be called before AllAirports, getAllCountries or MetarTaf, since they all query mDb.
     */
    public void openDataBase() throws SQLException{
 
    	//Open the database
        String myPath = DB_PATH + DATABASE_NAME;
    	mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
    }
 
    @Override
	public synchronized void close() {
 
    	    if(mDb != null)
    		    mDb.close();
 
    	    super.close();
 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	/**
	 * Cursor is sorted by airport name, with the row id as the _id column that a CursorAdapter
	 * needs. The caller owns it and must close it.
	 */
	public Cursor AllAirports() {
        return mDb.query(DATABASE_TABLE, new String[] {"rowid AS _id", KEY_IATA, KEY_AIRPORT, KEY_ICAO},
        		null,null,null, null, KEY_AIRPORT);
    }
	
	/**
	 * The airports whose name starts with the typed text, sorted by name, with _id as in
	 * AllAirports. The caller owns the cursor and must close it.
	 */
	public Cursor AirportsStartingWith(String text) {
        return mDb.query(DATABASE_TABLE, new String[] {"rowid AS _id", KEY_IATA, KEY_AIRPORT, KEY_ICAO},
        		KEY_AIRPORT + " LIKE ?", new String[] {text + "%"}, null, null, KEY_AIRPORT);
    }
	
	/**
	 * Each entry is "name(ICAO)", e.g. "Name(ABCD)". An empty table yields the single entry "oups"
	 * instead of an empty array.
	 */
	public String[] getAllCountries() {
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[] {KEY_IATA, KEY_AIRPORT, KEY_ICAO},
        		null,null,null, null, KEY_AIRPORT);
		String[] AirportsName;
		if(cursor.getCount() > 0){
           AirportsName = new String[cursor.getCount()];
            int count = 0;
            while (cursor.moveToNext()) {
            	   AirportsName[count] = cursor.getString(cursor.getColumnIndex(DataAdapter.KEY_AIRPORT) )
            			   			   +"(" +cursor.getString(cursor.getColumnIndex(DataAdapter.KEY_ICAO))+")";
                count++;
            }
        } else {
            	AirportsName = new String[] {"oups"};
        }
        cursor.close();
        return AirportsName;
	}
	
	/**
	 * Same "name(ICAO)" format as getAllCountries, but returned as a list. An empty table gives an
	 * empty list.
	 */
	public ArrayList<String> MetarTaf() {
		
		ArrayList<String> MetarTaf = new ArrayList<String>();
        

		Cursor cursor = mDb.query(DATABASE_TABLE, new String[] {KEY_IATA, KEY_AIRPORT, KEY_ICAO},
        		null,null,null, null, KEY_AIRPORT); 
		String[] AirportsName;
		if(cursor.getCount() > 0){
           AirportsName = new String[cursor.getCount()];
            int count = 0;
            while (cursor.moveToNext()) {
            		AirportsName[count] = cursor.getString(cursor.getColumnIndex(DataAdapter.KEY_AIRPORT))					   
            			   + "(" +cursor.getString(cursor.getColumnIndex(DataAdapter.KEY_ICAO))+ ")" ;
            			   MetarTaf.add(AirportsName[count]);     	   

                count++;
                
            }
        } 
		cursor.close();
	
		return MetarTaf;
		
	}
	
}
