package com.hihonor.detectrepair.detectionengine.detections.function.consumption;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Thresholds configured with the fault tree: the Threshold elements of FaultTreeRules.xml,
 * {@code <Threshold category="service_suggestion" key="aod" value="120"/>}, read once.
 */
public class ThresholdParse {
    private static final String TAG = "ThresholdParse";
    private static final String RULES_XML = "FaultTreeRules.xml";
    private static final String TAG_THRESHOLD = "Threshold";
    private static final String SEPARATOR = "/";

    private static volatile ThresholdParse sInstance;

    private final Map<String, Integer> mThresholds = new HashMap<>(16);

    private ThresholdParse() {
        InputStream rules = FaultTreeInstance.getInputStream(BaseApplication.getAppContext(), RULES_XML);
        if (rules == null) {
            return;
        }
        try (InputStream in = rules) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                Log.e(TAG, "doctype feature not supported");
            }
            NodeList nodes = factory.newDocumentBuilder().parse(in).getElementsByTagName(TAG_THRESHOLD);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                mThresholds.put(element.getAttribute("category") + SEPARATOR + element.getAttribute("key"),
                        Integer.parseInt(element.getAttribute("value").trim()));
            }
        } catch (IOException | SAXException | ParserConfigurationException | NumberFormatException e) {
            Log.e(TAG, "parse thresholds failed");
        }
    }

    /**
     * The thresholds, read on first use.
     *
     * @return the instance
     */
    public static ThresholdParse getInstance() {
        if (sInstance == null) {
            synchronized (ThresholdParse.class) {
                if (sInstance == null) {
                    sInstance = new ThresholdParse();
                }
            }
        }
        return sInstance;
    }

    /**
     * Whether a threshold is configured.
     *
     * @param category threshold category
     * @param key threshold key
     * @return true if configured
     */
    public boolean isHas(String category, String key) {
        return mThresholds.containsKey(category + SEPARATOR + key);
    }

    /**
     * A configured threshold.
     *
     * @param category threshold category
     * @param key threshold key
     * @return the value, 0 when not configured
     */
    public int getThreshold(String category, String key) {
        return mThresholds.getOrDefault(category + SEPARATOR + key, 0);
    }
}
