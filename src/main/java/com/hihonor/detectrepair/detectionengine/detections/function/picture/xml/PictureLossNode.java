/*
 * Builds the XML report section for lost pictures and videos. adapt() sets a localized title on
 * this node, adds a fixed tips subtree describing three loss types, then calls adaptRowData() to
 * append a table with one item per lost-file record. Every label comes from string resources
 * through the stored Context. Small helpers turn each record's package name, delete time, file
 * type and app name into display strings. Records are read in list order, and at most the last 500
 * are written.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture.xml;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.util.PictureLostRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PictureLossNode extends XmlNode {
    private static final String TAG = "PictureLossNode";

    private static final String TAG_TITLE = "title";

    private static final String TAG_TIPS = "tips";

    private static final String TAG_TIP_ITEM = "tipItem";

    private static final String TAG_TIP_ITEM_DETAIL = "tipItemDetail";

    private static final String TAG_ROW_DATA = "rowData";

    private static final String TAG_COL_DATA = "colData";

    private static final String TAG_ITEM = "item";

    private static final String ATTRIBUTE_TITLE = "title";

    private static final String ATTRIBUTE_DESCRIBE = "descripe";

    private static final String ATTRIBUTE_COL_TITLE = "colTitle";

    private static final String ATTRIBUTE_DETAIL = "detail";

    private static final String ATTRIBUTE_TIME = "time";

    private static final String ATTRIBUTE_TYPE = "type";

    private static final String ATTRIBUTE_FILE_TYPE = "fileType";

    private static final String ATTRIBUTE_APPLY = "apply";

    /**
     * Used only to resolve string resources in getText, so it must be non-null before adapt()
     * runs.
     */
    private Context mContext;

    /**
     * Lost-file records rendered by adaptRowData, kept by reference; its size is read in adapt(),
     * so it must not be null then.
     */
    private List<PictureLostRecord> mRecrods;

    public PictureLossNode(String itemName, Context context, List<PictureLostRecord> records) {
        super(itemName);
        mContext = context;
        mRecrods = records;
    }

    @Override
    public void adapt() {
        // The title attribute goes on this node itself, while each child below is fully built
        // before it is attached.
        addAttribute(ATTRIBUTE_TITLE, getText(R.string.pic_lost_history));

        // The type a tip carries three detail children; the type b and type c tips below carry
        // only a title and a description.
        XmlNode tipItem = new XmlNode(TAG_TIP_ITEM);
        tipItem.addAttribute(ATTRIBUTE_TITLE, getText(R.string.pic_lost_type_a));
        tipItem.addAttribute(ATTRIBUTE_DESCRIBE, getText(R.string.pic_lost_type_a_describe));

        XmlNode xmlNodeDetail1 = new XmlNode(TAG_TIP_ITEM_DETAIL);
        xmlNodeDetail1.addAttribute(ATTRIBUTE_DETAIL, getText(R.string.pic_lost_type_a_detail_1));
        tipItem.addChild(xmlNodeDetail1);

        XmlNode xmlNodeDetail2 = new XmlNode(TAG_TIP_ITEM_DETAIL);
        xmlNodeDetail2.addAttribute(ATTRIBUTE_DETAIL, getText(R.string.pic_lost_type_a_detail_2));
        tipItem.addChild(xmlNodeDetail2);

        XmlNode xmlNodeDetail3 = new XmlNode(TAG_TIP_ITEM_DETAIL);
        xmlNodeDetail3.addAttribute(ATTRIBUTE_DETAIL, getText(R.string.pic_lost_type_a_detail_3));
        tipItem.addChild(xmlNodeDetail3);

        XmlNode tipsNode = new XmlNode(TAG_TIPS);
        tipsNode.addChild(tipItem);

        XmlNode tipItem2 = new XmlNode(TAG_TIP_ITEM);
        tipItem2.addAttribute(ATTRIBUTE_TITLE, getText(R.string.pic_lost_type_b));
        tipItem2.addAttribute(ATTRIBUTE_DESCRIBE, getText(R.string.pic_lost_type_b_describe));
        tipsNode.addChild(tipItem2);

        XmlNode tipItem3 = new XmlNode(TAG_TIP_ITEM);
        tipItem3.addAttribute(ATTRIBUTE_TITLE, getText(R.string.pic_lost_type_c));
        tipItem3.addAttribute(ATTRIBUTE_DESCRIBE, getText(R.string.pic_lost_type_c_describe));
        tipsNode.addChild(tipItem3);

        addChild(tipsNode);

        // The table is appended after the tips node, so it follows the tips in child order.
        adaptRowData();
    }

    /**
     * Wraps all record items in a single colData node inside a single rowData node; an empty list
     * still writes the table header with no items.
     */
    private void adaptRowData() {
        XmlNode colData = new XmlNode(TAG_COL_DATA);
        colData.addAttribute(ATTRIBUTE_COL_TITLE, getText(R.string.pic_lost_table_header));
        int records = mRecrods.size();
        // 控制最多传500条数据
        int start = 0;
        // Keeps only the last 500 records: with 620 records start is 120, so indices 120 to 619
        // are written; with 500 or fewer, start stays 0.
        if (records > 500) {
            start = records - 500;
        }
        for (int i = start; i < records; i++) {
            PictureLostRecord record = mRecrods.get(i);
            XmlNode item = new XmlNode(TAG_ITEM);
            item.addAttribute(ATTRIBUTE_TIME, getTimeStr(record));
            item.addAttribute(ATTRIBUTE_TYPE, getType(record));
            item.addAttribute(ATTRIBUTE_FILE_TYPE, getFileType(record));
            item.addAttribute(ATTRIBUTE_APPLY, getApply(record));
            colData.addChild(item);
        }
        XmlNode rowData = new XmlNode(TAG_ROW_DATA);
        rowData.addChild(colData);
        addChild(rowData);
    }

    /**
     * Maps the record's package name to a short type label: the first three listed names give type
     * a, the literal "rm" gives type c, and anything else, including null, gives type b.
     */
    private String getType(PictureLostRecord record) {
        String type;
        String packageName = record.getFullPackageName();
        if ("com.huawei.hidisk".equals(packageName)) {
            type = getText(R.string.pic_lost_type_a_short);
        } else if ("com.hihonor.photos".equals(packageName) ||
            "com.android.gallery3d".equals(packageName)) {
            type = getText(R.string.pic_lost_type_a_short);
        } else if ("rm".equals(packageName)) {
            type = getText(R.string.pic_lost_type_c_short);
        } else {
            type = getText(R.string.pic_lost_type_b_short);
        }
        return type;
    }

    /**
     * The apply column shows "rm" for the rm marker and otherwise the record's app name as given.
     */
    private String getApply(PictureLostRecord record) {
        String apply;
        String packageName = record.getFullPackageName();
        if ("rm".equals(packageName)) {
            apply = "rm";
        } else {
            apply = record.getAppName();
        }
        return apply;
    }

    private String getTimeStr(PictureLostRecord record) {
        // 毫秒
        long time = record.getDeleteTime() * 1000L;
        // Formatting uses the device's default locale and time zone, so the same record can print
        // differently on different devices.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        date.setTime(time);
        return format.format(date);
    }

    private String getFileType(PictureLostRecord record) {
        int fileType = record.getFileType();
        // Code 1 means picture and 2 means video; any other code yields an empty attribute rather
        // than a label.
        switch (fileType) {
            case 1:
                return getText(R.string.pic_lost_file_type_pic);
            case 2:
                return getText(R.string.pic_lost_file_type_video);
            default:
                return "";
        }
    }

    private String getText(int resId) {
        return mContext.getString(resId);
    }
}
