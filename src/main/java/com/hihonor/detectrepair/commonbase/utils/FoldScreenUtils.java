/*
 * Adapts layouts for foldable screens by reading theme-defined start and end sizes and applying
 * them as relative padding or margins to views. It does this only when HwFoldScreenManagerEx
 * reports a foldable device and both looked-up sizes are non-zero. getPaddingByMarginsType is the
 * single lookup that the padding and margin updaters share, and its 0 result is also the failure
 * signal that makes them leave views untouched. The class also fetches default-display metrics,
 * tests for full-screen fold mode, and defers button width fixes to the first layout pass.
 */
package com.hihonor.detectrepair.commonbase.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.utils.BigDecimalUtils;
import com.hihonor.detectrepair.commonlibrary.utils.ViewUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 适配折叠屏工具类
 *
 */
public class FoldScreenUtils {
    private static final String TAG = "FoldScreenUtils";
    /**
     * Computed once at class load from 1136.0 / 2480.0 with 2 passed as the scale; DIVIDEND,
     * DIVISOR and SCALE repeat those numbers but are not used to build it, so changing them leaves
     * this value as it is.
     */
    public static final double WIDTH_HEIGHT_RADIO_TAHITI =
            BigDecimalUtils.divideBigDecimal(1136.0, 2480.0, 2);

    /**
     * Returned for a null context and compared against every looked-up size, so a theme dimension
     * that really resolves to 0 px looks the same as a failure and also makes the updaters skip.
     */
    private static final int INVALID_MARGIN = 0;
    public static final int SCALE = 2;
    public static final double DIVIDEND = 1136.0;
    public static final double DIVISOR = 2480.0;
    private static final int FULL_SCREEN_MODE = 1;
    public static final String FINGER_TOUCH_MODULE = "finger_touch";
    public static final String FRONT_CAMERA_MODULE = "front_camera";
    /**
     * Arrays.asList gives a fixed-size list: elements can be replaced, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> MANUAL_DETECT_TAHITI_EXCEPTIONS = Arrays.asList(
        FINGER_TOUCH_MODULE, FRONT_CAMERA_MODULE);

    private FoldScreenUtils() {
    }

    /**
     * 获取当前screen的displaymetrics
     *
     * @return DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics() {
        Context applicationContext = ApplicationUtils.getApplication();
        WindowManager windowManager =
                Utils.safeTypeConvert(applicationContext.getSystemService(Context.WINDOW_SERVICE),
                        WindowManager.class).orElse(null);
        DisplayMetrics metric = new DisplayMetrics();
        // When the WINDOW_SERVICE object is missing or is not a WindowManager, an unfilled
        // DisplayMetrics with default field values is returned rather than null, so callers cannot
        // tell from the result alone.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metric);
        }
        return metric;
    }

    /**
     * 是否支持横屏
     *
     * @return 可折叠且处于全屏显示模式时返回true
     */
    public static boolean isSupportLandscape() {
        // Calls HwFoldScreenManagerEx directly, so the NoClassDefFoundError/NoSuchMethodError
        // guard in isFoldable() below does not apply here; display mode 1 is what this class
        // treats as full screen.
        return HwFoldScreenManagerEx.isFoldable()
                && HwFoldScreenManagerEx.getDisplayMode() == FULL_SCREEN_MODE;
    }

    /**
     * 获取当前主题属性的padding的值
     *
     * @param context 上下文
     * @param paddingType padding类型
     * @return padding值
     */
    public static int getPaddingByMarginsType(Context context, MarginsType paddingType) {
        if (context == null) {
            return INVALID_MARGIN;
        }

        // 主题中边距属性的资源id，默认为MAX_PADDING_START
        int paddingAttr = 33620168;
        // A null paddingType makes the switch throw NullPointerException. MAX_PADDING_START has no
        // case and relies on the initial value.
        switch (paddingType) {
            case MAX_PADDING_END:
                paddingAttr = 33620170;
                break;
            case DEFAULT_PADDING_START:
                paddingAttr = 33620167;
                break;
            case DEFAULT_PADDING_END:
                paddingAttr = 33620169;
                break;
            default:
                break;
        }

        TypedValue baseValue = new TypedValue();
        // With resolveRefs true, resolveAttribute follows references so that resourceId names the
        // dimension resource itself. getDimensionPixelSize then turns it into whole pixels for the
        // current display.
        context.getTheme().resolveAttribute(paddingAttr, baseValue, true);
        return context.getResources().getDimensionPixelSize(baseValue.resourceId);
    }

    /**
     * 修改view绑定的张开时的paddingStart和paddingEnd
     *
     * @param context 上下文
     * @param viewList view列表
     * @param rawMarginsType paddingStart的类型
     * @param unfoldMarginsType paddingEnd的类型
     */
    public static void updateViewListPadding(Context context, List<View> viewList,
                                             MarginsType rawMarginsType, MarginsType unfoldMarginsType) {
        if (context == null || viewList == null || viewList.isEmpty()) {
            return;
        }

        if (!HwFoldScreenManagerEx.isFoldable()) {
            return;
        }
        // The first type becomes paddingStart and the second paddingEnd; both must resolve
        // non-zero, or no view in the list is touched.
        int rawStartPadding = getPaddingByMarginsType(context, rawMarginsType);
        int unfoldPadding = getPaddingByMarginsType(context, unfoldMarginsType);
        if (rawStartPadding == INVALID_MARGIN || unfoldPadding == INVALID_MARGIN) {
            return;
        }

        // setPaddingRelative keeps top and bottom and maps start and end by layout direction, so
        // RTL layouts get the values mirrored; list elements must be non-null because
        // getPaddingTop is called on each.
        for (View view : viewList) {
            view.setPaddingRelative(rawStartPadding, view.getPaddingTop(), unfoldPadding,
                    view.getPaddingBottom());
        }
    }

    /**
     * Applies the theme's maximum start and end paddings.
     */
    public static void updateViewListPadding(Context context, List<View> viewList) {
        updateViewListPadding(context, viewList, MarginsType.MAX_PADDING_START,
                MarginsType.MAX_PADDING_END);
    }

    /**
     * 屏幕展开时更新view的paddingStart和paddingEnd
     *
     * @param context 上下文
     * @param view view
     */
    public static void updateViewPadding(Context context, View view) {
        if (context == null || view == null) {
            return;
        }

        if (!HwFoldScreenManagerEx.isFoldable()) {
            return;
        }

        // Same flow as the list version, fixed to the maximum types, for one view.
        int defaultStartPadding = getPaddingByMarginsType(context, MarginsType.MAX_PADDING_START);
        int defaultEndPadding = getPaddingByMarginsType(context, MarginsType.MAX_PADDING_END);
        if (defaultStartPadding == INVALID_MARGIN || defaultEndPadding == INVALID_MARGIN) {
            return;
        }

        view.setPaddingRelative(defaultStartPadding, view.getPaddingTop(), defaultEndPadding,
                view.getPaddingBottom());
    }

    /**
     * 修改view绑定的展开时的marginStart和marginEnd
     *
     * @param context 上下文
     * @param viewGroupList view列表
     * @param rawMarginsType marginStart的类型
     * @param unfoldMarginsType marginEnd的类型
     */
    public static void updateViewListMargins(Context context, List<ViewGroup> viewGroupList,
                                             MarginsType rawMarginsType, MarginsType unfoldMarginsType) {
        if (context == null || viewGroupList == null || viewGroupList.isEmpty()) {
            return;
        }

        if (!HwFoldScreenManagerEx.isFoldable()) {
            return;
        }

        // Padding-attribute sizes are reused as margins; the same all-or-nothing rule applies, and
        // null entries are skipped inside updateViewGroupMargins.
        int startMargin = getPaddingByMarginsType(context, rawMarginsType);
        int endMargin = getPaddingByMarginsType(context, unfoldMarginsType);
        if (startMargin == INVALID_MARGIN || endMargin == INVALID_MARGIN) {
            return;
        }

        for (ViewGroup view : viewGroupList) {
            updateViewGroupMargins(view, startMargin, endMargin);
        }
    }

    /**
     * 使用最大边距更新viewgroup列表的margin
     *
     * @param context 上下文
     * @param viewGroupList viewgroup列表
     */
    public static void updateViewListMargins(Context context, List<ViewGroup> viewGroupList) {
        updateViewListMargins(context, viewGroupList, MarginsType.MAX_PADDING_START,
                MarginsType.MAX_PADDING_END);
    }

    private static void updateViewGroupMargins(ViewGroup viewGroup, int startMargin, int endMargin) {
        if (viewGroup == null) {
            return;
        }

        ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams = null;
        // Params that are not MarginLayoutParams are wrapped in a new MarginLayoutParams copied
        // from them, which keeps width and height but drops parent-specific fields;
        // setLayoutParams is then needed for the view to take the new object and re-lay out.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(params);
        }
        if (marginLayoutParams != null) {
            marginLayoutParams.setMarginStart(startMargin);
            marginLayoutParams.setMarginEnd(endMargin);
            viewGroup.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * 按钮较长时,立即调整宽度
     *
     * @param buttonLayout buttonLayout
     * @param verticalButtons verticalButtons
     */
    public static void updateButtonListViewWidth(final View buttonLayout,
                                                 final List<Button> verticalButtons) {
        if (buttonLayout == null) {
            return;
        }
        // The work waits for the first global layout pass, when the buttons have been measured.
        // The listener removes itself after one run even when the list is null or empty, so each
        // call adjusts widths once.
        ViewTreeObserver observer = buttonLayout.getViewTreeObserver();
        if (observer == null) {
            return;
        }

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (verticalButtons != null && verticalButtons.size() > 0) {
                    ViewUtils.setButtonMinWidth(verticalButtons);
                }
                // Removal uses a fresh getViewTreeObserver() because the observer captured at
                // registration may no longer be alive by the time layout happens.
                buttonLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * 按钮较长时,立即调整宽度
     *
     * @param buttonLayout     buttonLayout
     * @param verticalButtons  verticalButtons
     * @param horizontalButtons horizontalButtons
     */
    public static void updateButtonListViewWidth(final View buttonLayout,
                                                 final List<Button> verticalButtons,
                                                 final List<Button> horizontalButtons) {
        if (buttonLayout == null) {
            return;
        }
        ViewTreeObserver observer = buttonLayout.getViewTreeObserver();
        if (observer == null) {
            return;
        }

        // Same one-shot deferral as above; the vertical list is handled before the horizontal one,
        // each only when it is non-empty.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (verticalButtons != null && verticalButtons.size() > 0) {
                    ViewUtils.setButtonMinWidth(verticalButtons);
                }
                if (horizontalButtons != null && horizontalButtons.size() > 0) {
                    ViewUtils.setButtonMinWidth(horizontalButtons);
                }
                buttonLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public static boolean isFoldable() {
        boolean isFoldable = false;
        // If HwFoldScreenManagerEx or its isFoldable method is absent at runtime, the linkage
        // error is logged and false is returned instead of crashing.
        try {
            isFoldable = HwFoldScreenManagerEx.isFoldable();
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get screen state error");
        }

        return isFoldable;
    }

    /**
     * 手动适配折叠屏时的边距类型
     *
     */
    public enum MarginsType {
        /**
         * 最大的padding_start
         */
        MAX_PADDING_START,
        /**
         * 最大的padding_end
         */
        MAX_PADDING_END,
        /**
         * 默认的padding_start
         */
        DEFAULT_PADDING_START,
        /**
         * 默认的padding_end
         */
        DEFAULT_PADDING_END
    }
}
