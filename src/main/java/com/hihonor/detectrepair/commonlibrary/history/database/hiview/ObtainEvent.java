package com.hihonor.detectrepair.commonlibrary.history.database.hiview;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.faulttree.Event;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the event history of the system event app through its event-info provider. The query takes
 * selectionArgs {eventId, sinceTime}; each row gives the event id, its occurrence time and its
 * parameter JSON in column "extra".
 */
public class ObtainEvent {
    /**
     * Event flow of the normal user.
     */
    public static final Uri EVENT_INFO_FLOW_URI =
            Uri.parse("content://com.hihonor.hiview.eventinfo/event_info_flow");

    /**
     * Event flow kept while the phone is in repair (maintenance) mode.
     */
    public static final Uri MAINTENANCE_MODE_EVENT_INFO_FLOW_URI =
            Uri.parse("content://com.hihonor.hiview.eventinfo/maintenance_mode_event_info_flow");

    private static final String TAG = "ObtainEvent";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String COLUMN_HAPPEN_TIME = "happen_time";
    private static final String COLUMN_EXTRA = "extra";
    private static final String STR_TRUE = "true";
    private static final int INIT_LIST_SIZE = 16;

    private ObtainEvent() {
    }

    /**
     * Events of one id that occurred at or after a time.
     *
     * @param context context
     * @param eventId event id
     * @param sinceTime lower bound, "yyyy-MM-dd HH:mm:ss"
     * @return the events, oldest first; empty when there is none or the provider is absent
     */
    public static List<Event> getEventList(Context context, int eventId, String sinceTime) {
        List<Event> events = new ArrayList<>(INIT_LIST_SIZE);
        if (context == null || sinceTime == null) {
            return events;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(getEventUri(), null, null,
                    new String[] {String.valueOf(eventId), sinceTime}, null);
            while (cursor != null && cursor.moveToNext()) {
                String time = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HAPPEN_TIME));
                String extra = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EXTRA));
                events.add(new Event(eventId, time == null ? "" : time, extra == null ? "" : extra));
            }
        } catch (SQLException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "query event failed: " + eventId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    /**
     * Events of one id in the last days.
     *
     * @param context context
     * @param eventId event id
     * @param days number of days back from now
     * @return the events, never null
     */
    public static List<Event> getEventListAll(Context context, int eventId, int days) {
        return getEventList(context, eventId, DateUtil.getDaysAgo(days, DATE_FORMAT));
    }

    /**
     * Whether the event provider can be reached.
     *
     * @param context context
     * @return true if the provider answers
     */
    public static boolean isCheckEventDb(Context context) {
        if (context == null) {
            return false;
        }
        ContentProviderClient client = null;
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(getEventUri());
            return client != null;
        } catch (SecurityException e) {
            Log.e(TAG, "event provider not allowed");
            return false;
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    private static Uri getEventUri() {
        return STR_TRUE.equals(CommonUtils.getRepairMode())
                ? MAINTENANCE_MODE_EVENT_INFO_FLOW_URI : EVENT_INFO_FLOW_URI;
    }
}
