/*
 * Loads fault-tree definitions and their rule files for a detection module, runs them through a
 * rule engine, and turns the root causes found into detection results and saved tree details.
 * parseFaultTreeConfig parses FaultTrees.xml and FaultTreeRules.xml in parallel and builds one
 * FatServiceImpl session per tree. It reads the unzipped download when its version is newer than
 * the bundled asset, or the smart-notify directory for notify trees. isRunFaultTreeSucc then
 * evaluates rules for every session, and getNormalDetectionResult runs the sessions and maps each
 * root cause to description, suggestion and repair ids; getSmartNotifyDetectionResult does all
 * three steps per command itself. Static maps and lists gather rules, events and description
 * tables from every parse, so the static lookup methods can resolve ids later. Helper methods
 * unzip or decrypt the downloaded archive and delete the temporary files again in finish.
 */
package com.hihonor.detectrepair.commonlibrary.faulttree;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.fat.AlarmRuleParser;
import com.hihonor.detectrepair.commonlibrary.fat.CommonPartParser;
import com.hihonor.detectrepair.commonlibrary.fat.DatabaseFileUtils;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.detectrepair.commonlibrary.fat.EventDescription;
import com.hihonor.detectrepair.commonlibrary.fat.EventDescriptionParser;
import com.hihonor.detectrepair.commonlibrary.fat.Fat;
import com.hihonor.detectrepair.commonlibrary.fat.FatException;
import com.hihonor.detectrepair.commonlibrary.fat.FatRepairDes;
import com.hihonor.detectrepair.commonlibrary.fat.FatRepairDesParser;
import com.hihonor.detectrepair.commonlibrary.fat.FatServiceImpl;
import com.hihonor.detectrepair.commonlibrary.fat.FatSuggestion;
import com.hihonor.detectrepair.commonlibrary.fat.FatSuggestionParser;
import com.hihonor.detectrepair.commonlibrary.fat.FaultTreeParser;
import com.hihonor.detectrepair.commonlibrary.fat.FunctionBundle;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.detectrepair.commonlibrary.fat.RuleBundle;
import com.hihonor.detectrepair.commonlibrary.fat.RuleEngine;
import com.hihonor.detectrepair.commonlibrary.fat.model.CommonPart;
import com.hihonor.detectrepair.commonlibrary.fat.model.EventRule;
import com.hihonor.detectrepair.commonlibrary.fat.model.FaultItem;
import com.hihonor.detectrepair.commonlibrary.fat.model.FaultTree;
import com.hihonor.detectrepair.commonlibrary.fat.model.FaultTreeHistory;
import com.hihonor.detectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.detectrepair.commonlibrary.fat.model.OrRuleSingle;
import com.hihonor.detectrepair.commonlibrary.fat.model.Rule;
import com.hihonor.detectrepair.commonlibrary.history.database.jank.JankUtil;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.FaultTreeDetails;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.FaultTreeItem;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.FaultTrees;
import com.hihonor.detectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * fault tree instance
 *
 */
public class FaultTreeInstance {
    /**
     * Relative suffix "temp" plus separator, appended to DEFAULT_TREE_FILE_DIR in the static block
     * to form FAULT_TREE_UNZIP_DIR.
     */
    private static final String DECRYPT_TEMP_FILE_PATH;

    /**
     * Fallback passed to CommonUtils.getBatteryCapacityDesign when the design capacity is used as
     * a performance threshold key in isRunFaultTreeSucc.
     */
    private static final int DEFAULT_BATTERY_CAPACITY = -1;

    /**
     * Root folder for the downloaded archive and its unzipped copy, built in the static block as
     * the app data dir followed by "/faulttree".
     */
    private static final String DEFAULT_TREE_FILE_DIR;

    private static final int DEFAULT_LIST_SIZE = 10;

    private static final String EMPTY_STRING = "";

    /**
     * Selector values for getIdByFaultTree: 0 picks suggestion lists, 1 event descriptions, 2
     * repair descriptions; any other value yields an empty list.
     */
    private static final int EVENT_DESCRIPTION_TYPE = 1;

    private static final String FAULT_TREE_RULES_XML = "FaultTreeRules.xml";

    /**
     * Ends with the separator, so getInputStream can append a bare file name, giving for example
     * <app data>/faulttree/temp/FaultTrees.xml.
     */
    private static final String FAULT_TREE_UNZIP_DIR;

    private static final String FAULT_TREE_XML = "FaultTrees.xml";

    private static final String JSON_FIELD_CALLBACK_CLASS = "callback_class";

    /**
     * getValidator only loads a callback class whose fully qualified name starts with this prefix;
     * any other name in the command's JSON is ignored.
     */
    private static final String PACKAGE_NAME_PREFIX = "com.hihonor.detectrepair.detectionengine.detections";

    private static final String RAR_FILE_NAME = "FaultTree.zip";

    private static final int REPAIR_DESCRIPTION_TYPE = 2;

    private static final String SEPARATOR;

    /**
     * OrRuleSingle type whose match is checked against a single rule name; every other type is
     * checked against its list of rule names in handleSingleEventRule.
     */
    private static final String SINGLE_RULE_TYPE = "singleRule";

    private static final int SUGGESTION_TYPE = 0;

    private static final String TAG = "FaultTreeInstance";

    /**
     * Passed to RuleEngine.isSuccessCreateJankDb when the module's common part carries performance
     * thresholds.
     */
    private static final String TARGET_DB_PATH = "/data/log/log.db";

    /**
     * Also the CountDownLatch count in parseFaultTreeConfig, which must equal the number of parse
     * tasks submitted (two) or the await would never return.
     */
    private static final int THREAD_POOL_SIZE = 2;

    /**
     * Folder checked first by getNotifyInputStream, built in the static block as the app data dir
     * followed by "/files/smartnotify_faulttree".
     */
    private static final String SMART_NOTIFY_TREE_FILE_DIR;

    /**
     * Location of the downloaded archive, <app data>/faulttree/FaultTree.zip; its existence
     * decides whether unzipping or decryption is attempted at all.
     */
    public static final String ZIP_FILE_PATH;

    /**
     * Event id to EventRule, merged from every RuleBundle by setRuleBundle and read by getEventId;
     * a later module's entry replaces an earlier one with the same key.
     */
    private static Map<String, EventRule> sEventRuleMap;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile FaultTreeInstance sFaultTreeInstance;

    /**
     * Events of every session built by parseFaultTreeConfig, appended on each parse and never
     * cleared here; getEventId scans it in insertion order.
     */
    private static List<com.hihonor.detectrepair.commonlibrary.fat.model.Event> sAllEventList =
            new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * Rule name map merged from every RuleBundle and handed to AlarmRuleParser.getAllEventNames to
     * resolve a fault id to an event name.
     */
    private static Map<String, Rule> sRuleMap;

    /**
     * Description id to known-link text, filled by setKnownLink for every result built in
     * handleFatSuggestList; it is static, so all instances share the entries.
     */
    private static Map<String, String> mKnownLink = new HashMap<>();

    /**
     * Created lazily by initialDescRepairSuggestionList and given one entry per parse; the static
     * lookups take the first entry that answers, so modules parsed earlier take precedence.
     */
    private static List<EventDescription> sStaticEventDescriptionList;

    private static List<FatRepairDes> sStaticFatRepairDesList;

    private static List<FatSuggestion> sStaticFatSuggestionList;

    private Context mContext;

    /**
     * Description table of the most recent parse, used to turn a root cause's fault item id into
     * its default description id.
     */
    private EventDescription mEventDescription;

    /**
     * Last Fat built in parseFaultTreeConfig; each session wraps its own Fat, so this only ever
     * points at the final tree's one.
     */
    private Fat mFault;

    /**
     * Copy-on-write so the sessions can be iterated while parseFaultTreeConfig or another caller
     * replaces them without a ConcurrentModificationException.
     */
    private List<FatServiceImpl> mFaultServiceSessions;

    /**
     * Trees of the last successful parseFaultTreeXml; it stays null until a parse succeeds, and
     * isRunFaultTreeSucc refuses to run while it is null or empty.
     */
    private List<FaultTree> mFaultTrees = null;

    /**
     * Repair table of the most recent parse; results get repair ids only when this table knows the
     * fault item id.
     */
    private FatRepairDes mFaultRepairDes;

    /**
     * Suggestion table of the most recent parse, passed into every Fat built in
     * parseFaultTreeConfig.
     */
    private FatSuggestion mFaultSuggestion;

    /**
     * Optional validator handed to each RuleEngine; getSmartNotifyDetectionResult sets it per
     * command and resets it to null afterwards.
     */
    private InterfaceRuleValidator mInterfaceRuleValidator;

    /**
     * Rules of the most recent parse; the same bundle is merged into the static maps and given to
     * each Fat and RuleEngine.
     */
    private RuleBundle mRuleBundle;

    /**
     * Created fresh on every rule parse; getNormalDetectionResult calls releaseEventMap on it
     * after the rules have run.
     */
    private FunctionBundle mFunctionBundle = null;

    /**
     * Performance common part of the module; its threshold list and table list decide whether
     * isRunFaultTreeSucc prepares the jank database or copies database tables.
     */
    private CommonPart.CombineCommonPart mCombinePart = null;

    /**
     * Concatenation of each session's visitor log from handleFatServiceSessions; it only grows, so
     * it covers every module run by this instance.
     */
    private String mFaultLog = "";

    private String mFaultTreeVersion = "";

    /**
     * Scratch copy of one session's root causes, cleared and refilled per session before its
     * suggestions are turned into results.
     */
    private List<FaultItem> mFaultSuggestList;

    /**
     * Histories of every session that reached a root-cause list; it only grows.
     */
    private List<FaultTreeHistory> mFaultTreeHistoryList;

    /**
     * Enumeration of fault tree types
     *
     */
    public enum FaultTreeType {
        /**
         * default tree
         */
        DEFAULT,
        /**
         * smart notify tree
         */
        NOTIFY;
    }

    static {
        // Runs at class load, so BaseApplication must already hold its context when
        // FaultTreeInstance is first touched; all other paths are derived from the tree directory
        // built here.
        StringBuilder curDir = new StringBuilder();
        curDir.append(CommonUtils.getAppDataDir(BaseApplication.getAppContext()));
        curDir.append("/faulttree");
        DEFAULT_TREE_FILE_DIR = curDir.toString();
        SEPARATOR = File.separator;
        StringBuilder temp = new StringBuilder();
        temp.append("temp");
        temp.append(SEPARATOR);
        DECRYPT_TEMP_FILE_PATH = temp.toString();
        StringBuilder unzipPath = new StringBuilder();
        unzipPath.append(DEFAULT_TREE_FILE_DIR);
        unzipPath.append(SEPARATOR);
        unzipPath.append(DECRYPT_TEMP_FILE_PATH);
        FAULT_TREE_UNZIP_DIR = unzipPath.toString();
        StringBuilder zipFilePath = new StringBuilder();
        zipFilePath.append(DEFAULT_TREE_FILE_DIR);
        zipFilePath.append(SEPARATOR);
        zipFilePath.append(RAR_FILE_NAME);
        ZIP_FILE_PATH = zipFilePath.toString();
        StringBuilder treeFilePath = new StringBuilder();
        treeFilePath.append(CommonUtils.getAppDataDir(BaseApplication.getAppContext()));
        treeFilePath.append("/files/smartnotify_faulttree");
        SMART_NOTIFY_TREE_FILE_DIR = treeFilePath.toString();
    }

    /**
     * faultTreeInstance
     *
     */
    public FaultTreeInstance(@NonNull Context context) {
        // The session list is copy-on-write so iteration in the run methods tolerates concurrent
        // replacement; the other lists are filled only from the calling thread.
        mFaultServiceSessions = new CopyOnWriteArrayList(new ArrayList(DEFAULT_LIST_SIZE));
        mFaultSuggestList = new ArrayList(DEFAULT_LIST_SIZE);
        mFaultTreeHistoryList = new ArrayList(DEFAULT_LIST_SIZE);
        mContext = context;
    }

    /**
     * get FaultTreeInstance
     *
     */
    public static FaultTreeInstance getInstance(@NonNull Context context) {
        // Double-checked locking: the unsynchronized test avoids locking once the instance exists,
        // and the second test inside the lock stops two threads from each creating one. The
        // context given on the first call is kept for good; later contexts are ignored.
        if (sFaultTreeInstance == null) {
            synchronized (FaultTreeInstance.class) {
                if (sFaultTreeInstance == null) {
                    sFaultTreeInstance = new FaultTreeInstance(context);
                }
            }
        }
        return sFaultTreeInstance;
    }

    /**
     * get FaultTreeVersion
     */
    public String getFaultTreeVersion() {
        return mFaultTreeVersion;
    }

    /**
     * set FaultTreeVersion
     *
     */
    public void setFaultTreeVersion(String faultTreeVersion) {
        mFaultTreeVersion = faultTreeVersion;
    }

    /**
     * unzip UnEncryptFaultFile
     */
    public void unzipUnEncryptFaultFile() {
        File fileIn;
        // Any earlier unzip output is removed first so files of an older archive cannot mix with
        // the new one; a failed delete is logged and the unzip still runs.
        if (new File(FAULT_TREE_UNZIP_DIR).exists()) {
            Log.i(TAG, "delete temp fault tree");
            if (!deleteDir(FAULT_TREE_UNZIP_DIR)) {
                Log.e(TAG, String.format("delete dir failed: %s", FAULT_TREE_UNZIP_DIR));
            }
        }
        fileIn = new File(ZIP_FILE_PATH);
        // No archive means nothing is unzipped, and the readers fall back to the bundled assets.
        if (fileIn.exists()) {
            ZipUtils.upZipFile(fileIn, FAULT_TREE_UNZIP_DIR);
        }
    }

    /**
     * Start decrypting and unzipping the fault tree file if it is not unzipped yet;
     * returns false if there is neither an unzipped tree nor a zip file
     */
    public boolean isDecryFaultFileSucc() {
        // Returns true as soon as an unzip folder exists or an archive is present; the result does
        // not report whether decryption or unzipping succeeded, since unzipping only happens
        // inside the callback when its flag is true.
        File fileIn = new File(ZIP_FILE_PATH);
        if (new File(FAULT_TREE_UNZIP_DIR).exists()) {
            return true;
        }
        if (fileIn.exists()) {
            RsaDecryptor rsaDecryptor = new RsaDecryptor(mContext);
            rsaDecryptor.decryptFileByRsa((flag, decryptFile) -> {
                if (flag) {
                    ZipUtils.upZipFile(decryptFile, FAULT_TREE_UNZIP_DIR);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * unzip Fault Tree File
     */
    public void unzipFaultTreeFile() {
        // FaultTreeUpdate decides whether the downloaded archive is plain or RSA-encrypted, and
        // the matching unpack path is taken; the boolean of the encrypted path is dropped here.
        if (FaultTreeUpdate.getInstance(mContext).getNonEncryptStatus()) {
            unzipUnEncryptFaultFile();
        } else {
            isDecryFaultFileSucc();
        }
    }

    /**
     * clear data
     */
    public void finish() {
        // Removes, in order, the unzip folder, the decrypted archive named by RsaDecryptor and
        // everything inside the database directory; the database directory itself is left in
        // place.
        String targetDbPath = DatabaseFileUtils.getDatabasePath();
        deleteDir(FAULT_TREE_UNZIP_DIR);
        File decryRarFile = new File(RsaDecryptor.DECRYPT_RAR_FILE_NAME);
        if (decryRarFile.exists() && decryRarFile.isFile() && !decryRarFile.delete()) {
            Log.e(TAG, "delete failure");
        }
        File databaseFile = new File(targetDbPath);
        if (databaseFile.exists() && databaseFile.isDirectory()) {
            deleteAllFiles(databaseFile);
        }
    }

    /**
     * Deletes the contents of a directory depth first, so each subdirectory is emptied before it
     * is deleted. For a plain file the recursive call finds listFiles null, logs a warning and
     * returns, and the file is then deleted. Failures are logged and do not stop the loop.
     */
    private void deleteAllFiles(File sourFile) {
        File[] files = sourFile.listFiles();
        if (files == null) {
            Log.w(TAG, "files in deleteAllFiles is null");
            return;
        }
        for (File item : files) {
            if (item.isDirectory()) {
                deleteAllFiles(item);
                deleteFile(item);
            } else if (item.exists()) {
                deleteAllFiles(item);
                deleteFile(item);
            } else {
                Log.e(TAG, "Invalid file type");
            }
        }
    }

    /**
     * SecurityException is caught so one refused delete does not abort the surrounding loop.
     */
    private void deleteFile(File item) {
        try {
            if (!item.delete()) {
                Log.e(TAG, "delete file failure");
            }
        } catch (SecurityException exception) {
            Log.e(TAG, "delete file error");
        }
    }

    private boolean deleteDir(String filePath) {
        File dirFile = new File(filePath);
        return deleteDirWithFile(dirFile);
    }

    /**
     * Deletes a directory tree and reports success. It returns false for null, missing or
     * non-directory input and stops at the first entry that cannot be deleted, which can leave the
     * tree partly removed.
     */
    private boolean deleteDirWithFile(File dirFile) {
        if (dirFile == null || !dirFile.exists() || !dirFile.isDirectory()) {
            Log.e(TAG, concatCheckError(dirFile));
            return false;
        }
        // listFiles may return null, which deleteSubFiles treats as nothing to delete and still
        // lets the empty directory itself be removed.
        File[] files = dirFile.listFiles();
        if (!deleteSubFiles(dirFile, files)) {
            return false;
        }
        // 删除当前空目录
        if (!dirFile.delete()) {
            Log.e(TAG, "delete failure");
            return false;
        }
        return true;
    }

    private boolean deleteSubFiles(File dirFile, File[] files) {
        if (files == null) {
            Log.e(TAG, String.format("dir is empty, no need delete,dir: %s", dirFile.getAbsolutePath()));
        } else {
            for (int index = 0; index < files.length; index++) {
                if (!deleteSubFileItem(files[index])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Files are deleted directly and directories through deleteDirWithFile, which recurses into
     * deleteSubFiles. An entry that is neither, such as one that vanished meanwhile, counts as a
     * failure.
     */
    private boolean deleteSubFileItem(File file) {
        if (file.isFile()) {
            if (!file.delete()) {
                Log.e(TAG, "delete failure");
                return false;
            }
        } else if (file.isDirectory()) {
            if (!deleteDirWithFile(file)) {
                return false;
            }
        } else {
            Log.e(TAG, "invalid file type");
            return false;
        }
        return true;
    }

    @NonNull
    private String concatCheckError(File dirFile) {
        return String.format("deleteDirWithFile  dir is null or not exists or notDir cannot delete :%s ",
                (dirFile == null) ? "dir is null" : dirFile.getAbsolutePath());
    }

    /**
     * Returns true only when both version attributes parse as doubles and the downloaded file's is
     * strictly greater; getInputStream then reads the download, otherwise the bundled asset.
     */
    private static boolean compareFaultTreeInputStream(Context context, File decryptFile, String assetsName) {
        String serverVersion = pullFaultTreesVersion(context, decryptFile);
        String originVersion = pullFaultTreesVersion(context, assetsName);
        // Both files should carry a numeric version attribute. A missing or non-numeric value on
        // either side falls back to the bundled asset. Versions compare as decimals, so "1.2"
        // (1.2) is newer than "1.10" (1.1).
        double server;
        double origin;
        try {
            server = Double.parseDouble(serverVersion);
            origin = Double.parseDouble(originVersion);
        } catch (NumberFormatException | NullPointerException exception) {
            Log.e(TAG, "invalid fault tree version");
            return false;
        }
        Log.i(TAG, "serverVersion " + server + " originVersion " + origin);
        return server > origin;
    }

    /**
     * Reads the version attribute of the first start tag, from a File when one is given and
     * otherwise from the asset named by the object's string. If parsing fails before a start tag,
     * the starting value is kept: "1" for a file that opened, "0" for an asset, so the download
     * then wins the comparison.
     */
    private static String pullFaultTreesVersion(Context context, Object object) {
        String version = "0";
        InputStream inputStream = null;
        try {
            if (object instanceof File) {
                inputStream = new FileInputStream((File) object);
                version = "1";
            } else {
                inputStream = context.getAssets().open(String.valueOf(object));
            }
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            int iteration = 0;
            // the version attribute is read from the first start tag within the first few events
            while (eventType != XmlPullParser.END_DOCUMENT) {
                iteration++;
                if (eventType == XmlPullParser.START_TAG) {
                    // getAttributeValue returns null when the tag has no version attribute;
                    // compareFaultTreeInputStream then catches the NullPointerException from
                    // parseDouble.
                    version = xmlPullParser.getAttributeValue(null, "version");
                    break;
                }
                // Caps the scan at ten parser events, so a file whose first start tag comes later
                // keeps its starting version.
                if (iteration >= 10) {
                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException exception) {
            exception.printStackTrace();
        } catch (FileNotFoundException notFoundException) {
            notFoundException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            FileUtil.closeStream(inputStream);
        }
        return version;
    }

    /**
     * get Input Stream
     */
    public static InputStream getInputStream(@NonNull Context context, @NonNull String fileName) {
        File decryptFile = new File(FAULT_TREE_UNZIP_DIR + fileName);
        if (decryptFile.exists()) {
            try {
                boolean flag = compareFaultTreeInputStream(context, decryptFile, fileName);
                if (flag) {
                    return new FileInputStream(decryptFile);
                } else {
                    return context.getAssets().open(fileName);
                }
            } catch (FileNotFoundException exception) {
                Log.e(TAG, "exception in getInputStream");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return context.getAssets().open(fileName);
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }
        return null;
    }

    /**
     * get Notify InputStream
     */
    public static InputStream getNotifyInputStream(Context context, String fileName) {
        InputStream inputStream;
        StringBuilder filePath = new StringBuilder();
        filePath.append(SMART_NOTIFY_TREE_FILE_DIR).append(SEPARATOR);
        File notifyFile = new File(filePath.toString() + fileName);
        if (notifyFile.exists()) {
            try {
                inputStream = new FileInputStream(notifyFile);
                return inputStream;
            } catch (FileNotFoundException exception) {
                Log.e(TAG, "exception in getNotifyInputStream");
            }
        } else {
            try {
                StringBuilder assetsName = new StringBuilder();
                assetsName.append("Notify").append(fileName);
                inputStream = context.getAssets().open(assetsName.toString());
                return inputStream;
            } catch (IOException ioException) {
                Log.e(TAG, "IOException");
            }
        }
        return null;
    }

    /**
     * Reads "callback_class" from the command's user-defined JSON and creates that class by
     * reflection through its constructor taking a Context. Only names under PACKAGE_NAME_PREFIX
     * are tried, and only instances of InterfaceRuleValidatorWithFaultId are returned; missing
     * JSON, a missing field, a wrong type or any reflection error gives an empty Optional.
     */
    private Optional<InterfaceRuleValidatorWithFaultId> getValidator(DetectionCommand
                                                                             detectionCommand) {
        String callbackClass = null;
        String jsonStr = detectionCommand.getUserDefined();
        if (!NullUtil.isNull(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                callbackClass = jsonObject.getString(JSON_FIELD_CALLBACK_CLASS);
            } catch (JSONException jsonException) {
                Log.e(TAG, "getValidator JSONException");
            }
        }
        if (callbackClass != null && callbackClass.startsWith(PACKAGE_NAME_PREFIX)) {
            try {
                Class<?> faultClass = Class.forName(callbackClass);
                Constructor<?> constructor = faultClass.getConstructor(Context.class);
                Object obj = constructor.newInstance(mContext);
                if (obj instanceof InterfaceRuleValidatorWithFaultId) {
                    Log.i(TAG, "obj create instance ok.");
                    return Optional.ofNullable((InterfaceRuleValidatorWithFaultId) obj);
                }
            } catch (ClassNotFoundException | NoSuchMethodException exception) {
                Log.e(TAG, "getValidator:ClassNotFoundException or NoSuchMethodException");
            } catch (IllegalAccessException | InstantiationException | InvocationTargetException exception) {
                Log.e(TAG, "getValidator:IllegalAccessException or InstantiationException or InvocationTargetException");
            }
        }
        return Optional.empty();
    }

    /**
     * get SmartNotify detection Result
     */
    public List<DetectionResult> getSmartNotifyDetectionResult(List<DetectionCommand> listDetComm) {
        List<DetectionResult> result = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (NullUtil.isNull(listDetComm)) {
            Log.w(TAG, "listDetComm is null or empty");
            return result;
        }

        Utils.setDetectionFlag(3);
        for (DetectionCommand listDetectionCommand : listDetComm) {
            if (listDetectionCommand == null) {
                continue;
            }

            InterfaceRuleValidatorWithFaultId validator =
                    getValidator(listDetectionCommand).orElse(null);
            if (validator != null) {
                setInterfaceRuleValidator(validator);
            }
            String module = listDetectionCommand.getModule();
            // Parsing replaces the sessions only when trees are found; isRunFaultTreeSucc refuses
            // to run while the parsed tree list is null or empty, and the command is skipped.
            parseFaultTreeConfig(module, FaultTreeType.NOTIFY);
            // The validator only has to be in place while isRunFaultTreeSucc builds its
            // RuleEngine, so it is reset on both the skip path and the success path to keep it
            // from leaking into the next command.
            if (!isRunFaultTreeSucc(module)) {
                if (validator != null) {
                    /*
                     * set null after using
                     */
                    setInterfaceRuleValidator(null);
                }
                continue;
            }
            if (validator != null) {
                /*
                 * set null after using
                 */
                setInterfaceRuleValidator(null);
            }
            // Only the sessions whose fault id equals this command's name are run and reported.
            String faultId = listDetectionCommand.getName();
            List<FaultTreeDetails> faultTreeDetails = new ArrayList<>(DEFAULT_LIST_SIZE);
            handleSmartNotifySingleFatResult(faultId, faultTreeDetails, result);
            FaultTrees trees = new FaultTrees();
            trees.setFaultTreeDetailsList(faultTreeDetails);

            /*
             * log of printed faulttreedetails list
             */
            Log.d(TAG, "smart notify module : " + listDetectionCommand.getFaultType());
            Log.d(TAG, "smart notify faultTreeDetails size : " + faultTreeDetails.size());

            DetectResultSaverFactory.getDetectResultSaver(3)
                    .addSmartNotifyFaultTreeDetails(listDetectionCommand.getFaultType(), trees);
        }
        return result;
    }

    /**
     * Runs only the sessions whose fault id matches, so one module's trees can serve several
     * commands each reporting its own fault; with no matching session nothing is added.
     */
    private void handleSmartNotifySingleFatResult(String faultId,
                                                  List<FaultTreeDetails> faultTreeDetails,
                                                  List<DetectionResult> result) {
        if (faultId == null || faultTreeDetails == null || result == null) {
            Log.w(TAG, "input params of handleSingleFatResult is null");
            return;
        }
        if (NullUtil.isNull(mFaultServiceSessions)) {
            Log.w(TAG, "mFatServiceSessions is empty");
            return;
        }
        for (FatServiceImpl fatServiceImpl : mFaultServiceSessions) {
            if (fatServiceImpl == null) {
                continue;
            }

            if (faultId.equals(fatServiceImpl.getFaultId())) {
                handleSmartNotifySingleFatServiceImpl(fatServiceImpl, faultTreeDetails, result);
            }
        }
    }

    /**
     * Records a "false" detail for the tree when the session fails. When it succeeds, its root
     * causes are copied into mFaultSuggestList; an empty copy also yields a "false" detail, and
     * the copy is then turned into results by handleSmartNotifyFatSuggestList.
     */
    private void handleSmartNotifySingleFatServiceImpl(FatServiceImpl fatServiceImpl,
                                                       List<FaultTreeDetails> faultTreeDetails,
                                                       List<DetectionResult> result) {
        if (fatServiceImpl == null || faultTreeDetails == null || result == null) {
            Log.w(TAG, "input params of handleSingleFatServiceImpl is null");
            return;
        }
        // run must come before getStatus and getRootCauseList, which report on this run.
        fatServiceImpl.run();
        if (!fatServiceImpl.getStatus()) {
            FaultTreeDetails fatTreeDetail = new FaultTreeDetails();
            FaultTreeItem fatTreeItem = new FaultTreeItem();
            fatTreeItem.setTreeId(fatServiceImpl.getFaultTreeVisitor().getFaultTree().getId());
            fatTreeItem.setResult(Boolean.FALSE.toString());
            fatTreeDetail.setFaultTreeItem(fatTreeItem);
            faultTreeDetails.add(fatTreeDetail);
        }
        if (fatServiceImpl.getStatus() && fatServiceImpl.getRootCauseList() != null
                && mFaultSuggestList != null) {
            mFaultSuggestList.clear();
            mFaultSuggestList.addAll(fatServiceImpl.getRootCauseList());
            int result2 = mFaultSuggestList.size();
            if (result2 == 0) {
                FaultTreeDetails fatTreeDetail = new FaultTreeDetails();
                FaultTreeItem fatTreeItem = new FaultTreeItem();
                fatTreeItem.setTreeId(fatServiceImpl.getFaultTreeVisitor().
                        getFaultTree().getId());
                fatTreeItem.setResult(Boolean.FALSE.toString());
                fatTreeDetail.setFaultTreeItem(fatTreeItem);
                faultTreeDetails.add(fatTreeDetail);
            }
            handleSmartNotifyFatSuggestList(result2, fatServiceImpl, faultTreeDetails, result);
        }
    }

    /**
     * size is the count taken right after the copy, so the loop reads exactly the root causes of
     * this session. A root cause becomes a result only when it has at least one suggestion and the
     * description table knows its id; the first suggestion and first description are used.
     */
    private void handleSmartNotifyFatSuggestList(int size, FatServiceImpl fatServiceImpl,
                                                 List<FaultTreeDetails> faultTreeDetails,
                                                 List<DetectionResult> result) {
        if (fatServiceImpl == null || faultTreeDetails == null || result == null) {
            Log.w(TAG, "input params of handleFatSuggestList is null");
            return;
        }

        if (mFaultSuggestList == null) {
            Log.w(TAG, "mFatSuggestList in handleFatSuggestList is null");
            return;
        }
        Set<String> faultTreeId = new HashSet();
        for (int index = 0; index < size; index++) {
            FaultItem faultItem = mFaultSuggestList.get(index);
            if (faultItem == null) {
                Log.w(TAG, "faultItem in mFaultSuggestList is null");
                continue;
            }
            String faultItemId = faultItem.getFaultItemId();
            String userDefined = faultItem.getUserDefined();
            List<String> solutionIdList = faultItem.getResolutionSuggestions();
            if (solutionIdList != null && !solutionIdList.isEmpty()) {
                String solutionId = solutionIdList.get(0);
                if (mEventDescription != null && mEventDescription.getDescription(faultItemId) != null) {
                    String descriptionId = mEventDescription.getDescription(faultItemId).get(0);
                    DetectionResult resultInfo = new DetectionResult();
                    resultInfo.setFaultDescriptionId(descriptionId);
                    resultInfo.setSuggestionId(solutionId);
                    // Repair ids and the custom attribute are attached together and only when the
                    // repair table knows the fault item id; otherwise the result carries neither.
                    if (mFaultRepairDes != null && mFaultRepairDes.getRepairDes(faultItemId) != null) {
                        resultInfo.setRepairId(mFaultRepairDes.getRepairDes(faultItemId));
                        resultInfo.setFaultCustomAttribute(userDefined);
                    }
                    result.add(resultInfo);
                    // One detail per tree id per session: root causes with tree ids A, A and B
                    // give two details, A and B, each carrying the session's node list.
                    if (!faultTreeId.contains(mFaultSuggestList.get(index).getTreeId())) {
                        faultTreeId.add(mFaultSuggestList.get(index).getTreeId());
                        FaultTreeDetails fatTreeDetail = new FaultTreeDetails();
                        FaultTreeItem fatTreeItem = new FaultTreeItem();
                        fatTreeItem.setTreeId(mFaultSuggestList.get(index).getTreeId());
                        fatTreeItem.setResult(String.valueOf(fatServiceImpl.getStatus()));
                        fatTreeDetail.setFaultTreeItem(fatTreeItem);
                        fatTreeDetail.setFaultTreeNodeList(fatServiceImpl.getFaultTreeNodes());
                        faultTreeDetails.add(fatTreeDetail);
                    }
                }
            }
        }
    }

    /**
     * Resolves a fault id in three steps: fault id to event name through the static rule map,
     * event name to event id through the static event list, then event id to the id list of the
     * chosen type. An unknown name or event id gives an empty list.
     */
    private static List<String> getIdByFaultTree(int type, String faultId) {
        List<String> idList = Collections.emptyList();
        Optional<String> nameOptional = getEventName(faultId);
        String eventName = nameOptional.orElse(null);
        if (eventName == null) {
            Log.w(TAG, "Suggestions rule name is null");
            return Collections.emptyList();
        }
        Optional<String> eventIdOptional = getEventId(eventName);
        String eventId = eventIdOptional.orElse(null);
        if (eventId == null) {
            Log.w(TAG, "Suggestions event Id is null");
            return Collections.emptyList();
        }
        switch (type) {
            case SUGGESTION_TYPE:
                idList = doForSuggestionType(eventId, idList);
                break;
            case EVENT_DESCRIPTION_TYPE:
                idList = doForEventDescriptionType(eventId, idList);
                break;
            case REPAIR_DESCRIPTION_TYPE:
                idList = doForRepairDescriptionType(eventId, idList);
                break;
            default:
                break;
        }
        return idList;
    }

    /**
     * Returns the first non-null answer in parse order. The result is null when every entry
     * answers null and stays the given empty list when the static list has no entries; the list
     * must already exist, so a parse has to have run first.
     */
    private static List<String> doForRepairDescriptionType(String eventId, List<String> idList) {
        for (FatRepairDes repairDescription : sStaticFatRepairDesList) {
            idList = repairDescription.getRepairDes(eventId);
            if (idList != null) {
                break;
            }
        }
        return idList;
    }

    /**
     * Same first-non-null search as doForRepairDescriptionType, over the static description
     * tables.
     */
    private static List<String> doForEventDescriptionType(String eventId, List<String> idList) {
        for (EventDescription eventDescription : sStaticEventDescriptionList) {
            idList = eventDescription.getDescription(eventId);
            if (idList != null) {
                break;
            }
        }
        return idList;
    }

    /**
     * Same first-non-null search as doForRepairDescriptionType, over the static suggestion tables.
     */
    private static List<String> doForSuggestionType(String eventId, List<String> idList) {
        for (FatSuggestion resolutionSuggestion : sStaticFatSuggestionList) {
            idList = resolutionSuggestion.getResolutionSuggestion(eventId);
            if (idList != null) {
                break;
            }
        }
        return idList;
    }

    /**
     * Get the id of the problem solution according to fault id
     *
     */
    public static Optional<String> getResolutionSuggestion(@NonNull String faultId) {
        List<String> resolutionSuggestions = getIdByFaultTree(SUGGESTION_TYPE, faultId);
        if (NullUtil.isNull(resolutionSuggestions)) {
            Log.w(TAG, "resolutionSuggestions size is null or size is 0");
            return Optional.empty();
        }
        return Optional.ofNullable(resolutionSuggestions.get(0));
    }

    /**
     * get event description
     */
    public static Optional<String> getEventDescription(String faultId) {
        List<String> eventDescriptions = getIdByFaultTree(EVENT_DESCRIPTION_TYPE, faultId);

        if (NullUtil.isNull(eventDescriptions)) {
            Log.w(TAG, "eventDescription size is null");
            return Optional.empty();
        }

        return Optional.ofNullable(eventDescriptions.get(0));
    }

    /**
     * Get repair description id according to event id
     *
     */
    public static List<String> getRepairDescriptionsByEventId(String eventId) {
        List<String> repairDescriptions;
        int parseTreeCount = sStaticFatRepairDesList.size();
        FatRepairDes parseTree;
        repairDescriptions = Collections.emptyList();
        for (int index = 0; index < parseTreeCount; index++) {
            parseTree = sStaticFatRepairDesList.get(index);
            if (parseTree != null) {
                repairDescriptions = parseTree.getRepairDes(eventId);
                if (repairDescriptions != null) {
                    break;
                }
            }
        }
        return repairDescriptions;
    }

    /**
     * Appends rather than replaces, so events of earlier modules stay searchable by getEventId.
     */
    private static void setAllEventList(List<FatServiceImpl> serviceSessions) {
        for (FatServiceImpl serviceImpl : serviceSessions) {
            if (serviceImpl == null) {
                continue;
            }

            sAllEventList.addAll(serviceImpl.getFaultTreeVisitor().getAllEventList());
        }
    }

    /**
     * Creates the static maps on first use and merges the new bundle into them; with putAll a
     * repeated key takes the newer module's value.
     */
    private static void setRuleBundle(RuleBundle ruleBundle) {
        if (sRuleMap == null) {
            sRuleMap = new HashMap<>(10);
        }
        if (sEventRuleMap == null) {
            sEventRuleMap = new HashMap<>(10);
        }
        sRuleMap.putAll(ruleBundle.getRuleMap());
        sEventRuleMap.putAll(ruleBundle.getEventRuleMap());
    }

    /**
     * Returns the id of the first event in sAllEventList whose rule set names the given rule, or
     * empty. Events without an entry in sEventRuleMap are skipped.
     */
    private static Optional<String> getEventId(String ruleName) {
        Optional<String> eventIdOptional = Optional.empty();
        try {
            for (com.hihonor.detectrepair.commonlibrary.fat.model.Event event : sAllEventList) {
                if (event == null) {
                    continue;
                }
                EventRule eventRule = sEventRuleMap.get(event.getId());
                if (eventRule == null) {
                    continue;
                }
                eventIdOptional = handleSingleEventRule(eventRule, event, ruleName);
                if (eventIdOptional.isPresent()) {
                    break;
                }
            }
        } catch (ConcurrentModificationException exception) {
            Log.e(TAG, "concurrentModificationException");
            exception.printStackTrace();
        }
        return eventIdOptional;
    }

    /**
     * An OrRuleSingle of type singleRule matches when its one rule name equals ruleName; any other
     * type matches when its name list contains ruleName. The first match ends the scan.
     */
    private static Optional<String> handleSingleEventRule(EventRule eventRule,
                                                          com.hihonor.detectrepair.commonlibrary.fat.model.Event event,
                                                          String ruleName) {
        String eventId = null;
        for (OrRuleSingle orRuleSingle : eventRule.getRuleList()) {
            if (orRuleSingle == null) {
                continue;
            }
            if (SINGLE_RULE_TYPE.equals(orRuleSingle.getType())) {
                if (ruleName.equals(orRuleSingle.getRuleName())) {
                    eventId = event.getId();
                    break;
                }
            } else {
                List<String> ruleNames = orRuleSingle.getRuleNames();
                if (ruleNames != null && ruleNames.contains(ruleName)) {
                    eventId = event.getId();
                    break;
                }
            }
        }
        return Optional.ofNullable(eventId);
    }

    /**
     * Both the name lookup and its empty result come from AlarmRuleParser, given the merged static
     * rule map.
     */
    private static Optional<String> getEventName(String faultId) {
        return AlarmRuleParser.getAllEventNames(faultId, sRuleMap);
    }

    /**
     * get normal detection result
     */
    public IncludeTreeInfoResult getNormalDetectionResult(@NonNull String modelName) {
        IncludeTreeInfoResult infoResult = new IncludeTreeInfoResult();
        if (!isRunFaultTreeSucc(modelName)) {
            return infoResult;
        }

        mFunctionBundle.releaseEventMap();
        List<DetectionNormalResult> listRetDetection = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (mFaultServiceSessions.size() != 0) {
            Log.d(TAG, "size = " + mFaultServiceSessions.size());
            List<FaultTreeDetails> faultTreeDetails = new ArrayList<>(DEFAULT_LIST_SIZE);
            handleFatServiceSessions(modelName, faultTreeDetails, listRetDetection);

            /*
             * log of printed faulttreedetails list
             */
            Log.d(TAG, "module = " + modelName + "the end faultTreeDetails size ==" + faultTreeDetails.size());
            FaultTrees trees = new FaultTrees();
            trees.setFaultTreeDetailsList(faultTreeDetails);
            infoResult.setFaultTrees(trees);
        }
        infoResult.setDetectionNormalResults(listRetDetection);
        return infoResult;
    }

    /**
     * Runs every session once and records a "false" detail for a failed tree. A succeeded
     * session's root causes are copied into mFaultSuggestList and turned into results, and its
     * visitor log and history are added to this instance's running records.
     */
    private void handleFatServiceSessions(String modelName,
                                          List<FaultTreeDetails> faultTreeDetails,
                                          List<DetectionNormalResult> listRetDetection) {
        if (faultTreeDetails == null || listRetDetection == null) {
            Log.w(TAG, "params of handleFatServiceSessions is null");
            return;
        }
        int size;
        for (FatServiceImpl fatServiceImpl : mFaultServiceSessions) {
            if (fatServiceImpl == null) {
                continue;
            }
            fatServiceImpl.run();
            if (!fatServiceImpl.getStatus()) {
                FaultTreeDetails fatTreeDetail = new FaultTreeDetails();
                FaultTreeItem fatTreeItem = new FaultTreeItem();
                fatTreeItem.setTreeId(fatServiceImpl.getFaultTreeVisitor().
                        getFaultTree().getId());
                fatTreeItem.setResult(Boolean.FALSE.toString());
                fatTreeDetail.setFaultTreeItem(fatTreeItem);
                faultTreeDetails.add(fatTreeDetail);
            }
            if (fatServiceImpl.getStatus() && fatServiceImpl.getRootCauseList() != null) {
                Log.d(TAG, "module = " + modelName + " getRootcauselist = "
                        + fatServiceImpl.getRootCauseList().size());
                // mFaultSuggestList is shared scratch space, so it is cleared first; otherwise an
                // earlier session's root causes would be reported again for this one.
                mFaultSuggestList.clear();
                mFaultSuggestList.addAll(fatServiceImpl.getRootCauseList());
                size = mFaultSuggestList.size();
                // A session that succeeded but found no root cause is still reported, as a "false"
                // detail for its tree.
                if (size == 0) {
                    FaultTreeDetails fatTreeDetail = new FaultTreeDetails();
                    FaultTreeItem fatTreeItem = new FaultTreeItem();
                    fatTreeItem.setTreeId(fatServiceImpl.getFaultTreeVisitor().
                            getFaultTree().getId());
                    fatTreeItem.setResult(Boolean.FALSE.toString());
                    fatTreeDetail.setFaultTreeItem(fatTreeItem);
                    faultTreeDetails.add(fatTreeDetail);
                }

                /*
                 * log of printed faulttreedetails list
                 */
                Log.d(TAG, "module = " + modelName + " faultTreeDetails size = "
                        + faultTreeDetails.size());
                handleFatSuggestList(size, fatServiceImpl, faultTreeDetails, listRetDetection);
                mFaultLog = mFaultLog + fatServiceImpl.getFaultTreeVisitor().toLog();
                FaultTreeHistory mHistory = fatServiceImpl.getFaultTreeVisitor().getHistory();
                if (mHistory != null) {
                    mFaultTreeHistoryList.add(mHistory);
                }
            }
        }
    }

    /**
     * Turns each root cause that the description table knows and that has a suggestion list into a
     * DetectionNormalResult. It carries the tree id and type, the first description id as default
     * id, all suggestion ids, repair ids when known, the session status and the user-defined text.
     */
    private void handleFatSuggestList(int size, FatServiceImpl fatServiceImpl,
                                      List<FaultTreeDetails> faultTreeDetails,
                                      List<DetectionNormalResult> listRetDetection) {
        if (fatServiceImpl == null || faultTreeDetails == null || listRetDetection == null) {
            Log.w(TAG, "params of handleFatSuggestList is null");
            return;
        }
        Set<String> faultTreeId = new HashSet();
        for (int index = 0; index < size; index++) {
            // Catching the out-of-bounds case ends the loop cleanly if mFaultSuggestList holds
            // fewer entries than the size given.
            try {
                FaultItem faultItem = mFaultSuggestList.get(index);
                String faultTree = faultItem.getTreeId();
                String treeType = faultItem.getTreeType();
                String faultItemId = faultItem.getFaultItemId();
                List<String> solution = faultItem.getResolutionSuggestions();

                if (mEventDescription == null || mEventDescription.getDescription(faultItemId) == null) {
                    continue;
                }
                if (solution != null) {
                    String defaultId = mEventDescription.getDescription(faultItemId).get(0);
                    DetectionNormalResult result = new DetectionNormalResult();
                    result.setTreeId(faultTree);
                    result.setTreeType(treeType);
                    result.setDefaultId(defaultId);
                    result.setSuggestionIds(solution);
                    if (fatServiceImpl.getFaultTreeVisitor() != null
                            && fatServiceImpl.getFaultTreeVisitor().getEventMap() != null) {
                        Log.d(TAG, "event map size = "
                                + fatServiceImpl.getFaultTreeVisitor().getEventMap().size());
                    }
                    if (mFaultRepairDes != null && mFaultRepairDes.getRepairDes(faultItemId) != null) {
                        result.setRepairIds(mFaultRepairDes.getRepairDes(faultItemId));
                    }
                    result.setResult(fatServiceImpl.getStatus());
                    String userDefined = faultItem.getUserDefined();
                    result.setUserDefined(userDefined);
                    listRetDetection.add(result);
                    // Registers the known link under the default description id, so getKnownLink
                    // can map a reported description to its link.
                    setKnownLink(defaultId, userDefined);

                    // Adds at most one detail per tree id within this session, however many root
                    // causes point at that tree.
                    if (!faultTreeId.contains(faultTree)) {
                        faultTreeId.add(faultTree);
                        FaultTreeDetails fatTreeDetail = new FaultTreeDetails();
                        FaultTreeItem fatTreeItem = new FaultTreeItem();
                        fatTreeItem.setTreeId(faultTree);
                        fatTreeItem.setResult(String.valueOf(fatServiceImpl.getStatus()));
                        fatTreeDetail.setFaultTreeItem(fatTreeItem);
                        fatTreeDetail.setFaultTreeNodeList(fatServiceImpl.getFaultTreeNodes());
                        faultTreeDetails.add(fatTreeDetail);
                    }
                }
            } catch (IndexOutOfBoundsException exception) {
                Log.e(TAG, "out of bounds error");
                break;
            }
        }
    }

    /**
     * Stores the "KnownLink" value of the user-defined JSON under key; empty input or a missing
     * field stores nothing. An object value is keyed by short product name, so
     * {"KnownLink":{"P1":"x"}} on product P1 stores "x" and stores an empty string when no key
     * matches. A plain value is stored as is, and malformed JSON stores nothing.
     */
    private void setKnownLink(String key, String userDefined) {
        String knownLink = "";
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(userDefined)) {
            return;
        }

        try {
            JSONObject userDefinedObject = new JSONObject(userDefined);
            if (!userDefinedObject.has("KnownLink")) {
                return;
            }

            if (userDefinedObject.get("KnownLink") instanceof JSONObject) {
                JSONObject knownLinkObject = userDefinedObject.getJSONObject("KnownLink");
                Iterator<String> knownLinkFind = knownLinkObject.keys();
                while (knownLinkFind.hasNext()) {
                    String product = knownLinkFind.next();
                    if (product.equals(Utils.getProductNameShort())) {
                        knownLink = knownLinkObject.getString(product);
                        break;
                    }
                }
            } else {
                knownLink = userDefinedObject.getString("KnownLink");
            }
            mKnownLink.put(key, knownLink);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared static map itself, so the caller sees later additions.
     */
    public Map<String, String> getKnownLink() {
        return mKnownLink;
    }

    public String getFaultLog() {
        return mFaultLog;
    }

    /**
     * Takes effect only for RuleEngines built afterwards in isRunFaultTreeSucc; null removes the
     * validator.
     */
    public void setInterfaceRuleValidator(InterfaceRuleValidator
                                                  interfaceRuleValidator) {
        mInterfaceRuleValidator = interfaceRuleValidator;
    }

    /**
     * Use mFaultTrees, mRuleBundle, mFunctionBundle parameters to run the fault tree
     *
     */
    public boolean isRunFaultTreeSucc(String moduleName) {
        if (mFaultTrees == null || mFaultTrees.size() == 0) {
            Log.w(TAG, "runFaulttree No given tree , module  " + moduleName
                    + ", mTreels:" + mFaultTrees);
            return false;
        }
        final RuleEngine ruleEngine = new RuleEngine(mRuleBundle, mFunctionBundle);
        ruleEngine.setInterfaceRuleValidator(mInterfaceRuleValidator);
        CommonPart commonPart = new CommonPart();
        // Device CPU name, RAM size, resolution and design battery capacity pick the performance
        // thresholds, and the jank database is prepared at TARGET_DB_PATH; this happens only when
        // the module defines thresholds.
        if (mCombinePart != null
                && mCombinePart.getThresholdHiviewList() != null
                && mCombinePart.getThresholdHiviewList().size() > 0) {
            commonPart.setCombineCommon(mCombinePart);
            commonPart.isPerformanceSetThreshold(
                    JankUtil.getDeviceCpuName(),
                    JankUtil.getDeviceRamSize(mContext) + "",
                    JankUtil.getDeviceResolution(mContext) + "",
                    CommonUtils.getBatteryCapacityDesign(DEFAULT_BATTERY_CAPACITY) + "");
            ruleEngine.setCommonPart(commonPart);
            ruleEngine.isSuccessCreateJankDb(TARGET_DB_PATH);
        }

        // Database tables are copied and created only when the module defines table entries; both
        // steps may apply, sharing one CommonPart.
        if (mCombinePart != null
                && mCombinePart.getDefDbTableCommonList() != null
                && mCombinePart.getDefDbTableCommonList().size() > 0) {
            commonPart.setCombineCommon(mCombinePart);
            ruleEngine.setCommonPart(commonPart);
            ruleEngine.copyDbAndCreateTable();
        }

        // Rules must run here before the sessions are run by the result methods.
        for (FatServiceImpl fatService : mFaultServiceSessions) {
            fatService.runRules(ruleEngine);
        }
        return true;
    }

    /**
     * Reads the tree list from the notify source or the version-compared source. mFaultTrees is
     * assigned only on a successful parse, so on failure the earlier trees remain.
     */
    private void parseFaultTreeXml(String modelName, FaultTreeType faultTreeType) {
        InputStream inputStreamTrees = null;
        if (faultTreeType == FaultTreeType.NOTIFY) {
            inputStreamTrees = getNotifyInputStream(mContext, FAULT_TREE_XML);
        } else {
            inputStreamTrees = getInputStream(mContext, FAULT_TREE_XML);
        }
        if (inputStreamTrees != null) {
            try {
                mFaultTrees = FaultTreeParser.getTreeList(inputStreamTrees, modelName, mContext);
            } catch (FatException | ParserConfigurationException | SAXException | IOException error) {
                Log.e(TAG, "FATException or ParserConfigurationException or SAXException or IOException");
            }
        }
        FileUtil.closeStream(inputStreamTrees);
    }

    /**
     * Opens FaultTreeRules.xml six times because each parser consumes the stream it is given. The
     * rule and suggestion streams go to the RuleBundle, three more feed the description tables,
     * and the last feeds the common part. All six are closed once parsing ends.
     */
    private void parseFaultTreeRuleXml(String modelName, FaultTreeType faultTreeType) {
        InputStream inputStreamSug = null;
        InputStream inputStreamRep = null;
        InputStream inputStreamDes = null;
        InputStream inputStreamRule = null;
        InputStream inputStreamRuleSug = null;
        InputStream inputStreamCommon = null;
        if (faultTreeType == FaultTreeType.NOTIFY) {
            inputStreamSug = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            inputStreamRep = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            inputStreamDes = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            inputStreamRule = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            inputStreamRuleSug = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            inputStreamCommon = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
        } else {
            inputStreamSug = getInputStream(mContext, FAULT_TREE_RULES_XML);
            inputStreamRep = getInputStream(mContext, FAULT_TREE_RULES_XML);
            inputStreamDes = getInputStream(mContext, FAULT_TREE_RULES_XML);
            inputStreamRule = getInputStream(mContext, FAULT_TREE_RULES_XML);
            inputStreamRuleSug = getInputStream(mContext, FAULT_TREE_RULES_XML);
            inputStreamCommon = getInputStream(mContext, FAULT_TREE_RULES_XML);
        }
        // Static description lists must exist before initialFatDescRepairSuggestionList appends to
        // them.
        initialDescRepairSuggestionList();
        if (inputStreamRule != null) {
            mRuleBundle = new RuleBundle(inputStreamSug, inputStreamRule, modelName);
            setRuleBundle(mRuleBundle);
        }
        initialFatDescRepairSuggestionList(modelName, inputStreamRuleSug, inputStreamRep, inputStreamDes);
        // A fresh FunctionBundle is made for every parse regardless of whether the rule file
        // opened.
        mFunctionBundle = new FunctionBundle(mContext);
        if (inputStreamCommon != null) {
            CommonPartParser commonPartParser = new CommonPartParser(modelName, inputStreamCommon);
            mCombinePart = commonPartParser.getPerformanceCommon();
        }
        FileUtil.closeStream(inputStreamSug);
        FileUtil.closeStream(inputStreamRule);
        FileUtil.closeStream(inputStreamRuleSug);
        FileUtil.closeStream(inputStreamRep);
        FileUtil.closeStream(inputStreamDes);
        FileUtil.closeStream(inputStreamCommon);
    }

    /**
     * Each table whose stream opened is parsed for the module, kept as this instance's current
     * table and appended to the matching static list; a null stream leaves the previous table in
     * place.
     */
    private void initialFatDescRepairSuggestionList(String modelName, InputStream sugInputStream, InputStream repInputStream,
                                                    InputStream desInputStream) {
        if (sugInputStream != null) {
            mFaultSuggestion = new FatSuggestion();
            mFaultSuggestion.setFaultItemsList(FatSuggestionParser.getEventSolutionList(
                    sugInputStream, modelName));
            sStaticFatSuggestionList.add(mFaultSuggestion);
        }
        if (repInputStream != null) {
            mFaultRepairDes = new FatRepairDes();
            mFaultRepairDes.setFaultItemsList(FatRepairDesParser.getRepairDescList(repInputStream,
                    modelName));
            sStaticFatRepairDesList.add(mFaultRepairDes);
        }
        if (desInputStream != null) {
            mEventDescription = new EventDescription();
            mEventDescription.setFaultItemsList(EventDescriptionParser.getEventDescriptionList(
                    desInputStream, modelName));
            sStaticEventDescriptionList.add(mEventDescription);
        }
    }

    /**
     * Lazily creates the static lists as copy-on-write lists so lookups can iterate them while a
     * parse appends.
     */
    private void initialDescRepairSuggestionList() {
        if (sStaticEventDescriptionList == null) {
            sStaticEventDescriptionList = new CopyOnWriteArrayList(new ArrayList(DEFAULT_LIST_SIZE));
        }
        if (sStaticFatRepairDesList == null) {
            sStaticFatRepairDesList = new CopyOnWriteArrayList(new ArrayList(DEFAULT_LIST_SIZE));
        }
        if (sStaticFatSuggestionList == null) {
            sStaticFatSuggestionList = new CopyOnWriteArrayList(new ArrayList(DEFAULT_LIST_SIZE));
        }
    }

    /**
     * Parse the fault tree and rule files for the module and create the fault tree sessions
     */
    public void parseFaultTreeConfig(String modelName, FaultTreeType faultTreeType) {
        ExecutorService executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        CountDownLatch latch = new CountDownLatch(THREAD_POOL_SIZE);
        executorService.execute(() -> {
            try {
                parseFaultTreeXml(modelName, faultTreeType);
            } finally {
                latch.countDown();
            }
        });

        executorService.execute(() -> {
            try {
                parseFaultTreeRuleXml(modelName, faultTreeType);
            } finally {
                latch.countDown();
            }
        });

        try {
            latch.await();
            // The sessions need both results: trees from the first task, plus the rule bundle and
            // suggestions from the second, all visible after the latch.
            if (NullUtil.isNull(mFaultTrees)) {
                Log.e(TAG, "No tree for tag: " + modelName);
            } else {
                // Sessions are replaced, so only this module's trees are run and reported.
                mFaultServiceSessions.clear();
                for (FaultTree parseTree : mFaultTrees) {
                    // Every tree gets its own Fat and session, sharing the module's rule bundle
                    // and suggestion table.
                    mFault = new Fat(modelName, parseTree, mRuleBundle, mFaultSuggestion);
                    FatServiceImpl fatServiceImpl = new FatServiceImpl(mFault);
                    mFaultServiceSessions.add(fatServiceImpl);
                }
                // The events of this module's sessions are appended to the static list, which
                // keeps those of earlier calls. getEventId stops at its first match, so a repeat
                // does not change a lookup.
                setAllEventList(mFaultServiceSessions);
            }
        } catch (InterruptedException exception) {
            // On interruption no sessions are built and the earlier ones remain.
            Log.e(TAG, "createAllLocation InterruptedException");
        } finally {
            executorService.shutdown();
        }
    }
}
