/*
 * Builds the list of calibration items offered during final test and hands it to a listener.
 * getAllCalibrationItem starts a "Camera" fault-tree detection with a validator installed, and
 * posts a one-second delayed runnable on the main looper. The validator cancels that runnable,
 * copies JSON key/values for one fault id into mFaultTreeConfigureMap, and calls
 * onCalibrationItemLoader. onCalibrationItemLoader probes sensors, light sensor, fingerprint, TOF
 * cameras and teton screen, refills the shared item list and notifies the listener. The loader is
 * a singleton; getCalibrationInfo finds nothing until a final-test load has filled the list.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.fingerprint.FingerprintCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.lightsensor.LightSensorCalibrationUtil;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenUtil;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.KeyGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * load calibration config info.
 *
 */
public class CalibrationLoader {
    /**
     * Used only as initial list capacities (3, or 3 + 2 = 5); it does not cap the list, which
     * parseCalibrationInfo can fill with up to five items.
     */
    private static final int ARRAY_SIZE_OF_CALIBRATION_ITEMS = 3;
    private static final String CALIBRATION_CONFIGURE_TREE_TAG = "Camera";
    private static final String CONFIGURE_SPLIT = ",";
    private static final String TAG = "CalibrationLoader";

    private static final String UNDER_SCREEN_CALIBRATION_SWITCH = "vendor.msc.display.cwb_global_switch";

    // camera characteristics key marking tof feature support
    private static final String COM_HIHONOR_CAPTURE_METADATA_TOF_FEATURE_CONFIG =
            "com.hihonor.device.capabilities.mmiTestSingleTofFeatureConfig";

    /**
     * Created lazily by getInstance and kept for the process, so the cached items and handler
     * below outlive each caller.
     */
    private static CalibrationLoader sCalibrationLoader;
    /**
     * Replaced on every getAllCalibrationItem call, so only the most recent caller is notified.
     */
    private CalibrationConfigureLoad mLoaderListener;
    /**
     * Stays null until the first final-test load; after that its being non-null makes later loads
     * reuse this same list object instead of parsing again.
     */
    private ArrayList<CalibrationInfo> mCalibrationItems;
    /**
     * Created on the first final-test load from the caller's context and reused for every later
     * post.
     */
    private Handler mLoaderHandler;
    /**
     * Filled by the validator and never cleared, so keys from earlier callbacks remain;
     * parseCalibrationInfo reads "cal_light_sensor" and "cal_fingerprint" from it.
     */
    private HashMap<String, String> mFaultTreeConfigureMap = new HashMap<>(ARRAY_SIZE_OF_CALIBRATION_ITEMS);
    private Context mContext;

    private static final String FALSE = "false";
    private static final String TRUE = "true";

    /**
     * get calibration instance
     *
     * @return CalibrationLoader
     */
    public static synchronized CalibrationLoader getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two instances.
        if (sCalibrationLoader == null) {
            sCalibrationLoader = new CalibrationLoader();
        }

        return sCalibrationLoader;
    }

    /**
     * getCalibrationInfo by calibration name
     *
     * @param name calibration item name
     * @return calibrationItem optional包装类
     */
    public Optional<CalibrationInfo> getCalibrationInfo(String name) {
        // Before any final-test load the list is null, so every lookup is empty.
        if (NullUtil.isNull(mCalibrationItems)) {
            return Optional.empty();
        }

        // Items are matched by exact name; if two share a name, the first in list order wins.
        Optional<CalibrationInfo> optionalCalibrationInfo = mCalibrationItems.stream().filter(item ->
                TextUtils.equals(item.getName(), name)).findFirst();
        return optionalCalibrationInfo;
    }


    /**
     * read calibration config from the fault tree.
     *
     * @param context  context
     * @param listener callback
     */
    public synchronized void getAllCalibrationItem(Context context, CalibrationConfigureLoad listener) {
        mLoaderListener = listener;
        mContext = context;
        // With a null listener the context is still stored, but nothing is loaded or posted.
        if (mLoaderListener == null) {
            return;
        }
        // calibration is only needed in final test; otherwise, return an empty list
        if (!DetectHelper.isFinalTest()) {
            // Outside final test the empty list is delivered synchronously on the calling thread,
            // not through the handler, and the cache is left untouched.
            listener.onLoadComplete(new ArrayList<>(ARRAY_SIZE_OF_CALIBRATION_ITEMS + 2));
            return;
        }

        if (mCalibrationItems == null) {
            mCalibrationItems = new ArrayList<>(ARRAY_SIZE_OF_CALIBRATION_ITEMS + 2);
            mLoaderHandler = new Handler(context.getMainLooper());
            // Fallback timer: unless the validator removes it first, the runnable fires 1000 ms
            // later on the main thread.
            mLoaderHandler.postDelayed(mLoadCompleteRunnable, 1000);
            fillAllCalibrationItem(context);
        } else {
            // Repeat calls get the cached list object on the main looper; because
            // onCalibrationItemLoader refills that object in place, earlier holders see the same
            // contents.
            mLoaderHandler.post(() -> mLoaderListener.onLoadComplete(mCalibrationItems));
        }
    }

    /**
     * Fallback run after the one-second delay; it calls onCalibrationItemLoader only when
     * mCalibrationItems is null and otherwise does nothing.
     */
    private Runnable mLoadCompleteRunnable = () -> {
        Log.i(TAG, "LoadCompleteRunnable is run");
        if (NullUtil.isNull(mLoaderListener)) {
            return;
        }

        if (NullUtil.isNull(mCalibrationItems)) {
            onCalibrationItemLoader();
            return;
        }
    };

    /**
     * Rebuilds the items from the collected configuration and notifies the listener.
     */
    private void onCalibrationItemLoader() {
        Log.i(TAG, "calibration item load complete");
        if (DetectHelper.isFinalTest()) {
            ArrayList<CalibrationInfo> calibrationInfoList = parseCalibrationInfo(mFaultTreeConfigureMap);
            if (mCalibrationItems != null && !NullUtil.isNull(calibrationInfoList)) {
                // Clear and addAll keep the list's identity, so references already passed to
                // listeners show the new items.
                mCalibrationItems.clear();
                mCalibrationItems.addAll(calibrationInfoList);
            }
        }

        if (NullUtil.isNull(mLoaderListener)) {
            return;
        }
        // The listener receives mCalibrationItems as it is, which is null if no load has created
        // the list.
        mLoaderListener.onLoadComplete(mCalibrationItems);
    }

    private void fillAllCalibrationItem(Context context) {
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(context);

        // The tree must be parsed before getNormalDetectionResult can evaluate its rules.
        faultTreeInstance.parseFaultTreeConfig(CALIBRATION_CONFIGURE_TREE_TAG,
                FaultTreeInstance.FaultTreeType.DEFAULT);
        // The validator is attached only around this one detection run and detached right after,
        // so later fault-tree runs on this instance do not reach it.
        faultTreeInstance.setInterfaceRuleValidator(mFaultTreeRuleValidator);
        faultTreeInstance.getNormalDetectionResult(CALIBRATION_CONFIGURE_TREE_TAG);
        faultTreeInstance.setInterfaceRuleValidator(null);
    }

    /**
     * calibration in fault tree informed.
     */
    private InterfaceRuleValidator mFaultTreeRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String value, String faultId, String extra) {
            // The fallback is cancelled before the fault id is checked, so a callback for any
            // fault id stops the one-second timer.
            mLoaderHandler.removeCallbacks(mLoadCompleteRunnable);
            // Only this one fault id carries the calibration configuration; other ids are ignored
            // and reported as not faulty.
            if (!TextUtils.equals(String.valueOf(818005070), faultId)) {
                return false;
            }

            Log.i(TAG, "InterfaceRuleValidator validateFault");
            try {
                // Expects a JSON object of names to strings; for example
                // {"cal_light_sensor":"a","cal_fingerprint":""} stores only "cal_light_sensor" =
                // "a", because empty values are skipped.
                JSONObject object = new JSONObject(value);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String subValue = object.getString(key);
                    if (TextUtils.isEmpty(subValue)) {
                        continue;
                    }
                    mFaultTreeConfigureMap.put(key, subValue);
                }
            } catch (JSONException e) {
                // A malformed value is only logged; keys stored before the error stay in the map
                // and the item list is still rebuilt below.
                Log.e(TAG, "parse calibration configure error");
            }
            onCalibrationItemLoader();
            // Every path reports no fault; the validator is used only to capture the
            // configuration.
            return false;
        }

        @Override
        public boolean validateFault(String resultValue) {
            return false;
        }
    };

    /**
     * Items are appended in a fixed order (sensors, light sensor, fingerprint, TOF, teton screen),
     * each only when its probe returns a value, giving zero to five items.
     */
    private ArrayList<CalibrationInfo> parseCalibrationInfo(HashMap<String, String> calibrationListMap) {
        ArrayList<CalibrationInfo> calibrationList = new ArrayList<>(ARRAY_SIZE_OF_CALIBRATION_ITEMS);

        getSensorsCalibrationInfo().ifPresent(calibrationList::add);
        getLightSensorCalibrationInfo(calibrationListMap.get("cal_light_sensor")).ifPresent(calibrationList::add);
        getFingerprintCalibrationInfo(calibrationListMap.get("cal_fingerprint")).ifPresent(calibrationList::add);
        // 返回的是一个Optional的类型
        getTofCalibrationInfo().ifPresent(calibrationList::add);
        getTetonScreenCalibrationInfo().ifPresent(calibrationList::add);
        return calibrationList;
    }

    private Optional<CalibrationInfo> getSensorsCalibrationInfo() {
        CalibrationInfo calibrationInfo;
        // An empty product detect configuration for "cal_sensors" means this product has no sensor
        // calibration.
        if (Utils.getModuleProductDetectConfig("cal_sensors", mContext).length() == 0) {
            return Optional.empty();
        } else {
            calibrationInfo = new CalibrationInfo();
            calibrationInfo.setCalibrationName("cal_sensors");
        }
        return Optional.of(calibrationInfo);
    }

    private Optional<CalibrationInfo> getTetonScreenCalibrationInfo() {
        CalibrationInfo calibrationInfo = new CalibrationInfo();
        calibrationInfo.setCalibrationName("cal_teton_screen");
        // Whether the item is offered depends only on the device support check; the object built
        // above is discarded otherwise.
        if (TetonScreenUtil.isSupportTetonScreen()) {
            return Optional.of(calibrationInfo);
        }else {
            return Optional.empty();
        }
    }

    private Optional<CalibrationInfo> getLightSensorCalibrationInfo(String lightSensorConfigure) {
        CalibrationInfo calibrationInfo = new CalibrationInfo();
        calibrationInfo.setCalibrationName("cal_light_sensor");
        // Inclusion rests on LightSensorCalibrationUtil's decision; the configure value read from
        // the fault tree is not consulted here.
        if (LightSensorCalibrationUtil.isNeedLightCalibration()) {
            return Optional.of(calibrationInfo);
        } else {
            return Optional.empty();
        }
    }

    private Optional<CalibrationInfo> getFingerprintCalibrationInfo(String fingerprintSensorConfigure) {
        // A device without fingerprint support gets no fingerprint calibration item.
        if (!FingerprintCalibrationFragment.isSupportFingerprint(mContext)) {
            Log.i(TAG, "getFingerprintCalibrationInfo: no need to set calibration");
            return Optional.empty();
        }

        CalibrationInfo calibrationInfo = new CalibrationInfo();
        calibrationInfo.setCalibrationName("cal_fingerprint");

        return Optional.of(calibrationInfo);
    }

    /**
     * Returns true when the product is known and is not in the comma-separated exclusion list; for
     * example "A,B" with product "C" gives true, with "A" gives false, and an empty list gives
     * true.
     */
    private boolean isSupportConfigProduct(String calibrationConfigureType,
                                                                      String currentProduct) {
        if (TextUtils.isEmpty(currentProduct)) {
            return false;
        }

        if (TextUtils.isEmpty(calibrationConfigureType)) {
            return true;
        }

        return !Arrays.asList(calibrationConfigureType.split(CONFIGURE_SPLIT)).contains(currentProduct);
    }

    /**
     * Tests the current short product name against the given comma-separated list.
     */
    private boolean isSpecialTofProduct(String configureProducts) {
        return isSupportConfigProduct(configureProducts, Utils.getProductNameShort());
    }

    /**
     * A camera counts as TOF if it carries the vendor TOF key or advertises depth output;
     * "Front"/"Back" extras mark the facing, and camera ids are recorded only on the depth-output
     * path.
     */
    private Optional<CalibrationInfo> getTofCalibrationInfo() {
        CalibrationInfo calibrationInfo = new CalibrationInfo();
        calibrationInfo.setCalibrationName("cal_camera_tof");
        if (mContext == null) {
            return Optional.empty();
        }
        boolean isExistCamera = false;
        CameraManager cameraManager;
        try {
            cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String cameraId : cameraIdList) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                // A null capabilities array makes the loop below throw NullPointerException, which
                // is caught after the loop, so cameras not yet checked are skipped while earlier
                // findings are kept.
                int[] capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);

                // vendor key present means the camera supports the tof feature
                Optional<CameraCharacteristics.Key> optional = KeyGenerator.generateCharacteristicsKey(
                        COM_HIHONOR_CAPTURE_METADATA_TOF_FEATURE_CONFIG, byte[].class);
                // Only the presence of the vendor value is checked; its bytes are not read.
                if (optional.isPresent() && cameraCharacteristics.get(optional.get()) != null) {
                    if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) ==
                            CameraCharacteristics.LENS_FACING_FRONT) {
                        calibrationInfo.putExtra("Front", "1");
                    }
                    if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) ==
                            CameraCharacteristics.LENS_FACING_BACK) {
                        calibrationInfo.putExtra("Back", "1");
                    }
                    isExistCamera = true;
                }

                boolean hasDepthOutputCapability = false;
                for (int capability : capabilities) {
                    if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT) {
                        hasDepthOutputCapability = true;
                        break;
                    }
                }

                // The capabilities are scanned first, so only depth-output cameras have their id
                // stored under the facing-specific key.
                if (hasDepthOutputCapability) {
                    Log.i(TAG, "getTestCameraId, Use CameraId: " + cameraId);
                    if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) ==
                            CameraCharacteristics.LENS_FACING_FRONT) {
                        calibrationInfo.putExtra("Front_Camera_Id", cameraId);
                        calibrationInfo.putExtra("Front", "1");
                        isExistCamera = true;
                    }
                    if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) ==
                            CameraCharacteristics.LENS_FACING_BACK) {
                        calibrationInfo.putExtra("Back_Camera_Id", cameraId);
                        calibrationInfo.putExtra("Back", "1");
                        isExistCamera = true;
                    }
                }
            }
        } catch (NullPointerException | CameraAccessException e) {
            // Camera errors are logged and the method still returns whatever facings were found
            // before the failure.
            Log.e(TAG, "getTestCameraId abnormal, " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getCharacteristics failed, illegal argument error");
        }

        // The item is offered only when at least one camera qualified.
        return isExistCamera ? Optional.of(calibrationInfo) : Optional.empty();
    }

    /**
     * Reads the ITOF repair XML and returns "Front" and/or "Back" mapped to "1" for tags of those
     * names whose first attribute is "1"; the map is empty when the file cannot be tested or
     * parsing fails.
     */
    private Map<String, String> parseTofRepairXml() {
        Map<String, String> iTofRepairMap = new HashMap<>();
        String path = "odm/etc/camera/ITOF/ITOFRepair.xml";
        // A missing or unreadable file yields an empty map instead of an exception.
        if (!Utils.isFileTestable(path)) {
            return iTofRepairMap;
        }

        FileInputStream fis = null;
        File iTOFRepairFile = new File(path);
        XmlPullParser parser = Xml.newPullParser();
        try {
            fis = new FileInputStream(iTOFRepairFile);
            parser.setInput(fis, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Only start tags are inspected; the first attribute is compared, whatever its
                // name.
                if (eventType == XmlPullParser.START_TAG &&
                        TextUtils.equals("Front", parser.getName()) &&
                        TextUtils.equals(parser.getAttributeValue(0), "1")) {
                    iTofRepairMap.put("Front", "1");
                } else if (eventType == XmlPullParser.START_TAG &&
                        TextUtils.equals("Back", parser.getName()) &&
                        TextUtils.equals(parser.getAttributeValue(0), "1")) {
                    iTofRepairMap.put("Back", "1");
                } else {
                    // Reached for every other event as well, including text and end tags, so this
                    // log repeats for each of them.
                    Log.e(TAG, "unknown eventType");
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "parserITOFRepairXml XmlPullParserException");
        } catch (SecurityException e) {
            Log.e(TAG, "parserITOFRepairXml SecurityException");
        } catch (IOException e) {
            Log.e(TAG, "parserITOFRepairXml IOException");
        } finally {
            // Closing in finally releases the stream on both success and every caught error.
            FileUtil.closeStream(fis);
        }

        return iTofRepairMap;
    }
}
