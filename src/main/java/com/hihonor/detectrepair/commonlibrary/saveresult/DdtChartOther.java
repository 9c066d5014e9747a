package com.hihonor.detectrepair.commonlibrary.saveresult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A chart of the result report. Its kind is "ItemParent", "ItemChild" or "ItemData"; it has
 * common data (label, titles, stand line), x labels, item data lists, info lists and sub charts.
 */
public class DdtChartOther {
    private final String mItemType;

    private final Map<String, String> mData = new LinkedHashMap<>();

    private final List<String[]> mCommonxLabels = new ArrayList<>();

    private final List<ChartItem> mItemDataList = new ArrayList<>();

    private final List<ChartItem> mInfoList = new ArrayList<>();

    private final List<DdtChartOther> mSubCharts = new ArrayList<>();

    /**
     * Constructor
     *
     * @param itemType "ItemParent", "ItemChild" or "ItemData"
     */
    public DdtChartOther(String itemType) {
        mItemType = itemType;
    }

    /**
     * set the common data of the chart
     *
     * @param label the label
     * @param title the title
     * @param xTitle the title of the x axis
     * @param yTitle the title of the y axis
     * @param standLine the stand line
     */
    public void setCommonData(String label, String title, String xTitle, String yTitle, String standLine) {
        mData.put("label", label);
        mData.put("title", title);
        mData.put("xTitle", xTitle);
        mData.put("yTitle", yTitle);
        mData.put("standLine", standLine);
    }

    /**
     * set the common data of a chart whose stand line is a chart type number
     *
     * @param label the label
     * @param title the title
     * @param xTitle the title of the x axis
     * @param yTitle the title of the y axis
     * @param standLine the stand line
     */
    public void setCommonData(String label, String title, String xTitle, String yTitle, int standLine) {
        setCommonData(label, title, xTitle, yTitle, String.valueOf(standLine));
    }

    /**
     * set the label of the chart
     *
     * @param label the label
     */
    public void setCommonData(String label) {
        mData.put("label", label);
    }

    /**
     * set the sub title and whether the chart is round
     *
     * @param subTitle the sub title
     * @param roundFlag "true" or "false"
     */
    public void setSubTitleAndRoundFlag(String subTitle, String roundFlag) {
        mData.put("subTitle", subTitle);
        mData.put("roundFlag", roundFlag);
    }

    /**
     * set one common value
     *
     * @param key the key
     * @param value the value
     */
    public void setData(String key, String value) {
        mData.put(key, value);
    }

    /**
     * add an x label
     *
     * @param xValue the x value
     * @param label the label
     */
    public void addCommonxLabel(String xValue, String label) {
        mCommonxLabels.add(new String[] {xValue, label});
    }

    /**
     * add an x label
     *
     * @param xValue the x value
     * @param label the label
     */
    public void addCommonxLabel(int xValue, String label) {
        addCommonxLabel(String.valueOf(xValue), label);
    }

    /**
     * add the x labels given as one text
     *
     * @param label the labels
     */
    public void addCommonxLabel(String label) {
        mCommonxLabels.add(new String[] {label});
    }

    public void addItemDataList(ChartItem item) {
        mItemDataList.add(item);
    }

    public void addInfoList(ChartItem item) {
        mInfoList.add(item);
    }

    public void addSubChart(DdtChartOther chart) {
        mSubCharts.add(chart);
    }

    public String getItemType() {
        return mItemType;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public List<String[]> getCommonxLabels() {
        return mCommonxLabels;
    }

    public List<ChartItem> getItemDataList() {
        return mItemDataList;
    }

    public List<ChartItem> getInfoList() {
        return mInfoList;
    }

    public List<DdtChartOther> getSubCharts() {
        return mSubCharts;
    }

    /**
     * One series or info block of a chart: its attributes and its data points.
     */
    public static class ChartItem {
        private final Map<String, Object> mMap = new LinkedHashMap<>();

        private final List<String[]> mItemData = new ArrayList<>();

        /**
         * set an attribute (legend, type, tips, title, id, data)
         *
         * @param key the key
         * @param value the value
         * @return this item
         */
        public ChartItem setData(String key, String value) {
            mMap.put(key, value);
            return this;
        }

        /**
         * add a data point
         *
         * @param xValue the x value
         * @param label the label
         * @param color the colour level
         * @param value the value
         */
        public void addItemData(int xValue, String label, int color, String value) {
            mItemData.add(new String[] {String.valueOf(xValue), label, String.valueOf(color), value});
        }

        /**
         * add a ranked data point
         *
         * @param index the index
         * @param name the name
         * @param value the value
         */
        public void addItemData(String index, String name, String value) {
            mItemData.add(new String[] {index, name, value});
        }

        /**
         * set the text data of this item
         *
         * @param text the text
         */
        public void addItemData(String text) {
            mMap.put("data", text);
        }

        public boolean hasData() {
            return !mItemData.isEmpty() || mMap.containsKey("data");
        }

        public Map<String, Object> getMap() {
            return mMap;
        }

        public List<String[]> getItemData() {
            return mItemData;
        }
    }
}
