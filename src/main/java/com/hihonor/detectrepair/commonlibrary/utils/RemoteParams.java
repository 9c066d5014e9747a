package com.hihonor.detectrepair.commonlibrary.utils;

import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;

/**
 * The type Remote params.
 *
 */
public class RemoteParams {
    /**
     * Remote diagnose action
     */
    public static final String REMOTE_DIAGNOSE_ACTION = "com.hihonor.detectrepair.REMOTE_DIAGNOSIS";
    /**
     * Repair action
     */
    public static final String REPAIR_ACTION = "com.hihonor.detectrepair.REPAIR_REMOTE_REPAIR";
    /**
     * Feedback log
     */
    public static final String FEEDBACK_LOG_ACTION = "com.hihonor.detectrepair.REMOTE_FEEDBACKLOG";
    /**
     * Input verfity action
     */
    public static final String INPUT_VERFIY_ACTION = "com.hihonor.detectrepair.INPUT_VERFIY";
    /**
     * Privacy policy action
     */
    public static final String PRIVACY_POLICY_ACTION = "com.hihonor.detectrepair.PRIVACY_POLICY";
    /**
     * Diagnosis test result file name
     */
    public static final String DIA_TEST_RESULT_FILE_NAME = "diagnosis_detect_result.xml";

    /**
     * Remote repair test result file name
     */
    public static final String REMOTE_REPAIR_TEST_RESULT_FILE_NAME = "remote_repair_result.xml";

    /**
     * Self detection repair result file name
     */
    public static final String SELF_DETECTION_REPAIR_RESULT_FILE_NAME = "self_detection_repair_result.xml";

    /**
     * Diagnosis test result file path
     */
    public static final String RESULT_FILE_PATH = Constants.DEFAULT_LOG_FILE_DIR + Constants.SEPARATOR
            + DIA_TEST_RESULT_FILE_NAME;

    /**
     * self detection repair test result file path
     */
    public static final String SELF_DETECTION_REPAIR_FILE_PATH =
            Constants.DEFAULT_LOG_FILE_DIR + Constants.SEPARATOR + SELF_DETECTION_REPAIR_RESULT_FILE_NAME;

    private RemoteParams() {
    }

}
