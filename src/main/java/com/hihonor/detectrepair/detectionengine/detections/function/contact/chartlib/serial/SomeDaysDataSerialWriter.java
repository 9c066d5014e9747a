/*
 * Converts a SomeDaysData into an "ItemParent" chart. Its titles and flags become common data, and
 * each day in list order gets an x position. Each day with a positive count is plotted with its
 * count and also contributes its own serialized chart as a sub-chart. Input that is not a
 * SomeDaysData yields null.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial;

import com.hihonor.detectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.AbstractDataProcessor;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.DayData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SerializableChartData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SomeDaysData;

import java.util.List;

public class SomeDaysDataSerialWriter implements SerialWriterInterface {
    private static final int MIN_START_COUNT = 0;
    private static final int MAX_START_COUNT = 0;
    private static final int MIN_START_ITEM_COUNT = 0;
    private static final String ORDINATE_VALUE = "0";

    @Override
    public Object serial(SerializableChartData chartData) {
        if (!(chartData instanceof SomeDaysData)) {
            return null;
        }
        SomeDaysData daysData = (SomeDaysData) chartData;
        DdtChartOther chartOther = new DdtChartOther("ItemParent");
        String subTitle = daysData.getSubTitle();
        chartOther.setCommonData(daysData.getLabel(), daysData.getTitle(), daysData.getHorizontalTitle(),
                daysData.getVerticalTitle(), String.valueOf(daysData.getStandLine()));
        chartOther.setSubTitleAndRoundFlag(subTitle, String.valueOf(daysData.isRoundFlag()));
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", daysData.getLegend())
                .setData("type", daysData.getType())
                .setData("tips", String.valueOf(daysData.isTips()));
        chartOther.addCommonxLabel(daysData.getHorizontalLabel());
        // The day list is null until at least one day has been added; the chart then goes out empty.
        List<DayData> dayDataList = daysData.getDayDataList();
        if (dayDataList == null) {
            return chartOther;
        }
        int x = 0;
        int itemCount = MIN_START_ITEM_COUNT;
        for (DayData dayData : dayDataList) {
            // x advances before the date check, so a day without a date leaves a gap. For days
            // [count 0, no date, count 3], the points are x 1 with value "0" and x 3 with value
            // "3" and colour 3.
            x++;
            if (NullUtil.isNull(dayData.getDate())) {
                continue;
            }
            String label = AbstractDataProcessor.getLabel(dayData);
            int dayCount = dayData.getCount();
            // Days with a zero or negative count are still plotted, at value "0" with colour 0,
            // but they add no sub-chart and do not raise itemCount.
            if (dayCount <= 0) {
                chartItem.addItemData(x, label, MAX_START_COUNT, ORDINATE_VALUE);
                continue;
            }

            int color = dayCount >= 2 ? 3 : 0;

            if (dayCount > MIN_START_COUNT) {
                Object object = dayData.serial();
                // A null or non-DdtChartOther result from the day's serialization is dropped.
                if (object != null && object instanceof DdtChartOther) {
                    chartOther.addSubChart((DdtChartOther) object);
                }
            }
            chartItem.addItemData(x, label, color, dayCount + "");
            if (dayCount > MIN_START_COUNT) {
                itemCount++;
            }
        }
        // The item list is attached only if at least one day had a positive count; a run of
        // all-zero days returns the chart without points.
        if (!chartItem.hasData() || itemCount <= 0) {
            return chartOther;
        }
        chartOther.addItemDataList(chartItem);
        return chartOther;
    }
}
