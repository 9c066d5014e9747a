/*
 * Lazily created singleton that decides whether the phone type is in a configured list of
 * supported products for charging MMI detection. Utils.invokeTree is given a validator for the
 * "Charger" tree. The validator's fault callback parses SUPPORT_PRODUCTS from the configuration of
 * two fault IDs and stores it, split on commas, in mSupportProducts. isSupportChargingMmiDetect
 * loads the tree on its first call only and then prefix-matches the phone type. getSupportProducts
 * reloads on each call, and hasSupportProduct only reads what an earlier load stored.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChargingSupportType class
 *
 */
public class ChargingSupportType {
    private static final String TAG = "ChargingSupportType";
    private static final String SUPPORT = "SUPPORT_PRODUCTS";
    private static final String CHARGING_CONFIGURE_TREE_TAG = "Charger";
    private static ChargingSupportType sChargingSupportType;
    /**
     * Works as a load-once flag rather than a support answer: it is cleared after the first load,
     * so isSupportChargingMmiDetect does not retry a load that stored nothing.
     */
    private boolean mIsSupport = true;

    /**
     * Written only by the validator callback; null until a matching fault entry has been parsed.
     */
    private String[] mSupportProducts;
    private InterfaceRuleValidator mFaultTreeRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String configure, String faultId, String excute) {
            // Only these two fault IDs are parsed, and the callback returns false for every entry.
            if (TextUtils.equals("820002027", faultId) || TextUtils.equals("520002027", faultId)) {
                try {
                    JSONObject object = new JSONObject(configure);
                    String support = object.optString(SUPPORT);
                    // Example: "ABC,XYZ" becomes ABC and XYZ. Entries are not trimmed, so "ABC,
                    // XYZ" stores " XYZ" with a leading space. A missing key gives optString's
                    // empty string and a one-element array holding it.
                    mSupportProducts = support.split(",");
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException ERROR");
                }
            }
            return false;
        }

        @Override
        public boolean validateFault(String configure) {
            return false;
        }
    };

    private ChargingSupportType() {
    }

    /**
     * getInstance
     *
     * @return ChargingSupportType instance.
     */
    public static synchronized ChargingSupportType getInstance() {
        // Synchronized, so concurrent first calls create a single instance.
        if (sChargingSupportType == null) {
            sChargingSupportType = new ChargingSupportType();
        }
        return sChargingSupportType;
    }

    /**
     * is supports charging mmi detect.
     *
     * @param context Context
     * @return whether to support
     */
    public boolean isSupportChargingMmiDetect(Context context) {
        // A null phone type returns false before any load, so mIsSupport stays set.
        String phoneType = Utils.getPhoneType();
        if(phoneType == null){
            Log.e(TAG, "PHONE TYPE IS NULL");
            return false;
        }
        if (mIsSupport) {
            Utils.invokeTree(context, CHARGING_CONFIGURE_TREE_TAG, mFaultTreeRuleValidator);
            mIsSupport = false;
        }
        if (!NullUtil.isNull(mSupportProducts)) {
            for (String product : mSupportProducts) {
                // Case-insensitive prefix match in the English locale: phone type abc-l29 matches
                // product ABC because ABC-L29 starts with ABC.
                if (phoneType.toUpperCase(Locale.ENGLISH)
                        .startsWith(product.toUpperCase(Locale.ENGLISH))) {
                    return true;
                }
            }
        } else {
            Log.e(TAG, "mSupportProducts is null");
            return false;
        }
        return false;
    }

    /**
     * get support products
     *
     * @param context Context
     * @return support products array
     */
    public String[] getSupportProducts(Context context) {
        // Reloads on every call and leaves mIsSupport untouched; returns null when no matching
        // entry has been parsed.
        Utils.invokeTree(context, CHARGING_CONFIGURE_TREE_TAG, mFaultTreeRuleValidator);
        return mSupportProducts;
    }

    /**
     * whether there are support products
     *
     * @return boolean
     */
    public boolean hasSupportProduct() {
        // Does not load the tree, so it reports only what an earlier load stored.
        return !NullUtil.isNull(mSupportProducts);
    }
}
