/*
 * Drives a microphone-detection indicator made of three containers (whole phone, top, bottom) and
 * four frame animations loaded from resources. A caller picks the image view to animate with
 * showTopAnimation, showBottomAnimation or startOneTimeAnimation(type, listener), and picks the
 * external or internal sequence with setAnimationType. Start methods queue timed messages on a
 * private handler; each message posts a runnable that swaps the drawable on the chosen image view,
 * and the stop messages hide that view and call the listener. clearAutoAnimation cancels both the
 * queued messages and any runnables already posted from them, and every start method calls it
 * first. displayResult hides the indicators and shows a result icon and text.
 */
package com.hihonor.detectrepair.detectionengine.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;
import com.hihonor.detectrepair.detectionengine.R;

import java.lang.ref.WeakReference;

/**
 * Hosts the microphone-detection indicator and plays frame animations on it. Animation steps go
 * through the view's own handler as timed messages, and each message posts the matching runnable.
 */
public class AutoDetectView extends RelativeLayout {
    private static final String TAG = "AutoDetectView";

    /**
     * setFoldResource switches on these values; ALL_DIRECTION also serves as the type in
     * startOneTimeAnimation(type, listener), where it selects the bottom image of the whole-phone
     * layout.
     */
    private static final int DEFAULT_DIRECTION = -1;
    private static final int ALL_DIRECTION = 0;
    private static final int BOTTOM_DIRECTION = 1;
    private static final int TOP_DIRECTION = 2;

    private static final int BOTTOM_WAVE_ANIMATION = 0;

    /**
     * Duration of each animation frame, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 60;

    /**
     * The message codes run 101 to 106, and clearAutoAnimation removes each of them.
     */
    private static final int MSG_PLAY_IN_ANIMATION = 101;
    private static final int MSG_PLAY_CIRCLE_ANIMATION = MSG_PLAY_IN_ANIMATION + 1;
    private static final int MSG_PLAY_OUT_ANIMATION = MSG_PLAY_CIRCLE_ANIMATION + 1;
    private static final int MSG_ON_ANIMATION_STOP = MSG_PLAY_OUT_ANIMATION + 1;
    private static final int MSG_INTERNAL_PLAY_CIRCLE_ANIMATION = MSG_ON_ANIMATION_STOP + 1;
    private static final int MSG_INTERNAL_PLAY_STOP = MSG_INTERNAL_PLAY_CIRCLE_ANIMATION + 1;

    /**
     * Frame animations for the in, circle, out and internal record phases.
     */
    private AnimationDrawable mAnimationDrawableIn = new AnimationDrawable();
    /**
     * Each field starts as an empty drawable with zero frames, so stop calls work and computed
     * delays are 0 until init replaces it with a loaded resource.
     */
    private AnimationDrawable mAnimationDrawableCircle = new AnimationDrawable();
    private AnimationDrawable mAnimationDrawableOut = new AnimationDrawable();
    private AnimationDrawable mAnimationDrawableRecord = new AnimationDrawable();

    /**
     * Chosen by showTopAnimation, showBottomAnimation or startOneTimeAnimation(type, listener);
     * while it is null, each runnable returns without doing anything.
     */
    private ImageView mCurrentAnimationImageView;

    /**
     * mAnimationHandler runs these Runnable.
     */
    private Runnable mInAnimationRunnable = () -> {
        if (NullUtil.isNull(mCurrentAnimationImageView)) {
            return;
        }

        // The view is made visible first because a stop message may have set it INVISIBLE at the
        // end of an earlier run.
        mCurrentAnimationImageView.setVisibility(VISIBLE);
        mCurrentAnimationImageView.setImageDrawable(mAnimationDrawableIn);
        mAnimationDrawableIn.start();
    };

    private Runnable mCircleAnimationRunnable = () -> {
        if (NullUtil.isNull(mCurrentAnimationImageView)) {
            return;
        }

        // Each phase stops the drawable of the phase before it, so only one frame animation runs
        // on the view at a time.
        mAnimationDrawableIn.stop();
        mCurrentAnimationImageView.setImageDrawable(mAnimationDrawableCircle);
        mAnimationDrawableCircle.start();
    };

    private Runnable mOutAnimationRunnable = () -> {
        if (NullUtil.isNull(mCurrentAnimationImageView)) {
            return;
        }

        mAnimationDrawableCircle.stop();
        mCurrentAnimationImageView.setImageDrawable(mAnimationDrawableOut);
        mAnimationDrawableOut.start();
    };

    private Runnable mInternalCircleAnimationRunnable = () -> {
        if (NullUtil.isNull(mCurrentAnimationImageView)) {
            return;
        }
        // The record drawable is stopped before restarting, so a repeat request begins again from
        // its first frame.
        mAnimationDrawableRecord.stop();

        mCurrentAnimationImageView.clearAnimation();
        mCurrentAnimationImageView.setVisibility(VISIBLE);
        // Clearing to null first makes the view take the record drawable again even if it already
        // holds it, because an ImageView ignores being given the drawable it currently shows.
        mCurrentAnimationImageView.setImageDrawable(null);
        mCurrentAnimationImageView.setImageDrawable(mAnimationDrawableRecord);
        mAnimationDrawableRecord.start();
    };

    /**
     * Each view owns this handler, so animation messages reach only the view that sent them.
     */
    private Handler mAnimationHandler;

    /**
     * Starts as the whole-phone container; setFoldResource returns early while this is null.
     */
    private LinearLayout mCurrentViewContainer;
    private Context mContext;

    /**
     * The value 1 equals EXTERNAL_ANIMATION_TYPE; any value other than 1 takes the internal record
     * path in every start method.
     */
    private int mAnimationType = 1;

    /**
     * animation direction
     */
    private int mCurrentDirection = DEFAULT_DIRECTION;

    /**
     * Called by the handler when a one-time run ends; startSustainablyAnimation sets it to null,
     * so a sustained run never reports finishing.
     */
    private AnimationListener mAnimationListener;

    /**
     * Only this constructor runs init, which creates the handler, inflates the layout and loads
     * the animations that the other methods use.
     */
    public AutoDetectView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AutoDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoDetectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        // The handler is created before anything else, because every start and clear method sends
        // to or removes from it.
        mAnimationHandler = new DetectAnimationHandler(this);
        LayoutInflater.from(mContext).inflate(R.layout.mic_auto_play_view_layout_, this);

        mCurrentViewContainer = (LinearLayout) findViewById(R.id.mic_detect_layout_rl_indicate_all_phone);

        // The instanceof check keeps the empty default drawable when the resource is missing or is
        // not a frame animation.
        Drawable temp = ContextCompat.getDrawable(mContext, R.drawable.anim_external_wave_in);
        if (temp instanceof AnimationDrawable) {
            mAnimationDrawableIn = (AnimationDrawable) temp;
        }

        temp = ContextCompat.getDrawable(mContext, R.drawable.anim_external_wave_circle);
        if (temp instanceof AnimationDrawable) {
            mAnimationDrawableCircle = (AnimationDrawable) temp;
        }

        temp = ContextCompat.getDrawable(mContext, R.drawable.anim_external_wave_out);
        if (temp instanceof AnimationDrawable) {
            mAnimationDrawableOut = (AnimationDrawable) temp;
        }

        temp = ContextCompat.getDrawable(mContext, R.drawable.anim_internal_wave_circle);
        if (temp instanceof AnimationDrawable) {
            mAnimationDrawableRecord = (AnimationDrawable) temp;
        }

        // The whole-phone layout is shown by default, so its indicator image is matched to the
        // fold state right away.
        mCurrentDirection = ALL_DIRECTION;
        setFoldResource();
    }

    /**
     * show Top Animation.
     */
    public void showTopAnimation() {
        // The whole-phone container is set GONE and then INVISIBLE a few lines later, so it ends
        // invisible while still taking up layout space.
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(GONE);
        mCurrentViewContainer = (LinearLayout) findViewById(R.id.mic_detect_layout_rl_indicate_top_phone);
        mCurrentViewContainer.setVisibility(VISIBLE);
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(INVISIBLE);
        findViewById(R.id.mic_detect_layout_rl_indicate_bottom_phone).setVisibility(INVISIBLE);
        // Later animation runnables draw on this image view.
        mCurrentAnimationImageView = (ImageView) findViewById(R.id.img_mic_animation_top_phone);

        mCurrentDirection = TOP_DIRECTION;
        setFoldResource();
    }

    /**
     * show bottom Animation.
     */
    public void showBottomAnimation() {
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(GONE);
        mCurrentViewContainer = (LinearLayout) findViewById(R.id.mic_detect_layout_rl_indicate_bottom_phone);
        mCurrentViewContainer.setVisibility(VISIBLE);
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(INVISIBLE);
        findViewById(R.id.mic_detect_layout_rl_indicate_top_phone).setVisibility(INVISIBLE);
        mCurrentAnimationImageView = (ImageView) findViewById(R.id.img_mic_animation_bottom_phone);

        mCurrentDirection = BOTTOM_DIRECTION;
        setFoldResource();
    }

    /**
     * Only the drawables are stopped; messages still queued keep firing and can restart a phase,
     * so clearAutoAnimation is needed to cancel the sequence.
     */
    public void stopAnimation() {
        mAnimationDrawableIn.stop();
        mAnimationDrawableCircle.stop();
        mAnimationDrawableOut.stop();
        mAnimationDrawableRecord.stop();
    }

    /**
     * set fold screen resource id.
     */
    public void setFoldResource() {
        // Indicator images are swapped only on foldable devices, and only after a container has
        // been chosen.
        if (!HwFoldScreenManagerEx.isFoldable() || mCurrentViewContainer == null) {
            return;
        }
        switch (mCurrentDirection) {
            case DEFAULT_DIRECTION :
                Log.e(TAG, "set fold resource default branch");
                break;
            case ALL_DIRECTION :
                // A view that is missing from the layout ends the method without a change; display
                // mode 1 selects the fold image, 2 the regular image, and any other mode only
                // logs.
                ImageView mImgAllCameraView = (ImageView) findViewById(R.id.img_mic_animation_all_phone);
                if (mImgAllCameraView == null) {
                    return;
                }
                if (HwFoldScreenManagerEx.getDisplayMode() == 1) {
                    mImgAllCameraView.setImageResource(R.drawable.mic_indicator_all_phone_fold);
                } else if (HwFoldScreenManagerEx.getDisplayMode() == 2) {
                    mImgAllCameraView.setImageResource(R.drawable.mic_indicator_all_phone);
                } else {
                    Log.i(TAG, "all direction other screen status");
                }
                break;
            case BOTTOM_DIRECTION :
                // The top and bottom cases change the static indicator image, not the image view
                // that the animations run on.
                ImageView mImgCameraView = (ImageView) findViewById(R.id.img_mic_indicate_bottom_phone);
                if (mImgCameraView == null) {
                    return;
                }
                if (HwFoldScreenManagerEx.getDisplayMode() == 1) {
                    mImgCameraView.setImageResource(R.drawable.mic_indicator_phone_bottom_fold);
                } else if (HwFoldScreenManagerEx.getDisplayMode() == 2) {
                    mImgCameraView.setImageResource(R.drawable.mic_indicator_phone_bottom);
                } else {
                    Log.i(TAG, "bottom direction other screen status");
                }
                break;
            case TOP_DIRECTION :
                ImageView mImgCameraTopView = (ImageView) findViewById(R.id.img_mic_indicate_top_phone);
                if (mImgCameraTopView == null) {
                    return;
                }
                if (HwFoldScreenManagerEx.getDisplayMode() == 1) {
                    mImgCameraTopView.setImageResource(R.drawable.mic_indicator_phone_top_fold);
                } else if (HwFoldScreenManagerEx.getDisplayMode() == 2) {
                    mImgCameraTopView.setImageResource(R.drawable.mic_indicator_phone_top);
                } else {
                    Log.i(TAG, "top direction other screen status");
                }
                break;
            default :
                Log.e(TAG, "set fold resource default branch");
                break;
        }
    }

    /**
     * Start a sustainable wave in animation, this animation will run repeatedly until
     * clearAutoAnimation is called.
     */
    public void startSustainablyAnimation() {
        // Pending steps are cleared first. External: the in phase starts now and the circle phase
        // after in-frames times 60 ms, for example 10 frames give 600 ms; no out message is
        // queued, so the circle phase continues until it is cleared, stopped or playStopAnimation
        // runs.
        mAnimationListener = null;
        clearAutoAnimation();
        if (mAnimationType == EXTERNAL_ANIMATION_TYPE) {
            mAnimationHandler.sendEmptyMessage(MSG_PLAY_IN_ANIMATION);
            mAnimationHandler.sendEmptyMessageDelayed(MSG_PLAY_CIRCLE_ANIMATION,
                    mAnimationDrawableIn.getNumberOfFrames() * ANIMATION_DURATION);
        } else {
            mAnimationHandler.sendEmptyMessage(MSG_INTERNAL_PLAY_CIRCLE_ANIMATION);
        }
    }

    public static final int EXTERNAL_ANIMATION_TYPE = 1;
    public static final int INTERNAL_ANIMATION_TYPE = 2;

    /**
     * The external schedule queues in at 0, circle at in-frames times 60 ms, and out at (in +
     * circle frames) times 60 ms. For example, 10 and 20 frames give 600 ms and 1800 ms. The
     * internal schedule starts the record phase and stops it after record-frames times 60 ms.
     */
    private void startOneTimeAnimation() {
        clearAutoAnimation();
        if (mAnimationType == EXTERNAL_ANIMATION_TYPE) {
            mAnimationHandler.sendEmptyMessage(MSG_PLAY_IN_ANIMATION);
            mAnimationHandler.sendEmptyMessageDelayed(MSG_PLAY_CIRCLE_ANIMATION,
                    mAnimationDrawableIn.getNumberOfFrames() * ANIMATION_DURATION);
            mAnimationHandler.sendEmptyMessageDelayed(MSG_PLAY_OUT_ANIMATION, (mAnimationDrawableIn.getNumberOfFrames()
                    + mAnimationDrawableCircle.getNumberOfFrames()) * ANIMATION_DURATION);
        } else {
            mAnimationHandler.sendEmptyMessage(MSG_INTERNAL_PLAY_CIRCLE_ANIMATION);
            mAnimationHandler.sendEmptyMessageDelayed(MSG_INTERNAL_PLAY_STOP,
                    mAnimationDrawableRecord.getNumberOfFrames() * ANIMATION_DURATION);
        }
    }

    /**
     * Start one time out animation.
     */
    public void startOneTimeAnimation(int type, AnimationListener animationListener) {
        // The listener is stored before scheduling, so the stop message that ends this run calls
        // it.
        mAnimationListener = animationListener;
        mCurrentAnimationImageView = null;
        if (type == ALL_DIRECTION) {
            mCurrentAnimationImageView = (ImageView) findViewById(R.id.img_mic_animation_all_phone_bottom);
            findViewById(R.id.img_mic_animation_all_phone_top).setVisibility(INVISIBLE);
        } else {
            mCurrentAnimationImageView = (ImageView) findViewById(R.id.img_mic_animation_all_phone_top);
            findViewById(R.id.img_mic_animation_all_phone_bottom).setVisibility(INVISIBLE);
        }
        startOneTimeAnimation();
        // The view is shown after the steps are queued; queued messages run only on a later pass
        // of the looper, so this still comes first.
        mCurrentAnimationImageView.setVisibility(VISIBLE);
    }

    /**
     * Play the out animation.
     */
    public void playStopAnimation() {
        // With the internal type, this only cancels pending steps and plays nothing.
        clearAutoAnimation();
        if (mAnimationType == EXTERNAL_ANIMATION_TYPE) {
            mAnimationHandler.sendEmptyMessage(MSG_PLAY_OUT_ANIMATION);
        }
    }

    /**
     * clear auto animation remove all the message and Runnable from mAnimationHandler.
     */
    public void clearAutoAnimation() {
        // Runnables are removed as well as messages, because a message that has already been
        // handled may have posted a runnable that has not run yet.
        mAnimationHandler.removeCallbacks(mInAnimationRunnable);
        mAnimationHandler.removeCallbacks(mCircleAnimationRunnable);
        mAnimationHandler.removeCallbacks(mOutAnimationRunnable);
        mAnimationHandler.removeCallbacks(mInternalCircleAnimationRunnable);

        mAnimationHandler.removeMessages(MSG_PLAY_IN_ANIMATION);
        mAnimationHandler.removeMessages(MSG_PLAY_CIRCLE_ANIMATION);
        mAnimationHandler.removeMessages(MSG_PLAY_OUT_ANIMATION);
        mAnimationHandler.removeMessages(MSG_ON_ANIMATION_STOP);
        mAnimationHandler.removeMessages(MSG_INTERNAL_PLAY_CIRCLE_ANIMATION);
        mAnimationHandler.removeMessages(MSG_INTERNAL_PLAY_STOP);
    }

    /**
     * Display result on AutoDetectView.
     *
     * @param result The detection result.
     * @param txt The result text.
     */
    public void displayResult(int result, String txt) {
        // Result 0 shows the normal icon, and any other value shows the faulty icon.
        findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(GONE);
        findViewById(R.id.mic_detect_layout_rl_indicate_top_phone).setVisibility(GONE);
        findViewById(R.id.mic_detect_layout_rl_indicate_bottom_phone).setVisibility(GONE);
        findViewById(R.id.mic_detect_layout_rl_result).setVisibility(VISIBLE);

        ImageView imgResult = (ImageView) findViewById(R.id.img_mic_auto_play_detect_result);
        if (result == 0) {
            imgResult.setImageResource(R.drawable.detect_result_ic_normal);
        } else {
            imgResult.setImageResource(R.drawable.detect_result_ic_faulty);
        }

        TextView txtResult = (TextView) findViewById(R.id.mic_detect_txt_result);
        txtResult.setVisibility(VISIBLE);
        txtResult.setText(txt);
    }

    /**
     * The type is read only when a start method runs, so it must be set before starting.
     */
    public void setAnimationType( int type){
        mAnimationType = type;
    }

    /**
     * onFinish is called on the handler's thread, once for each stop message handled.
     */
    public interface AnimationListener {
        void onFinish();
    }

    /**
     * Static, and holding the view only weakly, so delayed messages do not keep the view alive; a
     * message arriving after the view is collected is ignored.
     */
    private static class DetectAnimationHandler extends Handler {
        private WeakReference<AutoDetectView> mMicAutoDetectViewWeakReference;

        DetectAnimationHandler(AutoDetectView context) {
            mMicAutoDetectViewWeakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            AutoDetectView autoDetectView = mMicAutoDetectViewWeakReference.get();
            if (autoDetectView == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PLAY_IN_ANIMATION :
                    // Messages post the runnables rather than calling them directly, which adds
                    // one more pass through the queue; clearAutoAnimation removes both kinds.
                    post(autoDetectView.mInAnimationRunnable);
                    break;
                case MSG_PLAY_CIRCLE_ANIMATION :
                    post(autoDetectView.mCircleAnimationRunnable);
                    break;
                case MSG_PLAY_OUT_ANIMATION :
                    post(autoDetectView.mOutAnimationRunnable);
                    // The stop is scheduled (out-frames minus 1) times 60 ms after the out phase,
                    // for example 420 ms for 8 frames, close to when the last frame appears.
                    sendEmptyMessageDelayed(MSG_ON_ANIMATION_STOP,
                            (autoDetectView.mAnimationDrawableOut.getNumberOfFrames() - 1) * ANIMATION_DURATION);
                    break;
                case MSG_ON_ANIMATION_STOP :
                    // Ends an external one-time run: stops the out drawable, hides the view and
                    // calls the listener if one is set.
                    autoDetectView.mAnimationDrawableOut.stop();
                    if (autoDetectView.mCurrentAnimationImageView != null) {
                        autoDetectView.mCurrentAnimationImageView.setVisibility(INVISIBLE);
                    }
                    if (autoDetectView.mAnimationListener != null) {
                        autoDetectView.mAnimationListener.onFinish();
                    }
                    break;
                case MSG_INTERNAL_PLAY_CIRCLE_ANIMATION :
                    post(autoDetectView.mInternalCircleAnimationRunnable);
                    break;
                case MSG_INTERNAL_PLAY_STOP :
                    // Ends an internal one-time run in the same way as the external stop, using
                    // the record drawable.
                    autoDetectView.mAnimationDrawableRecord.stop();
                    if (autoDetectView.mCurrentAnimationImageView != null) {
                        autoDetectView.mCurrentAnimationImageView.setVisibility(INVISIBLE);
                    }
                    if (autoDetectView.mAnimationListener != null) {
                        autoDetectView.mAnimationListener.onFinish();
                    }
                    break;
                default :
                    break;
            }
        }
    }
}
