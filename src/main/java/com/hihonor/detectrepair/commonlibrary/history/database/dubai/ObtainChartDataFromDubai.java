/*
 * Collects the last MONITOR_POWER_THERMAL_DAYS days of seven power-stats tables into lists and
 * per-day maps, filled once when the first getInstance call builds the instance. The constructor
 * walks the files DubaiHiViewUtils lists under the log directory. Plain files go straight to
 * ObtainDbTable. Zipped ones are first unpacked into the database directory, read, then deleted
 * with their journal. ObtainDbTable is handed onRow as its callback, taking a table name and a
 * cursor. onRow builds the matching row object, keeps it only if its formatted time is not before
 * mWeekStart, and adds it to a list or to its day's bucket, which the getters then expose.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai;

import android.content.Context;
import android.database.Cursor;

import com.hihonor.detectrepair.commonbase.utils.DubaiHiViewUtils;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsDisplay;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.DetailedComponentWifiP2pGo;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.HourlyComponentBattery;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.RawForwardAudioVolume;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.RawUsbDevice;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.RawWirelessReverseCharge;
import com.hihonor.detectrepair.commonlibrary.history.utils.SysMgrConstant;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The rows of the last week (SysMgrConstant.MONITOR_POWER_THERMAL_DAYS) from the power-stats
 * ("dubai") files under /data/log/dubai; zipped files are unpacked into the database directory,
 * read and deleted. Per-day maps are keyed by the day's start in milliseconds.
 */
public class ObtainChartDataFromDubai {
    private static final String TAG = "ObtainChartDataFromDubai";
    private static final String DUBAI_DIR = "/data/log/dubai";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_FORMAT = "yyyy-MM-dd";
    /**
     * Looked for anywhere in the lower-cased file name, so a name holding "zip" in any case takes
     * the unzip path.
     */
    private static final String ZIP_STRING = "zip";
    private static final int INIT_LIST_SIZE = 16;
    /**
     * Every reader gets this whole list; each name has its own case in onRow, so a table added
     * here also needs a case there, or the default branch drops its rows.
     */
    private static final List<String> WEEK_TABLES = Arrays.asList(DetailedWifiAp.TABLE_NAME,
            DetailedComponentWifiP2pGo.TABLE_NAME, DetailedApplicationsDisplay.TABLE_NAME,
            RawWirelessReverseCharge.TABLE_NAME, RawUsbDevice.TABLE_NAME, RawForwardAudioVolume.TABLE_NAME,
            HourlyComponentBattery.TABLE_NAME);

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ObtainChartDataFromDubai sInstance;

    /**
     * Worked out once when the instance is built, so the window stays fixed for as long as the
     * instance lives; kept in DATE_FORMAT so isInWeek can compare it with row times as text.
     */
    private final String mWeekStart = DateUtil.getDaysAgoStart(SysMgrConstant.MONITOR_POWER_THERMAL_DAYS, DATE_FORMAT);
    /**
     * The map fields are filled through addToDay and keyed by day; the list fields keep rows in
     * the order they are delivered, across all files.
     */
    private final Map<Long, List<DetailedWifiAp>> mDetailedWifiApWeekMap = new HashMap<>(INIT_LIST_SIZE);
    private final List<DetailedComponentWifiP2pGo> mDetailedWifiP2pWeekList = new ArrayList<>(INIT_LIST_SIZE);
    private final Map<Long, List<DetailedApplicationsDisplay>> mApplicationsDisplayWeekMap =
            new HashMap<>(INIT_LIST_SIZE);
    private final List<RawWirelessReverseCharge> mRawReverseChargeWeekList = new ArrayList<>(INIT_LIST_SIZE);
    private final List<RawUsbDevice> mRawUsbDeviceWeekList = new ArrayList<>(INIT_LIST_SIZE);
    private final Map<Long, List<RawForwardAudioVolume>> mRawForwardAudioVolumeWeekMap = new HashMap<>(INIT_LIST_SIZE);
    private final List<HourlyComponentBattery> mHourlyComponentBatteryWeekList = new ArrayList<>(INIT_LIST_SIZE);

    private ObtainChartDataFromDubai() {
        for (String dbFilePath : DubaiHiViewUtils.getFileList(DUBAI_DIR, "dubai", false)) {
            File file = new File(dbFilePath);
            if (!file.getName().toLowerCase(Locale.ROOT).contains(ZIP_STRING)) {
                new ObtainDbTable(dbFilePath, WEEK_TABLES, this::onRow);
                continue;
            }
            List<String> unzipPaths = ZipUtils.upZipFile(file, ParametersUtils.getDatabaseDir());
            // A null result skips the archive; an empty list simply reads nothing.
            if (unzipPaths == null) {
                continue;
            }
            for (String unzipPath : unzipPaths) {
                new ObtainDbTable(unzipPath, WEEK_TABLES, this::onRow);
                // The unpacked copy and the "-journal" file SQLite may leave beside it are removed
                // right after reading; a failed delete is only logged.
                deleteFile(new File(unzipPath));
                deleteFile(new File(unzipPath + "-journal"));
            }
        }
    }

    /**
     * The week's rows, read once.
     *
     * @param context context
     * @return the instance
     */
    public static ObtainChartDataFromDubai getInstance(Context context) {
        // The first check skips the lock once the instance exists; the second, under the class
        // lock, stops two threads from both running the constructor and reading the files twice.
        if (sInstance == null) {
            synchronized (ObtainChartDataFromDubai.class) {
                if (sInstance == null) {
                    sInstance = new ObtainChartDataFromDubai();
                }
            }
        }
        return sInstance;
    }

    /**
     * Picks the row class by the table name ObtainDbTable passes in; names outside WEEK_TABLES
     * fall to the default branch and are ignored.
     */
    private void onRow(String table, Cursor cursor) {
        switch (table) {
            case DetailedWifiAp.TABLE_NAME:
                DetailedWifiAp wifiAp = DetailedWifiAp.getInstance(cursor);
                // Hotspot, app display and audio volume rows are bucketed by day; the other four
                // tables stay flat lists.
                if (isInWeek(wifiAp.getFormattedStartTime())) {
                    addToDay(mDetailedWifiApWeekMap, wifiAp.getFormattedStartTime(), wifiAp);
                }
                break;
            case DetailedComponentWifiP2pGo.TABLE_NAME:
                // The Optional readers are empty only for a null cursor, so filter and ifPresent
                // keep just the rows inside the window.
                DetailedComponentWifiP2pGo.getInstance(cursor).filter(row -> isInWeek(row.getFormattedStartTime()))
                        .ifPresent(mDetailedWifiP2pWeekList::add);
                break;
            case DetailedApplicationsDisplay.TABLE_NAME:
                DetailedApplicationsDisplay.getInstance(cursor).filter(row -> isInWeek(row.getFormattedStartTime()))
                        .ifPresent(row -> addToDay(mApplicationsDisplayWeekMap, row.getFormattedStartTime(), row));
                break;
            case RawWirelessReverseCharge.TABLE_NAME:
                RawWirelessReverseCharge.getInstance(cursor).filter(row -> isInWeek(row.getFormattedTimestamp()))
                        .ifPresent(mRawReverseChargeWeekList::add);
                break;
            case RawUsbDevice.TABLE_NAME:
                RawUsbDevice.getInstance(cursor).filter(row -> isInWeek(row.getFormattedTimestamp()))
                        .ifPresent(mRawUsbDeviceWeekList::add);
                break;
            case RawForwardAudioVolume.TABLE_NAME:
                RawForwardAudioVolume.getInstance(cursor).filter(row -> isInWeek(row.getFormattedStartTime()))
                        .ifPresent(row -> addToDay(mRawForwardAudioVolumeWeekMap, row.getFormattedStartTime(), row));
                break;
            case HourlyComponentBattery.TABLE_NAME:
                HourlyComponentBattery.getInstance(cursor).filter(row -> isInWeek(row.getFormattedTimestamp()))
                        .ifPresent(mHourlyComponentBatteryWeekList::add);
                break;
            default:
                break;
        }
    }

    /**
     * Text order matches time order only when both sides use DATE_FORMAT's fixed-width,
     * zero-padded fields, ordered from year to second; a time equal to mWeekStart counts as
     * inside, and null is rejected.
     */
    private boolean isInWeek(String formattedTime) {
        return formattedTime != null && formattedTime.compareTo(mWeekStart) >= 0;
    }

    /**
     * Passes the row time through DubaiHiViewUtils.dateForIndexByDay, parses the result with
     * DAY_FORMAT into milliseconds, and appends the row to that key's list, creating the list on
     * first use.
     */
    private static <T> void addToDay(Map<Long, List<T>> dayMap, String formattedTime, T row) {
        long day = DateUtil.dateStr2Lng(DubaiHiViewUtils.dateForIndexByDay(formattedTime), DAY_FORMAT);
        dayMap.computeIfAbsent(day, key -> new ArrayList<>(INIT_LIST_SIZE)).add(row);
    }

    /**
     * The exists() check stops an absent file, such as a journal that was never written, from
     * being logged as a failed delete.
     */
    private static void deleteFile(File file) {
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "delete unzip file error!");
        }
    }

    /**
     * The getters return the instance's own mutable collections, shared by every caller, so a
     * change made by one caller is seen by all the others.
     */
    public Map<Long, List<DetailedWifiAp>> getDetailedWifiApInWeekMap() {
        return mDetailedWifiApWeekMap;
    }

    public List<DetailedComponentWifiP2pGo> getDetailedWifiP2pWeekList() {
        return mDetailedWifiP2pWeekList;
    }

    public Map<Long, List<DetailedApplicationsDisplay>> getDetailedApplicationsDisplayWeekMap() {
        return mApplicationsDisplayWeekMap;
    }

    public List<RawWirelessReverseCharge> getRawReverseChargeWeekList() {
        return mRawReverseChargeWeekList;
    }

    public List<RawUsbDevice> getRawUsbDeviceWeekList() {
        return mRawUsbDeviceWeekList;
    }

    public Map<Long, List<RawForwardAudioVolume>> getRawForwardAudioVolumeWeekMap() {
        return mRawForwardAudioVolumeWeekMap;
    }

    /**
     * Hourly battery rows of the week.
     *
     * @return the rows
     */
    public List<HourlyComponentBattery> getHourlyComponentBatteryWeekList() {
        return mHourlyComponentBatteryWeekList;
    }
}
