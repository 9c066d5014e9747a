/*
 * Checks a removable SD card and returns -1 if none is mounted, 0 if the write-and-read test
 * passes, and 1 otherwise. checkStorage calls testSdCard, which asks getExternalStorageState for
 * the first removable volume that is mounted or shared and stores its path in mSdPath. A mounted
 * card then goes through sdTest: it writes and reads a test file under a "Honor" directory, then
 * deletes it. Failures save a test-item result and a fault advice through the saver for
 * mDetectFlag. mSdPath is shared state that getExternalStorageState sets and sdTest reads, so
 * those calls must happen in that order.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.RequiresApi;

import com.hihonor.android.libcore.io.ExternalStorageFile;
import com.hihonor.android.os.storage.StorageManagerEx;
import com.hihonor.android.os.storage.StorageVolumeEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.ModuleInfo;

import java.io.File;

/**
 * This class is SdcardDetection
 *
 */
public class SdcardDetection {
    private static final String FILE_NAME = "ddt_test_file.txt";

    private static final String HONOR_DIR = "Honor";

    private static final String TAG = "SdcardDetection";

    private Context mContext;

    /**
     * Set only when a mounted or shared volume is found. sdTest is reached only in the mounted
     * case, so the path is set by then.
     */
    private String mSdPath = null;

    private int mDetectFlag;

    public SdcardDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * sd detection
     *
     * @return detect result
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public int checkStorage() {
        Log.i(TAG, "check SDCard");
        int result;
        // Serialises concurrent checks on one instance, since they share mSdPath.
        synchronized (this) {
            SdCardResult sdCardResult = testSdCard();
            switch (sdCardResult) {
                case CARD_NOT_MOUNT:
                    result = -1;
                    break;
                case RESULT_OK:
                    result = 0;
                    break;
                // MEDIA_SHARED, WRITE_FAIL and READ_FAIL all map to 1. A shared card saves nothing
                // to the result saver.
                default:
                    result = 1;
            }
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private SdCardResult testSdCard() {
        String state = getExternalStorageState(true);
        SdCardResult result;
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            // A card shared over USB mass storage is not written to and records no fault.
            if (Environment.MEDIA_SHARED.equals(state)) {
                Log.i(TAG, "sd card is present and shared via USB mass storage");
                result = SdCardResult.MEDIA_SHARED;
            } else {
                // Any other state reaches here, including "removed" when no removable volume was
                // found. It saves -1, a fault advice and an HW_FAIL module entry for "sd".
                Log.i(TAG, "sd card is not mounted");
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("sd",
                                -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("sd",
                                "843001001", "543001001",
                                3);
                ModuleInfo.save(new ModuleInfo(null,
                        "sd",
                        "HW_FAIL"));
                result = SdCardResult.CARD_NOT_MOUNT;
            }
        } else {
            result = sdTest();
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private String getExternalStorageState(boolean ignoreEmulated) {
        final StorageManager storageManager;
        final Object service = mContext.getSystemService(Context.STORAGE_SERVICE);
        // storageManager is null when the service is not a StorageManager.
        if (service instanceof StorageManager) {
            storageManager = (StorageManager) service;
        } else {
            storageManager = null;
        }

        if (ignoreEmulated) {
            String testStatus;
            // Non-removable volumes are skipped. The first removable volume in list order that is
            // mounted or shared wins, and its path becomes mSdPath.
            for (StorageVolume volume : StorageManagerEx.getVolumeList(storageManager)) {
                if (volume.isRemovable()) {
                    testStatus = StorageManagerEx.getVolumeState(storageManager,
                            StorageVolumeEx.getPath(volume));
                    Log.i(TAG, testStatus);
                    if (Environment.MEDIA_MOUNTED.equals(testStatus)
                            || Environment.MEDIA_SHARED.equals(testStatus)) {
                        mSdPath = StorageVolumeEx.getPath(volume);
                        return testStatus;
                    }
                }
            }
            // "removed" is returned when no removable volume qualifies, and testSdCard then
            // handles it as not mounted.
            return "removed";
        } else {
            // Used only with ignoreEmulated false, which testSdCard never passes. The path is set
            // only when primary external storage is mounted.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mSdPath = Environment.getExternalStorageDirectory().getPath();
            }
            return Environment.getExternalStorageState();
        }
    }

    private SdCardResult sdTest() {
        SdCardResult result;
        // The test path is built from mSdPath, Constants.SEPARATOR, "Honor", Constants.SEPARATOR
        // and "ddt_test_file.txt", in that order.
        String sdTestPath = mSdPath + Constants.SEPARATOR + HONOR_DIR + Constants.SEPARATOR + FILE_NAME;
        Log.i(TAG, "sd card test");
        File deleteFile = new ExternalStorageFile(sdTestPath);
        if (deleteFile.getParentFile() == null) {
            writeSdcardFailFault();
            result = SdCardResult.WRITE_FAIL;
            return result;
        }
        // Checked before writing, so cleanup removes the Honor directory only if this test created
        // it.
        boolean isExist = deleteFile.getParentFile().exists();
        // The test count for "sd" goes up once per run that gets past the parent check, whatever
        // the outcome.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateTimesOfTestItem("sd");
        if (!Utils.isFileWriteTest(sdTestPath)) {
            Log.i(TAG, "sd card write fail");
            writeSdcardFailFault();
            result = SdCardResult.WRITE_FAIL;
            return result;
        }
        // The write and read failure paths both return before the deletion step below, so the test
        // file stays on the card in those cases.
        if (!Utils.isFileReadTest(sdTestPath)) {
            Log.i(TAG, "sd card read fail");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("sd", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("sd",
                            "843001003",
                            "543001003",
                            1);
            result = SdCardResult.READ_FAIL;
            return result;
        }

        Utils.deleteFiles(deleteFile);
        // delete Honor dir if had created
        if (!isExist) {
            FileUtils.deleteDirOrFile(deleteFile.getParentFile());
        }

        result = SdCardResult.RESULT_OK;
        return result;
    }

    /**
     * Shared by the missing-parent case and the write failure, so both save result 1 and the same
     * fault advice.
     */
    private void writeSdcardFailFault() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("sd", 1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("sd",
                        "843001002",
                        "543001002",
                        1);
    }

    /**
     * Internal outcomes of the SD test. checkStorage turns them into the integers -1, 0 and 1.
     */
    private enum SdCardResult {
        RESULT_OK,
        MEDIA_SHARED,
        CARD_NOT_MOUNT,
        WRITE_FAIL,
        READ_FAIL
    }

}
