package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;

/**
 * Turns a chart bean into what the result saver stores (a DdtChartOther or one of its items).
 */
public interface SerialWriterInterface {
    /**
     * Serializes the bean.
     *
     * @param chartData the bean
     * @return the serialized chart, or null when the bean is not of the writer's kind
     */
    Object serial(SerializableChartData chartData);
}
