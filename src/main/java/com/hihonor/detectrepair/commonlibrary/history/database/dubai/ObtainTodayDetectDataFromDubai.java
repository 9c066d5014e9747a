/*
 * Collects HourlyComponentBattery rows from the dubai database files. The constructor first asks
 * the service registered as SERVICE_NAME_DUBAI to dump its database over Binder. It reads from the
 * dump directory when that call reports success and from the base directory otherwise. Zip-named
 * files are extracted into the parameters database directory, and each extracted file is read,
 * then deleted. Plain files are read in place, and only their journal is deleted. getDataFromDb
 * reads every table in DubaiUtil.SELF_DETECT_POWER_THERMAL_TOTAL_TABLE via ObtainTable but keeps
 * only component battery rows.
 */
package com.hihonor.detectrepair.commonlibrary.history.database.dubai;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.dubai.table.HourlyComponentBattery;
import com.hihonor.detectrepair.commonbase.utils.DubaiHiViewUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ObtainTodayDetectDataFromDubai
 */
public class ObtainTodayDetectDataFromDubai {
    private static final int INIT_LIST_SIZE = 10;

    private static final String DUBAI_SERVICE_INTERFACE = "com.hihonor.dubai.IDubaiService";

    private static final String SERVICE_NAME_DUBAI = "DubaiService";

    private static final String JOURNAL = "-journal";

    private static final String ZIP_STRING = "zip";

    private static final int VALUE_INT_ZERO = 0;

    private static final int CODE_DUMP_DATABASE = 1227;

    private static final String TAG = ObtainTodayDetectDataFromDubai.class.getSimpleName();

    private List<HourlyComponentBattery> mHourlyComponentBatteryInTodayList = new ArrayList<>(INIT_LIST_SIZE);

    private boolean mIsDumpDubaiSuccess;

    private String mDubaiFilePath;

    public ObtainTodayDetectDataFromDubai(){

            // The dump result only chooses the source directory; reading goes ahead either way,
            // falling back to the files already present when the dump fails.
            mIsDumpDubaiSuccess = dumpDubaiDatabase();
            if (mIsDumpDubaiSuccess) {
                Log.i(TAG, "dumpDubaiDatabase success");
                mDubaiFilePath = "/data/log/dubai/dump";
            } else {
                Log.e(TAG, "dumpDubaiDatabase fail");
                mDubaiFilePath = "/data/log/dubai";
            }
            List<String> tableNameList = DubaiUtil.SELF_DETECT_POWER_THERMAL_TOTAL_TABLE;
            List<String> fileList = DubaiHiViewUtils.getFileList(mDubaiFilePath,
                    "dubai", false);
            if (NullUtil.isNull(fileList)) {
                Log.w(TAG, "dubaiFileList is empty");
                return;
            }
            for (String dbFilePath : fileList) {
                File file = new File(dbFilePath);
                if (!file.exists()) {
                    continue;
                }
                // The test is a case-insensitive substring match on the whole name, so both
                // "dubai_1.zip" and any other name merely containing "zip" take the extract path.
                if (file.getName().toLowerCase(Locale.getDefault()).contains(ZIP_STRING)) {
                    List<String> unzipPath = ZipUtils.upZipFile(file, ParametersUtils.getDatabaseDir());
                    // When extraction yields nothing, the file is skipped and the archive itself
                    // is left in place.
                    if (NullUtil.isNull(unzipPath)) {
                        continue;
                    }
                    zipFileTemp(tableNameList, unzipPath);
                } else {
                    getDataFromDb(tableNameList, dbFilePath);
                    // Only the journal is removed after the read; the database file itself is
                    // kept.
                    File journalFile = new File(dbFilePath + JOURNAL);
                    if (journalFile.exists()) {
                        if (!journalFile.delete()) {
                            Log.e(TAG, "delete DB journal file error!");
                        }
                    }
                }
            }
    }

    @SuppressWarnings("SystemServicesCheck")
    private boolean dumpDubaiDatabase() {
        Log.i(TAG, "start dumpDubaiDatabase");
        boolean result = false;
        IBinder dubaiBinder = null;
        try {
            // If ServiceManagerEx or its method cannot be linked at run time, the error is caught
            // here and false is returned instead of failing the constructor.
            dubaiBinder = ServiceManagerEx.getService(SERVICE_NAME_DUBAI);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get dubai service error");
            return false;
        }
        if (dubaiBinder == null) {
            Log.e(TAG, "dubaiBinder is null");
            return false;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        if (data == null || reply == null) {
            return false;
        }
        // 写入接口描述符
        data.writeInterfaceToken(DUBAI_SERVICE_INTERFACE);
        try {
            // 调用binder transact方法，触发业务执行
            result = dubaiBinder.transact(CODE_DUMP_DATABASE, data, reply, VALUE_INT_ZERO);
        } catch (RemoteException e) {
            Log.e(TAG, "dubai binder transact remote exception");
        } finally {
            // Both parcels came from the pool and are handed back here whether or not transact
            // threw.
            if (data != null) {
                data.recycle();
            }
            if (reply != null) {
                reply.recycle();
            }
        }
        return result;
    }

    /**
     * Each extracted file and its journal are deleted right after being read, so nothing from this
     * run stays in the unpack directory unless a delete fails, which is only logged.
     */
    private void zipFileTemp(List<String> tableNameList, List<String> unzipPath) {
        for (String unzipFilePath : unzipPath) {
            getDataFromDb(tableNameList, unzipFilePath);
            File unzipFile = new File(unzipFilePath);
            if (unzipFile.exists()) {
                if (!unzipFile.delete()) {
                    Log.e(TAG, "delete unzip file error!");
                }
            }
            File journalFile = new File(unzipFilePath + JOURNAL);
            if (journalFile.exists()) {
                if (!journalFile.delete()) {
                    Log.e(TAG, "delete unzip journal file error!");
                }
            }
        }
    }

    private void getDataFromDb(List<String> tableNameList, String dbFilePath) {
        // ObtainTable fills lists for all requested tables, but only getHourlyComponentBatteryList
        // is kept; rows from successive files are appended in file order.
        ObtainTable dubaiTotalTable = new ObtainTable(dbFilePath, tableNameList);
        mHourlyComponentBatteryInTodayList.addAll(dubaiTotalTable.getHourlyComponentBatteryList());
    }

    /**
     * get ObtainTodayDetectDataFromDubai instance
     *
     * @return ObtainTodayDetectDataFromDubai instance
     */
    public static ObtainTodayDetectDataFromDubai getInstance() {
        // Builds a new object on every call, so each call runs the Binder dump, the file scan and
        // any unzip again and returns a fresh list.
        return new ObtainTodayDetectDataFromDubai();
    }

    public List<HourlyComponentBattery> getHourlyComponentBatteryInToday() {
        return mHourlyComponentBatteryInTodayList;
    }
}
