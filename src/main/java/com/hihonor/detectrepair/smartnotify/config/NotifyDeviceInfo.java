/*
 * Holds three filter strings that are set only in the constructor and read through getters, with
 * no setters. It is serializable so it can travel inside a serialized message.
 */
package com.hihonor.detectrepair.smartnotify.config;

import java.io.Serializable;

/**
 * 智能提醒适用的设备范围：设备类型、产品、Magic版本，"|"分隔的多个取值，空串表示不限制
 */
public class NotifyDeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mDeviceType;

    private String mProductionInfo;

    private String mMagicVersion;

    /**
     * NotifyDeviceInfo
     *
     * @param deviceType 设备类型，如 "default|tablet"
     * @param productionInfo 产品名
     * @param magicVersion Magic版本表达式，如 "ge:MagicUI4.0"
     */
    public NotifyDeviceInfo(String deviceType, String productionInfo, String magicVersion) {
        mDeviceType = deviceType;
        mProductionInfo = productionInfo;
        mMagicVersion = magicVersion;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getProductionInfo() {
        return mProductionInfo;
    }

    public String getMagicVersion() {
        return mMagicVersion;
    }
}
