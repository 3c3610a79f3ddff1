/*
 * Gives access to the info and currency tables of a SQLite file that is copied from the app's
 * assets when it is missing. ItineraryDatabase and PromoDatabase use the same dbName, so all three
 * classes work on one file. open() must run first: it builds the inner helper, whose constructor
 * either opens the existing file or copies the asset into place, and then stores the writable
 * handle that every query, insert and delete uses. The load methods write into static fields that
 * callers read afterwards, while the list methods return fresh lists of string maps.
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

public class InfoCurrencyDatabase {
    /**
     * Set by the constructor and again by the helper's constructor. It is used to find the files
     * directory and to open the asset.
     */
    public Context context;
    public InfoDbHelper helper;
    public SQLiteDatabase database;
    /**
     * Holds the list last built by getInfoList. Each call assigns a new list, so a list returned
     * earlier is not changed by a later call.
     */
    public ArrayList<HashMap<String, String>> rows;
    /**
     * Directory of the database file, set by the helper's constructor; dbName is appended to it
     * for every file operation.
     */
    public String path;

    /**
     * Filled by loadInfo and read by callers after the call. Because they are static, every
     * instance shares the same values.
     */
    public static String title = "";
    public static String description = "";
    public static String image1 = "";
    public static String image2 = "";
    public static String image3 = "";

    /**
     * Filled by loadCurrency and shared by every instance in the same way as the fields above.
     */
    public static String date = "";
    public static String place = "";
    public static String fromCurrency = "";
    public static String toCurrency = "";
    public static String fromValue = "";
    public static String toValue = "";

    /**
     * Used both as the asset name and as the file name under path.
     */
    public final String dbName = "db_micevacation_02";
    /**
     * Passed to SQLiteOpenHelper. onUpgrade is empty, so raising this records the new version
     * without changing any table.
     */
    public final int dbVersion = 1;

    public InfoCurrencyDatabase(Context c) {
        context = c;
    }

    /**
     * Deletes every row of info and returns true only if at least one row was removed, so an
     * already empty table gives false.
     */
    public boolean clearInfo() {
        return database.delete("info", null, null) > 0;
    }

    /**
     * Same as clearInfo, but for the currency table.
     */
    public boolean clearCurrency() {
        return database.delete("currency", null, null) > 0;
    }

    /**
     * Copies the title, description and image columns of the row with this fld_id into the static
     * fields. If several rows match, the last one read wins; if none match, the fields keep
     * whatever an earlier call left.
     */
    public void loadInfo(String id) {
        String query = "SELECT * FROM info WHERE fld_id = ?";

        Cursor cursor = database.rawQuery(query, new String[] {String.valueOf(id)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    title = cursor.getString(cursor.getColumnIndex("fld_title"));
                    description = cursor.getString(cursor.getColumnIndex("fld_desc"));
                    image1 = cursor.getString(cursor.getColumnIndex("fld_img1"));
                    image2 = cursor.getString(cursor.getColumnIndex("fld_img2"));
                    image3 = cursor.getString(cursor.getColumnIndex("fld_img3"));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

    }

    /**
     * Reads the whole currency table with no filter and no ordering, so the static fields end up
     * holding whichever row the query returns last. With a single row, that row is the one kept.
     */
    public void loadCurrency() {
        String query = "SELECT * FROM currency";

        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    date = cursor.getString(cursor.getColumnIndex("fld_date"));
                    place = cursor.getString(cursor.getColumnIndex("fld_place"));
                    fromCurrency = cursor.getString(cursor.getColumnIndex("fld_from_curr"));
                    toCurrency = cursor.getString(cursor.getColumnIndex("fld_to_curr"));
                    fromValue = cursor.getString(cursor.getColumnIndex("fld_from_value"));
                    toValue = cursor.getString(cursor.getColumnIndex("fld_to_value"));


                } while (cursor.moveToNext());
            }
            cursor.close();
        }

    }

    /**
     * Collects the image strings of the rows with this fld_id in img1, img2, img3 order, skipping
     * any that equal the empty string. For example, one row with only fld_img1 and fld_img3 set
     * gives a two-element list.
     */
    public List<String> getInfoImages(String id) {

        String query = "SELECT * FROM info WHERE fld_id = ?";

        Cursor cursor = database.rawQuery(query, new String[] {String.valueOf(id)});

        List<String> details = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String img1 = cursor.getString(cursor.getColumnIndex("fld_img1"));
                    String img2 = cursor.getString(cursor.getColumnIndex("fld_img2"));
                    String img3 = cursor.getString(cursor.getColumnIndex("fld_img3"));

                    if (!img1.equals("")) {
                        details.add(img1);
                    }

                    if (!img2.equals("")) {
                        details.add(img2);
                    }

                    if (!img3.equals("")) {
                        details.add(img3);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return details;
    }

    /**
     * Lists every info row as a map with the keys id and title, ordered by fld_sort compared
     * case-insensitively.
     */
    public ArrayList<HashMap<String, String>> getInfoList() {
        Cursor cursor = database.query("info", new String[] {"fld_id", "fld_title"},
                null, null, null, null, "fld_sort COLLATE NOCASE ASC");

        rows = new ArrayList<HashMap<String, String>>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();

                String id = cursor.getString(cursor.getColumnIndex("fld_id"));
                String title = cursor.getString(cursor.getColumnIndex("fld_title"));

                map.put("id", id);
                map.put("title", title);

                rows.add(map);
            }
            cursor.close();
        }

        return rows;
    }

    /**
     * Adds one info row. insertOrThrow raises SQLException when the insert fails, where plain
     * insert would return -1.
     */
    public void insertInfo(String id, String title, String desc, String img1, String img2, String img3, String sort) {
        ContentValues newValues = new ContentValues();
        newValues.put("fld_id", id);
        newValues.put("fld_title", title);
        newValues.put("fld_desc", desc);
        newValues.put("fld_img1", img1);
        newValues.put("fld_img2", img2);
        newValues.put("fld_img3", img3);
        newValues.put("fld_sort", sort);

        database.insertOrThrow("info", null, newValues);
    }

    public void insertCurrency(String id, String date, String place, String fromCurr, String toCurr, String fromVal, String toVal) {
        ContentValues newValues = new ContentValues();

        newValues.put("fld_id", id);
        newValues.put("fld_date", date);
        newValues.put("fld_place", place);
        newValues.put("fld_from_curr", fromCurr);
        newValues.put("fld_to_curr", toCurr);
        newValues.put("fld_from_value", fromVal);
        newValues.put("fld_to_value", toVal);

        database.insertOrThrow("currency", null, newValues);
    }

    /**
     * The helper's constructor puts the file in place first, and the handle from
     * getWritableDatabase then replaces any opened there, which is closed. Call this before any
     * query, since every other method uses database.
     */
    public InfoCurrencyDatabase open() throws SQLException {

        helper = new InfoDbHelper(context);
        if (database != null) database.close();
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Puts the file in place before SQLiteOpenHelper opens it. The constructor checks for the file
     * under path and then either opens it directly or copies it from the assets. It writes the
     * outer class's path and database fields rather than fields of its own.
     */
    public class InfoDbHelper extends SQLiteOpenHelper {

        public InfoDbHelper(Context context) {
            super(context, dbName, null, dbVersion);
            InfoCurrencyDatabase.this.context = context;
            // For a files directory of /data/data/pkg/files, this becomes
            // /data/data/pkg/databases/.
            path = InfoCurrencyDatabase.this.context.getFilesDir().getParent() + "/databases/";

            if (databaseExists()) {
                openDatabase();
            } else {
                try {
                    prepareDatabase();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Left empty, so the tables have to come from the copied asset file; nothing is created
         * here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        /**
         * Empty, so a version change is stored without any migration.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * Streams the asset named dbName into path + dbName in 1024-byte chunks, overwriting any
         * file already there. The loop stops when read returns -1 at the end of the stream.
         */
        public void copyDatabaseFromAssets() throws IOException {
            InputStream mInput = context.getAssets().open(dbName);
            String outFileName = path + dbName;

            FileOutputStream mOutput = new FileOutputStream(outFileName);

            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
            mOutput.close();
            mInput.close();
        }

        /**
         * When the file is present, it only prints a message. A failed copy is turned into an
         * Error, which the constructor's IOException catch does not handle, so the Error
         * propagates out of open().
         */
        public void prepareDatabase() throws IOException {
            boolean dbExist = databaseExists();

            if (dbExist) {
                System.out.println(" Database exists.");
            } else {

                // Opening through the helper first creates the databases directory and an empty
                // file, so the copy has a place to write. The copy then replaces that file, so the
                // handle is closed first and open() opens the copy.
                this.getReadableDatabase().close();

                try {
                    copyDatabaseFromAssets();

                } catch (IOException mIOException) {
                    throw new Error("Error copying database");
                }

            }
        }

        /**
         * Opens the file read-write straight from path, without going through the helper, and
         * stores the handle in the outer database field.
         */
        public void openDatabase() throws SQLException {
            String myDbPath = path + dbName;
            database = SQLiteDatabase.openDatabase(myDbPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        /**
         * Closes the outer class's handle as well as the helper's own handle.
         */
        @Override
        public synchronized void close() {

            if (database != null)
                database.close();

            super.close();

        }

        /**
         * Checks only that a file exists at path + dbName; what the file contains is not examined.
         */
        public final boolean databaseExists() {
            boolean dbExist;
            try {
                String myPath = path + dbName;
                File file = new File(myPath);

                dbExist = file.exists();
            } catch (SQLiteException e) {

                System.out.println("Database doesn't exist");
                dbExist = false;
            }

            return dbExist;
        }

    }

}
