/*
 * Checks the device's security and root state through the fault tree tagged Security, supplying a
 * rule validator that the tree calls with JSON parameters. checkSecurityByCategory sends each call
 * either to a demo-version check against a local log database or to a match of one item's status
 * and credible values in a category status report. saveResult then separates demo-version
 * findings, saved only as advice, from the other abnormal items. The count of those other items
 * decides the recorded root state and test result.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.rootupdate;

import android.content.Context;
import android.database.Cursor;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.securitydiagnose.HwSecurityDiagnoseManager;
import com.hihonor.detectrepair.commonbase.utils.ApplicationUtils;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.detectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class RootDetection extends FaultTreeDetection {
    private static final String INPUT_KEY = "RootStatus";

    private static final String TREE_TAG = "Security";

    private static final String TAG = "RootDetection";

    private static final String SPLIT = "/";

    private static final String COLON = ": ";

    private static final String COMMA = ", ";

    // a key and its value
    private static final int KV_ARRAY_LEN = 2;

    private static final String FIELD_PROP_NAME = "prop";

    private static final String FIELD_CONDITION = "condition";

    private static final String FIELD_ITEM = "item";

    private static final String FIELD_STATUS = "status";

    private static final String FIELD_CREDIBLE = "credible";

    /**
     * Category passed to getStpStatusByCategory when reading the extra status report.
     */
    private static final int CATEGORY = 12;

    private static final String DEMO_VERSION = "DemoVersion";

    private static final String DB_PATH = "/data/log/log.db";

    /**
     * Fault id that saveResult treats as a demo-version finding rather than a root fault.
     */
    private static final String DEMO_VERSION_FAULT_ID = "840000000";

    private static final String DEMO_VERSION_ADVICE_ID = "540000000";

    private static final String NEWLINE = System.lineSeparator();

    public RootDetection(Context context, int detectFlag, FaultTreeInstance treeInstance) {
        super(context, detectFlag, TREE_TAG, INPUT_KEY, treeInstance);
        // mModule is the key under which every saver call in this class files its data.
        mModule = INPUT_KEY;
    }

    @Override
    protected void setInterfaceRuleValidator() {
        // Every rule evaluation from the tree comes through this lambda into
        // checkSecurityByCategory.
        mInterfaceRuleValidator = jsonStrParams -> {
            return checkSecurityByCategory(jsonStrParams);
        };
    }

    /**
     * Returns true when the named system property equals the condition or, if the condition
     * contains "/", equals one of its parts; for example, condition "a/b" matches property value
     * "b". A missing JSON field is logged and gives false.
     */
    private boolean checkSystemProperty(String jsonStrParams) {
        boolean ret = false;
        try {
            JSONObject jsonObj = new JSONObject(jsonStrParams);
            String prop = jsonObj.getString(FIELD_PROP_NAME);
            String condition = jsonObj.getString(FIELD_CONDITION);

            String propValue = SystemPropertiesEx.get(prop);
            if (condition == null) {
                return ret;
            }
            if (condition.equals(propValue)) {
                return true;
            }
            if (condition.contains(SPLIT)) {
                ret = Arrays.asList(condition.split(SPLIT)).contains(propValue);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONExcetption checkSystemProperty");
        }
        return ret;
    }

    /**
     * Compares the synchronous root status with the integer condition field; malformed JSON gives
     * false.
     */
    private boolean checkRootStatus(String jsonStrParams) {
        boolean ret;
        int checkValue;
        try {
            JSONObject jsonObj = new JSONObject(jsonStrParams);
            checkValue = jsonObj.getInt(FIELD_CONDITION);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException checkRootStatus");
            return false;
        }
        ret = (HwSecurityDiagnoseManager.getInstance().getRootStatusSync() == checkValue);
        return ret;
    }

    /**
     * Treats the DemoVersion field as a regex and searches each VERSION_NAME in the event_version
     * table at DB_PATH, returning true and adding a chart when any name contains a match. A
     * database that cannot be opened, bad JSON or an invalid pattern gives false.
     */
    private boolean checkDemoVersion(JSONObject jsonObj) {
        try {
            String condition = jsonObj.getString(DEMO_VERSION);
            Pattern compiledPattern = Pattern.compile(condition);
            DbUtil dbUtil = new DbUtil(DB_PATH);
            if (!dbUtil.isOpenDb()) {
                return false;
            }
            String selectColName = "VERSION_NAME";
            String querySql = "select " + selectColName + " from " + "event_version";
            Cursor cursor = dbUtil.query(querySql);
            List<String> matchedVersion = new ArrayList<>();
            boolean isDemoVersion = false;
            // Every version name is collected, not only the matching ones, so the chart count and
            // list cover all rows; after the first match, later rows are only logged.
            while (cursor.moveToNext()) {
                String versionName = cursor.getString(0);
                if (isDemoVersion) {
                    Log.d(TAG, "has demo version");
                } else if (compiledPattern.matcher(versionName).find()) {
                    isDemoVersion = true;
                }
                matchedVersion.add(versionName);
            }
            cursor.close();
            dbUtil.closeDb();

            if (isDemoVersion) {
                DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
                DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
                chartItem.setData("legend",
                    ApplicationUtils.getApplication().getString(R.string.device_version_count))
                    .setData("type", "bar_chart")
                    .setData("tips", "true");
                // The bar chart has one x label and one bar whose value is the total number of
                // versions read, so 3 rows give a bar of 3.
                ddtChartOther.addCommonxLabel(Integer.toString(1),
                    ApplicationUtils.getApplication().getString(R.string.device_historical_version));
                chartItem.addItemData(1, Integer.toString(1), 0, String.valueOf(matchedVersion.size()));
                ddtChartOther.setCommonData("",
                    ApplicationUtils.getApplication().getString(R.string.device_all_version),
                    "", "", "");
                ddtChartOther.addItemDataList(chartItem);
                DdtChartOther.ChartItem infoItem = new DdtChartOther.ChartItem();
                // All version names are joined with "<br>" into one info entry.
                infoItem.setData("id", ApplicationUtils.getApplication().getString(R.string.device_historical_version))
                    .setData("data", String.join("<br>", matchedVersion));

                ddtChartOther.addInfoList(infoItem);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart(mModule, ddtChartOther);
                return true;
            }
        } catch (JSONException | PatternSyntaxException e) {
            e.printStackTrace();
            Log.e(TAG, "parse json error or pattern error");
        }
        return false;
    }

    /**
     * Parameters with a DemoVersion key go to checkDemoVersion; otherwise item, status and
     * credible must all be present, or the call returns false.
     */
    private boolean checkSecurityByCategory(String jsonStrParams) {
        boolean ret = false;
        String item;
        String status;
        String credible;

        try {
            JSONObject jsonObj = new JSONObject(jsonStrParams);
            if (jsonObj.has(DEMO_VERSION)) {
                return checkDemoVersion(jsonObj);
            }
            item = jsonObj.getString(FIELD_ITEM);
            status = jsonObj.getString(FIELD_STATUS);
            credible = jsonObj.getString(FIELD_CREDIBLE);
        } catch (JSONException e) {
            Log.e(TAG, "JSONExcetption checkSecurityByCategory");
            return ret;
        }

        HwSecurityDiagnoseManager mgr = HwSecurityDiagnoseManager.getInstance();
        HwSecurityDiagnoseManager.StpExtraStatusInfo extraStatusInfo = new HwSecurityDiagnoseManager.StpExtraStatusInfo();
        int result = mgr.getStpStatusByCategory(CATEGORY, true, false, extraStatusInfo);
        // Any result other than 1 from the status query counts as no match.
        if (result != 1) {
            return ret;
        }

        String extraStr = extraStatusInfo.getStpExtraStatusBuffer().toString();
        // find the position of item in extraStr
        String itemToMatch = FIELD_ITEM + COLON + item + COMMA;
        int itemStartPos = extraStr.indexOf(itemToMatch);
        if (itemStartPos < 0) {
            return ret;
        }
        // The item's entry runs to the next line separator, or to the end of the buffer if there
        // is none.
        int itemEndPos = extraStr.indexOf(NEWLINE, itemStartPos);
        if (itemEndPos < 0) {
            itemEndPos = extraStr.length();
        }
        String targetStr = extraStr.substring(itemStartPos, itemEndPos);
        // For example, "item: x, status: 1, credible: 0" splits into three pairs, and a request
        // for status 1 and credible 0 sets both flags; a piece that does not split into exactly
        // two parts is ignored.
        String[] keyVals = targetStr.split(COMMA);
        boolean statusMatch = false;
        boolean credibleMatch = false;
        for (String str : keyVals) {
            String[] kvArray = str.split(COLON);
            if (kvArray.length == KV_ARRAY_LEN) {
                if (kvArray[0].equals(FIELD_STATUS) && kvArray[1].equals(status)) {
                    statusMatch = true;
                }
                if (kvArray[0].equals(FIELD_CREDIBLE) && kvArray[1].equals(credible)) {
                    credibleMatch = true;
                }
            }
        }
        ret = credibleMatch && statusMatch;
        return ret;
    }

    @Override
    protected void saveResult() {
        // num counts only non-demo items: a list of two items, one with the demo fault id, leaves
        // num at 1, so the root state is true.
        int num = mFoundAbnormalList.size();
        for (ResultItem item : mFoundAbnormalList) {
            if (item.getFaultItemId().equals(DEMO_VERSION_FAULT_ID)) {
                // Demo-version findings are saved only as advice with level 2, never as fault
                // items.
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule,
                        item.getFaultItemId(), item.getAdviceIdStr(), 2);
                num--;
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule,
                        item.getFaultItemId(), item.getAdviceIdStr(), 1);
            }
        }
        // The root state and test result depend only on the counted items, not on mResult, so a
        // run that set mResult to -1 with an empty list records false and 0.
        if (num > 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).setRootState(String.valueOf(true));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, 1);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).setRootState(String.valueOf(false));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, 0);
        }
    }

    @Override
    public boolean isHasDbData() {
        return true;
    }
}
