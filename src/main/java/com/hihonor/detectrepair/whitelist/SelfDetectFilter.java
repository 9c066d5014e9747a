/*
 * Loads a whitelist XML once per instance, lazily, from the app data directory's config folder or,
 * if that file is absent, from the bundled assets, and keeps it as a singleton. Parsing fills two
 * structures: whitelist items keyed by fault id, and lists of detection items keyed by detect
 * class name. getWhiteMap is the single entry point that triggers parsing, so every public method
 * goes through it before reading either structure. filter keeps only detection results whose fault
 * description id is whitelisted and builds a SelfDetectResult from the whitelist item's handling
 * fields plus the result's own data.
 */
package com.hihonor.detectrepair.whitelist;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.detectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.detectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.detectrepair.commonlibrary.saveresult.WhitelistItem;
import com.hihonor.detectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.detectrepair.commonlibrary.utils.PhoneAssistantSPUtil;
import com.hihonor.detectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * SelfDetectFilter.
 *
 */
public class SelfDetectFilter {
    private static final String TAG = "SelfDetectFilter";

    /**
     * The same file name is looked up on disk and in assets.
     */
    private static final String WHITELIST_FILENAME = "SelfServiceDetectList.xml";

    private static final String WHITELIST_FOLDER = "config";

    private static final String DETECT_CLASS_TAG = "DetectClass";

    /**
     * Initial capacity for the maps and lists below, not a size limit.
     */
    private static final int LIST_SIZE = 10;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SelfDetectFilter sInstance = null;

    private Context mContext = null;

    private String mAppDirectory = null;

    /**
     * Null until the first getWhiteMap call; afterwards never null, because loadWhitelist returns
     * an empty map on any failure.
     */
    private Map<String, WhitelistItem> mWhiteItems = null;

    /**
     * Filled only as a side effect of parsing, so it stays empty until getWhiteMap has run.
     */
    private Map<String, List<String>> mClassDetections = new HashMap<>(LIST_SIZE);

    /**
     * The context is kept for asset access and XML factory setup; the data directory is resolved
     * once here.
     */
    private SelfDetectFilter(Context context) {
        mContext = context;
        mAppDirectory = CommonUtils.getAppDataDir(context);
    }

    /**
     * getInstance.
     *
     * @param context context
     * @return instance
     */
    public static SelfDetectFilter getInstance(Context context) {
        // Double-checked locking: only the context of the first call is used, and contexts passed
        // later are ignored.
        if (sInstance == null) {
            synchronized (SelfDetectFilter.class) {
                if (sInstance == null) {
                    sInstance = new SelfDetectFilter(context);
                }
            }
        }
        return sInstance;
    }

    private Map<String, WhitelistItem> getWhiteMap() {
        // Loading happens once; a failed load caches the empty map, so the file is not read again
        // for this instance.
        if (mWhiteItems == null) {
            mWhiteItems = loadWhitelist();
        }
        return mWhiteItems;
    }

    /**
     * initCustomRepair.
     */
    public void initCustomRepair() {
        // All whitelist items are handed over as a new list only when the phone-assistant flag is
        // set.
        if (PhoneAssistantSPUtil.getFromPhoneAssistant()) {
            PhoneAssistantSPUtil.setCustomRepair(new ArrayList<>(getWhiteMap().values()));
        }
    }

    /**
     * isInWhitelist.
     *
     * @param faultId String
     * @return boolean
     */
    public boolean isInWhitelist(String faultId) {
        return getWhiteMap().containsKey(faultId);
    }

    /**
     * getDetections.
     *
     * @param detectClass the self-service detect class, e.g. "sim"
     * @return the detection items the whitelist lists for the class, empty for an unknown class
     */
    public List<String> getDetections(String detectClass) {
        // Called only for its side effect of filling mClassDetections; without it the first call
        // would return an empty list.
        getWhiteMap();
        // An unknown class gets a fresh empty list; a known class gets the list built with
        // Arrays.asList, which is fixed-size, so callers cannot add to it.
        return mClassDetections.getOrDefault(detectClass, new ArrayList<>(LIST_SIZE));
    }

    /**
     * filter.
     *
     * @param detectResult results
     * @return list
     */
    public List<SelfDetectResult> filter(List<SelfDetectResult> detectResult) {
        Map<String, WhitelistItem> fullItems = getWhiteMap();
        List<SelfDetectResult> rightItems = new ArrayList<>(LIST_SIZE);
        // Input order is kept, and results whose fault id is not whitelisted are dropped; for ids
        // A, B, C with A and C whitelisted, two results come back.
        for (DetectionResult result : detectResult) {
            String id = result.getFaultDescriptionId();
            if (fullItems.containsKey(id)) {
                WhitelistItem item = fullItems.get(id);
                // Handling type, action and click-more come from the whitelist item; suggestion,
                // repair and extra data come from the detection result.
                SelfDetectResult selfDetectResult = new SelfDetectResult(item.getHandleType(),
                    item.getHandleAction(), item.getClickMore(), id);
                selfDetectResult.setSelfDetectResultData(result.getSuggestionId(),
                        result.getRepairId(), result.getFaultExtraData(),
                        result.getAdviceExtraData());
                rightItems.add(selfDetectResult);
            }
        }
        return rightItems;
    }

    private Map<String, WhitelistItem> loadWhitelist() {
        InputStream inputStream = null;
        Map<String, WhitelistItem> whiteMap = null;

        try {
            // Resolves to <appDataDir>/config/SelfServiceDetectList.xml.
            String filePath = mAppDirectory + File.separator + WHITELIST_FOLDER + File.separator
                    + WHITELIST_FILENAME;
            File dir = new File(filePath);
            // A copy on disk takes precedence over the one bundled in assets.
            if (dir.exists()) {
                inputStream = new FileInputStream(dir);
                Log.i(TAG, "get whitelist file from disk.");
            } else {
                inputStream = mContext.getAssets().open(WHITELIST_FILENAME);
                Log.i(TAG, "get whitelist file from assets.");
            }

            whiteMap = parseWhiteListFromStream(inputStream);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "parse configuration exception");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "whitelist file not found in the disk.");
        } catch (IOException e) {
            Log.e(TAG, "IO exception");
        } catch (SAXException e) {
            Log.e(TAG, "SAX exception");
        } finally {
            // Runs on every path, including when opening failed and the stream is still null.
            FileUtil.closeStream(inputStream);
        }
        // whiteMap is null only when one of the exceptions above was thrown.
        if (whiteMap == null) {
            return new HashMap<>(LIST_SIZE);
        }
        return whiteMap;
    }

    private Map<String, WhitelistItem> parseWhiteListFromStream(InputStream inputStream)
            throws ParserConfigurationException, IOException, SAXException {
        Map<String, WhitelistItem> whitelistItemMap = new HashMap<String, WhitelistItem>(
            LIST_SIZE);
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Factory features are set by the helper before the builder is created, so they apply to
        // this parse.
        XmlInsertUtils.setDocumentBuilderFactoryFeature(documentBuilderFactory, mContext);
        DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
        Document doc = db.parse(inputStream);
        Element root = doc.getDocumentElement();
        // Only direct children of the root are examined; deeper elements are reached only through
        // generateWhitelistItem.
        NodeList child = root.getChildNodes();
        int length = child.getLength();
        for (int i = 0; i < length; i++) {
            Node item = child.item(i);

            // Skips text, whitespace and comment nodes between elements.
            if (item.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            Element element = (Element) Utils.safeTypeConvert(item, Element.class).orElse(null);
            if (element == null) {
                continue;
            }
            // A detect class names its detection items, comma separated.
            if (DETECT_CLASS_TAG.equals(element.getTagName())) {
                // The text is trimmed and split on commas with surrounding spaces: " wifi , bt,gps
                // " gives [wifi, bt, gps], while empty text gives a single empty string; a
                // repeated class name replaces the earlier list.
                mClassDetections.put(element.getAttribute("name"),
                        Arrays.asList(element.getTextContent().trim().split("\\s*,\\s*")));
                continue;
            }

            // Any element other than a detect class is treated as a whitelist item, and items
            // missing a required child are skipped.
            Optional<WhitelistItem> whitelistItem = generateWhitelistItem(element);
            WhitelistItem className = whitelistItem.orElse(null);
            if (className != null) {
                // When two items share an id, the later one in the file wins.
                whitelistItemMap.put(className.getId(), className);
            }
        }
        return whitelistItemMap;
    }

    private Optional<WhitelistItem> generateWhitelistItem(Element element) {
        // All four child tags are required; for each tag, the first matching direct child is used.
        Element idElement = getChildByTagName(element, "ID").orElse(null);
        Element typeElement = getChildByTagName(element, "HandleType").orElse(null);
        Element actionElement = getChildByTagName(element, "HandleAction").orElse(null);
        Element clickMoreElement = getChildByTagName(element, "ClickMore").orElse(null);
        if (idElement != null && typeElement != null && actionElement != null
                && clickMoreElement != null) {
            // Each of the four elements must contain a text node, because its first child is
            // dereferenced directly.
            WhitelistItem item = new WhitelistItem(idElement.getFirstChild().getNodeValue(),
                    typeElement.getFirstChild().getNodeValue(),
                    actionElement.getFirstChild().getNodeValue(),
                    clickMoreElement.getFirstChild().getNodeValue());
            return Optional.ofNullable(item);
        }
        return Optional.empty();
    }

    private Optional<Element> getChildByTagName(Element element, String tagName) {
        // Walks direct children in document order and returns the first element whose name matches
        // exactly.
        Node item = element.getFirstChild();
        while (item != null) {
            if (item.getNodeType() == Node.ELEMENT_NODE
                    && tagName.equals(item.getNodeName())) {
                Optional<Element> optional = Utils.safeTypeConvert(item, Element.class);
                return Optional.ofNullable(optional.orElse(null));
            }
            item = item.getNextSibling();
        }
        return Optional.empty();
    }
}
