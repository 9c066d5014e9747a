package com.hihonor.diagnosis.pluginsdk;

import android.content.Context;

/**
 * Base of a detection task of a plugin.
 */
public abstract class DetectionTask extends BaseTask {
    /**
     * The application context.
     */
    protected Context mContext;

    /**
     * Constructor
     *
     * @param appContext the application context
     */
    public DetectionTask(Context appContext) {
        mContext = appContext;
    }

    /**
     * Runs the detection.
     *
     * @return the result
     */
    public abstract DetectionResult performDetection();
}
