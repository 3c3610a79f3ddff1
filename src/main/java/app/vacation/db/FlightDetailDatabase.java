/*
 * Reads the flight table through an inner helper with the same copy-or-open start-up as
 * FlightDatabase. open() builds the helper, which sets databasePath and copies the asset when no
 * file exists, then stores the helper's writable handle in database for the two read methods.
 * loadFlightDetail publishes title and description through static fields, and getFlightDetails
 * returns the fld_detail_ columns of one id as a list of maps.
 */
package app.vacation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads rows of the flight table from the same file as FlightDatabase. Call open() first so that
 * database is set.
 */
public class FlightDetailDatabase {
	
	public class DatabaseHelper extends SQLiteOpenHelper { 
		
		public DatabaseHelper(Context context) {
        super(context, dbName, null, version);
        FlightDetailDatabase.this.context = context; 
        FlightDetailDatabase.this.databasePath = (FlightDetailDatabase.this.context.getFilesDir().getParent() + "/databases/");
        boolean fileExist = checkDatabase();
        if (fileExist)
                openDatabase();
        else
                try {
                        copyDatabaseIfMissing();
                } catch (IOException e) {
                        // Copy failures come back from copyDatabaseIfMissing as an Error, not an
                        // IOException, so they pass through this catch and out of open().
                        e.printStackTrace();
                }
}

@Override
public void onCreate(SQLiteDatabase db) {

}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

}
        

// Copies the bundled database from the assets into the app's databases folder
public void copyDatabase() throws IOException {
InputStream dbInputStream = FlightDetailDatabase.this.context.getAssets().open(dbName);
FileOutputStream dbOutputStream = new FileOutputStream(databasePath + dbName);
byte[] buffer = new byte[1024];

int length;
while ((length = dbInputStream.read(buffer)) > 0)
dbOutputStream.write(buffer, 0, length);
dbOutputStream.flush();
dbOutputStream.close();
dbInputStream.close();
}

public void copyDatabaseIfMissing() throws IOException {
boolean dbExist = checkDatabase();
if (dbExist)
System.out.println(" Database exists.");
else {
        // Creates the databases folder and a file at the path, which the copy then overwrites.
        // The handle is closed first, so open() opens the copy.
        this.getReadableDatabase().close();
        try {
                copyDatabase();
        } catch (IOException e) {
                throw new Error("Error copying database");
        }
}

}

public void openDatabase() throws SQLException {
String dbPath = databasePath + dbName;
database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
}

@Override
public synchronized void close() {
if (database != null)
database.close();
super.close();
}

public final boolean checkDatabase() {
try {
        String myPath = databasePath + dbName;
        File dBFile = new File(myPath);
        // Only tests that the path exists; any file there, even an empty one, is opened as it is
        // instead of being copied again.
        return dBFile.exists();
} catch (SQLiteException e) {
        System.out.println("Database doesn't exist");
}
return false;
}
} 

	
	public Context context;
	public DatabaseHelper helper;
	public SQLiteDatabase database;
	public String databasePath;
	public ArrayList<HashMap<String, String>> results;
	public final String dbName = "db_micevacation_02";
    public final int version = 1;
        
    /**
     * These are static and separate from FlightDatabase's own title and description, and they keep
     * their old values when no row matches.
     */
    public static String title = "";
	public static String description = "";
	 
	
	public FlightDetailDatabase(Context c){
		this.context = c;
	}
	
	/**
	 * When several rows share the id, each overwrites the static fields in turn, so the last row
	 * the cursor returns is what callers see.
	 */
	public void loadFlightDetail(String id){
		
		String loadFlightQuery = "SELECT * FROM flight WHERE fld_id = ?";
		// A null id becomes the text "null" through String.valueOf, so it matches only a row whose
		// fld_id is that text.
		Cursor cursor = database.rawQuery(loadFlightQuery, new String[] {String.valueOf(id)});
		
		if (cursor != null) {
	        if (cursor.moveToFirst()) {
	            do {
	            	String title = cursor.getString(cursor
	    					.getColumnIndex("fld_title"));
		    		String desc = cursor.getString(cursor
		    					.getColumnIndex("fld_desc"));
		    		FlightDetailDatabase.title = title;
		    		FlightDetailDatabase.description = desc;
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
		}
	}
	
	/**
	 * One id can match several rows, and each one becomes a map; no match gives an empty list,
	 * which is also stored in results.
	 */
	public ArrayList<HashMap<String,String>> getFlightDetails(String id) {
		
	    // Rows are ordered by fld_detail_sort ignoring case, so for text values "10" sorts before
	    // "9".
	    Cursor cursor = database.query("flight", new String[] {"fld_detail_date", "fld_detail_dest",
	    		"fld_detail_flightno", "fld_detail_etd", "fld_detail_etda", "fld_detail_duration"},
		            "fld_id=?", new String[] {String.valueOf(id)}, null, null, "fld_detail_sort COLLATE NOCASE ASC");

		results = new ArrayList<HashMap<String,String>>();
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap<String,String> map = new HashMap<String,String>();
				
				String date = cursor.getString(cursor
						.getColumnIndex("fld_detail_date"));
				String dest = cursor.getString(cursor
						.getColumnIndex("fld_detail_dest"));
				String flightno = cursor.getString(cursor
						.getColumnIndex("fld_detail_flightno"));
				String etd = cursor.getString(cursor
						.getColumnIndex("fld_detail_etd"));
				String etda = cursor.getString(cursor
						.getColumnIndex("fld_detail_etda"));
				String duration = cursor.getString(cursor
						.getColumnIndex("fld_detail_duration"));
				
				// Callers read these six short keys, not the column names; a NULL column is stored
				// as a null value under its key.
				map.put("date", date);
				map.put("dest", dest);
				map.put("flightno", flightno);
				map.put("etd", etd);
				map.put("etda", etda);
				map.put("duration", duration);
				
				results.add(map);
			}
			cursor.close();
		}

		return results;
		
	}
	
	public FlightDetailDatabase open() throws SQLException {
		
		// The helper constructor may already have set database; it is closed and replaced.
		this.helper = new DatabaseHelper(context);
		if (this.database != null) this.database.close();
		this.database = helper.getWritableDatabase(); 
		return this;
	}
	
}
