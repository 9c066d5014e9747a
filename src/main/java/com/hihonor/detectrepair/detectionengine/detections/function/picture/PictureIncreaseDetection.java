/*
 * Decides which of three picture faults to report for a chosen picture: a path under a temp or
 * cache folder, a camera picture taken while the anti-mistaken-touch mode is supported but off,
 * and a picture under the magazine-unlock folder while the magazine lock setting is on.
 * startDetection either runs the checks at once on an empty path when the gallery is empty, or
 * hands off to the UI handler with message 11 so that startPictureDetection can be called with a
 * path later. Each fault found is saved with its advice and a manual repair entry, and every run
 * of startPictureDetection ends with updateResult(0) and message 12 to the UI handler.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.detectionengine.utils.PictureDetectionUtil;

/*
 * An add-on detection class, it is charge of logic judgement of
 * the rest of detection function.
 */
public class PictureIncreaseDetection extends PictureDetection {
    private static final int MAGAZINE_LOCK_STATUS_ENABLE = 1;

    private static final String TAG = "PictureIncreasesDetection";

    private static final String TYPE_TEMP = "/temp";

    private static final String TYPE_CACHE = "/cache";

    private static final String TYPE_CACHES = "/caches";

    private static final String ENABLE_MAGAZINE_LOCK_FEATURE = "enable_magazinelock_feature";

    private static final String MAGAZINE_DIR = "/Honor/MagazineUnlock/";

    private static final String FAULT_ID_IS_CACHE_IMAGE = "849002021";

    private static final String FAULT_ID_ANTI_MISTAKEN_TOUCH_SWITCH = "849002022";

    private static final String FAULT_ID_MAGAZINE_LOCK = "849002023";

    private static final String ADV_ID_IS_CACHE_IMAGE = "549002021";

    private static final String ADVICE_ID_ANTI_MISTAKEN_TOUCH_SWITCH = "549002022";

    private static final String ADVICE_ID_MAGAZINE_LOCK = "549002023";

    private static final String REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG = "REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG";

    private static final String REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH = "REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH";

    private static final String REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE = "REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE";

    /**
     * UI handler supplied by the caller; it receives message 11 when the gallery is not empty and
     * message 12 once the checks have finished.
     */
    private Handler mUiHandler;

    /*
     * the constructor of the PictureIncreaseDetection class
     * @param context, the parameter can be used to call the method in the abstract class
     * @param mUiHandler, compile the handler that the report view
     * @param detectFlag, detections flag
     */
    public PictureIncreaseDetection(Context context, Handler mUiHandler, int detectFlag) {
        super(context, detectFlag);
        this.mUiHandler = mUiHandler;
        mModule = "PictureIncrease";
    }

    @Override
    public void startDetection() {
        // With an empty gallery there is no picture to inspect, so the checks run on an empty
        // path, for which isCacheImage and isMagazineImage both return false.
        if (isGalleryEmpty()) {
            Log.i(TAG, "image is empty , start the detection directly");
            startPictureDetection("");
            return;
        }

        // Otherwise no check runs here; they wait until a caller invokes startPictureDetection
        // with a path.
        mUiHandler.sendEmptyMessage(11);
    }

    /**
     * picture function detection Entrance
     *
     * @param picturePath picture file path
     */
    public void startPictureDetection(String picturePath) {
        // Computed once and used as a gate on all three checks, so a path to a missing file
        // produces no fault.
        boolean isPictureFileExist = Utils.isFileExists(picturePath);
        if (isPictureFileExist && isCacheImage(picturePath)) {
            saveFaultAndAdvice(FAULT_ID_IS_CACHE_IMAGE, ADV_ID_IS_CACHE_IMAGE,
                3);
            addFaultRepairResult(FAULT_ID_IS_CACHE_IMAGE, REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG,
                3);
        }
        // All four conditions must hold: the device supports the mode, the mode is off, the file
        // exists and it lies in the camera folder; for example a cache picture taken with the mode
        // on raises only the cache fault.
        if (PictureDetectionUtil.isSupportAntiMistakenTouchMode()
            && !PictureDetectionUtil.isEnableAntiMistakenTouch(mContext)
            && isPictureFileExist
            && PictureDetectionUtil.isDcimCameraDirectory(mContext, picturePath)) {
            saveFaultAndAdvice(FAULT_ID_ANTI_MISTAKEN_TOUCH_SWITCH,
                ADVICE_ID_ANTI_MISTAKEN_TOUCH_SWITCH, 3);
            addFaultRepairResult(FAULT_ID_ANTI_MISTAKEN_TOUCH_SWITCH,
                REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH, 3);
        }
        if (isPictureFileExist && isMagazineImage(picturePath)) {
            saveFaultAndAdvice(FAULT_ID_MAGAZINE_LOCK, ADVICE_ID_MAGAZINE_LOCK,
                3);
            addFaultRepairResult(FAULT_ID_MAGAZINE_LOCK, REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE,
                3);
        }
        // Reached even when no fault was found, so each call ends by reporting the result and
        // sending message 12.
        updateResult(0);
        mUiHandler.sendEmptyMessage(12);
    }

    /**
     * whether picture is the cache picture
     *
     * @param picturePath picture file path
     */
    public boolean isCacheImage(String picturePath) {
        // A plain substring test on the whole path, so /sdcard/app/temp/a.jpg and
        // /data/cache/b.png both count, as does any folder whose name merely begins with temp or
        // cache after a slash.
        if (picturePath == null) {
            return false;
        }
        return picturePath.contains(TYPE_TEMP) || picturePath.contains(TYPE_CACHE)
            || picturePath.contains(TYPE_CACHES);
    }

    /**
     * whether image is magazine's to determine if magazine unlock is enable
     *
     * @param picturePath picture file path
     * @return boolean
     */
    public boolean isMagazineImage(String picturePath) {
        if (TextUtils.isEmpty(picturePath)) {
            return false;
        }
        // Only pictures under the magazine directory are compared with the global setting; if the
        // setting is missing the status stays 0, which is read as disabled.
        if (PictureDetectionUtil.isStartsWithTargetDirectory(mContext, picturePath, MAGAZINE_DIR)) {
            int magazinelockStatus = 0;
            try {
                magazinelockStatus = Settings.Global.getInt(mContext.getContentResolver(),
                    ENABLE_MAGAZINE_LOCK_FEATURE);
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, "magazine lock setting not found");
            }
            return magazinelockStatus == MAGAZINE_LOCK_STATUS_ENABLE;
        }
        return false;
    }
}
