/*
 * Launches one fixed activity in the system manager package; with no commas in either name, the
 * setters do no lookups.
 */
package com.hihonor.remoterepair.repair.manual;

/**
 * 微信清理手动修复类
 */
public class WechatCleanManualRepair extends SimpleManualRepair {
    public WechatCleanManualRepair() {
        setPackageName("com.hihonor.systemmanager");
        setActivityName("com.hihonor.systemmanager.appfeature.spacecleaner.SpaceCleanActivity");
    }
}
