/*
 * Sends analytics events through AccessCloudSDK. init sets up the SDK once with the report
 * endpoint, the app context and a map of fields that go with every event. reportSimple and
 * reportWithContent then wrap one event code and its value in a nested map and pass it to
 * AccessCloudSDK.report. init must run first, because the endpoint, the debug flag and the
 * constant fields are set only there.
 */
package com.hihonor.detectrepair.commonlibrary.bigdata;

import android.text.TextUtils;

import com.hihonor.bd.accesscloud.AccessCloudSDK;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.utils.CountryUtils;

import java.util.HashMap;
import java.util.Map;

public class BigdataUtil {
    public static final String ACTION_DETECTION = "quick_detection";

    public static final String ACTION_DETECTION_SUCCESS = "quick_detection_success";

    public static final String ACTION_DETECTION_ERROR = "quick_detection_error";

    public static final String ACTION_ITEM = "item_";

    public static final String ACTION_SUGGESTION_CLICK = "suggestion_click";

    public static final String ACTION_USER_SOLUTION = "user_solution";

    public static final String ACTION_REPAIR_CLICK = "repair_click";

    public static final String ACTION_REPAIR_DETAIL = "repair_detail";

    public static final String ACTION_RESTART_QUICK_DETECTION = "restart_quick_detection";

    public static final String ONE_KEY_OPTIMIZE = "one_key_optimize";

    /**
     * Test mode picks the test host. The choice is made once, when the class loads, so turning
     * test mode on or off later does not change where reports go.
     */
    private static final String URL = CountryUtils.isTestMode()
        ? "https://report-test.example" : "https://report.example";

    private static final String METHOD = "/dap/batchReport";

    private static final String TAG = "BigdataUtil";

    /**
     * Filled in by init and read only by initBigdataMap. It stays empty until init runs.
     */
    private static String translationId = "";

    private static final String EVENT_TYPE = "eventType";

    private static final String TID = "tid";

    private static final String AC = "ac";

    private static final String AT = "at";

    private static final String CONTENT = "content";

    private static final String ACTION_CODE = "actionCode";

    private static final String ACTION_NAME = "actionName";

    public static void init() {
        AccessCloudSDK.init(URL + METHOD, BaseApplication.getAppContext(), 99, 3);
        // Must run before initBigdataMap below, which adds the tid field only when this value is
        // non-empty. A null from getDetectNumber leaves tid out of every event.
        translationId = Utils.getDetectNumber(0).orElse(null);
        Log.i(TAG, ": bigData translation_id is " + translationId);
        AccessCloudSDK.setDebug(CountryUtils.isTestMode());
        AccessCloudSDK.set(initBigdataMap());
    }

    /**
     * Uses the code as its own value, so reportSimple(ONE_KEY_OPTIMIZE) sends content
     * {one_key_optimize: one_key_optimize}.
     */
    public static void reportSimple(String eventCode) {
        reportWithContent(eventCode, eventCode);
    }

    public static void reportWithContent(String eventCode, Object eventResult) {
        // A null result drops the event with nothing reported.
        if (eventResult == null) {
            return;
        }
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(ACTION_CODE, eventCode);
        eventValue.put(ACTION_NAME, eventCode);
        Map<String, Object> map = new HashMap<>();
        map.put(eventCode, eventResult);
        eventValue.put(CONTENT, map);
        AccessCloudSDK.report(eventValue);
    }

    private static Map<String, Object> initBigdataMap() {
        Map<String, Object> constantMap = new HashMap<>();
        if (!TextUtils.isEmpty(translationId)) {
            constantMap.put(TID, translationId);
        }
        constantMap.put(AC, "YOUR_APP_CODE");
        constantMap.put(AT, "10");
        constantMap.put(EVENT_TYPE, "2");
        return constantMap;
    }
}
