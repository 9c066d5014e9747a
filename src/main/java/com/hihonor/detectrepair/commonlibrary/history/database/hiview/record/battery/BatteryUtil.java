/*
 * Defines the JSON key names for battery records, along with two helpers. switchDateToNumber
 * reduces a "yyyy-MM-dd HH:mm:ss" timestamp to its date part. cleanRepeatData removes in place
 * every record whose CHINT value reappears later in the list.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.hiview.record.battery;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Util functions for Hiview record about battery
 *
 */
public class BatteryUtil {
    private static final String TAG = "BatteryUtil";

    private static final String DATE_FORMAT_TYPE = "yyyy-MM-dd HH:mm:ss";

    private static final String EMPTY_STR = "";

    private static final String UNDERLINES_STR = "_";

    // Length of the date part at the start of a date string
    private static final int STRING_END_INDEX_TEN = 10;

    // List size initialization
    private static final int INIT_LIST_SIZE = 30;

    // Hiview battery schema fields
    public static final String FIELD_BAT_CAP = "BATCAP";

    public static final String FIELD_CAP_FCC = "CAPFCC";

    public static final String FIELD_CHCYC = "CHCYC";

    public static final String FIELD_CHINT = "CHINT";

    private BatteryUtil() {
    }

    private static boolean isDateFormat(String strDate) {
        // A fresh formatter is built on each call, so no formatter instance is shared between
        // calls. parse succeeds when the start of the text matches, even with trailing characters.
        // Leniency is on by default, so out-of-range fields can still pass.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_TYPE, Locale.CHINA);
        try {
            sdf.parse(strDate);
            return true;
        } catch (ParseException pe) {
            Log.e(TAG, "[isDateFormat] strDate is not SimpleDateFormat ");
            return false;
        }
    }

    /**
     * Convert date to number
     *
     * @param date date
     * @return date number str
     */
    public static Optional<String> switchDateToNumber(String date) {

        if (date == null) {
            Log.w(TAG, "switchDateToNumber input is null");
            return Optional.empty();
        }

        if (!isDateFormat(date)) {
            return Optional.empty();
        }

        // Guards the substring call below against text that parsed but is shorter than ten
        // characters.
        if (date.length() < STRING_END_INDEX_TEN) {
            return Optional.empty();
        }

        // Keeps the first ten characters, the yyyy-MM-dd part, then removes only underscores.
        // Hyphens therefore remain in the returned text.
        date = date.substring(0, STRING_END_INDEX_TEN).replace(UNDERLINES_STR, EMPTY_STR);
        return Optional.ofNullable(date);
    }

    /**
     * The function of deleting duplicate data items, the data list will be deleted item by item after traversal
     *
     * @param batteryEventRecords battery event records
     */
    public static void cleanRepeatData(@NonNull List<BatteryEventRecord> batteryEventRecords) {
        if (batteryEventRecords == null) {
            return;
        }
        List<BatteryEventRecord> cleanBatteryEventRecordData = new ArrayList<>(INIT_LIST_SIZE);

        int size = batteryEventRecords.size();
        BatteryEventRecord currentBatteryEventRecord;
        BatteryEventRecord nextBatteryEventRecord;

        // A record is marked when any later record has an equal CHINT, so only the last occurrence
        // of each value survives. For example, CHINTs A, B, A leave B, A. TextUtils.equals treats
        // two nulls as equal, so null CHINTs are deduplicated as well.
        for (int currentIndex = 0; currentIndex < size; currentIndex++) {
            currentBatteryEventRecord = batteryEventRecords.get(currentIndex);
            for (int nextIndex = currentIndex + 1; nextIndex < size; nextIndex++) {
                nextBatteryEventRecord = batteryEventRecords.get(nextIndex);
                if (TextUtils.equals(currentBatteryEventRecord.getChint(), nextBatteryEventRecord.getChint())) {
                    cleanBatteryEventRecordData.add(currentBatteryEventRecord);
                    break;
                }
            }

        }
        // BatteryEventRecord does not override equals, so removeAll drops exactly the marked
        // instances and not other records with the same values.
        batteryEventRecords.removeAll(cleanBatteryEventRecordData);

    }
}
