/*
 * Reads and writes the itinerary table in the same asset-copied SQLite file that the info and
 * promo classes use. The file is opened the same way: open() must run first, and it sets the
 * handle that every method uses. Each row carries both itinerary fields (fld_id, fld_title,
 * fld_sort) and detail fields, so getItineraryList folds rows into one entry per title and
 * getItineraryDetails lists the rows of one fld_id. loadItinerary fetches a single row by _id into
 * static fields. Image columns hold blobs, which getItineraryImages returns as Base64 text.
 */
package app.vacation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItineraryDatabase {
    public Context context;
    public ItineraryDbHelper helper;
    public SQLiteDatabase database;
    /**
     * Replaced by each call to getItineraryList or getItineraryDetails, so it holds whichever list
     * was built last.
     */
    public ArrayList<HashMap<String, String>> rows;
    public String path;

    /**
     * Set by loadItinerary and shared by every instance because they are static.
     */
    public static String detailTime = "";
    public static String detailTitle = "";
    public static String detailDesc = "";
    public static String detailImage = "";

    /**
     * Raw blob contents stored by loadItinerary. A value is null when its column holds NULL.
     */
    public static byte[] image1;
    public static byte[] image2;
    public static byte[] image3;

    /**
     * Same file name as InfoCurrencyDatabase and PromoDatabase, so all three classes work on one
     * file. It is also the asset name.
     */
    public final String dbName = "db_micevacation_02";
    /**
     * onUpgrade is empty, so raising this records the version without altering the schema.
     */
    public final int dbVersion = 1;

    public ItineraryDatabase(Context c) {
        context = c;
    }

    /**
     * Deletes every itinerary row. It returns true only if at least one row was removed, so an
     * empty table gives false.
     */
    public boolean clearItinerary() {
        return database.delete("itinerary", null, null) > 0;
    }

    /**
     * Looks up one row by _id, which getItineraryDetails returns under the key id, not by fld_id.
     * If several rows match, the last one read wins; with no match, the static fields keep their
     * old values.
     */
    public void loadItinerary(String id) {
        String query = "SELECT * FROM itinerary WHERE _id = ?";

        Cursor cursor = database.rawQuery(query, new String[] {String.valueOf(id)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    detailTime = cursor.getString(cursor.getColumnIndex("fld_detail_time"));
                    detailTitle = cursor.getString(cursor.getColumnIndex("fld_detail_title"));
                    detailDesc = cursor.getString(cursor.getColumnIndex("fld_detail_desc"));
                    detailImage = cursor.getString(cursor.getColumnIndex("fld_detail_image"));

                    image1 = cursor.getBlob(cursor.getColumnIndex("fld_img1"));
                    image2 = cursor.getBlob(cursor.getColumnIndex("fld_img2"));
                    image3 = cursor.getBlob(cursor.getColumnIndex("fld_img3"));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Unlike loadItinerary, this filters by fld_id, so it collects images from every detail row of
     * one itinerary. It adds a string per non-empty image column, in img1, img2, img3 order.
     */
    public List<String> getItineraryImages(String id) {
        String query = "SELECT * FROM itinerary WHERE fld_id = ?";

        Cursor cursor = database.rawQuery(query, new String[] {String.valueOf(id)});

        List<String> images = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    byte[] imageBytes1 = cursor.getBlob(cursor.getColumnIndex("fld_img1"));
                    byte[] imageBytes2 = cursor.getBlob(cursor.getColumnIndex("fld_img2"));
                    byte[] imageBytes3 = cursor.getBlob(cursor.getColumnIndex("fld_img3"));

                    // NO_WRAP yields one line with no line breaks. Every 3 bytes become 4
                    // characters, so a 1024-byte blob gives 1368 characters. A NULL blob, as in every
                    // row insertItinerary writes, or an empty one holds no image and is left out.
                    if (imageBytes1 != null && imageBytes1.length > 0) {
                        images.add(Base64.encodeToString(imageBytes1, Base64.NO_WRAP));
                    }
                    if (imageBytes2 != null && imageBytes2.length > 0) {
                        images.add(Base64.encodeToString(imageBytes2, Base64.NO_WRAP));
                    }
                    if (imageBytes3 != null && imageBytes3.length > 0) {
                        images.add(Base64.encodeToString(imageBytes3, Base64.NO_WRAP));
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return images;
    }

    /**
     * Returns one map per distinct fld_title, since the query groups on that column. The fld_id in
     * each map, and the fld_sort that orders the groups, come from one row of the group, and
     * SQLite does not say which. Three detail rows titled Day 1 therefore produce a single map
     * with the keys id and title.
     */
    public ArrayList<HashMap<String, String>> getItineraryList() {
        Cursor cursor = database.query("itinerary", new String[] {"fld_id", "fld_title"},
                null, null, "fld_title", null, "fld_sort COLLATE NOCASE ASC");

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
     * Lists the rows that share this fld_id, ordered by fld_detail_sort compared
     * case-insensitively. Here id is each row's _id, which loadItinerary accepts. title is the
     * itinerary title repeated on every row, and detailtitle is the row's own title.
     */
    public ArrayList<HashMap<String, String>> getItineraryDetails(String id) {
        Cursor cursor = database.query("itinerary", new String[] {"_id", "fld_title",
                        "fld_detail_title", "fld_detail_time", "fld_detail_desc", "fld_detail_image"},
                "fld_id = ?", new String[] {String.valueOf(id)}, null, null, "fld_detail_sort COLLATE NOCASE ASC");

        rows = new ArrayList<HashMap<String, String>>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();

                String did = cursor.getString(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("fld_title"));
                String dTitle = cursor.getString(cursor.getColumnIndex("fld_detail_title"));
                String dTime = cursor.getString(cursor.getColumnIndex("fld_detail_time"));
                String dDesc = cursor.getString(cursor.getColumnIndex("fld_detail_desc"));
                String dImage = cursor.getString(cursor.getColumnIndex("fld_detail_image"));

                map.put("id", did);
                map.put("title", title);
                map.put("detailtitle", dTitle);
                map.put("time", dTime);
                map.put("desc", dDesc);
                map.put("image", dImage);

                rows.add(map);
            }
            cursor.close();
        }

        return rows;
    }

    /**
     * Adds one detail row, so an itinerary with several details takes one call per detail. Each
     * call must repeat id and title, so that getItineraryDetails finds the rows together and
     * getItineraryList shows them as one entry. insertOrThrow raises SQLException if the insert
     * fails.
     */
    public void insertItinerary(String id, String title, String desc, String sort, String dTitle, String dTime, String dDesc, String dImage, String detailSort) {
        ContentValues newValues = new ContentValues();
        newValues.put("fld_id", id);
        newValues.put("fld_title", title);
        newValues.put("fld_desc", desc);
        // sort is stored in fld_sort, which orders getItineraryList, and detailSort goes into
        // fld_detail_sort, which orders getItineraryDetails. The image blob columns are not set
        // here.
        newValues.put("fld_sort", sort);
        newValues.put("fld_detail_title", dTitle);
        newValues.put("fld_detail_time", dTime);
        newValues.put("fld_detail_desc", dDesc);
        newValues.put("fld_detail_image", dImage);
        newValues.put("fld_detail_sort", detailSort);

        database.insertOrThrow("itinerary", null, newValues);
    }

    /**
     * Builds the helper, which readies the file, then closes any earlier handle and takes a
     * writable one. Call this before any other method, since they all use database.
     */
    public ItineraryDatabase open() throws SQLException {

        helper = new ItineraryDbHelper(context);
        if (database != null) database.close();
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Makes sure the file exists before SQLiteOpenHelper uses it. The constructor either opens an
     * existing file read-write into the outer database field or copies the asset into place. It
     * also sets the outer path field.
     */
    public class ItineraryDbHelper extends SQLiteOpenHelper {

        public ItineraryDbHelper(Context context) {
            super(context, dbName, null, dbVersion);
            ItineraryDatabase.this.context = context;
            // For a files directory of /data/data/pkg/files, this yields
            // /data/data/pkg/databases/.
            path = ItineraryDatabase.this.context.getFilesDir().getParent() + "/databases/";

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
         * Empty because the schema ships inside the asset file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        /**
         * Empty, so a version change is stored without migrating anything.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * Copies the asset named dbName to path + dbName in 1024-byte chunks, replacing any file
         * there, until read returns -1.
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
         * When the file already exists, nothing is copied. A failed copy becomes an Error, which
         * the constructor's IOException catch does not handle, so the Error leaves open().
         */
        public void prepareDatabase() throws IOException {
            boolean dbExist = databaseExists();

            if (dbExist) {
                System.out.println(" Database exists.");
            } else {

                // Creates the databases directory and an empty file so the copy below can write
                // over it. The handle is closed first, so open() opens the copy.
                this.getReadableDatabase().close();

                try {
                    copyDatabaseFromAssets();

                } catch (IOException mIOException) {
                    throw new Error("Error copying database");
                }

            }
        }

        /**
         * Opens the file directly by path, not through the helper, and stores the handle in the
         * outer database field.
         */
        public void openDatabase() throws SQLException {
            String myDbPath = path + dbName;
            database = SQLiteDatabase.openDatabase(myDbPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        /**
         * Closes the outer handle before the helper's own handle.
         */
        @Override
        public synchronized void close() {

            if (database != null)
                database.close();

            super.close();

        }

        /**
         * True when a file exists at path + dbName, whatever its contents.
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
