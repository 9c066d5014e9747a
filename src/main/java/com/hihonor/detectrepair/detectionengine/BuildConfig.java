package com.hihonor.detectrepair.detectionengine;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.hihonor.detectrepair.detectionengine";

    public static final String BUILD_TYPE = "china";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String ACCOUNT = "content://com.huawei.android.hicloud.loginProvider/login_user";
    public static final String CONTACT_CLOUD = "content://com.huawei.android.hicloud.syncstate/" +
            "contacts_autosyncswitch";
    public static final String BACKUP_CLOUD = "content://com.huawei.android.hicloud.SwitchStatusProvider/backup";
    public static final String ALBUM_CLOUD = "content://com.hihonor.android.cg.albumProvider/switchStatus";
}
