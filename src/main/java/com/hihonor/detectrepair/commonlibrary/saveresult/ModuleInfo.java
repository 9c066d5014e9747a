package com.hihonor.detectrepair.commonlibrary.saveresult;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One line of the module information file "ddt_module_info.txt" in the log directory: when, which
 * module, what case (HW_FAIL, NOT_EXISTS, ...), a value and extra key/value pairs. The file holds
 * the lines written since a run kind was last cleared (SaveResultManager.clearUp).
 */
public class ModuleInfo {
    private static final String TAG = "ModuleInfo";

    /**
     * The file name in the log directory
     */
    public static final String FILE_NAME = "ddt_module_info.txt";

    private static final String SEPARATOR = ",";

    private final String mTime;

    private final String mModule;

    private final String mCaseType;

    private final String mValue;

    private final Map<String, String> mUniqInfos = new LinkedHashMap<>();

    /**
     * Constructor
     *
     * @param time the time, null for now
     * @param module the module
     * @param caseType the case type
     */
    public ModuleInfo(String time, String module, String caseType) {
        this(time, module, caseType, "");
    }

    /**
     * Constructor
     *
     * @param time the time, null for now
     * @param module the module
     * @param caseType the case type
     * @param value the value
     */
    public ModuleInfo(String time, String module, String caseType, String value) {
        mTime = time == null ? String.valueOf(System.currentTimeMillis()) : time;
        mModule = module;
        mCaseType = caseType;
        mValue = value;
    }

    /**
     * add an extra key/value pair
     *
     * @param key the key
     * @param value the value
     */
    public void addUniqInfo(String key, String value) {
        mUniqInfos.put(key, value);
    }

    /**
     * append one module information to the file
     *
     * @param info the information
     */
    public static void save(ModuleInfo info) {
        if (info != null) {
            save(Collections.singletonList(info));
        }
    }

    /**
     * append module informations to the file
     *
     * @param infos the informations
     */
    public static synchronized void save(List<ModuleInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        File dir = new File(ParametersUtils.getLogFileDir());
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "can not make the log directory");
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, FILE_NAME), true),
                StandardCharsets.UTF_8)) {
            for (ModuleInfo info : infos) {
                writer.write(info.toLine());
                writer.write(System.lineSeparator());
            }
        } catch (IOException e) {
            Log.e(TAG, "write module info failed");
        }
    }

    /**
     * delete the file with what earlier runs wrote to it
     */
    public static synchronized void clear() {
        File file = new File(ParametersUtils.getLogFileDir(), FILE_NAME);
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "can not delete the module info file");
        }
    }

    private String toLine() {
        StringBuilder line = new StringBuilder();
        line.append(mTime).append(SEPARATOR).append(mModule).append(SEPARATOR).append(mCaseType)
                .append(SEPARATOR).append(mValue);
        for (Map.Entry<String, String> entry : mUniqInfos.entrySet()) {
            line.append(SEPARATOR).append(entry.getKey()).append('=').append(entry.getValue());
        }
        return line.toString();
    }
}
