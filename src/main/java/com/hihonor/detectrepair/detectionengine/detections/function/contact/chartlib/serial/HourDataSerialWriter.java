/*
 * Converts an HourData into an "ItemData" chart keyed by its hour, serializing every rank of that
 * hour and joining each rank item's "data" text, one per line. Null comes back for a non-HourData
 * input, a null rank list, or any rank that serializes to null, so one failing rank discards the
 * whole hour.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.hihonor.detectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.HourData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.RankInfo;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;

import java.util.List;

public class HourDataSerialWriter implements SerialWriterInterface {
    private static final int MIN_START_HOUR = 0;

    @Override
    public Object serial(SerializableChartData chartData) {
        if (!(chartData instanceof HourData)) {
            return null;
        }
        return serialRankInfoList((HourData) chartData);
    }

    private Object serialRankInfoList(HourData hourData) {
        int time = hourData.getHour();
        // Hour 24 is shown as 0, so hour 24 gives "0" and hour 7 gives "7".
        if (time == 24) {
            time = MIN_START_HOUR;
        }
        DdtChartOther chartOther = new DdtChartOther("ItemData");
        chartOther.setCommonData(time + "");
        StringBuffer stringBuffer = new StringBuffer();
        List<RankInfo> rankInfoList = hourData.getRankList();
        if (rankInfoList == null) {
            return null;
        }
        // All rank lines of this hour are collected into the last serialized item.
        DdtChartOther.ChartItem chartItem = null;
        for (RankInfo rankInfo : rankInfoList) {
            Object object = rankInfo.serial();
            if (object == null) {
                return null;
            }
            if (object instanceof DdtChartOther.ChartItem) {
                chartItem = (DdtChartOther.ChartItem) object;
                // Each line, the last included, is followed by the platform line separator.
                stringBuffer.append((String) chartItem.getMap().get("data"));
                stringBuffer.append(System.lineSeparator());
            }
        }
        // With an empty rank list no item exists, and the chart is returned without item data.
        if (chartItem != null) {
            chartItem.addItemData(stringBuffer.toString());
            chartOther.addItemDataList(chartItem);
        }
        return chartOther;
    }
}
