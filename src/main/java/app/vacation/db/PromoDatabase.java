/*
 * Reads and writes the promo table in the asset-copied SQLite file shared with the info and
 * itinerary classes. open() creates the helper, which copies the file from the assets if it is
 * missing, and then sets the writable handle that every other method uses. loadPromo puts one row
 * into static fields, getPromoImages returns the non-empty image strings of matching rows, and
 * getPromoList returns every row ordered by title.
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

public class PromoDatabase {
    public Context context;
    public PromoDbHelper helper;
    public SQLiteDatabase database;
    /**
     * Reassigned by each getPromoList call to the list that call returns.
     */
    public ArrayList<HashMap<String, String>> rows;
    public String path;

    /**
     * Filled by loadPromo. They are static, so every instance sees the last values loaded.
     */
    public static String title = "";
    public static String description = "";
    public static String image1 = "";
    public static String image2 = "";
    public static String image3 = "";

    /**
     * Same file and asset name as the other two database classes.
     */
    public final String dbName = "db_micevacation_02";
    public final int dbVersion = 1;

    public PromoDatabase(Context c) {
        context = c;
    }

    /**
     * Returns true only if at least one promo row was deleted; an empty table gives false.
     */
    public boolean clearPromo() {
        return database.delete("promo", null, null) > 0;
    }

    /**
     * Copies the row with this fld_id into the static fields. If several rows match, the last one
     * read wins; with no match, the earlier values stay.
     */
    public void loadPromo(String id) {
        String query = "SELECT * FROM promo WHERE fld_id = ?";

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
     * Returns the image strings of the rows whose fld_id matches. For example, one row with img1
     * and img2 set and img3 empty gives two entries.
     */
    public List<String> getPromoImages(String id) {

        String query = "SELECT * FROM promo WHERE fld_id = ?";

        Cursor cursor = database.rawQuery(query, new String[] {String.valueOf(id)});

        List<String> details = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String img1 = cursor.getString(cursor.getColumnIndex("fld_img1"));
                    String img2 = cursor.getString(cursor.getColumnIndex("fld_img2"));
                    String img3 = cursor.getString(cursor.getColumnIndex("fld_img3"));

                    // Empty or NULL entries mark unused slots and are left out, giving 0 to 3
                    // entries per matching row, in img1, img2, img3 order.
                    if (img1 != null && !img1.equals("")) {
                        details.add(img1);
                    }

                    if (img2 != null && !img2.equals("")) {
                        details.add(img2);
                    }

                    if (img3 != null && !img3.equals("")) {
                        details.add(img3);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return details;
    }

    /**
     * Orders by fld_title itself, case-insensitively, and adds the description under the key desc;
     * insertPromo writes no sort value.
     */
    public ArrayList<HashMap<String, String>> getPromoList() {

        Cursor cursor = database.query("promo", new String[] {"fld_id", "fld_title", "fld_desc"},
                null, null, null, null, "fld_title COLLATE NOCASE ASC");

        rows = new ArrayList<HashMap<String, String>>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();

                String id = cursor.getString(cursor.getColumnIndex("fld_id"));
                String title = cursor.getString(cursor.getColumnIndex("fld_title"));
                String desc = cursor.getString(cursor.getColumnIndex("fld_desc"));

                map.put("id", id);
                map.put("title", title);
                map.put("desc", desc);

                rows.add(map);
            }
            cursor.close();
        }

       return rows;
    }

    /**
     * Adds one promo row. insertOrThrow raises SQLException if the insert fails.
     */
    public void insertPromo(String id, String title, String desc, String img1, String img2, String img3) {
        ContentValues newValues = new ContentValues();
        newValues.put("fld_id", id);
        newValues.put("fld_title", title);
        newValues.put("fld_desc", desc);
        newValues.put("fld_img1", img1);
        newValues.put("fld_img2", img2);
        newValues.put("fld_img3", img3);

        database.insertOrThrow("promo", null, newValues);
    }

    /**
     * Builds the helper, then closes any earlier handle and stores a writable one. Call this
     * before any other method.
     */
    public PromoDatabase open() throws SQLException {

        helper = new PromoDbHelper(context);
        if (database != null) database.close();
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Readies the file before use: the constructor opens an existing file directly or copies the
     * asset, and it writes the outer path and database fields.
     */
    public class PromoDbHelper extends SQLiteOpenHelper {

        public PromoDbHelper(Context context) {
            super(context, dbName, null, dbVersion);
            PromoDatabase.this.context = context;
            // For example, /data/data/pkg/files gives /data/data/pkg/databases/.
            path = PromoDatabase.this.context.getFilesDir().getParent() + "/databases/";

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
         * Empty, so the tables must come from the asset file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * Copies the asset to path + dbName in 1024-byte chunks, replacing any file there.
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
         * A failed copy becomes an Error, which the constructor's IOException catch does not stop.
         */
        public void prepareDatabase() throws IOException {
            boolean dbExist = databaseExists();

            if (dbExist) {
                System.out.println(" Database exists.");
            } else {

                // Creates the databases directory and an empty file for the copy to overwrite.
                // The handle is closed first, so open() opens the copy.
                this.getReadableDatabase().close();

                try {
                    copyDatabaseFromAssets();

                } catch (IOException mIOException) {
                    throw new Error("Error copying database");
                }

            }
        }

        /**
         * Opens the file read-write by path and stores the handle in the outer database field.
         */
        public void openDatabase() throws SQLException {
            String myDbPath = path + dbName;
            database = SQLiteDatabase.openDatabase(myDbPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        /**
         * Closes the outer handle, then the helper's own handle.
         */
        @Override
        public synchronized void close() {

            if (database != null)
                database.close();

            super.close();

        }

        /**
         * Tests only whether a file exists at path + dbName.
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
