/*
 * Gives the app read and write access to the flight table of a SQLite file shipped in the assets.
 * open() builds the inner helper, whose constructor records the databases folder and then either
 * opens the file already there or copies the asset into place; open() then takes the helper's
 * writable handle. Every query and write method goes through the one shared database field.
 * loadFlight reports its row through static fields shared by all instances, while getFlightList
 * and getImagePaths return new collections.
 */
package app.vacation.db;

import android.content.ContentValues;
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
import java.util.List;

/**
 * Wraps the bundled SQLite file named by dbName. Call open() before any query, because database
 * stays null until then.
 */
public class FlightDatabase {
	
	public class DatabaseHelper extends SQLiteOpenHelper { 
		
	public DatabaseHelper(Context context) {
                        super(context, dbName, null, version);
                        FlightDatabase.this.context = context; 
                        // The path ends in a slash so that checkDatabase, copyDatabase and
                        // openDatabase can append dbName directly.
                        FlightDatabase.this.databasePath = (FlightDatabase.this.context.getFilesDir().getParent() + "/databases/");
                        boolean fileExist = checkDatabase();
                        if (fileExist)
                                openDatabase();
                        else
                                try {
                                        copyDatabaseIfMissing();
                                } catch (IOException e) {
                                        // A failed copy never reaches this catch:
                                        // copyDatabaseIfMissing rethrows it as an Error, which
                                        // propagates out of the constructor and out of open().
                                        e.printStackTrace();
                                }
                }

                /**
                 * Both callbacks are empty because the tables come from the copied asset; the
                 * blank file that getReadableDatabase creates before the copy stays empty until it
                 * is overwritten.
                 */
                @Override
                public void onCreate(SQLiteDatabase db) {
                
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                
                }
                

                // Copies the bundled database from the assets into the app's databases folder
                public void copyDatabase() throws IOException {
                InputStream dbInputStream = FlightDatabase.this.context.getAssets().open(dbName);
                FileOutputStream dbOutputStream = new FileOutputStream(databasePath + dbName);
                byte[] buffer = new byte[1024];

                int length;
                // read returns -1 at end of stream, which ends the loop, and each pass writes only
                // the bytes actually read, so a final chunk of 300 out of 1024 bytes is not
                // padded.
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
                                // Opening through the helper first creates the databases folder
                                // and a file at this path, so the FileOutputStream has a folder to
                                // write into. The copy then overwrites that file, so the handle
                                // is closed first and open() opens the copy.
                                this.getReadableDatabase().close();
                                try {
                                        copyDatabase();
                                } catch (IOException e) {
                                        // Error is not an Exception subclass, so callers that
                                        // catch IOException or Exception do not catch it.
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
                        // database is the outer field, so closing the helper also closes the
                        // handle the queries use; super.close then closes the handle the helper
                        // cached in getWritableDatabase.
                        if (database != null)
                database.close();
                        super.close();
                }

                public final boolean checkDatabase() {
                        try {
                                String myPath = databasePath + dbName;
                                File dBFile = new File(myPath);
                                // Only tests that a file is present, without opening it, so an
                                // empty or partly copied file counts as present and the
                                // constructor opens it instead of copying again.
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
	/**
	 * Each getFlightList call assigns a new list here, so a list handed out earlier is not changed
	 * by later calls.
	 */
	public ArrayList<HashMap<String, String>> results;
	public final String dbName = "db_micevacation_02";
        public final int version = 1;
        
        /**
         * These are static, so every instance shares them, and they keep their previous values
         * when loadFlight finds no row.
         */
        public static String title = "";
	public static String description = "";
	public static byte[] image1;
	public static byte[] image2;
	public static byte[] image3;
	 
	
	public FlightDatabase(Context c){
		this.context = c;
	}
	
	/**
	 * A null where clause deletes every row; the result is true when at least one row was removed
	 * and false for an already empty table.
	 */
	public boolean clearFlights() {
		return this.database.delete("flight", null, null) > 0;
		
	}
	
	/**
	 * Copies each matching row into the static fields, so with duplicate ids the last row returned
	 * wins. The image columns are read as blobs into byte arrays.
	 */
	public void loadFlight(String id){
		
		String loadFlightQuery = "SELECT * FROM flight WHERE fld_id = ?";
		// String.valueOf leaves a String id unchanged but turns null into the text "null", so a
		// null id only matches a row whose fld_id is that text.
		Cursor cursor = database.rawQuery(loadFlightQuery, new String[] {String.valueOf(id)});
		
		if (cursor != null) {
	        if (cursor.moveToFirst()) {
	            do {
	            	String title = cursor.getString(cursor
	    					.getColumnIndex("fld_title"));
		    		String desc = cursor.getString(cursor
		    					.getColumnIndex("fld_desc"));
		    		byte[] img1 = cursor.getBlob(cursor
		    				.getColumnIndex("fld_img1"));
		    		byte[] img2 = cursor.getBlob(cursor
		    				.getColumnIndex("fld_img2"));
		    		byte[] img3 = cursor.getBlob(cursor
		    				.getColumnIndex("fld_img3"));
		    		
		    		FlightDatabase.title = title;
		    		FlightDatabase.description = desc;
		    		FlightDatabase.image1 = img1;
		    		FlightDatabase.image2 = img2;
		    		FlightDatabase.image3 = img3;

	            } while (cursor.moveToNext());
	        }
	        cursor.close();
		}
	}
	/**
	 * Collects the non-empty image texts of every matching row in column order. For example, a row
	 * holding "a.jpg", "" and "c.jpg" gives [a.jpg, c.jpg], and no match gives an empty list.
	 */
	public List<String> getImagePaths(String id) {
		String loadFlightQuery = "SELECT * FROM flight WHERE fld_id = ?";
		Cursor cursor = database.rawQuery(loadFlightQuery, new String[] {String.valueOf(id)});
		List<String> imgPaths = new ArrayList<String>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String img1 = cursor.getString(cursor
							.getColumnIndex("fld_img1"));
					String img2 = cursor.getString(cursor
							.getColumnIndex("fld_img2"));
					String img3 = cursor.getString(cursor
							.getColumnIndex("fld_img3"));

					// equals is called on the column value itself, so each image column of a
					// matching row must hold non-null text.
					if (!img1.equals("")) {
						imgPaths.add(img1);
					}
					if (!img2.equals("")) {
						imgPaths.add(img2);
					}
					if (!img3.equals("")) {
						imgPaths.add(img3);
					}

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return imgPaths;

	}
	
	public ArrayList<HashMap<String,String>> getFlightList() {
		
	    // Sorts by fld_sort ignoring case, so A, b, C come in that order; values stored as text
	    // compare character by character, which puts "10" before "9".
	    Cursor cursor = database.query("flight", new String[] {"fld_id", "fld_title"},
		            null, null, null, null, "fld_sort COLLATE NOCASE ASC");

		results = new ArrayList<HashMap<String,String>>();
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap<String,String> map = new HashMap<String,String>();
				String id = cursor.getString(cursor
						.getColumnIndex("fld_id"));
				String title = cursor.getString(cursor
						.getColumnIndex("fld_title"));
				
				map.put("id", id);
				map.put("title", title);
				
				results.add(map);
			}
			cursor.close();
		}

		return results;
		
	}
	
public void insertFlight(String id, String title, String desc, String img1, String img2, String img3, String sort){
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("fld_id", id);
		initialValues.put("fld_title", title);
		initialValues.put("fld_desc", desc);
		initialValues.put("fld_img1", img1);
		initialValues.put("fld_img2", img2);
		initialValues.put("fld_img3", img3);
		initialValues.put("fld_sort", sort);
			
		this.database.insertOrThrow("flight", null, initialValues);
		
	}
	
/**
 * Each call builds a new helper, which may copy the asset again if the file is gone. It returns
 * this so that new FlightDatabase(c).open() can be chained.
 */
public FlightDatabase open() throws SQLException {
		
		// The helper constructor may already have set database; it is closed and replaced with the
		// helper's writable handle.
		this.helper = new DatabaseHelper(context);
		if (this.database != null) this.database.close();
		this.database = helper.getWritableDatabase(); 
		return this;
	}
	
}
