package com.hihonor.detectrepair.commonlibrary;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonbase.utils.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.detectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.detectrepair.commonlibrary.utils.SystemOriginalState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common helpers of the app: files, preferences, the states of the system switches, screen,
 * network, packages, product and the flags of the current detection run.
 */
public final class Utils {
    /**
     * What a progress message posted by {@link #calDetectionProgress} carries in msg.what; the
     * percentage is in msg.arg1.
     */
    public static final int MSG_DETECTION_PROGRESS = 3;

    private static final String TAG = "Utils";

    private static final String CURRENT_PREFERENCES = "current_preferences";

    private static final String TEST_TIMES_PREFERENCES = "ddt_test_times";

    private static final String DETECT_CONFIG = "detect_config.json";

    private static final String RO_PRODUCT_NAME = "ro.product.name";

    private static final String UNKNOWN = "unknown";

    private static final String PRODUCT_SPLITTER = "-|_";

    private static final String CONFIG_SPLITTER = ",";

    private static final String TEST_FILE_CONTENT = "detect repair file test";

    private static final int MAX_BRIGHTNESS = 255;

    private static final int DEFAULT_BRIGHTNESS = 128;

    private static final int PERCENT = 100;

    private static final float HALF = 0.5f;

    private static volatile int sDetectionFlag;

    private static volatile int sSideDetectionFlag;

    private static volatile int sFinalTestFlag;

    private Utils() {
    }

    /**
     * Casts an object to a type when it is one.
     *
     * @param obj   object, may be null
     * @param clazz wanted type
     * @param <T>   wanted type
     * @return the object as T, empty when it is null or not a T
     */
    public static <T> Optional<T> safeTypeConvert(Object obj, Class<T> clazz) {
        if (clazz == null || !clazz.isInstance(obj)) {
            return Optional.empty();
        }
        return Optional.of(clazz.cast(obj));
    }

    /**
     * Reads a whole text file.
     *
     * @param path file path
     * @return the text, "" when the file can't be read
     */
    public static String readFileByChars(String path) {
        if (path == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
            char[] buffer = new char[1024];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "read file failed: " + path);
            return "";
        } finally {
            FileUtil.closeStream(reader);
        }
        return builder.toString();
    }

    /**
     * Tells whether a file exists.
     *
     * @param path file path
     * @return true when it exists
     */
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Tells whether a file exists and can be read.
     *
     * @param path file path
     * @return true when it can be read
     */
    public static boolean isFileTestable(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    /**
     * Writes the test text into a file, making its folders first.
     *
     * @param path file path
     * @return true when the text was written
     */
    public static boolean isFileWriteTest(String path) {
        if (path == null) {
            return false;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "make folder failed");
            return false;
        }
        return isWriteStrIntoFile(TEST_FILE_CONTENT, path);
    }

    /**
     * Reads a file written by {@link #isFileWriteTest} back.
     *
     * @param path file path
     * @return true when it holds the test text
     */
    public static boolean isFileReadTest(String path) {
        return TEST_FILE_CONTENT.equals(readFileByChars(path));
    }

    /**
     * Writes a text into a file, replacing what it held.
     *
     * @param content text
     * @param path    file path
     * @return true when the text was written
     */
    public static boolean isWriteStrIntoFile(String content, String path) {
        if (content == null || path == null) {
            return false;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "write file failed: " + path);
            return false;
        } finally {
            FileUtil.closeStream(writer);
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     *
     * @param file file or folder
     */
    public static void deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        if (!file.delete()) {
            Log.w(TAG, "delete failed: " + file.getName());
        }
    }

    /**
     * Reads an int from a preferences file.
     *
     * @param context  context
     * @param fileName preferences file
     * @param key      key
     * @return the value, 0 when absent
     */
    public static int getPreferenceValue(Context context, String fileName, String key) {
        SharedPreferences preferences = getPreferences(context, fileName);
        return preferences == null ? 0 : preferences.getInt(key, 0);
    }

    /**
     * Writes an int into a preferences file.
     *
     * @param context  context
     * @param fileName preferences file
     * @param key      key
     * @param value    value
     */
    public static void setPreferenceValue(Context context, String fileName, String key, int value) {
        SharedPreferences preferences = getPreferences(context, fileName);
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    /**
     * Reads a string from a preferences file.
     *
     * @param context  context
     * @param fileName preferences file
     * @param key      key
     * @return the value, "" when absent
     */
    public static String getPreferenceStringValue(Context context, String fileName, String key) {
        SharedPreferences preferences = getPreferences(context, fileName);
        return preferences == null ? "" : preferences.getString(key, "");
    }

    /**
     * Writes a string into a preferences file.
     *
     * @param context  context
     * @param fileName preferences file
     * @param key      key
     * @param value    value
     */
    public static void setPreferenceStringValue(Context context, String fileName, String key, String value) {
        SharedPreferences preferences = getPreferences(context, fileName);
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * Writes a long into a preferences file.
     *
     * @param context  context
     * @param fileName preferences file
     * @param key      key
     * @param value    value
     */
    public static void setPreferenceLongValue(Context context, String fileName, String key, long value) {
        SharedPreferences preferences = getPreferences(context, fileName);
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    /**
     * Counts one more run of a test item in the "ddt_test_times" preferences.
     *
     * @param context context
     * @param item    test item
     */
    public static void updateTimesOfTestItem(Context context, String item) {
        setPreferenceValue(context, TEST_TIMES_PREFERENCES, item,
                getPreferenceValue(context, TEST_TIMES_PREFERENCES, item) + 1);
    }

    /**
     * Saves the states of GPS, Wi-Fi, Bluetooth, airplane mode and brightness into the
     * "current_preferences", so that {@link #restoreSystemStates} can set them back after the
     * detection.
     *
     * @param context context
     */
    public static void saveSystemStates(Context context) {
        SharedPreferences preferences = getPreferences(context, CURRENT_PREFERENCES);
        if (preferences == null) {
            Log.e(TAG, "save system states: no preferences");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBluetoothOn = false;
        try {
            isBluetoothOn = adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            Log.e(TAG, "read bluetooth state denied");
        }
        LocationManager locationManager =
                safeTypeConvert(context.getSystemService(Context.LOCATION_SERVICE), LocationManager.class)
                        .orElse(null);
        boolean isGpsOn = locationManager != null && locationManager.isLocationEnabled();
        preferences.edit()
                .putBoolean("gps_original_status", isGpsOn)
                .putBoolean("wifi_original_status", SystemOriginalState.getWifiState(context))
                .putBoolean("bt_original_status", isBluetoothOn)
                .putBoolean("airplane_original_status",
                        Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1)
                .putBoolean("autobrightness_original_status", isAutoBrightness(resolver))
                .putInt("brightness_original_value", getScreenBrightness(resolver))
                .apply();
    }

    /**
     * Sets the system switches back to the states saved by {@link #saveSystemStates}.
     *
     * @param context context
     */
    public static void restoreSystemStates(Context context) {
        CommonUtils.restoreSystemStates(context);
    }

    /**
     * Reads a saved switch state from the "current_preferences".
     *
     * @param context context
     * @param key     key of the state
     * @return the saved state, false when absent
     */
    public static boolean isPartialApparatusSate(Context context, String key) {
        SharedPreferences preferences = getPreferences(context, CURRENT_PREFERENCES);
        return preferences != null && preferences.getBoolean(key, false);
    }

    /**
     * Switches airplane mode.
     *
     * @param context context
     * @param value   1 for on, 0 for off
     */
    public static void setAirPlaneMode(Context context, int value) {
        if (context == null) {
            return;
        }
        try {
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, value);
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", value == 1);
            context.sendBroadcast(intent);
        } catch (SecurityException e) {
            Log.e(TAG, "set airplane mode denied");
        }
    }

    /**
     * Tells whether the brightness is set automatically.
     *
     * @param resolver content resolver
     * @return true in automatic mode
     */
    public static boolean isAutoBrightness(ContentResolver resolver) {
        if (resolver == null) {
            return false;
        }
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * Turns automatic brightness off.
     *
     * @param resolver content resolver
     */
    public static void stopAutoBrightness(ContentResolver resolver) {
        putSystemInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * Turns automatic brightness on.
     *
     * @param resolver content resolver
     */
    public static void setAutoBrightness(ContentResolver resolver) {
        try {
            CommonUtils.startAutoBrightness(resolver);
        } catch (SecurityException e) {
            Log.e(TAG, "set auto brightness denied");
        }
    }

    /**
     * Gets the screen brightness.
     *
     * @param resolver content resolver
     * @return brightness, 0 to 255
     */
    public static int getScreenBrightness(ContentResolver resolver) {
        if (resolver == null) {
            return DEFAULT_BRIGHTNESS;
        }
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, DEFAULT_BRIGHTNESS);
    }

    /**
     * Sets the screen brightness.
     *
     * @param resolver   content resolver
     * @param brightness brightness, 0 to 255
     */
    public static void setAppBrightness(ContentResolver resolver, int brightness) {
        putSystemInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Math.max(0, Math.min(MAX_BRIGHTNESS, brightness)));
    }

    /**
     * Gets the screen height in pixels.
     *
     * @param context context
     * @return height
     */
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * Gets the screen width in pixels.
     *
     * @param context context
     * @return width
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * Converts dp to pixels.
     *
     * @param context context
     * @param dip     dp
     * @return pixels
     */
    public static int dip2px(Context context, int dip) {
        return (int) (dip * getDisplayMetrics(context).density + HALF);
    }

    /**
     * Tells whether the layout runs right to left.
     *
     * @param context context
     * @return true for a right-to-left language
     */
    public static boolean isRightToLeft(Context context) {
        return context != null
                && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Tells whether the screen is on.
     *
     * @param context context
     * @return true when it is on
     */
    public static boolean isScreenOn(Context context) {
        if (context == null) {
            return false;
        }
        PowerManager powerManager =
                safeTypeConvert(context.getSystemService(Context.POWER_SERVICE), PowerManager.class).orElse(null);
        return powerManager != null && powerManager.isInteractive();
    }

    /**
     * Tells whether the maker's display engine supports a feature (eye comfort, natural colour,
     * ...). This build has no such engine, so no feature is supported.
     *
     * @param featureId feature id
     * @return false
     */
    public static boolean isSupportDisplayFeature(int featureId) {
        Log.i(TAG, "display feature " + featureId + " not supported");
        return false;
    }

    /**
     * Tells whether a network is connected.
     *
     * @param context context
     * @return true when connected
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Gets the type of the connected network.
     *
     * @param context context
     * @return 1 for Wi-Fi, 0 for mobile data, -1 when none
     */
    public static int getNetType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /**
     * Tells whether a package is installed.
     *
     * @param context     context
     * @param packageName package name
     * @return true when installed
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Gets the label of an app.
     *
     * @param context     context
     * @param packageName package name
     * @return the label, the package name when not found
     */
    public static String getProgramNameByPackageName(Context context, String packageName) {
        return CommonUtils.getProgramNameByPackageName(context, packageName);
    }

    /**
     * Tells whether an intent opens an activity of a system app.
     *
     * @param context context
     * @param intent  intent
     * @return true when a system activity takes it
     */
    public static boolean hasSystemActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        return isSystemApp(context.getPackageManager().queryIntentActivities(intent, 0));
    }

    /**
     * Tells whether an intent reaches a service of a system app.
     *
     * @param context context
     * @param intent  intent
     * @return true when a system service takes it
     */
    public static boolean hasSystemServices(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        return isSystemApp(context.getPackageManager().queryIntentServices(intent, 0));
    }

    /**
     * Asks the maker's NFC service to start before the NFC item runs. That service is outside
     * this app and this build has none, so only the request is logged.
     *
     * @param context context
     */
    public static void startNfcServiceBroadcast(Context context) {
        Log.i(TAG, "no NFC service to start");
    }

    /**
     * Gets the product name ("ro.product.name") in lower case.
     *
     * @return product name, "unknown" when not set
     */
    public static String getRoProductName() {
        String name = SystemPropertiesEx.get(RO_PRODUCT_NAME, UNKNOWN);
        if (name == null || name.isEmpty()) {
            name = UNKNOWN;
        }
        return name.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Gets the product name in lower case.
     *
     * @return product name
     */
    public static String getProductNameToLower() {
        return getRoProductName();
    }

    /**
     * Gets the short product name: the product name up to its first '-' or '_', as it names the
     * products in the configurations.
     *
     * @return short product name
     */
    public static String getProductNameShort() {
        String name = SystemPropertiesEx.get(RO_PRODUCT_NAME, UNKNOWN);
        if (name == null || name.isEmpty()) {
            return UNKNOWN;
        }
        return name.split(PRODUCT_SPLITTER)[0];
    }

    /**
     * Gets the phone model.
     *
     * @return model
     */
    public static String getPhoneType() {
        return Build.MODEL;
    }

    /**
     * Tells whether this is a China version.
     *
     * @return true when it is not a global version
     */
    public static boolean isChinaVersion() {
        return !CountryUtils.isGlobal();
    }

    /**
     * Reads a JSON configuration from the assets.
     *
     * @param assetName asset file
     * @param context   context
     * @return the configuration, empty when it can't be read
     */
    public static JSONObject getDetectConfig(String assetName, Context context) {
        if (context == null || assetName == null) {
            return new JSONObject();
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
            return new JSONObject(new String(FileUtil.toByteArray(inputStream), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "read config failed: " + assetName);
            return new JSONObject();
        } finally {
            FileUtil.closeStream(inputStream);
        }
    }

    /**
     * Gets the configuration of this product for a module from "detect_config.json": the module
     * object maps comma-separated short product names to the product's settings.
     *
     * @param module  module, e.g. "receiver"
     * @param context context
     * @return the product's settings, empty when there are none
     */
    public static JSONObject getModuleProductDetectConfig(String module, Context context) {
        JSONObject moduleConfig = getDetectConfig(DETECT_CONFIG, context).optJSONObject(module);
        if (moduleConfig == null) {
            return new JSONObject();
        }
        String product = getProductNameShort();
        Iterator<String> keys = moduleConfig.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            for (String name : key.split(CONFIG_SPLITTER)) {
                if (name.trim().equalsIgnoreCase(product)) {
                    JSONObject productConfig = moduleConfig.optJSONObject(key);
                    return productConfig == null ? new JSONObject() : productConfig;
                }
            }
        }
        return new JSONObject();
    }

    /**
     * Makes a new transaction id for a detection run.
     *
     * @param type kind of run
     * @return the id
     */
    public static Optional<String> getDetectNumber(int type) {
        return Optional.of(type + UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * Posts the progress of a detection run to a handler, as {@link #MSG_DETECTION_PROGRESS}
     * with the percentage in arg1.
     *
     * @param done    items done
     * @param total   all items
     * @param handler handler
     */
    public static void calDetectionProgress(int done, int total, Handler handler) {
        if (handler == null || total <= 0) {
            return;
        }
        int percent = Math.max(0, Math.min(PERCENT, done * PERCENT / total));
        Message message = handler.obtainMessage(MSG_DETECTION_PROGRESS, percent, 0);
        handler.sendMessage(message);
    }

    /**
     * Runs the fault tree of a tag with a validator that reads its configurations.
     *
     * @param context   context
     * @param treeTag   tree tag
     * @param validator validator
     */
    public static void invokeTree(Context context, String treeTag, InterfaceRuleValidator validator) {
        if (context == null) {
            return;
        }
        FaultTreeInstance instance = FaultTreeInstance.getInstance(context);
        if (instance == null) {
            return;
        }
        instance.setInterfaceRuleValidator(validator);
        instance.getNormalDetectionResult(treeTag);
        instance.setInterfaceRuleValidator(null);
    }

    /**
     * Sets the kind of the current detection run.
     *
     * @param flag kind of run
     */
    public static void setDetectionFlag(int flag) {
        sDetectionFlag = flag;
    }

    /**
     * Sets the kind of the side (PC or remote) detection run.
     *
     * @param flag kind of run
     */
    public static void setSideDetectionFlag(int flag) {
        sSideDetectionFlag = flag;
    }

    /**
     * Gets the kind of the side (PC or remote) detection run.
     *
     * @return kind of run
     */
    public static int getSideDetectionFlag() {
        return sSideDetectionFlag;
    }

    /**
     * Sets the test flag of the run in progress.
     *
     * @param flag test flag
     */
    public static void setFinalTestFlag(int flag) {
        sFinalTestFlag = flag;
    }

    private static SharedPreferences getPreferences(Context context, String fileName) {
        if (context == null || fileName == null) {
            Log.e(TAG, "no context for preferences");
            return null;
        }
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private static void putSystemInt(ContentResolver resolver, String name, int value) {
        if (resolver == null) {
            return;
        }
        try {
            Settings.System.putInt(resolver, name, value);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "write setting denied: " + name);
        }
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        Context appContext = context == null ? BaseApplication.getAppContext() : context;
        return appContext == null ? Resources.getSystem().getDisplayMetrics()
                : appContext.getResources().getDisplayMetrics();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = safeTypeConvert(context.getSystemService(Context.CONNECTIVITY_SERVICE),
                ConnectivityManager.class).orElse(null);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static boolean isSystemApp(List<ResolveInfo> infos) {
        if (infos == null) {
            return false;
        }
        for (ResolveInfo info : infos) {
            ApplicationInfo appInfo = info.activityInfo != null ? info.activityInfo.applicationInfo
                    : (info.serviceInfo != null ? info.serviceInfo.applicationInfo : null);
            if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return true;
            }
        }
        return false;
    }
}
