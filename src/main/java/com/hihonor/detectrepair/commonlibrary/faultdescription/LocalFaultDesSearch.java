/*
 * Maps fault and advice IDs to description strings stored as app resources. getLocalFaultDesByIds
 * turns each ID into a resource name with formatResId, which picks a prefix from the ID's first
 * character. formatCompatibleResId and formatResIdByServiceVersion then add an "_old" suffix for a
 * few listed IDs when the service app's version code is below 100005600. isUseLocalResId applies
 * the same test, so it tells callers whether an ID resolves to its "_old" resource.
 */
package com.hihonor.detectrepair.commonlibrary.faultdescription;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 查找本地ID对应的描述.
 */
public class LocalFaultDesSearch {
    private static final String TAG = LocalFaultDesSearch.class.getSimpleName();
    private static final String FAULT_DES_PREFIX = "smfault_";
    private static final String ADVICE_DES_PREFIX = "smadvice_";
    private static final String OLD_DES_SUFFIX = "_old";
    private static final char ADVICE_FIRST_LETTER = '5';
    private static final char FAULT_FIRST_LETTER = '8';
    private static final int INIT_SIZE = 3;

    private Context mContext;

    /**
     * IDs that have a separate "_old" description resource, used while the service app is older
     * than version code 100005600.
     */
    private static final List<String> SETTING_TYPE_FAULT_ID_LIST = new ArrayList<String>(INIT_SIZE) {
        {
            add("504004001");
            add("504004003");
            add("531001001");
            add("504004007");
        }
    };

    private static final List<String> LIIMIT_MAGIC_FAULT_ID_LIST = new ArrayList<String>(INIT_SIZE) {
        {
            add("820001047");
            add("520001047");
        }
    };

    /**
     * 构造方法，获取需要在此类中使用的参数.
     *
     * @param context 上下文
     */
    public LocalFaultDesSearch(Context context) {
        mContext = context;
    }

    /**
     * 查找故障/建议对应的描述.
     *
     * @param ids ID列表
     * @return 描述列表
     */
    public List<FaultDetail> getLocalFaultDesByIds(List<String> ids) {
        // The result keeps the input order and leaves out IDs with no non-empty description, so it
        // can be shorter than ids; a null list gives an empty result.
        List<FaultDetail> localDes = new CopyOnWriteArrayList<>();
        if (ids == null) {
            return localDes;
        }
        for (String id : ids) {
            String faultDes = CommonUtils.getResString(mContext, formatResId(id));
            if (!TextUtils.isEmpty(faultDes)) {
                FaultDetail detail = new FaultDetail();
                detail.setCode(id);
                detail.setDetail(faultDes);
                localDes.add(detail);
            }
        }
        return localDes;
    }

    /**
     * Builds the resource name for an ID. Example: "820001047" becomes "smfault_820001047", and
     * "504004001" becomes "smadvice_504004001", or "smadvice_504004001_old" with an older service
     * app. A first character other than '5' or '8' leaves the builder empty.
     */
    private String formatResId(String originId) {
        if (TextUtils.isEmpty(originId)) {
            Log.w(TAG, "resId is null");
            return "";
        }

        StringBuilder builder;
        switch (originId.charAt(0)) {
            case ADVICE_FIRST_LETTER:
                builder = new StringBuilder(ADVICE_DES_PREFIX.length() + originId.length());
                builder.append(ADVICE_DES_PREFIX);
                builder.append(originId);
                break;
            case FAULT_FIRST_LETTER:
                builder = new StringBuilder(FAULT_DES_PREFIX.length() + originId.length());
                builder.append(FAULT_DES_PREFIX);
                builder.append(originId);
                break;
            default:
                builder = new StringBuilder(0);
        }

        return formatCompatibleResId(originId, builder).toString();
    }

    private StringBuilder formatCompatibleResId(String originId, StringBuilder builder) {
        StringBuilder tempBuilder = builder;
        if (SETTING_TYPE_FAULT_ID_LIST.contains(originId)) {
            tempBuilder = formatResIdByServiceVersion(tempBuilder);
        }
        return tempBuilder;
    }

    private StringBuilder formatResIdByServiceVersion(StringBuilder builder) {
        StringBuilder tempBuilder = builder;
        // The suffixed name goes into a new builder sized for both parts; when the service app is
        // new enough, the name passes through unchanged.
        if (!CommonUtils.isServiceAppUpdatedByVersionCode(mContext, 100005600L)) {
            tempBuilder = new StringBuilder(
                    tempBuilder.length() + OLD_DES_SUFFIX.length()).append(tempBuilder).append(OLD_DES_SUFFIX);
        }
        return tempBuilder;
    }

    /**
     * 判断是否使用本地原因是否更显示.
     *
     * @param detectId 检测项id
     * @return 是否使用本地缺省
     */
    public boolean isUseLocalResId(String detectId) {
        // Uses the same list and version test as formatCompatibleResId, so true means the
        // description lookup for this ID picks the "_old" resource.
        return SETTING_TYPE_FAULT_ID_LIST.contains(detectId)
                && !CommonUtils.isServiceAppUpdatedByVersionCode(mContext, 100005600L);
    }
}
