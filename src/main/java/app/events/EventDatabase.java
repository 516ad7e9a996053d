/*
 * Keeps events that still need uploading in a single SQLite table of uuid and request text.
 * Insert, delete and load each open the database, do their work and close it again under the
 * helper's lock. They report failure as false or an empty list instead of throwing. EventUploader
 * inserts before each upload, deletes after success and loads the remaining rows to retry them.
 */
package app.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rn.sdk.entity.Event;
import com.rn.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class EventDatabase extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade run, which only logs, so the existing
     * table and its rows stay as they are.
     */
    private static final int VERSION = 1;
    private static final String TABLE_NAME = "rn_event_table";

    public EventDatabase(Context context) {
        super(context, "rn_event_db", null, VERSION);
    }

    /**
     * Returns false when the insert fails or throws. The database is closed after every call, so
     * each call reopens it; the calls are synchronized so that no thread closes it under another.
     */
    public synchronized boolean insertEvent(final Event event) {
        boolean success = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String uuidStr = event.getUuid();
                String requestStr = event.getRequest();
                ContentValues values = new ContentValues();
                values.put("uuid", uuidStr);
                values.put("request", requestStr);
                long result = db.insert(TABLE_NAME, null, values);
                success = result != -1;
            }
            if (success) {
                Logger.d("insert event success");
            } else {
                Logger.d("insert event failed");
            }
            closeDatabase(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public synchronized boolean deleteEvent(Event event) {
        boolean success = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String uuidStr = event.getUuid();
                // Removes every row with this uuid, since the table has no key to keep uuids
                // unique; zero rows removed, e.g. for an event already deleted, reports false.
                int result = db.delete(TABLE_NAME, "uuid = ?", new String[]{uuidStr});
                success = (result != 0);
            }
            if (success) {
                Logger.d("delete event success");
            } else {
                Logger.d("delete event failed");
            }
            closeDatabase(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns an empty list, never null, when the table is empty or reading fails.
     */
    public synchronized List<Event> loadEvents() {
        List<Event> eventList = new ArrayList<Event>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                // Queries all columns of all rows with no ordering, so events come back in
                // whatever order SQLite returns them.
                Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
                // A null cursor ends the loop at once and leaves the list empty.
                while (cursor != null && cursor.moveToNext()) {
                    // Columns are looked up by name, so the column order in the table does not
                    // matter here.
                    String uuidStr = cursor.getString(cursor.getColumnIndex("uuid"));
                    String requestStr = cursor.getString(cursor.getColumnIndex("request"));
                    Event event = new Event(uuidStr, requestStr);
                    eventList.add(event);
                }
                closeCursor(cursor);
            }
            closeDatabase(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventList;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d("rn event db onCreate() called");
        // Produces "CREATE TABLE IF NOT EXISTS rn_event_table(uuid varchar(64),request text);"
        // with no primary key or constraints, so duplicate or null uuids are accepted.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ");
        stringBuilder.append(TABLE_NAME);
        stringBuilder.append("(");
        stringBuilder.append("uuid");
        stringBuilder.append(" varchar(64),");
        stringBuilder.append("request");
        stringBuilder.append(" text");
        stringBuilder.append(");");
        db.execSQL(stringBuilder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onUpgrade is called");
    }

    /**
     * Accepts null so callers can pass whatever getWritableDatabase or getReadableDatabase
     * returned.
     */
    public final void closeDatabase(SQLiteDatabase database) {
        if (database != null) {
            database.close();
        }
    }

    public final void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

}
