package com.hihonor.detectrepair.commonlibrary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FoldScreenUtils
 *
 */
public class FoldScreenUtils {
    /**
     * the Fold Flag
     */
    public static final String FOLD = "2";

    /**
     * the Unfold Flag
     */
    public static final String UNFOLD = "1";

    /**
     * the both Fold and UnFold Flag
     */
    public static final String BOTH = "1,2";

    /**
     * status bar flag that disables the recent button
     */
    public static final int STATUS_BAR_DISABLE_RECENT = 16777216;

    private static final String DETECT_CONFIG = "detect_config.json";
    private static final String FOLD_DETECT_CONFIG = "folderDetectConfig";
    private static final String EMPTY = "";
    /**
     * This is evaluated when the class loads, so the application context must already exist before
     * any member of this class is first touched.
     */
    private static final String CACHE_PATH = CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + File.separator
        + "cache";
    private static final String TEMP_FOLD_DETECT_CONFIG = "foldDetect.json";
    private static final String PARAM = "param";

    /**
     * detect_screen: which mode to test for fold screen
     */
    public static final String DETECT_SCREEN = "detect_screen";

    /**
     * detected_screen: have detected screen
     */
    public static final String DETECTED_SCREEN = "detected_screen";

    private static final String TAG = "FoldScreenUtils";

    /**
     * the padding type the View to use
     */
    public enum MarginsType {
        /**
         * Margin is the maximum Margin from max rect
         */
        MAX_PADDING_START,

        /**
         * End margin is max margin from max rect
         */
        MAX_PADDING_END,

        /**
         * Margin is the default Margin
         */
        DEFAULT_PADDING_START,

        /**
         * End margin is default margin
         */
        DEFAULT_PADDING_END
    }

    private static final String RO_PRODUCT_NAME = "ro.product.name";
    private static final String REGEX_DELIMITER = "-|_";
    public static final int SCALE = 2;
    public static final double DIVIDEND = 1136.0;
    public static final double DIVISOR = 2480.0;
    private static final int INVALID_MARGIN = 0;
    private static final int FULL_SCREEN_MODE = 1;

    /**
     * the tahiti's radio for the float of WIDTH/HEIGHT
     */
    public static final double WIDTH_HEIGHT_RADIO_TAHITI = BigDecimalUtils.divideBigDecimal(DIVIDEND, DIVISOR, SCALE);

    /**
     * finger touch module name
     */
    public static final String FINGER_TOUCH_MODULE = "finger_touch";

    /**
     * front camera module name
     */
    public static final String FRONT_CAMERA_MODULE = "front_camera";

    /**
     * tahiti manual detect item exceptions
     */
    public static final List<String> MANUAL_DETECT_TAHITI_EXCEPTIONS =
        Arrays.asList(FINGER_TOUCH_MODULE, FRONT_CAMERA_MODULE);

    /**
     * This is shared by all callers and holds the last dialog created, whether or not it is
     * showing, until destroyFoldDialog is called.
     */
    private static AlertDialog mFoldableDialog;

    private FoldScreenUtils() {
    }

    /**
     * get DisplayMetrics info
     *
     * @return display metrics
     */
    public static DisplayMetrics getDisplayMetrics() {
        // If the window service is unavailable, the metrics stay at their zeroed defaults.
        Optional<WindowManager> windowManagerOptional =
            Utils.safeTypeConvert(BaseApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE),
                WindowManager.class);
        WindowManager windowManager = windowManagerOptional.orElse(null);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    /**
     * support landScape or not
     *
     * @return isSupportLandscape yes or no
     */
    public static boolean isSupportLandscape() {
        // Landscape is allowed only on a foldable device whose display mode equals
        // FULL_SCREEN_MODE.
        return HwFoldScreenManagerEx.isFoldable() && HwFoldScreenManagerEx.getDisplayMode() == FULL_SCREEN_MODE;
    }

    /**
     * set a default Margin by type
     *
     * @param context current context
     * @param marginsType the type for margin
     * @return padding value, 0 is a invalid info
     */
    public static int getPaddingByMarginsType(Context context, MarginsType marginsType) {
        if (context != null) {
            // theme attribute ids of the margins
            int style;
            // marginsType must not be null, because a switch on a null enum throws
            // NullPointerException. MAX_PADDING_START shares the default branch.
            switch (marginsType) {
                case MAX_PADDING_END:
                    style = 33620170;
                    break;
                case DEFAULT_PADDING_START:
                    style = 33620167;
                    break;
                case DEFAULT_PADDING_END:
                    style = 33620169;
                    break;
                case MAX_PADDING_START:
                default:
                    style = 33620168;
                    break;
            }
            TypedValue typedValue = new TypedValue();
            // The theme must define the attribute. Otherwise resourceId stays 0 and the size
            // lookup throws instead of returning INVALID_MARGIN.
            context.getTheme().resolveAttribute(style, typedValue, true);
            return context.getResources().getDimensionPixelSize(typedValue.resourceId);
        }
        // A 0 result also means "do nothing" to callers, so a real zero-sized margin is never
        // applied.
        return INVALID_MARGIN;
    }

    /**
     * update ViewList padding
     *
     * @param context current context
     * @param childViews List
     * @param start start margin type
     * @param end end margin type
     */
    public static void updateViewListPadding(Context context, List<View> childViews, MarginsType start, MarginsType end) {
        if (context == null || childViews == null || childViews.isEmpty()) {
            return;
        }
        if (!HwFoldScreenManagerEx.isFoldable()) {
            return;
        }
        int startPadding = getPaddingByMarginsType(context, start);
        int endPadding = getPaddingByMarginsType(context, end);
        // Both sides change together or not at all. Top and bottom padding are kept.
        if (startPadding == INVALID_MARGIN || endPadding == INVALID_MARGIN) {
            return;
        }
        for (View view : childViews) {
            view.setPaddingRelative(startPadding, view.getPaddingTop(), endPadding, view.getPaddingBottom());
        }
    }

    /**
     * update view padding
     *
     * @param context current context
     * @param childViews List
     */
    public static void updateViewListPadding(Context context, List<View> childViews) {
        updateViewListPadding(context, childViews, MarginsType.MAX_PADDING_START, MarginsType.MAX_PADDING_END);
    }

    /**
     * update the view padding
     *
     * @param context context
     * @param childView childView
     */
    public static void updateViewPadding(Context context, View childView) {
        if (context == null || childView == null) {
            return;
        }
        if (!HwFoldScreenManagerEx.isFoldable()) {
            return;
        }
        int startPadding = getPaddingByMarginsType(context, MarginsType.MAX_PADDING_START);
        int endPadding = getPaddingByMarginsType(context, MarginsType.MAX_PADDING_END);
        if (startPadding == INVALID_MARGIN || endPadding == INVALID_MARGIN) {
            return;
        }
        childView.setPaddingRelative(startPadding, childView.getPaddingTop(), endPadding, childView.getPaddingBottom());
    }

    /**
     * update view margins
     *
     * @param context context
     * @param childViews childViews
     * @param start start margin type
     * @param end end margin type
     */
    public static void updateViewListMargins(Context context, List<ViewGroup> childViews, MarginsType start,
        MarginsType end) {
        if (context == null || childViews == null || childViews.isEmpty()) {
            return;
        }
        if (!HwFoldScreenManagerEx.isFoldable()) {
            return;
        }
        int startMargin = getPaddingByMarginsType(context, start);
        int endMargin = getPaddingByMarginsType(context, end);
        // As with padding, a zero on either side leaves every view's margins untouched.
        if (startMargin == INVALID_MARGIN || endMargin == INVALID_MARGIN) {
            return;
        }
        for (ViewGroup view : childViews) {
            updateViewGroupMargins(view, startMargin, endMargin);
        }
    }

    /**
     * updateView Margins
     *
     * @param context context
     * @param childViews listView
     */
    public static void updateViewListMargins(Context context, List<ViewGroup> childViews) {
        updateViewListMargins(context, childViews, MarginsType.MAX_PADDING_START, MarginsType.MAX_PADDING_END);
    }

    private static void updateViewGroupMargins(ViewGroup childView, int startMargin, int endMargin) {
        if (childView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams;
        ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
        // Other layout params are wrapped in margin params so the start and end margins can be
        // set; width and height are carried over.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        if (marginLayoutParams != null) {
            marginLayoutParams.setMarginStart(startMargin);
            marginLayoutParams.setMarginEnd(endMargin);
            childView.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * update button width once the view is laid out
     *
     * @param childView child view
     * @param verticalButtons vertical button list
     */
    public static void updateButtonListViewWidth(View childView, List<Button> verticalButtons) {
        if (childView == null || childView.getViewTreeObserver() == null) {
            return;
        }
        // This runs after layout, when button sizes are known, then unregisters so later layouts
        // don't reapply the minimum width.
        childView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (verticalButtons != null && verticalButtons.size() > 0) {
                    ViewUtils.setButtonMinWidth(verticalButtons);
                }
                // The listener removes itself even when the list is null or empty, so it never
                // fires twice.
                childView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * update two kind of buttons width
     *
     * @param childView child view
     * @param verticalButtons vertical button list
     * @param horizontalButtons horizontal button list
     */
    public static void updateButtonListViewWidth(View childView, List<Button> verticalButtons,
        List<Button> horizontalButtons) {
        if (childView == null || childView.getViewTreeObserver() == null) {
            return;
        }
        childView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (verticalButtons != null && verticalButtons.size() > 0) {
                    ViewUtils.setButtonMinWidth(verticalButtons);
                }
                if (horizontalButtons != null && horizontalButtons.size() > 0) {
                    ViewUtils.setButtonMinWidth(horizontalButtons);
                }
                childView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * is foldable or not
     *
     * @return foldable state
     */
    public static boolean isFoldable() {
        boolean isFoldable;
        // A device without the fold screen framework class or method reports not foldable instead
        // of crashing.
        try {
            isFoldable = HwFoldScreenManagerEx.isFoldable();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            isFoldable = false;
            Log.e(TAG, "get screen state error");
        }
        return isFoldable;
    }

    /**
     * save the config to the temp file
     *
     * @param config config content
     */
    public static void saveFoldTempConfig(String config) {
        // The file is overwritten whole each time. Any failure, including a null config, is only
        // logged.
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(CACHE_PATH);
            file.mkdirs();
            File foldableTemp = new File(file, TEMP_FOLD_DETECT_CONFIG);
            fileOutputStream = new FileOutputStream(foldableTemp);
            fileOutputStream.write(config.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "save file " + TEMP_FOLD_DETECT_CONFIG + " error!");
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }

    /**
     * get the fold screen split items
     *
     * @param oldDiagnoseItems diagnose items
     * @param context context
     * @return split items
     */
    public static HashMap<String, List<String>> processFoldScreenDiagnosesItem(List<String> oldDiagnoseItems,
        Context context) {
        JSONObject object = Utils.getDetectConfig(DETECT_CONFIG, context);
        HashMap<String, List<String>> result = new HashMap<>();
        List<String> both = new ArrayList<>();
        List<String> fold = new ArrayList<>();
        List<String> unfold = new ArrayList<>();
        try {
            JSONObject foldConfig = object.getJSONObject(FOLD_DETECT_CONFIG);
            Iterator<String> keys = object.getJSONObject(FOLD_DETECT_CONFIG).keys();
            String configName = Utils.getProductNameShort();
            while (keys.hasNext()) {
                String next = keys.next();
                // From the first key containing a hyphen or an underscore on, matching uses the full
                // product name property instead of the short product name, for that key and every
                // later one.
                if (next.split(REGEX_DELIMITER, -1).length > 1) {
                    configName = SystemPropertiesEx.get(RO_PRODUCT_NAME);
                }
                // A key is a comma-separated list of names, and matching needs an exact element
                // match. For example, "a,b" matches the name "b" but not "ab".
                String[]uiNames = next.split(",");
                List<String> uiNamesList = new ArrayList<>(Arrays.asList(uiNames));
                if (uiNamesList.contains(configName)) {
                    JSONObject itemObject = foldConfig.getJSONObject(next);
                    Iterator<String> itemKeys = itemObject.keys();
                    String item;
                    String status;
                    while (itemKeys.hasNext()) {
                        item = itemKeys.next();
                        if (oldDiagnoseItems.contains(item) && itemObject.getJSONObject(item).has(DETECT_SCREEN)) {
                            status = (String) itemObject.getJSONObject(item).get(DETECT_SCREEN);
                            // Only exact strings count, so "2,1" or " 1,2" is silently dropped
                            // from all three lists.
                            if (status.equals(BOTH)) {
                                both.add(item);
                            } else if (status.equals(FOLD)) {
                                fold.add(item);
                            } else if (status.equals(UNFOLD)) {
                                unfold.add(item);
                            }
                        }
                    }
                    // This rewrites the temp file for each matching key, so the last matching key
                    // wins. The whole item object is stored, including items not in
                    // oldDiagnoseItems.
                    saveFoldTempConfig(itemObject.toString());
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "get config json error");
            e.printStackTrace();
        } finally {
            // The three lists are always present under the keys BOTH, FOLD and UNFOLD. On a JSON
            // error they hold whatever was collected before the failure.
            result.put(BOTH, both);
            result.put(FOLD, fold);
            result.put(UNFOLD, unfold);
        }
        return result;
    }

    /**
     * save detected screen to temp config
     *
     * @param diagnoseItem diagnose items
     */
    public static void saveFoldDetectingConfig(String diagnoseItem) {
        if (!HwFoldScreenManagerEx.isFoldable()) {
            return;
        }
        try {
            JSONObject config = getFoldTempConfig();
            // This throws when the item isn't in the temp config. The exception is caught, so
            // nothing is recorded for unknown items.
            JSONObject item = config.getJSONObject(diagnoseItem);
            String detectedScreen = EMPTY;
            if (item.has(DETECTED_SCREEN)) {
                detectedScreen = (String) item.get(DETECTED_SCREEN);
            }
            // The mode is recorded once, in the order modes are first seen. For example, ""
            // becomes "2", and then "2,1" when mode 1 follows.
            if (detectedScreen.indexOf(String.valueOf(HwFoldScreenManagerEx.getDisplayMode())) == -1) {
                // No leading comma is added for the first recorded mode.
                String separator = detectedScreen.equals(EMPTY) ? EMPTY : ",";
                item.put(DETECTED_SCREEN, detectedScreen + separator + HwFoldScreenManagerEx.getDisplayMode());
                saveFoldTempConfig(config.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * delete the temp config
     */
    public static void deleteFoldTempConfig() {
        try {
            // The delete result is not checked, so a failed delete leaves stale items for later
            // reads.
            File foldableTemp = new File(CACHE_PATH, TEMP_FOLD_DETECT_CONFIG);
            if (foldableTemp.exists()) {
                foldableTemp.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get the fold context from temp file
     *
     * @return config
     */
    public static JSONObject getFoldTempConfig() {
        // This returns an empty object when the file is absent, unreadable or not valid JSON.
        // Lines are joined without newlines before parsing.
        StringBuilder stringBuilder = new StringBuilder();
        JSONObject jsonObject = new JSONObject();
        BufferedReader bufferedReader = null;
        try {
            File foldableTemp = new File(CACHE_PATH, TEMP_FOLD_DETECT_CONFIG);
            if (!foldableTemp.exists()) {
                return jsonObject;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(foldableTemp)));
            String oneLine;
            while ((oneLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(oneLine);
            }
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * show fold dialog
     *
     * @param context context
     * @param message message
     */
    public static void showFoldDialog(Context context, String message) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        // Only one fold dialog exists at a time; showing a new one closes the previous one.
        dismissFoldDialog();
        mFoldableDialog = new AlertDialog.Builder(context).create();
        // The key listener consumes home, back, search, volume and power. Touches outside are also
        // ignored, so only dismissFoldDialog, destroyFoldDialog or processConfigChanged close the
        // dialog.
        setFoldDialogKeyListener(mFoldableDialog);
        setDialogWindowParams(mFoldableDialog);
        mFoldableDialog.setCanceledOnTouchOutside(false);
        mFoldableDialog.setMessage(message);
        mFoldableDialog.show();
    }

    /**
     * dismiss fold dialog
     */
    public static void dismissFoldDialog() {
        if (isFoldDialogShowing()) {
            mFoldableDialog.dismiss();
        }
    }

    /**
     * is fold dialog Showing
     *
     * @return whether the fold dialog is showing
     */
    public static boolean isFoldDialogShowing() {
        if (mFoldableDialog != null) {
            return mFoldableDialog.isShowing();
        }
        return false;
    }

    /**
     * process config change event
     */
    public static void processConfigChanged() {
        // A configuration change closes any open fold dialog.
        dismissFoldDialog();
    }

    /**
     * set the dialog window params
     *
     * @param dialog dialog
     */
    public static void setDialogWindowParams(AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            Log.e(TAG, "window is null");
            return;
        }
        // disable the recent, back and home buttons of the status bar
        final int disableFlags = STATUS_BAR_DISABLE_RECENT | 0x00400000 | 0x00200000;
        // Fullscreen and immersive are added so the system bars stay hidden while the dialog is
        // up.
        int visibility = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | disableFlags;
        window.getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * check screen value is correct or not
     *
     * @param diagnoseItem diagnose item
     * @return is correctScreen or not
     */
    public static boolean isCorrectScreen(String diagnoseItem) {
        // This returns true when the device isn't foldable or the item or its detect_screen entry
        // is missing. Otherwise it returns true only for a mode that is required but not yet
        // recorded. For example, with detect_screen "1,2", detected "1" and mode 2, it returns
        // true; in mode 1 it returns false.
        if (!HwFoldScreenManagerEx.isFoldable()) {
            return true;
        }
        try {
            JSONObject config = getFoldTempConfig();
            JSONObject item = config.getJSONObject(diagnoseItem);
            String foldDetectScreen = (String) item.get(DETECT_SCREEN);
            List<String> detectScreenList = new ArrayList<>(Arrays.asList(foldDetectScreen.split(",")));
            if (item.has(DETECTED_SCREEN)) {
                String detectedScreen = (String) item.get(DETECTED_SCREEN);
                List<String> detected = Arrays.asList(detectedScreen.split(","));
                detectScreenList.removeAll(detected);
            }
            return detectScreenList.contains(String.valueOf(HwFoldScreenManagerEx.getDisplayMode()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * get All FOLD test item
     *
     * @return foldableTestItem
     */
    public static List<String> getALLFoldTestItem() {
        // The order follows JSONObject key iteration. An empty list means no temp config or an
        // unreadable one.
        JSONObject config = getFoldTempConfig();
        List<String> foldableTestItems = new ArrayList<>();
        Iterator<String> items = config.keys();
        while (items.hasNext()) {
            foldableTestItems.add(items.next());
        }
        return foldableTestItems;
    }

    private static void setFoldDialogKeyListener(AlertDialog dialog) {
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_POWER:
                    return true;
                default:
                    return false;
            }
        });
    }

    /**
     * destroy fold dialog
     */
    public static void destroyFoldDialog() {
        if (mFoldableDialog != null && mFoldableDialog.isShowing()) {
            mFoldableDialog.dismiss();
        }
        mFoldableDialog = null;
    }

    /**
     * get fold sensor config param from config
     *
     * @param configName config name
     * @return config param
     */
    public static String getFoldSensorParam(String configName) {
        try {
            JSONObject foldConfig = FoldScreenUtils.getFoldTempConfig();
            // isNull is true both for an absent name and for a JSON null value. Either way the
            // result is EMPTY.
            if (foldConfig.isNull(configName)) {
                Log.w(TAG, "fold config without name:" + configName);
                return EMPTY;
            }
            JSONObject configObject = foldConfig.getJSONObject(configName);
            if (configObject.isNull(PARAM)) {
                Log.w(TAG, "no parameters in config");
                return EMPTY;
            }
            // PARAM must hold a string value.
            return (String) configObject.get(PARAM);
        } catch (JSONException jsonException) {
            Log.e(TAG, "praise fold config json error");
            return EMPTY;
        }
    }
}
