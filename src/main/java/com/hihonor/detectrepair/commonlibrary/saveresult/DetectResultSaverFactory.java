package com.hihonor.detectrepair.commonlibrary.saveresult;

import android.util.SparseArray;

/**
 * Gives the one result saver of each run kind: 0 self detection, 1 remote, 2 field, 3 smart
 * notify.
 */
public class DetectResultSaverFactory {
    private static final int SELF_DETECTION = 0;

    private static final SparseArray<DetectResultSaver> SAVERS = new SparseArray<>();

    private DetectResultSaverFactory() {
    }

    /**
     * get the saver of a run kind
     *
     * @param detectFlag the run kind
     * @return the saver, the same object on every call for one kind
     */
    public static synchronized DetectResultSaver getDetectResultSaver(int detectFlag) {
        DetectResultSaver saver = SAVERS.get(detectFlag);
        if (saver == null) {
            saver = detectFlag == SELF_DETECTION ? new SelfResultSaver() : new DetectResultSaver(detectFlag);
            SAVERS.put(detectFlag, saver);
        }
        return saver;
    }
}
