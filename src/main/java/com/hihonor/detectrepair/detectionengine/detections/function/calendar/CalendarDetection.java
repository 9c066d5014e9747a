/*
 * Checks that calendar reminders can reach the user. Each check goes through checkFault, which
 * passes it to the inherited detect whether it failed or not. Only a failed check at LEVEL_NORMAL
 * sets mCalendarResult to 1. A missing or disabled calendar provider ends the run before the other
 * checks. finishTest then saves mCalendarResult as the item result, so it should run after
 * startDetection.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.provider.CalendarContract;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;

/**
 * Calendar reminders: the calendar storage must be there, calendar accounts must sync
 * automatically, and the calendar app must be allowed to show its reminder notifications.
 * startDetection checks, finishTest saves the result.
 */
public class CalendarDetection extends AbstractDetection {
    private static final String TAG = "CalendarDetection";

    private static final String MODULE = "calendar";

    private static final String FAULT_ID_NO_CALENDAR_STORAGE = "847002001";

    private static final String ADVICE_ID_NO_CALENDAR_STORAGE = "547002001";

    private static final String FAULT_ID_AUTO_SYNC_OFF = "847002002";

    private static final String ADVICE_ID_AUTO_SYNC_OFF = "547002002";

    private static final String FAULT_ID_NOTIFICATION_OFF = "847002003";

    private static final String ADVICE_ID_NOTIFICATION_OFF = "547002003";

    private static final String REPAIR_ID_NOTIFICATION = "REPAIR_SETTING_ALLOW_CALENDAR_NOTIFICATIONS_SWITCH";

    private static final int LEVEL_NORMAL = 1;

    private static final int LEVEL_INFO = 3;

    /**
     * 0 pass, 1 fault; startDetection resets it on each run.
     */
    private int mCalendarResult = 0;

    /**
     * Constructor.
     *
     * @param context context
     * @param detectFlag 0: self detection, others: operation detection
     */
    public CalendarDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        mModule = MODULE;
    }

    @Override
    public void startDetection() {
        // The reset keeps a fault from an earlier run from sticking to this one.
        mCalendarResult = 0;
        boolean isStorageMissing = isCalendarStorageMissing();
        checkFault(isStorageMissing, FAULT_ID_NO_CALENDAR_STORAGE, ADVICE_ID_NO_CALENDAR_STORAGE, "", LEVEL_NORMAL);
        // Without the provider, the sync and notification checks are neither run nor reported.
        if (isStorageMissing) {
            return;
        }
        // The global auto-sync switch is reported at LEVEL_INFO, so turning it off never fails the
        // item.
        checkFault(!ContentResolver.getMasterSyncAutomatically(), FAULT_ID_AUTO_SYNC_OFF, ADVICE_ID_AUTO_SYNC_OFF,
            "", LEVEL_INFO);
        String calendarPkg = getCalendarAppPackage();
        // When no calendar app resolves, isFault is false, and the check is reported as passing.
        checkFault(calendarPkg != null && !CommonUtils.isNotificationEnable(mContext, calendarPkg),
            FAULT_ID_NOTIFICATION_OFF, ADVICE_ID_NOTIFICATION_OFF, REPAIR_ID_NOTIFICATION, LEVEL_NORMAL);
    }

    private void checkFault(boolean isFault, String faultId, String adviceId, String repairId, int level) {
        detect(isFault, faultId, adviceId, repairId, level);
        // Faults at levels other than LEVEL_NORMAL are still passed to detect but leave the result
        // at 0.
        if (isFault && level == LEVEL_NORMAL) {
            mCalendarResult = 1;
        }
    }

    private boolean isCalendarStorageMissing() {
        ProviderInfo provider = mContext.getPackageManager().resolveContentProvider(CalendarContract.AUTHORITY, 0);
        // A provider that is installed but disabled counts as missing.
        return provider == null || !provider.enabled;
    }

    private String getCalendarAppPackage() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR);
        ResolveInfo info = mContext.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            Log.i(TAG, "no calendar app");
            return null;
        }
        return info.activityInfo.packageName;
    }

    /**
     * Save the result of the item.
     */
    public void finishTest() {
        // A result of 0 is saved if startDetection never ran.
        updateResult(mCalendarResult);
    }
}
