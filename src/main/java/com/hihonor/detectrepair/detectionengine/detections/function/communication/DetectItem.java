package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import com.hihonor.android.telephony.MSimTelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of the network checks, run by its detect case (DetectUtil.handleDetectEvent). Items are
 * grouped in categories: "service_state" (packet service and signal of each SIM slot),
 * "nr_service_state" (the same on 5G), "imei_nv" (IMEI readable from the modem NV) and "data"
 * (mobile data connection).
 */
public class DetectItem {
    /**
     * Packet service and signal of each slot.
     */
    public static final String CATEGORY_SERVICE_STATE = "service_state";

    /**
     * Packet service on 5G of each slot.
     */
    public static final String CATEGORY_NR_SERVICE_STATE = "nr_service_state";

    /**
     * IMEI in the modem NV.
     */
    public static final String CATEGORY_IMEI_NV = "imei_nv";

    /**
     * Mobile data connection.
     */
    public static final String CATEGORY_DATA = "data";

    private static final String TAG = "DetectItem";

    private static final int LIST_SIZE = 4;

    private final String mCategory;

    private final int mSlotId;

    private DetectItem(String category, int slotId) {
        mCategory = category;
        mSlotId = slotId;
    }

    /**
     * The items of a category: one per SIM slot for the service-state categories, one for the
     * others.
     *
     * @param category the category
     * @return the items, null for an unknown category
     */
    public static List<DetectItem> getDetectItemByCategory(String category) {
        List<DetectItem> items = new ArrayList<>(LIST_SIZE);
        if (CATEGORY_SERVICE_STATE.equals(category) || CATEGORY_NR_SERVICE_STATE.equals(category)) {
            int phoneCount = Math.max(1, MSimTelephonyManager.getDefault().getPhoneCount());
            for (int slot = 0; slot < phoneCount; slot++) {
                items.add(new DetectItem(category, slot));
            }
            return items;
        }
        if (CATEGORY_IMEI_NV.equals(category) || CATEGORY_DATA.equals(category)) {
            items.add(new DetectItem(category, 0));
            return items;
        }
        return null;
    }

    /**
     * The items of several categories, in their order; unknown categories give none.
     *
     * @param categories the categories
     * @return the items, never null
     */
    public static List<DetectItem> getDetectItemByCategory(List<String> categories) {
        List<DetectItem> items = new ArrayList<>(LIST_SIZE);
        if (categories == null) {
            return items;
        }
        for (String category : categories) {
            List<DetectItem> categoryItems = getDetectItemByCategory(category);
            if (categoryItems != null) {
                items.addAll(categoryItems);
            }
        }
        return items;
    }

    /**
     * The categories a full communication check runs, in order.
     *
     * @param isSupport5G whether 5G service is checked too
     * @param isFinalTest whether the IMEI in the NV is checked (final test)
     * @param userDataEnable whether mobile data is on, so its connection is checked
     * @return the categories
     */
    public static List<String> getDetectCategory(boolean isSupport5G, boolean isFinalTest,
            boolean userDataEnable) {
        List<String> categories = new ArrayList<>(LIST_SIZE);
        categories.add(CATEGORY_SERVICE_STATE);
        if (isSupport5G) {
            categories.add(CATEGORY_NR_SERVICE_STATE);
        }
        if (isFinalTest) {
            categories.add(CATEGORY_IMEI_NV);
        }
        if (userDataEnable) {
            categories.add(CATEGORY_DATA);
        }
        return categories;
    }

    /**
     * the category of the item
     *
     * @return category
     */
    public String getCategory() {
        return mCategory;
    }

    /**
     * the SIM slot the item checks
     *
     * @return slot id
     */
    public int getSlotId() {
        return mSlotId;
    }

    @Override
    public String toString() {
        return mCategory + "_" + mSlotId;
    }
}
