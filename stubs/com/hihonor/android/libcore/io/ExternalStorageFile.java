// Stand-in for the maker's framework class com.hihonor.android.libcore.io.ExternalStorageFile, a
// java.io.File on external storage.
package com.hihonor.android.libcore.io;

import java.io.File;

public class ExternalStorageFile extends File {
    public ExternalStorageFile(String path) {
        super(path);
    }
}
