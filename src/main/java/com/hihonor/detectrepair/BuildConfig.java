package com.hihonor.detectrepair;

/**
 * Bild Config
 *
 */
public final class BuildConfig {
    /**
     * Applicaton Id
     */
    public static final String APPLICATION_ID = "com.hihonor.detectrepair";

    /**
     * build type
     */
    public static final String BUILD_TYPE = "china";

    /**
     * the variable in this value define whether we are in DEBUG mode
     */
    public static final boolean DEBUG = false;

    /**
     * flavor
     */
    public static final String FLAVOR = "";

    /**
     * version code
     */
    public static final int VERSION_CODE = 60000121;

    /**
     * version name
     */
    public static final String VERSION_NAME = "6.0.0.121";
}
