package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The folder where the rule engine keeps its copies of the log databases.
 */
public final class DatabaseFileUtils {
    private DatabaseFileUtils() {
    }

    /**
     * the folder "<app data dir>/databases_repair"
     *
     * @return the path
     */
    public static String getDatabasePath() {
        return CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + File.separator + Constants.DB_DIR_NAME;
    }

    /**
     * copy a database file into the folder under its own name
     *
     * @param sourcePath the database
     * @return true when copied
     */
    static boolean copyDatabase(String sourcePath) {
        File source = new File(sourcePath);
        if (!source.isFile()) {
            return false;
        }
        File dir = new File(getDatabasePath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try {
            Files.copy(source.toPath(), new File(dir, source.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
