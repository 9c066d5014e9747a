package com.hihonor.detectrepair.taskmanageradapter;

import android.content.Context;

import java.io.File;

/**
 * Sets the parameters the engine writes its files with.
 */
public class ParametersUtils {
    private static final String LOG_DIR_NAME = "detectrepair";

    private static final ParametersUtils INSTANCE = new ParametersUtils();

    private ParametersUtils() {
    }

    public static ParametersUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Points the log directory (saveresult.parameter.ParametersUtils.getLogFileDir) at the
     * "detectrepair" directory of the app data, and makes it.
     *
     * @param context the context
     */
    public void initLogFileDir(Context context) {
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir().getParentFile(), LOG_DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils.setLogFileDir(dir.getPath());
    }
}
