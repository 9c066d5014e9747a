package com.hihonor.detectrepair.commonlibrary.logcollection.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.hihonor.detectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;

/**
 * Log collection service: keeps where collected logs are stored. Nothing binds it.
 */
public class LogCollectionService extends Service {
    private static String sStorageDirectory = Environment.getExternalStorageDirectory().getPath();

    /**
     * getLogStoragePath
     *
     * @return the folder of the collected logs, ending with the separator
     */
    public static String getLogStoragePath() {
        return FieldLogConstant.FIELD_LOG_PATH;
    }

    /**
     * getStorageDirectory
     *
     * @return the storage the logs are written to
     */
    public static String getStorageDirectory() {
        return sStorageDirectory;
    }

    /**
     * setStorageDirectory
     *
     * @param storageDirectory the storage the logs are written to
     */
    public static void setStorageDirectory(String storageDirectory) {
        sStorageDirectory = storageDirectory;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
