/*
 * Drives the number of a RollingView with a ValueAnimator, so the shown value counts linearly
 * toward a target over a set time. Every public method first checks the calling thread. Off the
 * main thread it reposts itself and returns, so animator and number changes happen on the main
 * looper. Only one animator exists at a time: each new roll or stop cancels the old one, and
 * detaching from the window cancels it too.
 */
package com.hihonor.detectrepair.remotediagnosis.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * 进度数字滚动控件：按时长或检测进度滚动到目标值，可暂停、继续、停止在指定值。
 * These calls may come from any thread; the rolling runs on the main thread.
 */
public class MyRoundProcess extends RollingView {
    /**
     * Duration in milliseconds of one progress step roll.
     */
    private static final int PROGRESS_DURATION = 500;

    private static final int MAX_NUMBER = 100;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ValueAnimator mAnimator;

    public MyRoundProcess(Context context) {
        super(context);
    }

    public MyRoundProcess(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 在给定时长内从当前值滚动到目标值
     *
     * @param target 目标值
     * @param duration 时长（毫秒）
     */
    public void setNumberByDuration(int target, int duration) {
        if (postToMainThread(() -> setNumberByDuration(target, duration))) {
            return;
        }
        cancelAnimator();
        // The roll starts from the shown value and the target is capped at 100: from 20 with
        // target 150 it ends at 100.
        mAnimator = ValueAnimator.ofInt(getNumber(), Math.min(target, MAX_NUMBER));
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new LinearInterpolator());
        // Each frame passes the animated int through setNumber, which ignores repeated values.
        mAnimator.addUpdateListener(animation -> setNumber((int) animation.getAnimatedValue()));
        mAnimator.start();
    }

    /**
     * 检测开始后按检测进度滚动：先置为起始值，再滚动到进度值
     *
     * @param progress 进度值
     * @param start 起始值
     */
    public void setNumberByProgressWithStartDetect(int progress, int start) {
        if (postToMainThread(() -> setNumberByProgressWithStartDetect(progress, start))) {
            return;
        }
        cancelAnimator();
        // Jumps straight to start, then rolls only when progress is higher: start 30 with progress
        // 60 rolls 30 to 60 in 500 ms, while progress 20 leaves 30 shown.
        setNumber(start);
        if (progress > start) {
            setNumberByDuration(progress, PROGRESS_DURATION);
        }
    }

    /**
     * 暂停滚动
     */
    public void pauseRoller() {
        if (postToMainThread(this::pauseRoller)) {
            return;
        }
        // Acts only on the current animator; after stopRoller or a detach there is none, and the
        // call does nothing.
        if (mAnimator != null) {
            mAnimator.pause();
        }
    }

    /**
     * 继续滚动
     */
    public void reStartRoller() {
        if (postToMainThread(this::reStartRoller)) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.resume();
        }
    }

    /**
     * 停止滚动并显示给定值
     *
     * @param display 显示值
     */
    public void stopRoller(int display) {
        if (postToMainThread(() -> stopRoller(display))) {
            return;
        }
        cancelAnimator();
        setNumber(display);
    }

    /**
     * Returns true when the action was queued for the main thread, which tells the caller to
     * return at once.
     */
    private boolean postToMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        mMainHandler.post(action);
        return true;
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            // Listeners are removed first so this animator can no longer change the number once a
            // new value is set.
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimator();
        super.onDetachedFromWindow();
    }
}
