/*
 * Keeps reports on the device in one SQLite table, one row per ImageNode, through a private
 * SQLiteOpenHelper that creates the table the first time the database is opened. open() must come
 * before any insert, query, update or delete, since database stays null until then; clearDB alone
 * opens and closes the store itself. toValues and toImageNodes convert between an ImageNode and a
 * row, and both follow the order of COLUMNS.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The phone's own store of the reports kept offline,
 * one row an ImageNode, to be uploaded later
 */
public class SQLStorage {
    static final String DATABASE_NAME = "OfflineReports.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when this number is higher than the one stored with the
     * database on the device; onUpgrade leaves the table unchanged.
     */
    static final int DATABASE_VERSION = 1;
    static final String TABLE = "reports";
    /**
     * toValues writes and toImageNodes reads in this order; localid comes first and SQLite fills
     * it.
     */
    static final String[] COLUMNS = {"localid", "remoteid", "imagepath", "lat", "lon", "capturetime",
            "status", "address", "garbagetype", "caption", "accuracy"};

    private final DatabaseHelper helper;
    private SQLiteDatabase database;

    public SQLStorage(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * Returns the local id of the new row.
     */
    public long insertImageNode(ImageNode node) {
        // SQLiteDatabase.insert returns -1 when the row cannot be written.
        return database.insert(TABLE, null, toValues(node));
    }

    /**
     * Every stored report, oldest first; an empty list when nothing is stored.
     */
    public ArrayList<ImageNode> getDbArrayList(boolean unused) {
        // Because localid is AUTOINCREMENT, ordering by it gives insertion order.
        return toImageNodes(database.query(TABLE, COLUMNS, null, null, null, null, "localid"));
    }

    public ArrayList<ImageNode> getDbArrayList(String localId) {
        return toImageNodes(database.query(TABLE, COLUMNS, "localid = ?", new String[]{localId}, null, null, null));
    }

    public void updateImageNode(String localId, ImageNode node) {
        database.update(TABLE, toValues(node), "localid = ?", new String[]{localId});
    }

    public void deleteRecordWithKey(String localId) {
        database.delete(TABLE, "localid = ?", new String[]{localId});
    }

    /**
     * Opens and closes the store itself.
     */
    public void clearDB() {
        open();
        database.delete(TABLE, null, null);
        // The helper is closed here, so a caller that already had the store open must call open()
        // again afterwards.
        close();
    }

    private ContentValues toValues(ImageNode node) {
        String[] values = {node.getImageId(), node.getImagePath(), node.getLat(), node.getLon(), node.getTime(),
                node.getStatus(), node.getAddress(), node.getGarbageType(), node.getCaption(), node.getAccuracy()};
        ContentValues contentValues = new ContentValues();
        // Index i + 1 skips localid: value 0, the image id, goes to remoteid, and value 9 goes to
        // accuracy.
        for (int i = 0; i < values.length; i++)
            contentValues.put(COLUMNS[i + 1], values[i]);
        return contentValues;
    }

    private ArrayList<ImageNode> toImageNodes(Cursor cursor) {
        ArrayList<ImageNode> imageNodes = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Column indexes follow COLUMNS, so index 0 is the local id and index 1 the remote id.
            imageNodes.add(new ImageNode(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10)));
        }
        cursor.close();
        return imageNodes;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (localid INTEGER PRIMARY KEY AUTOINCREMENT, remoteid TEXT,"
                    + " imagepath TEXT, lat TEXT, lon TEXT, capturetime TEXT, status TEXT, address TEXT,"
                    + " garbagetype TEXT, caption TEXT, accuracy TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }
}
