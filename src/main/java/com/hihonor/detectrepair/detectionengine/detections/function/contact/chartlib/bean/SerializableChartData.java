package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

/**
 * A chart bean that can serialize itself through its writer.
 */
public abstract class SerializableChartData {
    protected Context mContext;

    public SerializableChartData(Context context) {
        mContext = context;
    }

    /**
     * Serializes the bean.
     *
     * @return the serialized chart, null when no writer is set
     */
    public abstract Object serial();
}
