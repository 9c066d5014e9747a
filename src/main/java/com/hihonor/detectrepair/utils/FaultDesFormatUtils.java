package com.hihonor.detectrepair.utils;

import android.content.Context;
import android.content.res.Resources;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.faultdescription.FaultDetail;
import com.hihonor.detectrepair.commonlibrary.faultdescription.LocalFaultDesSearch;
import com.hihonor.detectrepair.ui.adapter.CheckResultItem;

import java.util.Collections;
import java.util.IllegalFormatException;
import java.util.List;

/**
 * Texts of the fault description and of the advice of a result item, with the item's extra data
 * as the format arguments. Resource values 0 and 1 are no resources: 1 marks the customized
 * faults, whose texts come from the local fault descriptions.
 */
public class FaultDesFormatUtils {
    private static final String TAG = "FaultDesFormatUtils";

    private static final int NO_RES = 0;

    private static final int CUSTOMIZED_RES = 1;

    private FaultDesFormatUtils() {
    }

    /**
     * The fault description text of an item.
     *
     * @param item the item
     * @param context context
     * @return the text, "" when there is none
     */
    public static String formatFaultDes(CheckResultItem item, Context context) {
        if (item == null || context == null) {
            return "";
        }
        if (item.getFaultDes() == CUSTOMIZED_RES) {
            return localDes(context, item.getFaultDescriptionId());
        }
        return format(context, item.getFaultDes(), item.getFaultExtraData());
    }

    /**
     * The advice text of an item.
     *
     * @param item the item
     * @param context context
     * @return the text, "" when there is none
     */
    public static String formatAdvicesDes(CheckResultItem item, Context context) {
        if (item == null || context == null) {
            return "";
        }
        if (item.getAdviseDes() == CUSTOMIZED_RES) {
            return localDes(context, item.getSuggestionId());
        }
        return format(context, item.getAdviseDes(), item.getAdviceExtraData());
    }

    private static String format(Context context, int resId, List<String> extras) {
        if (resId == NO_RES || resId == CUSTOMIZED_RES) {
            return "";
        }
        try {
            String text = context.getString(resId);
            if (extras == null || extras.isEmpty()) {
                return text;
            }
            return String.format(text, extras.toArray());
        } catch (Resources.NotFoundException | IllegalFormatException e) {
            Log.e(TAG, "format text failed: " + resId);
            return "";
        }
    }

    private static String localDes(Context context, String id) {
        if (id == null) {
            return "";
        }
        List<FaultDetail> details = new LocalFaultDesSearch(context).getLocalFaultDesByIds(Collections.singletonList(id));
        return details.isEmpty() ? "" : details.get(0).getDetail();
    }
}
