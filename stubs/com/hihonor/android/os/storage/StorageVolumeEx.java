// Stand-in for the maker's framework class com.hihonor.android.os.storage.StorageVolumeEx; only
// the members this app calls, answered by android.os.storage.StorageVolume.
package com.hihonor.android.os.storage;

import android.os.storage.StorageVolume;

import java.io.File;

public class StorageVolumeEx {
    public static String getPath(StorageVolume volume) {
        File dir = volume == null ? null : volume.getDirectory();
        return dir == null ? null : dir.getPath();
    }
}
