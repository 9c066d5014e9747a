/*
 * A full-screen, non-cancelable dialog that fills the window and swallows hardware keys. onCreate
 * sizes the window to match its parent, applies system UI and window flags, installs the key
 * listener and turns off cancelling. onStart and onStop call DetectHelper.setStatusBarStatus with
 * a nonzero value and then with 0, so the two calls are paired around the time the dialog is
 * visible.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;

/**
 * Full screen mask dialog
 */

public class MaskDialog extends Dialog {
    private static final String TAG = "MaskDialog";
    public MaskDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If there is no window, none of the setup runs, and the dialog keeps its default size,
        // keys and cancel behavior.
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "getWindow error");
            return;
        }
        setDialogFullScreen();
        setDialogKeyListener();

        // Together with the key listener, which consumes back, this means only code can dismiss
        // the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 设置Dialog为全屏
     */
    public void setDialogFullScreen() {
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "getWindow error");
            return;
        }

        // 去除在Dialog的DecorView上的padding，确保内容可以充满全屏
        window.getDecorView().setPadding(0, 0, 0, 0);

        // 获取 WindowManager.LayoutParams 对象
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        setFullScreenFlag(window);
    }

    /**
     * The nonzero value is sent whenever the dialog starts and is reset to 0 in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // 禁止展开 StatusBar
        DetectHelper.setStatusBarStatus(getContext(), 65536);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 恢复 StatusBar 状态
        DetectHelper.setStatusBarStatus(getContext(), 0);
    }

    private void setFullScreenFlag(Window window) {
        if (window == null) {
            Log.e(TAG, "window is null");
            return;
        }
        View decorView = window.getDecorView();
        // The layout extends under the system bars, and the layout-stable flag keeps insets from
        // changing as the bars appear or hide.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // 设置 Window 点亮屏幕、锁屏时显示、保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        DetectHelper.addHwWindowFlag(window);
    }

    private void setDialogKeyListener() {
        setOnKeyListener((dialog, keyCode, event) -> {
            // Returning true consumes both the down and up events of home, back, volume and
            // search, so none of them reach the dialog's default handling.
            return (keyCode == KeyEvent.KEYCODE_HOME
                    || keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_SEARCH);
        });
    }
}
