/*
 * Reads the config XML synchronously on the calling thread. It keeps the testItem elements whose
 * value attribute parses as true, in file order. An item is typed as interactive when its name is
 * a key of the interaction properties asset. If the file cannot be read or parsed, the listener
 * still gets a list, left empty.
 */
package com.hihonor.detectrepair.fielddiagnosis.ui.item;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.detectrepair.fielddiagnosis.listener.LoadDetectItemListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * 加载PC工具下发的现场诊断配置(ddt_test_config.xml)中打开的检测项：
 * {@code <testItem name="gravity" value="true"/>}，按文件顺序；
 * 交互式检测表(interaction_detections.properties)中的项为MMI项，其余为自动检测项
 */
public class FieldDetectionLoader {
    private static final String TAG = "FieldDetectionLoader";

    private static final String CONFIG_FILE_NAME = "ddt_test_config.xml";

    private static final String INTERACTION_MAP_FILE = "interaction_detections.properties";

    private static final String TEST_ITEM = "testItem";

    private static final String ATTR_NAME = "name";

    private static final String ATTR_VALUE = "value";

    private LoadDetectItemListener mListener;

    /**
     * FieldDetectionLoader
     *
     * @param listener 加载完成监听
     */
    public FieldDetectionLoader(LoadDetectItemListener listener) {
        mListener = listener;
    }

    /**
     * 加载配置并回调加载到的检测项
     */
    public void startLoadConfigurations() {
        List<FieldDetectionItem> items = new ArrayList<>();
        // The config is read from the log file directory, under the name ddt_test_config.xml.
        File config = new File(ParametersUtils.getLogFileDir(), CONFIG_FILE_NAME);
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config);
            NodeList nodes = document.getElementsByTagName(TEST_ITEM);
            ParametersUtils.changeItem(nodes);
            // Loaded once per call, not once per item.
            Properties mmiItems = loadInteractionItems();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (!(node instanceof Element)) {
                    continue;
                }
                Element element = (Element) node;
                String name = element.getAttribute(ATTR_NAME);
                // getAttribute returns "" for a missing attribute, so a missing name is skipped
                // and a missing value parses as false. The check ignores case after trim: " True "
                // is kept, while "1" or "yes" is not.
                if (!name.isEmpty() && Boolean.parseBoolean(element.getAttribute(ATTR_VALUE).trim())) {
                    items.add(new FieldDetectionItem(name, mmiItems.containsKey(name)
                            ? FieldDetectionItem.TYPE_MMI : FieldDetectionItem.TYPE_AUTOMATIC));
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Log.e(TAG, "load field config fail");
        }
        Log.i(TAG, "loaded " + items.size() + " items");
        // With no listener, the items are loaded and then dropped.
        if (mListener != null) {
            mListener.onLoadItemComplete(items);
        }
    }

    private static Properties loadInteractionItems() {
        Properties map = new Properties();
        Context context = BaseApplication.getAppContext();
        // Without an app context the table is empty, so every item is treated as automatic.
        if (context == null) {
            return map;
        }
        try (InputStream input = context.getAssets().open(INTERACTION_MAP_FILE)) {
            map.load(input);
        } catch (IOException e) {
            // A missing or unreadable asset also leaves every item automatic.
            Log.e(TAG, "no interaction detection map");
        }
        return map;
    }
}
