/*
 * Manages the hotel table of the bundled SQLite file: listing, loading one hotel, collecting its
 * image texts, inserting rows and clearing them. open() creates the inner helper, whose
 * constructor records the databases folder and either opens the existing file into database or
 * copies the asset in; open() then replaces database with the helper's writable handle. Every
 * method then works through this one shared database field. loadHotel reports through static
 * String fields common to all instances, while getHotelList and getImagePaths return new
 * collections.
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
 * Wraps the hotel table in the bundled file. Call open() before any query, because database stays
 * null until then.
 */
public class HotelDatabase {
	
	public class DatabaseHelper extends SQLiteOpenHelper { 
		
	public DatabaseHelper(Context context) {
                        super(context, dbName, null, version);
                        HotelDatabase.this.context = context; 
                        // The folder path keeps its trailing slash so that dbName can be appended
                        // directly wherever the file path is built.
                        HotelDatabase.this.databasePath = (HotelDatabase.this.context.getFilesDir().getParent() + "/databases/");
                        boolean fileExist = checkDatabase();
                        if (fileExist)
                                openDatabase();
                        else
                                try {
                                        copyDatabaseIfMissing();
                                } catch (IOException e) {
                                        e.printStackTrace();
                                }
                }

                /**
                 * Nothing is created or migrated here; the hotel table comes from the copied
                 * asset, and the blank file made before the copy is overwritten.
                 */
                @Override
                public void onCreate(SQLiteDatabase db) {
                
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                
                }
                

                // Copies the bundled database from the assets into the app's databases folder
                public void copyDatabase() throws IOException {
                InputStream dbInputStream = HotelDatabase.this.context.getAssets().open(dbName);
                FileOutputStream dbOutputStream = new FileOutputStream(databasePath + dbName);
                byte[] buffer = new byte[1024];

                int length;
                // The loop stops when read returns -1, and only the bytes read are written, so a
                // last chunk of 300 bytes is written as 300, not 1024.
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
                                // Creates the databases folder and a file at the path, so the
                                // FileOutputStream has a folder to write into. The copy then
                                // overwrites that file, so the handle is closed first and open()
                                // opens the copy.
                                this.getReadableDatabase().close();
                                try {
                                        copyDatabase();
                                } catch (IOException e) {
                                        // Because Error is unchecked and outside Exception, the
                                        // IOException catch in the constructor does not stop it,
                                        // and it propagates out of open().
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
                        // This closes the outer handle the queries use as well as the helper's own
                        // cached one in super.close.
                        if (database != null)
                database.close();
                        super.close();
                }

                public final boolean checkDatabase() {
                        try {
                                String myPath = databasePath + dbName;
                                File dBFile = new File(myPath);
                                // File existence alone decides the path taken, so an empty or
                                // partial file is opened rather than copied again.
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
     * Static and shared by every HotelDatabase instance; loadHotel overwrites them, and they keep
     * their old values when no row matches.
     */
    public static String title = "";
	public static String description = "";
	public static String image1 = "";
	public static String image2 = "";
	public static String image3 = "";
	 
	
	public HotelDatabase(Context c){
		this.context = c;
	}
	
	/**
	 * A null where clause removes every row; the result is false when the table was already empty.
	 */
	public boolean clearHotels() {
		return this.database.delete("hotel", null, null) > 0;
		
	}
	
	/**
	 * With duplicate ids, each matching row overwrites the static fields, so the last row returned
	 * wins.
	 */
	public void loadHotel(String id){
		
		String loadHotelQuery = "SELECT * FROM hotel WHERE fld_id = ?";
		Cursor cursor = database.rawQuery(loadHotelQuery, new String[] {String.valueOf(id)});
		
		if (cursor != null) {
	        if (cursor.moveToFirst()) {
	            do {
	            	String title = cursor.getString(cursor
	    					.getColumnIndex("fld_title"));
		    		String desc = cursor.getString(cursor
		    					.getColumnIndex("fld_desc"));
		    		// Unlike FlightDatabase.loadFlight, which reads these columns as blobs, this
		    		// reads them as text into the static String fields.
		    		String img1 = cursor.getString(cursor
		    				.getColumnIndex("fld_img1"));
		    		String img2 = cursor.getString(cursor
		    				.getColumnIndex("fld_img2"));
		    		String img3 = cursor.getString(cursor
		    				.getColumnIndex("fld_img3"));
		    		
		    		HotelDatabase.title = title;
		    		HotelDatabase.description = desc;
		    		HotelDatabase.image1 = img1;
		    		HotelDatabase.image2 = img2;
		    		HotelDatabase.image3 = img3;
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
		}
	}
	
	/**
	 * Returns the non-empty image texts of each matching row in column order; a row with "x.png",
	 * "y.png" and "" gives [x.png, y.png].
	 */
	public List<String> getImagePaths(String id) {
		String loadHotelQuery = "SELECT * FROM hotel WHERE fld_id = ?";
		Cursor cursor = database.rawQuery(loadHotelQuery, new String[] {String.valueOf(id)});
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

					// equals is called on the value itself, so each image column must hold
					// non-null text.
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
	
	public ArrayList<HashMap<String,String>> getHotelList() {
		
	    // Only fld_id and fld_title are read, ordered by fld_sort ignoring case, so text sort
	    // values "10" and "9" come out as 10 first.
	    Cursor cursor = database.query("hotel", new String[] {"fld_id", "fld_title"},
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
	
/**
 * All seven values are put as strings, including sort and the three image columns that
 * getImagePaths reads back as text.
 */
public void insertHotel(String id, String title, String desc, String img1, String img2, String img3, String sort){
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("fld_id", id);
		initialValues.put("fld_title", title);
		initialValues.put("fld_desc", desc);
		initialValues.put("fld_img1", img1);
		initialValues.put("fld_img2", img2);
		initialValues.put("fld_img3", img3);
		initialValues.put("fld_sort", sort);
			
		// insertOrThrow raises SQLException when SQLite rejects the row, for instance on a
		// constraint in the bundled schema, instead of returning -1.
		this.database.insertOrThrow("hotel", null, initialValues);
		
	}
	
/**
 * Returns this so that construction and opening can be chained; each call builds a fresh helper.
 */
public HotelDatabase open() throws SQLException {
		
		this.helper = new DatabaseHelper(context);
		// Closes and replaces any handle the helper constructor already stored in database.
		if (this.database != null) this.database.close();
		this.database = helper.getWritableDatabase(); 
		return this;
	}
	
}
