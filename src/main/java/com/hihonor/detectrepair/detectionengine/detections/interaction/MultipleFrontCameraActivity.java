/*
 * Runs a manual check of several front cameras, one after another. The camera ids and their type
 * labels arrive as a map in the launching intent, and onResume opens the camera at the current
 * index. Once a capture session is configured, a result dialog appears after a short delay so the
 * user can judge the live preview. The answer records fault advice for the current camera when
 * needed, advances mCameraIdIndex and posts NEXT_CAMERA_PREVIEW to PreviewUIHandler, which
 * previews the next id. An empty id, or an open or disconnect failure, ends the run through
 * finishDetect, which reports the overall outcome once.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.listener.CameraStateListener;
import com.hihonor.detectrepair.detectionengine.manager.MultipleCameraManager;
import com.hihonor.detectrepair.detectionengine.utils.Camera2Util;
import com.hihonor.detectrepair.detectionengine.view.CameraPreviewView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * MultipleFrontCameraActivity, 多前摄检测Activity
 */
public class MultipleFrontCameraActivity extends CombineBaseActivity {
    private static final String TAG = "MultipleFrontCameraActivity";

    /**
     * Module key under which every fault advice and the final test item result are stored.
     */
    private static final String FRONT_CAMERA_MODULE_NAME = "front_camera";

    // 用于延时显示弹窗，展示拍出来的预览效果
    private static final long DIALOG_DELAYED_TIME = 1500;

    /**
     * Initial capacity only; the list is replaced in onCreate when the intent carries the camera
     * map.
     */
    private static final int INIT_SIZE = 10;

    /**
     * Message code posted to mUiHandler to move the preview to the camera at mCameraIdIndex.
     */
    private static final int NEXT_CAMERA_PREVIEW = 100;

    private CameraPreviewView mTextureView; // 预览控件
    private HwTextView mCameraTextView;     // 当前相机名称
    private MultipleCameraManager mCameraManager; // 相机管理类

    // 相机IDs
    private List<String> mCameraIdList = new ArrayList<>(INIT_SIZE);

    // 相机IDs对应的相机类型的Map
    private HashMap<String, String> mCameraBeanMap = new HashMap<>();

    // 相机ID，当前相机ID索引
    private int mCameraIdIndex = 0;

    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog.
     */
    private final int CAMERA_RESULT_DIALOG = 1001; // 相机结果弹窗

    private final int CAMERA_CHECK_DIALOG = 1002; // tof相机专用, 效果检测弹窗

    /**
     * Positions in the TOF effect check list; zero is the preselected item and the only one that
     * records no fault.
     */
    private static final int CHOOSE_INDEX_ZERO = 0; // 选项索引
    private static final int CHOOSE_INDEX_ONE = 1; // 选项索引
    private static final int CHOOSE_INDEX_TWO = 2; // 选项索引
    private static final int CHOOSE_INDEX_THREE = 3; // 选项索引

    // 效果检测结果选择
    private int mCurrentChooseResult = 0;
    // 相机是否可用
    private boolean mIsCameraFail = false;
    // 上报检测结束
    private boolean mIsFinish = false;

    // 预览刷新
    private CaptureRequest.Builder mPreviewRequestBuilder;

    // 异步显示结果UI
    private PreviewUIHandler mUiHandler = new PreviewUIHandler(this);

    /**
     * Holds the activity weakly so a queued message does not keep a closed activity in memory; if
     * the activity was collected the message is dropped.
     */
    private static class PreviewUIHandler extends Handler {
        WeakReference<MultipleFrontCameraActivity> mActivity;

        PreviewUIHandler(MultipleFrontCameraActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MultipleFrontCameraActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            if (msg.what == NEXT_CAMERA_PREVIEW) {
                // Id and type are read when the message is handled, so it previews whatever index
                // the dialog left behind; past the last camera getNextCameraId returns an empty
                // string and the run ends.
                activity.startMultipleCameraPreview(activity.getNextCameraId(), activity.getNextCameraType());
            }
        }
    }

    /**
     * Callbacks from MultipleCameraManager; both failure paths end the whole run instead of moving
     * on to the next camera.
     */
    private CameraStateListener mCameraStateListener = new CameraStateListener() {
        @Override
        public void cameraPreviewFail() {
            Log.e(TAG, "cameraPreviewFail");

            // Recorded before finishDetect, because once mIsFinish is set saveCameraFailResult
            // does nothing.
            saveCameraFailResult();

            // 前摄的openCamera错误，直接上报，判结果为1
            finishDetect();
        }

        @Override
        public void cameraPreviewDisconnected() {
            Log.e(TAG, "cameraPreviewDisconnected");

            saveCameraFailResult();

            // 前摄的openCamera掉线，直接上报，判结果为1
            finishDetect();
        }

        @Override
        public void cameraPreviewSucc() {
            Log.i(TAG, "cameraPreviewSucc");
        }

        @Override
        public void cameraSessionOnConfigured(CaptureRequest.Builder builder, boolean isFirstConfigure) {
            Log.i(TAG, "cameraSessionOnConfigured");
            // Kept as the preview request builder; the manager is told configuration is complete
            // before the delayed result dialog is scheduled.
            mPreviewRequestBuilder = builder;
            // 回调完成
            mCameraManager.cameraSessionOnConfiguredComplete();
            delayShowResultDialog();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mIsSuitBorder = false;

        // 获取传过来的参数
        if (getIntent() != null) {
            // Camera ids become the keys of this map, so the test order follows HashMap key
            // iteration, which is neither sorted nor insertion order. Without the extra both
            // collections stay empty and the first preview call finishes the run at once.
            HashMap<String, String> hashMap = (HashMap<String, String>)getIntent().getSerializableExtra("MultipleCameraBean");
            if(hashMap != null) {
                mCameraBeanMap = hashMap;
                mCameraIdList = new ArrayList<String>(mCameraBeanMap.keySet());
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        super.onCreate(savedInstanceState);
        BorderUiUtils.setActionBarPadding(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dt_multiple_camera_detect);
        mTextureView = findViewById(R.id.textureView_multiple_camera);
        mCameraTextView = findViewById(R.id.multiple_camera_name);
        // The manager draws into mTextureView and reports open, disconnect and session events
        // through mCameraStateListener.
        mCameraManager = new MultipleCameraManager(this, mTextureView, mCameraStateListener);
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_start_check;
    }

    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background thread is started before any preview; onDestroy stops it only after
        // closing the camera.
        mCameraManager.startBackgroundThread();
        // Uses the current mCameraIdIndex, so returning from the background repeats the camera
        // being checked instead of restarting from the first.
        startMultipleCameraPreview(getNextCameraId(), getNextCameraType());
    }

    /**
     * 相机预览
     *
     * @param cameraId cameraId
     * @param cameraType cameraType
     */
    private void startMultipleCameraPreview(String cameraId, String cameraType) {
        // Empty means the index has passed the last camera or no ids were given, which is the
        // normal end of the run.
        if (TextUtils.isEmpty(cameraId)) {
            // id为空，结束预览
            finishDetect();
            return;
        }
        mCameraTextView.setText(Camera2Util.getMultipleCameraTitle(getApplicationContext(), cameraType));

        mCameraManager.setCameraId(cameraId);

        // TOF sensors deliver depth data, so the preview is switched to ImageFormat.DEPTH16 before
        // it starts.
        if (cameraType.equals("TOF")) {
            // TOF相机的预览Format设置
            mCameraManager.setPreviewFormat(ImageFormat.DEPTH16);
        }

        // If the surface already exists the preview starts now; otherwise the listener below
        // starts it once the surface becomes available.
        if (mTextureView.isAvailable()) {
            mCameraManager.startPreview();
        } else {
            TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    mCameraManager.startPreview();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    mCameraManager.configureTransform(width, height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };
            mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the check can only end through the dialogs or a camera failure.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is closed before its background thread is stopped.
        mCameraManager.closeCamera();
        mCameraManager.stopBackgroundThread();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The Activity calls this the first time each id is shown and reuses the cached dialog for
        // later showDialog calls, so the same listeners run again for every camera.
        switch (id) {
            case CAMERA_RESULT_DIALOG:
                return initResultDialog();
            case CAMERA_CHECK_DIALOG:
                return initCheckDialog();
            default:
                return null;
        }
    }

    private void showResultDialog() {
        // activity finishing/Destroyed状态下不显示Dialog
        if (isFinishing() || isDestroyed()) {
            Log.i(TAG, "the activity is finish");
            return;
        }
        showDialog(CAMERA_RESULT_DIALOG);
    }

    /**
     * 创建结果Dialog
     */
    private AlertDialog initResultDialog() {
        // Positive answer: a TOF camera first goes through the effect check dialog and keeps its
        // index, while any other camera moves on. The post-increment compares the old index; with
        // two cameras at index 1 the test 1 < 2 passes, the index becomes 2, and the posted
        // message finds no id and finishes the run.
        AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dt_mmi_manual_camera_finish)
                .setPositiveButton(R.string.dt_mmi_camera_image, (dialog, choice) -> {
                    if (TextUtils.equals(getNextCameraType(), "TOF")) {
                        showDialog(CAMERA_CHECK_DIALOG);
                    } else if (mCameraIdIndex++ < mCameraIdList.size()) {
                        // 处理下一个相机
                        mUiHandler.sendEmptyMessage(NEXT_CAMERA_PREVIEW);
                    }
                })
                .setNegativeButton(R.string.dt_mmi_camera_noimage, (dialog, choice) -> {
                    // 相机不可用
                    saveCameraFailResult();

                    // 处理下一个相机
                    if (mCameraIdIndex++ < mCameraIdList.size()) {
                        // Reached after the fail result was saved against the camera just shown;
                        // the index has already moved past it.
                        mUiHandler.sendEmptyMessage(NEXT_CAMERA_PREVIEW);
                    }
                })
                .setCancelable(false)
                .create();

        interceptDialogKeyEvent(mAlertDialog);

        return mAlertDialog;
    }

    private AlertDialog initCheckDialog() {
        AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dt_mmi_camera_effect_check)
                .setSingleChoiceItems(R.array.dt_mmi_display_dialog_TOF, CHOOSE_INDEX_ZERO, (dialog, choice) -> {
                    // Only remembers the tapped row; nothing is saved until confirm. The value
                    // persists between shows of the cached dialog.
                    mCurrentChooseResult = choice;
                })
                .setPositiveButton(R.string.dt_mmi_alert_dialog_confirm, (dialog, choice) -> {
                    // Saved before the increment so the current index still points at the TOF
                    // camera being judged.
                    saveCameraCheckResult();

                    // 处理下一个相机
                    if (mCameraIdIndex++ < mCameraIdList.size()) {
                        mUiHandler.sendEmptyMessage(NEXT_CAMERA_PREVIEW);
                    }
                })
                .setCancelable(false)
                .create();

        interceptDialogKeyEvent(mAlertDialog);

        return mAlertDialog;
    }

    // 保存打不开相机的结果
    private void saveCameraFailResult() {
        // Once the run has been reported, late failures are ignored so the stored result matches
        // what was reported.
        if (mIsFinish) {
            Log.e(TAG, "saveCameraFailResult, mIsFinish is already true");
            return;
        }

        // Marks the run as failed even when the type matches none of the fault codes below.
        mIsCameraFail = true;

        // Checks against the map size, which equals the id list size because the list is built
        // from the map's keys.
        if (mCameraIdIndex >= 0 && mCameraIdIndex < mCameraBeanMap.size()) {
            String cameraBeanType = mCameraBeanMap.get(mCameraIdList.get(mCameraIdIndex));
            if (TextUtils.equals(cameraBeanType, "Main")) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice(FRONT_CAMERA_MODULE_NAME, "818001009", "518001009", 1);
            }
            if (TextUtils.equals(cameraBeanType, "Wide")) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice(FRONT_CAMERA_MODULE_NAME, "818001011", "518001011", 1);
            }
            if (TextUtils.equals(cameraBeanType, "Tele")) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice(FRONT_CAMERA_MODULE_NAME, "818001017", "518001017", 1);
            }
            if (TextUtils.equals(cameraBeanType, "Mono")) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice(FRONT_CAMERA_MODULE_NAME, "818001019", "518001019", 1);
            }
            if (TextUtils.equals(cameraBeanType, "Depth")) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice(FRONT_CAMERA_MODULE_NAME, "818001013", "518001013", 1);
            }
            if (TextUtils.equals(cameraBeanType, "TOF")) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice(FRONT_CAMERA_MODULE_NAME, "818007001", "518007001", 1);
            }
            if (TextUtils.equals(cameraBeanType, "Macro")) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice(FRONT_CAMERA_MODULE_NAME, "818001015", "518001015", 1);
            }
        } else {
            Log.e(TAG, "mMaskIdIndex IndexOutOfBoundsException");
        }
    }

    // 保存效果检测结果
    private void saveCameraCheckResult() {
        // Called before the index is advanced, so this reads the camera whose effect was just
        // judged.
        String cameraType = mCameraBeanMap.get(mCameraIdList.get(mCameraIdIndex));
        if (cameraType.equals("TOF")) {
            saveTofCameraCheckResult();
        }
    }

    // tof相机检测效果结果
    private void saveTofCameraCheckResult() {
        // Any choice other than the first marks the run as failed; a choice outside the three
        // listed cases still marks it failed but adds no fault advice.
        if (mCurrentChooseResult != CHOOSE_INDEX_ZERO) {
            mIsCameraFail = true;
        }

        switch (mCurrentChooseResult) {
            case CHOOSE_INDEX_ONE:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice(FRONT_CAMERA_MODULE_NAME, "818007003", "518007003", 1);
                break;
            case CHOOSE_INDEX_TWO:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice(FRONT_CAMERA_MODULE_NAME, "818007004", "518007004", 1);
                break;
            case CHOOSE_INDEX_THREE:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice(FRONT_CAMERA_MODULE_NAME, "818007005", "518007005", 1);
                break;
            default:
                Log.e(TAG, "Tof camera check default");
                break;
        }
    }

    private String getNextCameraId() {
        // Past the end an empty string is returned, which startMultipleCameraPreview treats as the
        // end of the run.
        if (mCameraIdIndex >= mCameraIdList.size()) {
            return "";
        }
        return mCameraIdList.get(mCameraIdIndex);
    }

    private String getNextCameraType() {
        // Bounded by the map size, the same as the id list size; returns an empty type past the
        // end.
        if (mCameraIdIndex >= mCameraBeanMap.size()) {
            return "";
        }
        return mCameraBeanMap.get(mCameraIdList.get(mCameraIdIndex));
    }

    private void delayShowResultDialog() {
        // new Handler() binds to the looper of the calling thread; the delay gives the user time
        // to watch the live preview before being asked about it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultDialog();
            }
        }, DIALOG_DELAYED_TIME);
    }

    // 上报结果，结束检测
    private void finishDetect() {
        // Guards against reporting twice, for example when a failure callback and the empty-id
        // path both arrive.
        if (mIsFinish) {
            Log.i(TAG, "finishDetect, mIsFinish is already true");
            return;
        }
        mIsFinish = true;

        // Result 3 goes with a stored failure, after any open failure, "no image" answer or faulty
        // TOF check, and result 2 with none.
        if (mIsCameraFail) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                    updateResultOfTestItem(FRONT_CAMERA_MODULE_NAME, 1);
            setResult(3);
        } else {
            setResult(2);
        }
        finish();
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    protected void saveDdtResultSaver() {
    }

    @Override
    protected void initDdtResultSaver() {
    }
}
