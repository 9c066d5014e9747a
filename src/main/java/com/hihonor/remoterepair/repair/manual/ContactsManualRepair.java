/*
 * Points the simple launcher at the contacts package; callers choose the recycle activity through
 * setContactsRecycleActivity before launching.
 */
package com.hihonor.remoterepair.repair.manual;

/**
 * 远程专修联系人手动修复类
 */
public class ContactsManualRepair extends SimpleManualRepair {
    public ContactsManualRepair() {
        setPackageName("com.hihonor.contacts");
    }

    public void setContactsRecycleActivity(String activity) {
        setActivityName(activity);
    }
}
