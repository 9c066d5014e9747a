/*
 * Checks why a picture may lack location data: location mode off, no network connection, and no
 * GPS latitude or longitude in the picture's EXIF tags. The work runs on a private HandlerThread
 * created in the constructor: startDetection posts a gallery query to it, which either starts the
 * checks at once when the gallery is empty or sends message 11 to the UI handler so that a caller
 * can pass a path through sendMessageToDetection. The checks then run on that background thread
 * and finish with updateResult(0) and message 12 to the UI handler. releaseHandlerThread frees the
 * thread together with its handler.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.utils.ResourceReleaseUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

/*
 * An add-on detection class, it is charge of logic judgement of
 * the rest of detection function.
 */
public class PictureLocationDetection extends PictureDetection {
    private static final String TAG = "PictureLocationDetection";

    private static final int MSG_WHAT_QUERY_GALLERY = 1;

    private static final int MSG_WHAT_START_DETECTION = 2;

    private static final String FAULT_ID_LOCATION_SWITCH = "849002010";

    private static final String FAULT_ID_PARSE_GPS_INFO = "849002011";

    private static final String FAULT_ID_NETWORK_SWITCH = "849002012";

    private static final String ADVICE_ID_LOCATION_SWITCH = "549002010";

    private static final String ADVICE_ID_PARSE_GPS_INFO = "549002011";

    private static final String ADVICE_ID_NETWORK_SWITCH = "549002012";

    /**
     * Receives message 11 from the background thread when the gallery has pictures and message 12
     * when the checks end.
     */
    private Handler mUiHandler;

    private HandlerThread mHandlerThread;

    private PictureLocationHandler mHandler;

    /*
     * the constructor of the PictureLocationDetection class
     * @param context, the parameter can be used to call the method in the abstract class
     * @param uiHandler, compile the handler that the report view
     * @param detectFlag, detections flag
     */
    public PictureLocationDetection(Context context, Handler uiHandler, int detectFlag) {
        super(context, detectFlag);
        this.mUiHandler = uiHandler;
        mModule = "PictureLocation";
        initThread();
    }

    /**
     * The null check keeps a second call from starting another thread; the handler is bound to
     * this thread's looper, so every message it handles runs off the UI thread.
     */
    private void initThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new PictureLocationHandler(this, mHandlerThread.getLooper());
        }
    }

    /**
     * release picture function Handler thread.
     */
    public void releaseHandlerThread() {
        ResourceReleaseUtils.releaseHandlerThread(mHandlerThread, mHandler);
    }

    @Override
    public void startDetection() {
        // Only queues the gallery query, so the caller returns at once and the query runs on the
        // background thread.
        mHandler.sendEmptyMessage(MSG_WHAT_QUERY_GALLERY);
    }

    /**
     * send message to picture function Handler thread.
     *
     * @param picturePath query picture file path.
     */
    public void sendMessageToDetection(String picturePath) {
        // The path travels in msg.obj and is turned back into a string with String.valueOf in
        // handleMessage.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_WHAT_START_DETECTION;
        msg.obj = picturePath;
        mHandler.sendMessage(msg);
    }

    /**
     * picture function Entrance
     *
     * @param picturePath picture file path
     */
    private void startPictureDetection(String picturePath) {
        // The three checks are independent, so one run can save up to three faults; each records
        // only a fault and its advice, with no manual repair entry.
        if (!isOpenGPS()) {
            saveFaultAndAdvice(FAULT_ID_LOCATION_SWITCH, ADVICE_ID_LOCATION_SWITCH,
                3);
        }
        if (!Utils.isNetworkConnected(mContext)) {
            saveFaultAndAdvice(FAULT_ID_NETWORK_SWITCH, ADVICE_ID_NETWORK_SWITCH,
                3);
        }
        if (!isContainGPS(picturePath)) {
            saveFaultAndAdvice(FAULT_ID_PARSE_GPS_INFO, ADVICE_ID_PARSE_GPS_INFO,
                3);
        }
        updateResult(0);
        mUiHandler.sendEmptyMessage(12);
    }

    /**
     * Determine whether GPS is enabled
     *
     * @return boolean
     */
    public boolean isOpenGPS() {
        // An unset setting falls back to LOCATION_MODE_OFF, so it counts as location off; any
        // other mode counts as on.
        int locationMode = Settings.Secure.getInt(mContext.getContentResolver(),
            Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Judge whether photos contain GPS information
     *
     * @param picturePath picture file path
     * @return boolean
     */
    public boolean isContainGPS(String picturePath) {
        // A missing file is treated as having GPS data, so no parse fault is raised when there is
        // no picture to read.
        if (!Utils.isFileExists(picturePath)) {
            return true;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(picturePath);
            String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            // Both tags must be present, so a picture with latitude but no longitude counts as
            // lacking GPS; an unreadable file also counts as lacking it.
            return latitude != null && longitude != null;
        } catch (IOException e) {
            Log.e(TAG, "gps info loss");
            return false;
        }
    }

    /**
     * Holds the detection only weakly so that queued messages do not keep it alive; once it has
     * been collected, incoming messages are dropped.
     */
    private static class PictureLocationHandler extends Handler {
        WeakReference<PictureLocationDetection> mWeakReference;

        PictureLocationHandler(PictureLocationDetection detection, Looper looper) {
            super(looper);
            mWeakReference = new WeakReference<>(detection);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PictureLocationDetection pictureLocationDetection = mWeakReference.get();
            if (pictureLocationDetection == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_QUERY_GALLERY:
                    // An empty gallery skips the UI step and queues the detection straight onto
                    // this same thread.
                    if (pictureLocationDetection.isGalleryEmpty()) {
                        Log.i(TAG, "media image is empty , start the detection directly");
                        pictureLocationDetection.sendMessageToDetection(null);
                        return;
                    }
                    pictureLocationDetection.mUiHandler.sendEmptyMessage(11);
                    break;
                case MSG_WHAT_START_DETECTION:
                    pictureLocationDetection.startPictureDetection(String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
        }
    }
}
