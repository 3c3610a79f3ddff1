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

/**
 * Wraps a prebuilt SQLite file that ships in the assets and is copied into the app's databases
 * folder on first use. Call open() before any other method, because the queries use the database
 * field that it sets.
 */
public class AppDatabase {  
	public final String databaseName = "db_micevacation_02";
	public final int version = 1;
	public DatabaseHelper dbHelper;  
	public SQLiteDatabase database;  
	public Context context;
	public String dbPath;
	public static String welcomeMessage = "", welcomeImage = "";

	public AppDatabase(Context contextin) {  
		context=contextin;
	}  
	
	public AppDatabase open() throws SQLException {  
		dbHelper = new DatabaseHelper(context);  
		if (database != null) database.close();
		database = dbHelper.getWritableDatabase();
		return this;
	}  
	
	/**
	 * Appends the lastupdate of the first row whose key matches flag to str. With no matching row,
	 * str comes back unchanged, so passing "" gives "" for a missing key.
	 */
	public String lookupLastUpdate(String flag, String str) {
		Cursor cursor = database.rawQuery("SELECT lastupdate FROM appdata WHERE key=?", new String[] { flag });
		if (cursor.moveToFirst()) {
			str = str + cursor.getString(0);
		}
		cursor.close();
		return str;
	}

	/**
	 * Same contract as lookupLastUpdate, but for the value column.
	 */
	public String lookupValue(String flag, String str) {
		Cursor cursor = database.rawQuery("SELECT value FROM appdata WHERE key=?", new String[] { flag });
		if (cursor.moveToFirst()) {
			str = str + cursor.getString(0);
		}
		cursor.close();
		return str;
	}
	
	/**
	 * Returns the number of rows changed. This is 0 when no row has that key, because update never
	 * inserts a new row.
	 */
	public long updateAppData(String flag, String value, String update) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		values.put("lastupdate", update);
		return database.update("appdata", values, "key=?", new String[] { flag });
	}
	
	/**
	 * A null where clause deletes every row. The result is true only if at least one row was
	 * removed.
	 */
	public boolean deleteWelcome() {
		return database.delete("welcome", null, null) > 0;
	}
	
	/**
	 * Each row overwrites the two static fields, so they end up holding the last row's values. An
	 * empty table leaves their earlier values in place.
	 */
	public void loadWelcome() {
		String sql = "SELECT * FROM welcome";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					welcomeMessage = cursor.getString(cursor.getColumnIndex("fld_message"));
					welcomeImage = cursor.getString(cursor.getColumnIndex("fld_binary_img"));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}
	
	/**
	 * Returns the last row's fld_update, or "" when the table is empty.
	 */
	public String getWelcomeUpdate() {
		String update = "";
		String sql = "SELECT * FROM welcome";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					update = cursor.getString(cursor.getColumnIndex("fld_update"));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return update;
	}

	public void insertWelcome(String name, String customer, String message, String imageString, String date, String update) {
		ContentValues values = new ContentValues();
		values.put("fld_name", name);
		values.put("fld_customer", customer);
		values.put("fld_message", message);
		values.put("fld_binary_img", imageString);
		values.put("fld_date", date);
		values.put("fld_update", update);
		// insertOrThrow throws SQLException on a failed insert instead of returning -1.
		database.insertOrThrow("welcome", null, values);
	}

	public class DatabaseHelper extends SQLiteOpenHelper {  

		public DatabaseHelper(Context context) {  
			// onUpgrade is empty, so raising version runs no migration on an existing file.
			super(context, databaseName, null, version);  
			AppDatabase.this.context = context;
			// Example: a files dir of /data/data/pkg/files gives /data/data/pkg/databases/.
			dbPath = AppDatabase.this.context.getFilesDir().getParent()+"/databases/";
			// If the file is already there, it is opened directly. open() then closes that handle
			// and uses the helper's own writable one.
			boolean dbexist = databaseExists();
			if (dbexist) {
				openExistingDatabase();
			} else {
				try {
					copyIfMissing();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}  
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		}  

		// Copies the database bundled in the assets into the app's databases folder.
		public void copyDatabaseFromAssets() throws IOException {
			InputStream myInput = context.getAssets().open(databaseName);
			String outFileName = dbPath + databaseName;
			FileOutputStream myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		}

		public void copyIfMissing() throws IOException {
			boolean dbExist = databaseExists();
			if (dbExist) {
				System.out.println(" Database exists.");
			} else {
				// This call makes the helper create the databases folder and file, so the
				// FileOutputStream below has a directory to write into. The asset copy then
				// overwrites that file, so the handle is closed first and open() opens the copy.
				this.getReadableDatabase().close();
				try {
					copyDatabaseFromAssets();
				} catch (IOException e) {
					// This becomes an Error, which the constructor's IOException handler does not
					// catch.
					throw new Error("Error copying database");
				}
			}
		}

		public void openExistingDatabase() throws SQLException {
			String path = dbPath + databaseName;
			database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		}

		@Override
		public synchronized void close() {
			if (database != null)
				database.close();
			super.close();
		}

		/**
		 * Checks only that a file exists at the path, not that it holds a usable database.
		 */
		public final boolean databaseExists() {
			boolean exists = false;
			try {
				String path = dbPath + databaseName;
				File file = new File(path);
				if (file.exists())
					exists = true;
			} catch (SQLiteException e) {
				System.out.println("Database doesn't exist");
			}
			return exists;

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the helper creates a new file, which happens in copyIfMissing before
			// the asset copy.
			db.disableWriteAheadLogging();
		}
	}

}
