package com.hihonor.remoterepair.repairutil;

/**
 * Contact Repair Util
 *
 */
public class ContactRepairUtil {
    private static final String ACTIVITY_CONTACTS_RECYCLE =
            "com.android.contacts.hap.activities.ContactsRecycleActivity";

    private static final String ACTIVITY_CONTACTS_RECYCLE_9X =
            "com.android.contacts.hap.activities.ContactsRecycleBinActivity";

    private static final String ACTIVITY_EXTRA_CONTACTS_PREFERENCE =
            "com.android.contacts.preference.ExtraContactsPreferenceActivity";

    /**
     * EMPTY_STRING
     */
    public static final String EMPTY_STRING = "";

    /**
     * The class holds only static constants and getters, so it is never instantiated.
     */
    private ContactRepairUtil() {
    }

    /**
     * get Contacts Recycle Activity
     *
     * @return activity class name
     */
    public static final String getContactsRecycleActivity() {
        // Returns a fully qualified activity class name. Nothing here checks that the activity
        // exists on the device.
        return ACTIVITY_CONTACTS_RECYCLE;
    }

    /**
     * get Extra Contacts Preference Activity
     *
     * @return activity class name
     */
    public static final String getExtraContactsPreferenceActivity() {
        return ACTIVITY_EXTRA_CONTACTS_PREFERENCE;
    }
}
