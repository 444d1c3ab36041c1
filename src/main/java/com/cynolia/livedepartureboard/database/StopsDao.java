/*
 * Keeps the favourite transports in a SQLite table as one process-wide SQLiteOpenHelper. init must
 * run before getInstance returns anything but null. openDatabase must run before getFavourites,
 * add or remove, because these use the database field that closeDatabase sets back to null. Rows
 * become AvailableTransport objects by column position, so COLUMNS and the constructor's argument
 * order must stay in step.
 */
package com.cynolia.livedepartureboard.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynolia.livedepartureboard.model.AvailableTransport;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite transports, one row each in SQLite. init runs once per process; openDatabase opens
 * the database and closeDatabase closes it around each use.
 */
public class StopsDao extends SQLiteOpenHelper {

    private static final String TABLE = "favourites";
    /**
     * getFavourites reads cursor columns 0 to 4 by position into the constructor's id, stop, line,
     * direction and cookie, so this order must not change.
     */
    private static final String[] COLUMNS = {"_id", "stop", "line", "direction", "cookie"};

    private static StopsDao instance;
    private SQLiteDatabase database;

    private StopsDao(final Context context) {
        // Version 1 of the file stops.db; raising the number makes SQLiteOpenHelper call onUpgrade
        // on existing files instead of onCreate.
        super(context, "stops.db", null, 1);
    }

    public static void init(final Context context) {
        // The application context is kept rather than the caller's, so the helper does not hold on
        // to an activity.
        instance = new StopsDao(context.getApplicationContext());
    }

    public static StopsDao getInstance() {
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Cookie is the only column that may be null.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, stop TEXT NOT NULL,"
                   + " line TEXT NOT NULL, direction TEXT NOT NULL, cookie TEXT)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only one version so far.
    }

    public void openDatabase() {
        database = getWritableDatabase();
    }

    public void closeDatabase() {
        // close() closes the database the helper opened; clearing the field makes later use
        // without openDatabase fail at once rather than touch a closed handle.
        close();
        database = null;
    }

    /**
     * All favourites, in the order they were added.
     */
    public List getFavourites() {
        List transports = new ArrayList();
        // Ordering by the AUTOINCREMENT _id gives insertion order, since new ids only grow.
        Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                transports.add(new AvailableTransport(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                                                      cursor.getString(3), cursor.getString(4)));
            }
        } finally {
            // Closed in finally so that a failing read still frees the cursor.
            cursor.close();
        }
        return transports;
    }

    public void add(final AvailableTransport transport) {
        ContentValues values = new ContentValues();
        values.put("stop", transport.getStopName());
        values.put("line", transport.getLineName());
        values.put("direction", transport.getDirectionName());
        values.put("cookie", transport.getCookie());
        // insert returns the new row id, or -1 when the insert fails, and that value becomes the
        // transport's id.
        transport.setId(database.insert(TABLE, null, values));
    }

    public void remove(final AvailableTransport transport) {
        // A transport whose id is null binds the text "null" here, which matches no row, so
        // nothing is deleted.
        database.delete(TABLE, "_id = ?", new String[]{String.valueOf(transport.getId())});
    }
}
