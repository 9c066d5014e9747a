package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectResult;

/**
 * The check behind a detect item. DetectUtil.handleDetectEvent runs it as onCreate, setUp,
 * detect, tearDown, and records what detect returns.
 */
public abstract class DetectCase {
    /**
     * The context, set by onCreate.
     */
    protected Context mContext;

    /**
     * The result the case writes its details to, set by onCreate.
     */
    protected DetectResult mResult;

    /**
     * A handler on the detection looper, set by setUp.
     */
    protected Handler mHandler;

    /**
     * The case of an item.
     *
     * @param item the item
     * @return its case
     */
    public static DetectCase get(DetectItem item) {
        String category = item == null ? null : item.getCategory();
        if (DetectItem.CATEGORY_SERVICE_STATE.equals(category)) {
            return new ServiceStateDetectCase(item.getSlotId(), false);
        }
        if (DetectItem.CATEGORY_NR_SERVICE_STATE.equals(category)) {
            return new ServiceStateDetectCase(item.getSlotId(), true);
        }
        if (DetectItem.CATEGORY_IMEI_NV.equals(category)) {
            return new ImeiNvDetectCase(item.getSlotId());
        }
        return new DataDetectCase();
    }

    /**
     * Gives the case its context and result.
     *
     * @param context context
     * @param result result
     */
    public void onCreate(Context context, DetectResult result) {
        mContext = context;
        mResult = result == null ? new DetectResult() : result;
    }

    /**
     * Prepares the case on the detection looper.
     *
     * @param looper the looper
     */
    public void setUp(Looper looper) {
        if (looper != null) {
            mHandler = new Handler(looper);
        }
    }

    /**
     * Runs the check.
     *
     * @return true when it passes
     */
    public abstract boolean detect();

    /**
     * Releases what the case holds.
     */
    public void tearDown() {
        mHandler = null;
    }
}
