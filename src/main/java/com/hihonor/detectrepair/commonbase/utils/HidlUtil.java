/*
 * Calls HIDL services by reflection on android.os.HwBinder and android.os.HwParcel. Both public
 * entry points look up the module's "default" instance with HwBinder.getService and confirm it
 * with checkHidlService. That check sends a transaction carrying the IBase interface token and
 * looks for the module name in the returned string list. callHidlMethod then builds fresh request
 * and reply parcels, writes the module's interface token and lets HidlCallArgs fill the request.
 * It transacts, verifies, lets HidlCallArgs read the reply and releases it. A missing class,
 * constructor, binder or parcel ends the call early with false or -1.
 */
package com.hihonor.detectrepair.commonbase.utils;

import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;

import java.lang.reflect.Constructor;
import java.util.Optional;

/**
 * HidlUtil
 *
 */
public class HidlUtil {
    public static final String METHOD_WRITE_INT32 = "writeInt32";
    public static final String METHOD_READ_INT32 = "readInt32";
    public static final String METHOD_WRITE_STRING = "writeString";
    public static final String METHOD_READ_STRING = "readString";
    public static final String METHOD_READ_VECTOR = "readInt32Vector";
    private static final String TAG = "HidlUtil";
    private static final String METHOD_WRITE_INTERFACE_TOKEN = "writeInterfaceToken";
    private static final String METHOD_VERIFY_SUCCESS = "verifySuccess";
    private static final String METHOD_RELEASE_TEMPORARY_STORAGE = "releaseTemporaryStorage";
    private static final String HIDL_IBASE_CLASSNAME = "android.hidl.base@1.0::IBase";
    private static final String HW_PARCEL_CLASSNAME = "android.os.HwParcel";
    private static final String METHOD_READ_STRING_VECTOR = "readStringVector";
    private static final int TRANSACT_CODE_READ_STRING_VECTOR = 256067662;
    private static final String HW_BINDER_CLASSNAME = "android.os.HwBinder";
    private static final String METHOD_GET_SERVICE = "getService";
    private static final String METHOD_NAME_TRANSACT = "transact";
    private static final String METHOD_NAME_RELEASE = "release";
    private static final String SERVICE_NAME_DEFAULT = "default";

    private HidlUtil() {
    }

    /**
     * 检查hidl服务是否存在
     *
     * @param callBackBinder hidl接口binder对象
     * @param module module
     * @return true/false
     */
    private static boolean checkHidlService(Object callBackBinder, String module) {
        // Two new parcels per check, so every callHidlMethod makes this extra transaction before
        // its own.
        Optional<Object> request = getHwParcelObject();
        Optional<Object> reply = getHwParcelObject();
        if (!request.isPresent() || !reply.isPresent()) {
            return false;
        }
        Object hwRequest = request.get();
        Object hwReply = reply.get();
        // write interface token
        CompatUtils.invokeMethod(METHOD_WRITE_INTERFACE_TOKEN, hwRequest, HIDL_IBASE_CLASSNAME);
        // Order: transact, verify the reply, release the request's temporary storage, read the
        // reply, then release the reply; callHidlMethod keeps the same order, running its reply
        // action before release.
        CompatUtils
            .invokeMethod(METHOD_NAME_TRANSACT, callBackBinder,
                TRANSACT_CODE_READ_STRING_VECTOR, hwRequest, hwReply, 0);
        CompatUtils.invokeMethod(METHOD_VERIFY_SUCCESS, hwReply, null);
        CompatUtils.invokeMethod(METHOD_RELEASE_TEMPORARY_STORAGE, hwRequest, null);
        Object serviceNameList = CompatUtils.invokeMethod(METHOD_READ_STRING_VECTOR, hwReply, null);
        CompatUtils.invokeMethod(METHOD_NAME_RELEASE, hwReply, null);
        // The test runs on the text form of whatever invokeMethod returns, and contains is a
        // substring match, so a module name that is part of a longer listed name also passes.
        if (NullUtil.isNull(serviceNameList) || TextUtils
            .isEmpty(String.valueOf(serviceNameList))) {
            return false;
        }
        if (!String.valueOf(serviceNameList).contains(module)) {
            Log.e(TAG, module + " not exist!");
            return false;
        }
        return true;
    }

    /**
     * Tells whether the hidl service of a module is started: its "default" instance is found and
     * the module is in the base interface's service list.
     *
     * @param module module
     * @return true/false
     */
    public static boolean isHidlStarted(String module) {
        Class<?> cls = CompatUtils.getDeclaredClass(HW_BINDER_CLASSNAME).orElse(null);
        // An empty module, or no HwBinder class on the device, gives false without any binder
        // call.
        if (TextUtils.isEmpty(module) || NullUtil.isNull(cls)) {
            return false;
        }
        // retry is passed as false here, whereas callHidlMethod takes it from HidlCallArgs.
        Object callBackBinder = CompatUtils
            .invokeMethod(METHOD_GET_SERVICE, cls, module, SERVICE_NAME_DEFAULT, false)
            .orElse(null);
        return !NullUtil.isNull(callBackBinder) && checkHidlService(callBackBinder, module);
    }

    /**
     * 创建HwParcel对象
     *
     * @return Optional
     */
    private static Optional<Object> getHwParcelObject() {
        // Each step returns empty on failure, so callers get either a new parcel or nothing.
        Optional<Class<?>> clsObject = CompatUtils.getDeclaredClass(HW_PARCEL_CLASSNAME);
        if (!clsObject.isPresent()) {
            return Optional.empty();
        }
        Optional<Constructor<?>> conObject = CompatUtils.getClassConstructor(clsObject.get());
        if (!conObject.isPresent()) {
            return Optional.empty();
        }
        return CompatUtils.newClassInstance(conObject.get());
    }

    /**
     * 反射调用hidl方法
     *
     * @param module module
     * @param code code
     * @param flags flags
     * @param callArgs HidlCallArgs
     * @return 成功返回0，失败返回-1
     * @throws UnsupportedOperationException UnsupportedOperationException
     */
    public static int callHidlMethod(String module, int code, int flags,
                                     HidlCallArgs callArgs) throws UnsupportedOperationException {
        // -1 covers an empty module, null args, a missing HwBinder class, a service not found or
        // not listed, and parcels that cannot be created. Past that point the reflective calls'
        // results are not checked, and 0 is returned.
        if (TextUtils.isEmpty(module) || NullUtil.isNull(callArgs)) {
            return -1;
        }
        Optional<Class<?>> clsObject = CompatUtils.getDeclaredClass(HW_BINDER_CLASSNAME);
        Class<?> cls = clsObject.orElse(null);
        if (NullUtil.isNull(cls)) {
            return -1;
        }
        Object callBackBinder = CompatUtils
            .invokeMethod(METHOD_GET_SERVICE, cls, module, SERVICE_NAME_DEFAULT,
                callArgs.isNeedRetry())
            .orElse(null);
        if (NullUtil.isNull(callBackBinder) || !checkHidlService(callBackBinder, module)) {
            return -1;
        }
        Object request = getHwParcelObject().orElse(null);
        Object reply = getHwParcelObject().orElse(null);
        if (NullUtil.isNull(request) || NullUtil.isNull(reply)) {
            return -1;
        }
        // The module's own name is written as the interface token, unlike checkHidlService, which
        // writes the IBase name; the request action appends its arguments after it.
        CompatUtils.invokeMethod(METHOD_WRITE_INTERFACE_TOKEN, request, module);
        ParcelAction<Object> requestAction = callArgs.getRequestAction();
        if (!NullUtil.isNull(requestAction)) {
            requestAction.call(request);
        }
        CompatUtils
            .invokeMethod(METHOD_NAME_TRANSACT, callBackBinder, code, request, reply, flags);
        CompatUtils.invokeMethod(METHOD_VERIFY_SUCCESS, reply, null);
        CompatUtils.invokeMethod(METHOD_RELEASE_TEMPORARY_STORAGE, request, null);

        // The reply action is the only place to read results, since the reply is released right
        // after it returns.
        ParcelAction<Object> replyAction = callArgs.getReplyAction();
        if (!NullUtil.isNull(replyAction)) {
            replyAction.call(reply);
        }
        CompatUtils.invokeMethod(METHOD_NAME_RELEASE, reply, null);
        return 0;
    }

    /**
     * ParcelAction
     *
     * @param <T> 泛型
     */
    public interface ParcelAction<T> {
        /**
         * call
         *
         * @param parcel parcel
         */
        public void call(T parcel);
    }

    /**
     * HidlReturn
     */
    public static class HidlReturn {
        private Object mReturnObj;

        public Object getReturnObj() {
            return mReturnObj;
        }

        public void setReturnObj(Object returnObj) {
            this.mReturnObj = returnObj;
        }
    }
}
