/*
 * Stand-in for the event-log provider of the system event app (hiview), whose event history the
 * app reads; only what the app's queries use. It serves events from its own SQLite store, which a
 * test or a try fills with insert().
 */
package com.hihonor.hiview;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Rows are (event_id, happen_time "yyyy-MM-dd HH:mm:ss", extra = parameter JSON). A query takes
 * selectionArgs {eventId, sinceTime} and returns that event's rows at or after sinceTime, oldest
 * first. The normal flow and the maintenance-mode flow are kept apart.
 */
public class EventInfoProvider extends ContentProvider {
    /** Authority of the stand-in. */
    public static final String AUTHORITY = "com.hihonor.hiview.eventinfo";
    /** Column of the event id. */
    public static final String COLUMN_EVENT_ID = "event_id";
    /** Column of the occurrence time. */
    public static final String COLUMN_HAPPEN_TIME = "happen_time";
    /** Column of the event parameters as JSON. */
    public static final String COLUMN_EXTRA = "extra";

    private static final String PATH_FLOW = "event_info_flow";
    private static final String PATH_MAINTENANCE_FLOW = "maintenance_mode_event_info_flow";
    private static final int CODE_FLOW = 1;
    private static final int CODE_MAINTENANCE_FLOW = 2;
    private static final String DB_NAME = "hiview_events.db";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, PATH_FLOW, CODE_FLOW);
        MATCHER.addURI(AUTHORITY, PATH_MAINTENANCE_FLOW, CODE_MAINTENANCE_FLOW);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new EventDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        String where = null;
        String[] args = null;
        if (selectionArgs != null && selectionArgs.length >= 2) {
            where = COLUMN_EVENT_ID + " = ? and " + COLUMN_HAPPEN_TIME + " >= ?";
            args = new String[] {selectionArgs[0], selectionArgs[1]};
        } else if (selectionArgs != null && selectionArgs.length == 1) {
            where = COLUMN_EVENT_ID + " = ?";
            args = new String[] {selectionArgs[0]};
        }
        return mHelper.getReadableDatabase().query(table, projection, where, args, null, null,
                COLUMN_HAPPEN_TIME);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        long id = mHelper.getWritableDatabase().insert(table, null, values);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : mHelper.getWritableDatabase().delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CODE_FLOW:
                return PATH_FLOW;
            case CODE_MAINTENANCE_FLOW:
                return PATH_MAINTENANCE_FLOW;
            default:
                return null;
        }
    }

    private static class EventDbHelper extends SQLiteOpenHelper {
        EventDbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : new String[] {PATH_FLOW, PATH_MAINTENANCE_FLOW}) {
                db.execSQL("create table " + table + " (_id integer primary key autoincrement, "
                        + COLUMN_EVENT_ID + " integer, " + COLUMN_HAPPEN_TIME + " text, "
                        + COLUMN_EXTRA + " text)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
