/*
 * Runs one gallery check, chosen from the chain of interactive items, and turns what its detection
 * saved into a final state. startDetect clears the module's saved result and starts the chosen
 * detection. The location and increase detections talk back through a main-looper handler, while
 * the loss check runs on its own thread. A pick request opens the system picker, and
 * onActivityResult hands its answer back as a file path. The end message reads the saver and moves
 * the state machine to pass, fail or cancel.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.PictureIncreaseDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.PictureLocationDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.PictureLossDetection;
import com.hihonor.detectrepair.detectionengine.utils.PictureDetectionUtil;

/**
 * The gallery checks: picture location (GPS data of a picture the user picks), picture increase
 * (where a picked picture lies) and gallery delete (lost pictures, nothing to pick). The item is
 * the one of the chain of interactive items the activity was started for. A detection asks for a
 * picture with message 11 and ends with message 12; the item then ends with the result its
 * detection saved, failed where it saved faults.
 */
public class PictureDetectionActivity extends CombineBaseActivity {
    private static final String TAG = "PictureDetectionActivity";

    private static final String PICTURE_LOCATION = "PictureLocation";

    private static final String PICTURE_INCREASE = "PictureIncrease";

    private static final String GALLERY_DELETE = "GalleryDelete";

    private static final String MODULE_PICTURE_LOST = "PictureLost";

    private static final String TREE_APPLICATION = "Application";

    private static final int MSG_PICK_PICTURE = 11;

    private static final int MSG_DETECTION_END = 12;

    /**
     * Bound to the main looper, so the loss check's end message from its worker thread is handled
     * on the main thread, where the state machine runs.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper(), this::handleDetectionMessage);

    private String mItem;

    private PictureLocationDetection mLocationDetection;

    private PictureIncreaseDetection mIncreaseDetection;

    @Override
    protected void initView() {
        setContentView(R.layout.dt_picture_activity);
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_picture_check_title;
    }

    @Override
    protected int getDetectItemList() {
        // The chain index points one past the current item, so an index of 1 selects the first
        // item. A missing list or an out-of-range index yields 0 items, which makes the base
        // onCreate call onInitDetectError instead of starting.
        int index = mInterItemsListIndex - 1;
        mItem = mInterItems != null && index >= 0 && index < mInterItems.size() ? mInterItems.get(index) : null;
        return mItem == null ? 0 : 1;
    }

    @Override
    protected void startDetect() {
        Log.i(TAG, "start " + mItem);
        // each check starts afresh: the faults of an earlier check do not judge this one
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).clearModuleResult(getModule());
        if (PICTURE_LOCATION.equals(mItem)) {
            mLocationDetection = new PictureLocationDetection(mContext, mUiHandler, mDetectFlag);
            mLocationDetection.startDetection();
        } else if (PICTURE_INCREASE.equals(mItem)) {
            mIncreaseDetection = new PictureIncreaseDetection(mContext, mUiHandler, mDetectFlag);
            mIncreaseDetection.startDetection();
        } else {
            // Any other item, GalleryDelete included, runs the loss check, which needs no picture,
            // off the main thread.
            new Thread(this::detectPictureLoss, TAG).start();
        }
    }

    @Override
    protected void stopDetect() {
        // Dropping all pending messages keeps a late end or pick message from acting after the
        // item has stopped.
        mUiHandler.removeCallbacksAndMessages(null);
        if (mLocationDetection != null) {
            mLocationDetection.releaseHandlerThread();
        }
    }

    @Override
    protected void onShowResult(int state) {
        finish();
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void saveDdtResultSaver() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PictureDetectionUtil.REQUEST_CODE_PICK_IMAGE) {
            return;
        }
        // with no picture the checks run without a path, as for an empty gallery
        String path = PictureDetectionUtil.isGalleryResult(requestCode, resultCode, data)
                ? getPicturePath(data.getData()) : null;
        Log.i(TAG, "picture picked: " + (path != null));
        if (mLocationDetection != null) {
            mLocationDetection.sendMessageToDetection(path);
        } else if (mIncreaseDetection != null) {
            // The increase detection gets an empty string rather than null when no picture was
            // picked.
            mIncreaseDetection.startPictureDetection(path == null ? "" : path);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the handler and the location thread when the activity is destroyed in the middle
        // of a check.
        stopDetect();
        super.onDestroy();
    }

    private void detectPictureLoss() {
        FaultTreeInstance faultTree = new FaultTreeInstance(mContext);
        faultTree.parseFaultTreeConfig(TREE_APPLICATION, FaultTreeInstance.FaultTreeType.DEFAULT);
        new PictureLossDetection(mContext, mDetectFlag, faultTree).startDetection();
        // Sent once startDetection returns on this thread; the handler then reads what the check
        // saved.
        mUiHandler.sendEmptyMessage(MSG_DETECTION_END);
    }

    private boolean handleDetectionMessage(Message msg) {
        if (msg.what == MSG_PICK_PICTURE) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        PictureDetectionUtil.REQUEST_CODE_PICK_IMAGE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no picture picker");
                // Without a picker the detection still gets an answer, as a cancelled pick, so it
                // can go on without a picture.
                onActivityResult(PictureDetectionUtil.REQUEST_CODE_PICK_IMAGE, RESULT_CANCELED, null);
            }
        } else if (msg.what == MSG_DETECTION_END && mState == 1) {
            String module = getModule();
            DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
            // For example, a saved result of 0 with no fault ids passes. A result of 0 with one
            // fault id fails and rewrites the saved result to 1. Any value other than 0 or 1 with
            // no faults cancels the item.
            int result = saver.getResultOfTestItem(module);
            if (result == 1 || !saver.getFaultIds(module).isEmpty()) {
                // saved faults mean a failed item, in the saved result too
                saver.updateResultOfTestItem(module, 1, false);
                setState(3);
            } else if (result == 0) {
                setState(2);
            } else {
                setState(-1);
            }
        }
        // Every message is consumed, whatever its code.
        return true;
    }

    private String getModule() {
        // The gallery delete item saves under the PictureLost module; the other items save under
        // their own item name.
        return GALLERY_DELETE.equals(mItem) ? MODULE_PICTURE_LOST : mItem;
    }

    private String getPicturePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Reads the file path column of the first row; try-with-resources closes the cursor on
        // every exit.
        try (Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA},
                null, null, null)) {
            // A null or empty cursor gives null, which the checks treat as no picture.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "picture path not readable");
            return null;
        }
    }
}
