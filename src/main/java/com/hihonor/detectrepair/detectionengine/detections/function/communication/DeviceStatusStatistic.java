package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.xml.XmlNode;

import java.util.List;

/**
 * The network status table of the communication check: the settings and states of StatusItem,
 * saved as an extra chart (a "table" node with one "row" per status) of the module.
 */
public class DeviceStatusStatistic {
    private static final String TAG = "DeviceStatusStatistic";

    private static final int SUB_NUM = 2;

    private final int mDetectFlag;

    private final Context mContext;

    private final FaultTreeInstance mFtInstance;

    /**
     * Constructor
     *
     * @param detectFlag the run kind; 1 saves under "communication", others under "CallTest"
     * @param context context
     * @param ftInstance fault trees, for the data saver notice
     */
    public DeviceStatusStatistic(int detectFlag, Context context, FaultTreeInstance ftInstance) {
        mDetectFlag = detectFlag;
        mContext = context;
        mFtInstance = ftInstance;
    }

    /**
     * Reads the statuses and saves the table.
     */
    public void tableStatus() {
        StatusItem statusItem = new StatusItem(mContext, mFtInstance);
        XmlNode table = new XmlNode("table");
        addRows(table, statusItem.getSimRelateStatus(), true);
        addRows(table, statusItem.getSimlessStatus(), false);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addExtraChart(mDetectFlag == 1 ? "communication" : "CallTest", table);
    }

    private void addRows(XmlNode table, List<StatusItem> items, boolean isSimRelated) {
        for (StatusItem item : items) {
            XmlNode row = new XmlNode("row");
            row.addAttribute("name", item.getStatusNameString());
            if (isSimRelated) {
                for (int i = 0; i < SUB_NUM; i++) {
                    String result = item.getSimStatusResult(i);
                    row.addAttribute("sim" + (i + 1), result == null ? "" : result);
                }
            } else {
                row.addAttribute("value", item.getStatusResult());
            }
            row.addAttribute("notice", item.getStatusNotice());
            table.addChild(row);
        }
    }
}
