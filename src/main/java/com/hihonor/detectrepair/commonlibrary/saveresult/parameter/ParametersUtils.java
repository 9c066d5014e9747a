package com.hihonor.detectrepair.commonlibrary.saveresult.parameter;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The test parameters of a run and the directories results go to. Test items come from the
 * "testItem" elements of the parameter XML files ({@code <testItem name="gpsTestSwitch"
 * value="true" .../>}, every attribute kept) or are set by the remote and field screens; an item
 * is on when its "value" is "true". Information items are extra key/value lines of the report.
 */
public class ParametersUtils {
    private static final String ATTR_NAME = "name";

    private static final String ATTR_VALUE = "value";

    private static final String KEY_ITEM_NAME = "itemKeyName";

    private static final String DEFAULT_LOG_DIR_NAME = "detectrepair";

    private static final String REMOTE_RESULT_FILE_NAME = "remote_test_result.xml";

    private static final Map<String, Map<String, Object>> TEST_ITEMS = new LinkedHashMap<>();

    private static final Map<String, Boolean> ITEM_VALUES = new HashMap<>();

    private static final Map<String, String> THRESHOLD_ITEMS = new HashMap<>();

    private static final Map<String, String> INFO_ITEMS = new LinkedHashMap<>();

    private static final List<String> RESULT_ITEMS = new ArrayList<>();

    private static String sLogFileDir;

    private ParametersUtils() {
    }

    /**
     * get the directory result and log files are written to
     *
     * @return the directory
     */
    public static synchronized String getLogFileDir() {
        if (sLogFileDir == null) {
            Context context = BaseApplication.getAppContext();
            File base = context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getFilesDir();
            sLogFileDir = new File(base.getParentFile() == null ? base : base.getParentFile(),
                    DEFAULT_LOG_DIR_NAME).getPath();
        }
        return sLogFileDir;
    }

    /**
     * set the directory result and log files are written to
     *
     * @param logFileDir the directory
     */
    public static synchronized void setLogFileDir(String logFileDir) {
        sLogFileDir = logFileDir;
    }

    public static String getDatabaseDir() {
        return getLogFileDir() + File.separator + "database";
    }

    public static String getConfigFileDir() {
        return getLogFileDir() + File.separator + "config";
    }

    public static String getRemoteResultFilePath() {
        return getLogFileDir() + File.separator + REMOTE_RESULT_FILE_NAME;
    }

    /**
     * set a test item with its parameters
     *
     * @param item the item name
     * @param params the parameters
     */
    public static synchronized void setTestItem(String item, Map<String, Object> params) {
        TEST_ITEMS.put(item, params == null ? new HashMap<>() : params);
    }

    /**
     * switch a test item on or off
     *
     * @param item the item name
     * @param isOn true for on
     */
    public static synchronized void setItemValueBool(String item, boolean isOn) {
        ITEM_VALUES.put(item, isOn);
    }

    /**
     * whether a test item is on
     *
     * @param item the item name
     * @return true when it is on
     */
    public static synchronized boolean getItemValueBool(String item) {
        Boolean value = ITEM_VALUES.get(item);
        return value != null && value;
    }

    /**
     * whether a test item is on
     *
     * @param item the item name
     * @return true when it is on
     */
    public static boolean isItemValueOk(String item) {
        return getItemValueBool(item);
    }

    /**
     * get an int parameter of a test item
     *
     * @param item the item name
     * @param key the parameter
     * @param defaultValue the value when absent or not a number
     * @return the value
     */
    public static synchronized int getItemValueInt(String item, String key, int defaultValue) {
        Map<String, Object> params = TEST_ITEMS.get(item);
        Object value = params == null ? null : params.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * forget every test item
     */
    public static synchronized void clearTestItemMap() {
        TEST_ITEMS.clear();
        ITEM_VALUES.clear();
        RESULT_ITEMS.clear();
    }

    /**
     * make the list of items whose results are reported: the items that are on
     */
    public static synchronized void initResultItemArray() {
        RESULT_ITEMS.clear();
        for (Map.Entry<String, Boolean> entry : ITEM_VALUES.entrySet()) {
            if (entry.getValue()) {
                RESULT_ITEMS.add(entry.getKey());
            }
        }
    }

    public static synchronized List<String> getResultItems() {
        return new ArrayList<>(RESULT_ITEMS);
    }

    /**
     * set a test item the product properties give
     *
     * @param element the testItem element
     */
    public static void setPropItem(Element element) {
        setItem(element);
    }

    /**
     * set a test item of the default or custom parameter file
     *
     * @param element the testItem element
     */
    public static synchronized void setItem(Element element) {
        if (element == null) {
            return;
        }
        String name = element.getAttribute(ATTR_NAME);
        if (name.isEmpty()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            params.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        TEST_ITEMS.put(name, params);
        if (element.hasAttribute(ATTR_VALUE)) {
            ITEM_VALUES.put(name, Boolean.parseBoolean(element.getAttribute(ATTR_VALUE).trim()));
        }
    }

    /**
     * apply the test items of a configuration file over the ones set
     *
     * @param items the testItem elements
     */
    public static void changeItem(NodeList items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.getLength(); i++) {
            Node node = items.item(i);
            if (node instanceof Element) {
                setItem((Element) node);
            }
        }
    }

    /**
     * set a threshold: the element name and its text
     *
     * @param element the threshold element
     */
    public static synchronized void setThresholdItem(Element element) {
        if (element != null) {
            THRESHOLD_ITEMS.put(element.getTagName(), element.getTextContent().trim());
        }
    }

    /**
     * get a threshold
     *
     * @param name the threshold name
     * @return its text, null when absent
     */
    public static synchronized String getThreshold(String name) {
        return THRESHOLD_ITEMS.get(name);
    }

    /**
     * add an information item: the map holds its name under "itemKeyName" and its value under
     * "Value"
     *
     * @param item the information item
     */
    public static synchronized void addInfoItem(Map<String, String> item) {
        if (item != null && item.get(KEY_ITEM_NAME) != null) {
            INFO_ITEMS.put(item.get(KEY_ITEM_NAME), item.get("Value"));
        }
    }

    /**
     * forget every information item
     */
    public static synchronized void clearInfoItemsMap() {
        INFO_ITEMS.clear();
    }
}
