/*
 * Gathers likely reasons for lost gallery pictures and saves each as a fault with advice. For
 * detect flag 1 or 2, startDetection checks in turn for extra users, a privacy user, the album
 * cloud switch, a cloud account login, the cloud backup switch, .nomedia files and SD card use,
 * then reads one result from the fault tree and builds a table of recent deletions from the
 * lost-picture log before calling updateResult(0). Deletion records are kept only inside a window
 * from the later of the reset time and seven days ago up to now, and only for non-system apps,
 * with gallery apps and rm excepted.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Pair;

import com.hihonor.android.content.pm.UserInfoEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.detectrepair.commonlibrary.fat.FileParse;
import com.hihonor.detectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.util.ObtainLostLog;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.util.PictureLostRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.util.PictureLostUtils;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.xml.PictureLossNode;
import com.hihonor.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.hihonor.detectrepair.detectionengine.utils.PrivacyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/*
 * the function of detect gallery loss:
 * 1. is support mutil user?
 * 2. is support privacy user?
 * 3. is album cloud on?
 * 4. is honor cloud account on?
 * 5. is honor cloud enable?
 * 6. deletion history from the lost log
 */
public class PictureLossDetection extends AbstractDetection {
    private static final String TAG = "PictureLossDetection";

    private static final String MODULE = "PictureLost";

    private static final String OVERSEA = "oversea";

    private static final String FAULT_ID_MULTI_USER = "849002001";

    private static final String FAULT_ID_PRIVACY_USER = "849002002";

    private static final String FAULT_ID_ALBUM_CLOUD = "849002003";

    private static final String FAULT_ID_HONOR_CLOUD_ACCOUNT = "849002004";

    private static final String FAULT_ID_HONOR_CLOUD_SERVICE = "849002005";

    private static final String FAULT_ID_EXIST_NOMEDIA_FILES = "849002006";

    private static final String FAULT_ID_USE_SD_CARD = "849002008";

    private static final String FAULT_ID_LOCAL_SYNC = "849002009";

    private static final String ADVICE_ID_MULTI_USER = "549002001";

    private static final String ADVICE_ID_PRIVACY_USER = "549002002";

    private static final String ADVICE_ID_ALBUM_CLOUD = "549002003";

    private static final String ADVICE_ID_HONOR_CLOUD_ACCOUNT = "549002004";

    private static final String ADVICE_ID_HONOR_CLOUD_SERVICE = "549002005";

    private static final String ADVICE_ID_EXIST_NOMEDIA_FILES = "549002006";

    private static final String ADVICE_ID_USE_SD_CARD = "549002008";

    private static final String TREE_TAG = "Application";

    private static final String COLUMN_ACCOUNTNAME = "accountName";

    private static final int HIHONORCLOUD_STATE_LOGOFF = 2;

    private static final int HIHONORCLOUD_STATE_LOGON = 1;

    private static final int HIHONORCLOUD_STATE_NOT_EXIST = 0;

    private static final int RESULT_NO_COLUMN = -1;

    /**
     * honor cloud service switch status value open.
     */
    private static final int HONOR_CLOUD_SERVICE_SWITCH_STATUS_ON = 1;

    /**
     * default user size.
     */
    private static final int MIN_USER_COUNT = 1;

    private static final String EMPTY_STRING = "";

    /**
     * Last reset time, taken once in the constructor; isTimeValid compares it in milliseconds and
     * uses it as the earliest accepted deletion time when it is later than seven days ago.
     */
    private long mResetTime;

    private FaultTreeInstance mFtInstance;

    private IncludeTreeInfoResult mIncludeTreeInfoResult;

    /**
     * Starts empty and is replaced by the fault tree's results in handlerFaultTreeResult.
     */
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>();

    /**
     * @param context,The context parameter can be used to call the
     * method in the abstract class
     * @param detectFlag detection type
     */
    public PictureLossDetection(Context context, int detectFlag, FaultTreeInstance ftInstance) {
        super(context, detectFlag);
        mModule = MODULE;

        // The log service is parsed before the reset time is read, and that time is taken once
        // here rather than on each run.
        FileParse logFp = new FileParse();
        logFp.parseLogService();
        mResetTime = FileParse.getResetTime();
        mFtInstance = ftInstance;
    }

    @Override
    public void startDetection() {
        // Any other detect flag skips every check and does not call updateResult.
        if (mDetectFlag != 1
            && mDetectFlag != 2) {
            return;
        }
        // the function of detect gallery loss:
        if (isSupportMultiUser()) { // is support mutil user?
            saveFaultAndAdvice(FAULT_ID_MULTI_USER, ADVICE_ID_MULTI_USER,
                3);
        }
        if (isSupportPrivacyUser()) { // is support privacy user?
            saveFaultAndAdvice(FAULT_ID_PRIVACY_USER, ADVICE_ID_PRIVACY_USER,
                3);
        }
        if (!isEnableAlbumCloud()) { // is album cloud on?
            saveFaultAndAdvice(FAULT_ID_ALBUM_CLOUD, ADVICE_ID_ALBUM_CLOUD,
                3);
        }
        if (!isHonorCloudAccountOpen()) { // is honor cloud account on?
            saveFaultAndAdvice(FAULT_ID_HONOR_CLOUD_ACCOUNT, ADVICE_ID_HONOR_CLOUD_ACCOUNT,
                3);
        }
        if (!isHonorCloudServiceOpen()) { // is honor cloud enable?
            saveFaultAndAdvice(FAULT_ID_HONOR_CLOUD_SERVICE, ADVICE_ID_HONOR_CLOUD_SERVICE,
                3);
        }
        // A non-empty string means at least one .nomedia path was found; the paths are attached as
        // extra fault text before the fault itself is saved.
        String excludePaths = getExistNoMediaFilePathNames();
        if (!TextUtils.isEmpty(excludePaths)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModule,
                FAULT_ID_EXIST_NOMEDIA_FILES, Collections.singletonList(excludePaths),
                3);
            saveFaultAndAdvice(FAULT_ID_EXIST_NOMEDIA_FILES, ADVICE_ID_EXIST_NOMEDIA_FILES,
                3);
        }
        if (PictureDetectionUtil.isUsedSdCard()) {
            saveFaultAndAdvice(FAULT_ID_USE_SD_CARD, ADVICE_ID_USE_SD_CARD,
                3);
        }

        // query fault tree result
        handlerFaultTreeResult();

        // delete history and unusual deletion
        handlerDeleteHistory();

        updateResult(0);
    }

    /**
     * Without a fault tree instance nothing is recorded; otherwise the trees for the Application
     * tag are stored as details under consumption, and only the first result whose default id is
     * the local sync fault is saved, with its first suggestion id as advice or an empty string
     * when it has none.
     */
    private void handlerFaultTreeResult() {
        if (mFtInstance == null) {
            Log.e(TAG, "mFtInstance is null");
            return;
        }
        mIncludeTreeInfoResult = mFtInstance.getNormalDetectionResult(TREE_TAG);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultTreeDetails(
            "consumption", mIncludeTreeInfoResult.getFaultTrees());
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        if (NullUtil.isNull(mFtaResultList)) {
            Log.e(TAG, "mFtaResultList is null");
            return;
        }
        for (DetectionNormalResult result : mFtaResultList) {
            if (FAULT_ID_LOCAL_SYNC.equals(result.getDefaultId())) {
                List<String> suggests = result.getSuggestionIds();
                saveFaultAndAdvice(FAULT_ID_LOCAL_SYNC,
                    NullUtil.isNull(suggests) ? EMPTY_STRING : suggests.get(0),
                    3);
                break;
            }
        }
    }

    /**
     * get full nomedia file names, include file name and file path.
     *
     * @return string return full nomedia file names
     */
    public String getExistNoMediaFilePathNames() {
        // Resolves the storage roots, joins them with the fixed list of diagnosed folders, and
        // passes both to the util that builds the string of existing .nomedia path names.
        Pair<List<String>, List<String>> storagePath =
            PictureDetectionUtil.getStorageRootPath(mContext);
        Pair<List<String>, List<String>> fullPaths = PictureDetectionUtil.getDiagnosisFullPath(storagePath,
            PictureDetectionUtil.FILE_PATHS);
        return PictureDetectionUtil.getExistNoMediaFilePathNames(storagePath, fullPaths);
    }

    public final boolean isSupportMultiUser() {
        // Requires API level 24 or later and device support for several users; then a count above
        // 1, for example an owner plus one other user, reports the multi-user fault.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            && UserManager.supportsMultipleUsers()) {
            return PrivacyUtil.getAccountUserCount(mContext) > MIN_USER_COUNT;
        }
        return false;
    }

    /**
     * is suport privacy user.
     *
     * @return true or false
     */
    public boolean isSupportPrivacyUser() {
        Optional<UserInfoEx> privacyUser = PrivacyUtil.getPrivacyUser(mContext);
        // True when a privacy user is returned; an empty Optional gives false.
        return privacyUser.orElse(null) != null;
    }

    /**
     * the function of detect album cloud on if album cloud on or not.
     *
     * @return true or false
     */
    public boolean isEnableAlbumCloud() {
        String albumCloudUri = "content://com.hihonor.android.cg.albumProvider/switchStatus";
        if (!TextUtils.isEmpty(albumCloudUri)) {
            Uri uri = Uri.parse(albumCloudUri);
            Cursor cursor = null;
            try {
                ContentResolver cr = mContext.getContentResolver();
                // Only the first row's isopen column is read and a number above 0 means on, so 1
                // gives true and 0 gives false; a null or non-numeric value, no row, no cursor or
                // an IllegalStateException all give false, and the cursor is closed in every case.
                cursor = cr.query(uri, new String[]{"isopen"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int open = 0;
                    try {
                        open = Integer.parseInt(cursor.getString(0));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "NumberFormatException");
                        return false;
                    }
                    return open > 0;
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "isEnableContactCloud IllegalStateException happens.");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * the function of detect honor cloud account on if is honor cloud account on.
     *
     * @return true or false
     */
    public boolean isHonorCloudAccountOpen() {
        String hihonorCloudAccountUri = "content://com.huawei.android.hicloud.loginProvider/login_user";

        if (!TextUtils.isEmpty(hihonorCloudAccountUri)) {
            ContentResolver cr = mContext.getContentResolver();
            String[] projection = new String[]{COLUMN_ACCOUNTNAME};
            Uri uri = Uri.parse(hihonorCloudAccountUri);
            Cursor cursor = null;
            // Starts as logged off; a row with a non-empty account name moves it to logged on,
            // while no row or an IllegalStateException moves it to not existing, and only logged
            // on yields true, so the three states collapse to one boolean.
            int result = HIHONORCLOUD_STATE_LOGOFF;
            String accountName = null;
            try {
                cursor = cr.query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(COLUMN_ACCOUNTNAME);
                    if (columnIndex != RESULT_NO_COLUMN) {
                        accountName = cursor.getString(columnIndex);
                    }
                    if (!TextUtils.isEmpty(accountName)) {
                        result = HIHONORCLOUD_STATE_LOGON;
                    } else {
                        Log.e(TAG, "HihonorCloud is log on, but accountName is empty");
                    }
                } else {
                    result = HIHONORCLOUD_STATE_NOT_EXIST;
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "no permission or other erro");
                result = HIHONORCLOUD_STATE_NOT_EXIST;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result == HIHONORCLOUD_STATE_LOGON;
        } else {
            return true;
        }
    }

    /**
     * the function of detect honor cloud service whether is honor cloud service on.
     *
     * @return true or false
     */
    public boolean isHonorCloudServiceOpen() {
        String cloudServiceUri = "content://com.huawei.android.hicloud.SwitchStatusProvider/backup";
        if (!TextUtils.isEmpty(cloudServiceUri)) {
            Uri uri = Uri.parse(cloudServiceUri);
            String[] projection = new String[]{"switch_status"};
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    // Every row is scanned and the first switch_status equal to 1 returns true; a
                    // cursor with no such row returns false, and a null cursor falls through to
                    // the final false.
                    while (cursor.moveToNext()) {
                        int backup = cursor.getInt(0);
                        if (backup == HONOR_CLOUD_SERVICE_SWITCH_STATUS_ON) {
                            Log.d(TAG, TAG + " isHonorCloudServiceOpen " + backup);
                            return true;
                        }
                    }
                    return false;
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "isHonorCloudServiceOpen : unknown exception !");
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * collect valid picture deletion records and add them as a chart.
     */
    public void handlerDeleteHistory() {
        // Each parsed record is passed through isInvalidRecord, which also sets the app name on
        // the records it looks up.
        ObtainLostLog obtainLostLog = new ObtainLostLog();
        List<PictureLostRecord> logList = obtainLostLog.analyseLogFile(
            mContext.getApplicationContext());
        List<PictureLostRecord> validLogList = new ArrayList<>(logList.size());
        for (PictureLostRecord lostRecord : logList) {
            if (!isInvalidRecord(lostRecord)) {
                validLogList.add(lostRecord);
            }
        }
        logList.clear();
        // No chart is added when every record was filtered out; otherwise the valid records become
        // a table node, adapted before it is added as an extra chart of this module.
        if (!validLogList.isEmpty()) {
            PictureLossNode pictureLossNode =
                new PictureLossNode("tableData", mContext, validLogList);
            pictureLossNode.adapt();
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addExtraChart(mModule, pictureLossNode);
        }
    }

    /**
     * remove invalid logs.
     *
     * @param lostRecord log object
     * @return true or false
     */
    public boolean isInvalidRecord(PictureLostRecord lostRecord) {
        // log time must be within the valid range
        if (!isTimeValid(lostRecord)) {
            return true;
        }

        // Checks run in order and the first match decides: out-of-range time, then the media
        // process, then rm, then an unknown app name, then the system-app test.
        String pkg = lostRecord.getFullPackageName();
        // delete invalid ops of system
        if ("android.process.media".equals(pkg)) {
            return true;
        }
        // rm has no installed app to look up, so its name is set directly and the record is kept.
        if ("rm".equals(pkg)) {
            lostRecord.setAppName("rm");
            return false;
        }
        String appName = PictureLostUtils.getAppNameByPkg(mContext, pkg);

        // invalid application name
        if (TextUtils.isEmpty(appName)) {
            return true;
        }

        // The name is set before the system-app test, so records later dropped as system apps
        // still carry it.
        lostRecord.setAppName(appName);

        // we don't judge whether is system app or not if gallery delete
        // else we judge whether is system app or not
        return !"com.hihonor.photos".equals(pkg) && !"com.android.gallery3d".equals(pkg)
            && PictureLostUtils.isSystemApp(mContext, pkg);
    }

    /**
     * Used only to make the logged window readable; it formats in the default time zone.
     */
    private String getTimeStr(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        date.setTime(time);
        return format.format(date);
    }

    private boolean isTimeValid(PictureLostRecord lostRecord) {
        Date today = new Date();
        // The window starts at the later of the reset time and 604800000 ms, which is seven days,
        // before now, and ends now.
        long begin =
            mResetTime > (today.getTime() - 604800000L) ? mResetTime
                : (today.getTime() - 604800000L);
        Log.i(TAG, "begin:" + getTimeStr(begin));
        long end = today.getTime();
        Log.i(TAG, "end:" + getTimeStr(end));

        // The deletion time is in seconds and is scaled to milliseconds; with now at
        // 1,000,000,000,000 ms and an older reset time, begin is 999,395,200,000 ms, so a delete
        // time of 999,500,000 s becomes 999,500,000,000 ms and passes.
        long timeMills = lostRecord.getDeleteTime() * 1000L;

        Log.i(TAG, "delete:" + getTimeStr(timeMills));
        // Both ends of the window are inclusive.
        return timeMills >= begin && timeMills <= end;
    }
}
