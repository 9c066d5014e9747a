// Stand-in for the maker's framework class com.hihonor.android.os.storage.StorageManagerEx; only
// the members this app calls, answered by android.os.storage.StorageManager.
package com.hihonor.android.os.storage;

import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

public class StorageManagerEx {
    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        if (storageManager == null) {
            return new StorageVolume[0];
        }
        return storageManager.getStorageVolumes().toArray(new StorageVolume[0]);
    }

    public static String getVolumeState(StorageManager storageManager, String path) {
        if (storageManager == null || path == null) {
            return Environment.MEDIA_UNKNOWN;
        }
        StorageVolume volume = storageManager.getStorageVolume(new File(path));
        return volume == null ? Environment.MEDIA_UNKNOWN : volume.getState();
    }
}
