package com.hihonor.detectrepair;

/**
 * manifest permission class
 *
 */
public final class Manifest {
    /**
     * Manifest permission
     */
    public static final class permission {

        /**
         * activity access permission
         */
        public static final String ACTIVITY_ACCESS = "com.hihonor.detectrepair.ACTIVITY_ACCESS";

        /**
         * broadcast access permission
         */
        public static final String BROADCAST_ACCESS = "com.hihonor.detectrepair.BROADCAST_ACCESS";

        /**
         * com.hihonor.ddtTest.permission.MY_BROADCAST
         */
        public static final String MY_BROADCAST = "com.hihonor.ddtTest.permission.MY_BROADCAST";

        /**
         * android.permission.PUSH_TOKEN_SERVICE
         */
        public static final String PUSH_TOKEN_SERVICE = "android.permission.PUSH_TOKEN_SERVICE";

        /**
         * USES_HW_LOG_SERVICE
         */
        public static final String USES_HW_LOG_SERVICE = "android.permission.USES_HW_LOG_SERVICE";

        /**
         * hihonor.permission.NOTIFY_HICURE_RESULT
         */
        public static final String NOTIFY_HICURE_RESULT = "hihonor.permission.NOTIFY_HICURE_RESULT";

        /**
         * remote start permission
         */
        public static final String REMOTE_START = "com.hihonor.detectrepair.permission.REMOTE_START";
    }
}
