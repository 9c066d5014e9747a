/*
 * Manages the configuration that drives lock-screen detection: fetching a newer config package,
 * unpacking it, parsing it and matching it against the device. getLockDetectionConfigToRenew sends
 * a signed POST carrying the locally stored version and hands a successful response to
 * FileDownloadUtils, which saves a zip under the noPwd directory. decompressFile extracts that zip
 * into its temp folder. parseLockDetectionConfig then reads the extracted XML, or the bundled
 * asset of the same name when none was extracted, and passes version, product-to-region map,
 * scenes and item names to a callback. The shared instance keeps parse results in fields that each
 * parse clears and refills, while static flags record lock-detection mode and the WLAN state to
 * restore.
 */
package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.detectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.hihonor.detectrepair.commonlibrary.connection.NetError;
import com.hihonor.detectrepair.commonlibrary.connection.callback.ActionCallback;
import com.hihonor.detectrepair.commonlibrary.connection.callback.LockDetectionXmlParseCallback;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 锁屏检测版本更新功能的工具类
 *
 */
public class LockDetection {
    private static final int DEFAULT_SIZE = 3;
    public static final String KEY_CONGIG_VERSION = "ConfigVersion";

    public static final String KEY_CONGIG_DETECT_ITEMS = "ConfiguredDetectionItems";

    /**
     * Set and read only through the static accessors; nothing in this class branches on it.
     */
    private static  boolean sIsLockDetection = false;

    /**
     * WLAN state that resetWlanStatus applies; it defaults to false, so a reset without a prior
     * setIsWlanEnabled turns WLAN off.
     */
    private static boolean sIsWlanEnable = false;

    private static final String TAG = "LockDetectionConfigUpdate";

    /**
     * xml
     */
    private static final String FILE_NAME_NO_PWD = "LockDetectionConfig.xml";

    /**
     * zip
     */
    private static final String ZIP_FILE_NAME_NO_PWD = "LockDetectionConfig.zip";

    /**
     * File Path
     */
    private static final String FILE_PATH_TEMP = "temp/";

    /**
     * Request Version
     */
    private static final String DEFAULT_REQUEST_VER = "1";

    /**
     * Xml Tag Config
     */
    private static final String XML_TAG_CONFIG = "Config";

    /**
     * Xml Tag DetectScene
     */
    private static final String XML_TAG_DETECT_SCENE = "DetectScene";

    /**
     * Xml Tag DetectProduct
     */
    private static final String XML_TAG_DETECT_PRODUCT = "DetectProduct";

    /**
     * Xml Tag DetectionItems
     */
    private static final String XML_TAG_DETECT_ITEMS = "DetectionItems";

    /**
     * Xml Tag Item
     */
    private static final String XML_TAG_ITEM = "item";

    /**
     * Xml Key Version
     */
    private static final String XML_KEY_VERSION = "version";

    /**
     * Xml Key name
     */
    private static final String XML_KEY_NAME = "name";

    /**
     * Xml Key scene
     */
    private static final String XML_KEY_SCENE = "scene";

    private static final String XML_KEY_PRODUCT = "product";

    private static final String XML_KEY_AREA = "area";

    //所有机型和地区匹配
    private static final String VALUE_ALL = "ALL";

    /**
     * UTF-8
     */
    private static final String CHARSET_UTF8 = "UTF-8";

    private static final char EQUAL = '=';

    private static final char AND = '&';

    private static final String METHOD_NO_PWD_DETECTION = "/idap/getLatestVersionNoPwd";

    /**
     * defaultNoPwdDir
     */
    private static final String DEFAULT_NO_PWD_DIR =
        CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + "/noPwd";

    private static final String FILE_ID = "lockDetectionConfig";

    private static final String SHARED_PREFERENCES_NAME = "noPwdDetection";
    private static final String LAST_VER = "lastversion";

    private static final String SYSTEM_PROPERTIES_PRODUCT_NAME = "ro.product.name";

    private static final String SYSTEM_PROPERTIES_REGION = "ro.product.locale.region";

    private static final String DEVIDE_DASH = "-";

    private static final String SHOW_PASSWORD_EDIT_TEXT_PACKAGE =
            "com.hihonor.android.widget.ShowPasswordEditText";

    /**
     * 服务wifi的SSID
     */
    private static final ArrayList<String> SERVICE_SSID = new ArrayList<>(Arrays.asList("HonorService", "Honor-Service"));

    /**
     * Created at class load, which also evaluates DEFAULT_NO_PWD_DIR from
     * BaseApplication.getAppContext(), so the application context must already be set when this
     * class is first used.
     */
    private static LockDetection sLockDetection = new LockDetection();

    private FileDownloadUtils mFileDownloadUtils;

    /**
     * Section flags are set on the start tag of DetectScene, DetectProduct or DetectionItems and
     * cleared on its end tag, so each item element is filed under the section that encloses it.
     */
    private boolean mIsDetectSceneNode = false;

    private boolean mIsDetectProductNode = false;

    private boolean mIsDetectionItemsNode = false;

    private String mConfiguredVersion = "";

    /**
     * Maps a product pattern to a region pattern; a repeated product key keeps only the last
     * region read.
     */
    private HashMap<String, String> mConfiguredProducts = new HashMap<String, String>(DEFAULT_SIZE);

    private List<String> mConfiguredDetectScenes = new ArrayList<>(DEFAULT_SIZE);

    private ArrayList<String> mConfiguredDetectionItems = new ArrayList<>(DEFAULT_SIZE);

    /**
     * Reset to false before each request and set only by the success callback.
     */
    private boolean mIsUpdateConfigSucc = false;

    private LockDetection() {
    }

    /**
     * 获取调用实例
     *
     * @return LockDetection
     */
    public static LockDetection getInstance() {
        return sLockDetection;
    }

    /**
     * set bool
     * @param bool for isLockDetection
     */
    public static void setIsLockDetection(boolean bool) {
        sIsLockDetection = bool;
    }

    public static boolean getIsLockDetection() {
        return sIsLockDetection;
    }

    /**
     * ResetWlanStatus
     * @param context context
     */
    public static void resetWlanStatus(Context context) {
        if (context != null) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr == null) {
                Log.e(TAG, "wifiMgr is null");
                return;
            }
            // A null context does nothing; otherwise the state saved by setIsWlanEnabled is
            // applied.
            wifiMgr.setWifiEnabled(sIsWlanEnable);
        }
    }

    /**
     * Set IsWlanEnabled
     * @param bool for wlan enable
     */
    public static void setIsWlanEnabled(boolean bool) {
        sIsWlanEnable = bool;
    }

    /**
     * The version sent as ver is the lastversion entry in the noPwdDetection preferences, or "1"
     * when none is stored; the same preferences name is passed to getLastConfigFile.
     */
    private String getLockDetectionConfigLocalVer() {
        Context context = BaseApplication.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
            Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString(LAST_VER, DEFAULT_REQUEST_VER);
        }
        return "";
    }

    /**
     * getLockDetectionConfigToRenew
     * @param context context
     * @param callback callback
     */
    public void getLockDetectionConfigToRenew(final Context context, ActionCallback callback) {
        // A null context or callback returns before any request; with a null context the callback
        // is never invoked.
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        if (callback == null) {
            Log.e(TAG, "callback is null");
            return;
        }
        // dealWithParam uses this instance, so it must be created before the parameters are built.
        mFileDownloadUtils = new FileDownloadUtils();
        String ver = getLockDetectionConfigLocalVer();
        Map<String, String> reqMap = new HashMap<String, String>(DEFAULT_SIZE);
        reqMap.put("appID", "YOUR_APP_ID");
        reqMap.put("fileId", FILE_ID);
        reqMap.put("ver", ver);
        StringBuilder sb = new StringBuilder(DEFAULT_SIZE);
        String body = "";
        try {
            dealWithParam(reqMap, sb);
            body = sb.toString();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "unspported encoding");
            callback.onResult(false);
            return;
        }
        // The result reported below is whatever this flag holds once syncFaultTree returns, so it
        // is true only if succ has already run; a failure or timeout leaves it false.
        mIsUpdateConfigSucc = false;
        try {
            new HttpsNetworkConnector(context).syncFaultTree(METHOD_NO_PWD_DETECTION, "POST", body,
                new HttpCallBack() {
                    @Override
                    public void succ(String result) {
                        // Passes the raw response with the preferences name, target directory and
                        // zip name that decompressFile later reads from.
                        mFileDownloadUtils.getLastConfigFile(result, SHARED_PREFERENCES_NAME,
                            DEFAULT_NO_PWD_DIR, ZIP_FILE_NAME_NO_PWD);
                        mIsUpdateConfigSucc = true;
                    }

                    @Override
                    public void fail(NetError error) {
                        Log.e(TAG, "Update faultTree fail");
                    }
                });
        } catch (SocketTimeoutException ste) {
            Log.w(TAG, "SocketTimeoutException");
        }
        callback.onResult(mIsUpdateConfigSucc);
    }

    /**
     * The signature covers the formatted request map, the method path and the same timestamp that
     * is appended at the end of the body.
     */
    private void dealWithParam(Map<String, String> reqMap, StringBuilder paramStr)
        throws UnsupportedEncodingException {
        String str = mFileDownloadUtils.fomatForSignature(reqMap);
        long timestamp = System.currentTimeMillis();
        // An empty Optional becomes null, which StringBuilder appends as the text null.
        String sign = mFileDownloadUtils.getSignature(METHOD_NO_PWD_DETECTION, str, timestamp).orElse(null);
        // The body becomes <encoded params>&signature=<sign>&appID=...&timestamp=<millis>.
        paramStr.append(mFileDownloadUtils.params2URLWithEncode(reqMap));
        paramStr.append(AND);
        paramStr.append("signature");
        paramStr.append(EQUAL);
        paramStr.append(sign);
        paramStr.append(AND);
        paramStr.append("appID");
        paramStr.append(EQUAL);
        paramStr.append("YOUR_APP_ID");
        paramStr.append(AND);
        paramStr.append("timestamp");
        paramStr.append(EQUAL);
        paramStr.append(timestamp);
    }

    /**
     * Prefers the copy extracted by decompressFile under noPwd/temp/ and falls back to the bundled
     * asset of the same name; the caller owns and closes the stream.
     */
    private InputStream getInputStream(String fileName) throws IOException {
        String filePath = DEFAULT_NO_PWD_DIR + File.separator + FILE_PATH_TEMP + fileName;
        File tempFile = new File(filePath);
        InputStream in = null;
        if (tempFile.exists()) {
            in = new FileInputStream(tempFile);
            Log.i(TAG, "use file from server");
        } else {
            in = BaseApplication.getAppContext().getAssets().open(fileName);
            Log.i(TAG, "use file from assets");
        }
        return in;
    }

    /**
     * decompressFile
     */
    public void decompressFile() {
        // Extracts into the folder that getInputStream checks first, so later parses use the
        // downloaded config instead of the bundled one.
        String zipFilePath = DEFAULT_NO_PWD_DIR + File.separator + ZIP_FILE_NAME_NO_PWD;
        String zipDestPath = DEFAULT_NO_PWD_DIR + File.separator + FILE_PATH_TEMP;
        ZipUtils.upZipFile(new File(zipFilePath), zipDestPath);
    }

    /**
     * judge current product and region support show password
     *
     * @param mConfiguredProducts current product and region in config
     * @return if support, return true; if not support, return false;
     */
    public boolean isProductAndRegionSupport(HashMap<String, String> mConfiguredProducts) {
        // A null map gives false; otherwise the product name and region properties are read once
        // and compared against each entry.
        if (NullUtil.isNull(mConfiguredProducts)) {
            Log.e(TAG, "mConfiguredProducts is null");
            return false;
        }
        boolean bProduct;
        boolean bRegion;
        String currentProduct = SystemPropertiesEx.get(SYSTEM_PROPERTIES_PRODUCT_NAME);
        String currentRegion = SystemPropertiesEx.get(SYSTEM_PROPERTIES_REGION);
        for (Map.Entry<String, String> entry : mConfiguredProducts.entrySet()) {
            String product = entry.getKey();
            String region = entry.getValue();
            bProduct = isSupport(currentProduct, product, true);
            bRegion = isSupport(currentRegion, region, false);
            // One entry must match on both product and region; a product from one entry and a
            // region from another do not combine.
            if (bProduct && bRegion) {
                return true;
            }
        }
        return false;
    }

    /**
     * judge current target support show password
     *
     * @param phoneValue current target
     * @param xmlValue current target support show password
     * @param cutBool cut
     * @return if support, return true; if not support, return false;
     */
    public boolean isSupport(String phoneValue, String xmlValue, boolean cutBool) {
        if (TextUtils.isEmpty(xmlValue) || TextUtils.isEmpty(phoneValue)) {
            Log.e(TAG, "xmlValue or phoneValue is isEmpty");
            return false;
        }
        // ALL, in any letter case, matches every device value.
        if (VALUE_ALL.equalsIgnoreCase(xmlValue)) {
            return true;
        }
        // Both sides are lower-cased with Locale.ROOT so matching ignores case; the XML value is a
        // pipe-separated list.
        String[] xmlValues = xmlValue.toLowerCase(Locale.ROOT).split("\\|");
        String[] phoneVal;
        phoneValue = phoneValue.toLowerCase(Locale.ROOT);
        // Product matching compares only the text before the first dash: phone abc-al00 becomes
        // abc, and XML abc-tl00|xyz yields abc and xyz, so it matches.
        if (cutBool) {
            phoneVal = phoneValue.split(DEVIDE_DASH);
            phoneValue = phoneVal[0];
            for (String value : xmlValues) {
                String[] xmlVal = value.split(DEVIDE_DASH);
                if (phoneValue.equals(xmlVal[0])) {
                    return true;
                }
            }
            return false;
        }
        // Region matching needs an exact element: phone cn against XML CN|HK gives [cn, hk], which
        // contains cn.
        List list = Arrays.asList(xmlValues);
        return list.contains(phoneValue);
    }

    /**
     * parseLockDetectionConfig with xml
     * @param callback callback
     */
    public void parseLockDetectionConfig(LockDetectionXmlParseCallback callback) {
        // Nothing is read without a callback, since results are delivered only through it.
        if (callback == null) {
            Log.e(TAG, "callback is null");
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(FILE_NAME_NO_PWD);
            parseXml(inputStream, callback);
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            // Closes the stream whether parsing succeeded or getInputStream threw.
            FileUtil.closeStream(inputStream);
        }
    }

    private void parseXml(InputStream inputStream, LockDetectionXmlParseCallback callback) {
        // Each parse starts from empty results, so values from an earlier parse do not carry over.
        mConfiguredVersion = "";
        mConfiguredProducts.clear();
        mConfiguredDetectScenes.clear();
        mConfiguredDetectionItems.clear();
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(inputStream, CHARSET_UTF8);
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    parseForStartTag(pullParser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    parseForEndTag(pullParser);
                }
                // Text and other event types are passed over; only start and end tags are handled.
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException | IOException exception) {
            Log.e(TAG, "parseXML error ");
        }

        // The callback runs even after a parse error, receiving what was collected up to that
        // point, and it gets the field collections themselves, which the next parse clears.
        if (callback != null) {
            callback
                .onResult(mConfiguredVersion, mConfiguredProducts, mConfiguredDetectScenes, mConfiguredDetectionItems);
        }
    }

    private void parseForEndTag(XmlPullParser pullParser) {
        if (XML_TAG_DETECT_SCENE.equals(pullParser.getName())) {
            mIsDetectSceneNode = false;
        } else if (XML_TAG_DETECT_PRODUCT.equals(pullParser.getName())) {
            mIsDetectProductNode = false;
        } else if (XML_TAG_DETECT_ITEMS.equals(pullParser.getName())) {
            mIsDetectionItemsNode = false;
        } else {
            Log.e(TAG, "unknow end tag");
        }
    }

    private void parseForStartTag(XmlPullParser pullParser) {
        String nameSpace;
        if (XML_TAG_CONFIG.equals(pullParser.getName())) {
            nameSpace = pullParser.getNamespace();
            // The version attribute of the Config element becomes the configured version; it is
            // null when the attribute is absent.
            mConfiguredVersion = pullParser.getAttributeValue(nameSpace, XML_KEY_VERSION);
        } else if (XML_TAG_DETECT_SCENE.equals(pullParser.getName())) {
            mIsDetectSceneNode = true;
        } else if (XML_TAG_DETECT_PRODUCT.equals(pullParser.getName())) {
            mIsDetectProductNode = true;
        } else if (XML_TAG_DETECT_ITEMS.equals(pullParser.getName())) {
            mIsDetectionItemsNode = true;
        } else if (XML_TAG_ITEM.equals(pullParser.getName())) {
            // Attributes are read by section: scene in DetectScene, product and area in
            // DetectProduct, name in DetectionItems; an item outside all three is only logged.
            if (mIsDetectSceneNode) {
                nameSpace = pullParser.getNamespace();
                String scene = pullParser.getAttributeValue(nameSpace, XML_KEY_SCENE);
                mConfiguredDetectScenes.add(scene);
            } else if (mIsDetectProductNode) {
                nameSpace = pullParser.getNamespace();
                String product = pullParser.getAttributeValue(nameSpace, XML_KEY_PRODUCT);
                String region = pullParser.getAttributeValue(nameSpace, XML_KEY_AREA);
                mConfiguredProducts.put(product, region);
            } else if (mIsDetectionItemsNode) {
                nameSpace = pullParser.getNamespace();
                String name = pullParser.getAttributeValue(nameSpace, XML_KEY_NAME);
                mConfiguredDetectionItems.add(name);
            } else {
                Log.e(TAG, "unknow node");
            }
        } else {
            Log.e(TAG, "unknow start tag");
        }
    }

    /**
     * 删除相关默认热点
     *
     * @param context context
     */
    public static void removeNetWork(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            List<WifiConfiguration> configurations = wifiMgr.getConfiguredNetworks();
            // Each saved network whose unquoted SSID is in SERVICE_SSID is removed and then
            // disabled by its networkId.
            for (WifiConfiguration config : configurations) {
                // The SSID, without its enclosing double quotes, must equal one of the listed names exactly.
                String ssid = config.SSID;
                if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                if (SERVICE_SSID.contains(ssid)) {
                    Log.i(TAG, "remove network success");
                    wifiMgr.removeNetwork(config.networkId);
                    wifiMgr.disableNetwork(config.networkId);
                }
            }
        }
    }

    /**
     * judge current version os support show password edit text
     *
     * @return ture or false
     */
    public static boolean isSupportShowPasswordEditText() {
        // Support is decided by whether the platform can load the ShowPasswordEditText class by
        // name.
        try {
            Class.forName(SHOW_PASSWORD_EDIT_TEXT_PACKAGE);
            return true;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "not support showPwdEdit");
            return false;
        }
    }
}
