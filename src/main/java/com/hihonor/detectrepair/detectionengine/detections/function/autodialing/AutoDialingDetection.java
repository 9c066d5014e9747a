/*
 * Checks whether the contacts speed-dial content provider table holds any rows. startDetection
 * runs only when the detect flag is 1 and uses isSpeedDialTableEmpty to run the query. A table
 * with rows is recorded as a fault, with an advice and a manual repair entry at level 3, and the
 * result 0 is reported in every case that gets past the flag check.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.autodialing;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;

public class AutoDialingDetection extends AbstractDetection {
    private static final String TAG = "AutoDialingDetection";
    private static final String SPEED_DIAL_URI = "content://com.hihonor.contacts.app/speed_dial";
    private static final String AUTO_DIALING_FAULT = "849004003";
    private static final String AUTO_DIALING_ADV = "549004003";
    private static final String REPAIR_CONTACTS_SPEED_DIAL = "REPAIR_MANUAL_CONTACTS_SPEED_DIAL";


    /**
     * The module name set here is what the inherited reporting calls use to label this detection.
     */
    public AutoDialingDetection(Context mContext, int mDetectFlag) {
        super(mContext, mDetectFlag);
        mModule = "AUTO_DIALING";
    }

    @Override
    public void startDetection() {
        // Any flag other than 1 returns at once, so no fault is recorded and updateResult is never
        // called.
        if (mDetectFlag != 1) {
            return;
        }
        // The test is inverted on purpose: a speed-dial table that has entries is the case treated
        // as the fault.
        if (!isSpeedDialTableEmpty()) {
            saveFaultAndAdvice(AUTO_DIALING_FAULT, AUTO_DIALING_ADV, 3);
            addFaultRepairResult(AUTO_DIALING_FAULT, REPAIR_CONTACTS_SPEED_DIAL, 3);
        }
        // This is reached whether or not a fault was saved, so the fault shows up only through the
        // saved fault and repair entries, not through this value.
        updateResult(0);
    }

    /**
     * Returns false only when the query gives a non-null cursor with at least one row. A null
     * cursor, zero rows or an SQLException all return true, so a failed query counts as empty and
     * records no fault. The finally block closes the cursor even on the early return.
     */
    public boolean isSpeedDialTableEmpty() {
        Cursor cursor = null;
        Uri speedDialURI = Uri.parse(SPEED_DIAL_URI);
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            cursor = contentResolver.query(speedDialURI, null, null, null, null);
            if (cursor != null && (cursor.getCount() > 0)) {
                return false;
            }
        } catch (SQLException e) {
            Log.e(TAG, "query table happened exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }
}
