/*
 * Converts a DayData into an "ItemChild" chart. The day's titles and flags become the chart's
 * common data, and each of the 24 hour slots with a positive count becomes one plotted point, with
 * that hour's own serialized chart attached as a sub-chart. Any other input type yields null.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.hihonor.detectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.DayData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.HourData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;

import java.util.List;

public class DaySerialWriter implements SerialWriterInterface {
    private static final String TAG = DaySerialWriter.class.getCanonicalName();
    private static final int MIN_START_COUNT = 0;

    @Override
    public Object serial(SerializableChartData chartData) {
        if (!(chartData instanceof DayData)) {
            return null;
        }
        DayData dayData = (DayData) chartData;
        DdtChartOther ddtChartOther = new DdtChartOther("ItemChild");
        String subTitleLabel = dayData.getSubTitle();
        ddtChartOther.setCommonData(dayData.getLabel(), dayData.getTitle(), dayData.getHorizontalTitle(),
                dayData.getVerticalTitle(), String.valueOf(dayData.getStandLine()));
        ddtChartOther.setSubTitleAndRoundFlag(subTitleLabel, String.valueOf(dayData.isRoundFlag()));
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", dayData.getVerticalTitle())
                .setData("type", dayData.getType())
                .setData("tips", String.valueOf(dayData.isTips()));
        ddtChartOther.addCommonxLabel(dayData.getHorizontalLabel());
        List<HourData> hourDataList = dayData.getHourDataList();
        // Reads indices 0 to 23, so the hour list must hold at least 24 entries; slot i is plotted
        // at x = i.
        for (int i = 1; i <= 24; i++) {
            HourData hourData = hourDataList.get(i - 1);
            // A null hour counts as 0 and is neither plotted nor serialized.
            int count = NullUtil.isNull(hourData) ? 0 : hourData.getCount();
            // Counts of 2 or more get colour 3 and lower counts get colour 0; for example, count 5
            // gives 3 and count 1 gives 0.
            int color = count >= 2 ? 3 : 0;
            if (count > MIN_START_COUNT) {
                addSubChart(ddtChartOther, hourData);
            }
            // Hours 1 to 23 are labelled with their own number.
            if (i != 24) {
                if (count > MIN_START_COUNT) {
                    chartItem.addItemData(i, (i + ""), color, count + "");
                }
                continue;
            }
            // hour 24 is labelled as hour 0
            if (count > MIN_START_COUNT) {
                chartItem.addItemData(i, "0", color, count + "");
            }
            break;
        }
        // The item is attached even when no hour had a positive count, leaving it with no points.
        ddtChartOther.addItemDataList(chartItem);
        return ddtChartOther;
    }

    private void addSubChart(DdtChartOther ddtChartOther, HourData hourData) {
        // Only a DdtChartOther result is attached; a null or any other result from the hour's
        // writer is dropped.
        Object obj = hourData.serial();
        if (obj == null) {
            return;
        }
        if (obj instanceof DdtChartOther) {
            DdtChartOther subChartOther = (DdtChartOther) obj;
            if (!NullUtil.isNull(subChartOther)) {
                ddtChartOther.addSubChart(subChartOther);
            }
        }
    }
}
