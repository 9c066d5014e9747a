package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import com.hihonor.detectrepair.commonbase.utils.NullUtil;

/**
 * The type Comm record helper.
 */
public class CommRecordHelper {
    /**
     * GSM_VOICE||GSM_GPRS||GSM_EDGE
     */
    public static final String GSM = "GSM_VOICE||GSM_GPRS||GSM_EDGE";

    /**
     * UMTS||UMTS_HSPA||TD_SCDMA
     */
    public static final String WCDMA = "UMTS||UMTS_HSPA||TD_SCDMA";

    /**
     * CDMA_1x
     */
    public static final String CDMA = "CDMA_1x";

    /**
     * LTE
     */
    public static final String LTE = "LTE";

    private static final String CALL_TYPE_CS_MO_FAIL = "CS_MO_FAIL";

    private static final String CALL_TYPE_CS_MT_FAIL = "CS_MT_FAIL";

    private static final String CALL_TYPE_CS_CALLDROP = "CS_CALLDROP";

    private CommRecordHelper() {
    }

    /**
     * Is call net work rat conform boolean.
     *
     * @param networkRat the network rat
     * @param rowValue   the row value
     * @return boolean boolean
     */
    public static boolean isCallNetWorkRatConform(String networkRat, ChrCallCheck.RowValue rowValue) {
        // Any null argument, or a row without a network RAT, counts as not matching.
        if (NullUtil.isNull(networkRat) || NullUtil.isNull(rowValue) || NullUtil.isNull(rowValue.getNetworkRat())) {
            return false;
        }
        // Substring test against a "||"-joined list, so a row RAT of "UMTS_HSPA" matches WCDMA and
        // "GSM_GPRS" matches GSM.
        return networkRat.contains(rowValue.getNetworkRat());
    }

    /**
     * Is call cs fail boolean.
     *
     * @param rowValue the row value
     * @return boolean boolean
     */
    public static boolean isCallCsFail(ChrCallCheck.RowValue rowValue) {
        if (NullUtil.isNull(rowValue) || NullUtil.isNull(rowValue.getCallType())) {
            return false;
        }
        String callType = rowValue.getCallType();
        // Exact, case-sensitive match on the three CS failure types; any other call type returns
        // false.
        return CALL_TYPE_CS_MO_FAIL.equals(callType)
                || CALL_TYPE_CS_MT_FAIL.equals(callType)
                || CALL_TYPE_CS_CALLDROP.equals(callType);
    }
}
