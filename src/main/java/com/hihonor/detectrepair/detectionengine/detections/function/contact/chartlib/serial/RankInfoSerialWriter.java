/*
 * Converts a RankInfo into one chart item holding its title and a single text line built from its
 * name and count.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.hihonor.detectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.RankInfo;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;

import java.util.Locale;

public class RankInfoSerialWriter implements SerialWriterInterface {
    private static final String CONTACT_DELETE_COUNT = "-1";

    @Override
    public Object serial(SerializableChartData chartData) {
        if (!(chartData instanceof RankInfo)) {
            return null;
        }
        RankInfo rankInfo = (RankInfo) chartData;
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("title", rankInfo.getTitle());
        String name = rankInfo.getName();
        // Every "-1" in the name is replaced by the count, so "x -1" with count 4 becomes "x 4".
        // Otherwise the name is used as a format pattern given the count, so "%d x" gives "4 x",
        // and a name with no placeholder passes through unchanged.
        if (name.contains(CONTACT_DELETE_COUNT)) {
            name = name.replace(CONTACT_DELETE_COUNT, rankInfo.getCount() + "");
            chartItem.addItemData(name);
        } else {
            chartItem.addItemData(String.format(Locale.ROOT, name, rankInfo.getCount()));
        }
        return chartItem;
    }
}
