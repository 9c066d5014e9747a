/*
 * Loads XML streams into one shared DOM document and feeds their testItem and threshold elements
 * into ParametersUtils. Every parse goes through initXmlParseByPath, which replaces the static
 * document only on success, so callers read getDocument only after a true return. parseTestParaXml
 * runs up to four passes in a fixed order: the property file, the default file, the optional
 * custom file, and then the config file, whose whole item list goes to changeItem.
 * parseThresholdXml parses one stream and hands the element children of its first default tag to
 * setThresholdItem.
 */
package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;
import com.hihonor.detectrepair.commonbase.utils.NullUtil;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.ParametersUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Xml Parse Helper.
 */
public class XmlParseHelper {
    private static final String TAG = "xmlParseHelper";
    private static final String TAG_NAME_DEFAULT = "default";
    private static final String TEST_ITEM = "testItem";
    /**
     * Holds the last successfully parsed document; each successful parse overwrites it, and a
     * failed parse leaves the previous one in place.
     */
    private static Document sDocument;

    private XmlParseHelper() {
    }

    /**
     * Initialize xml By Path.
     *
     * @param path xml path
     * @param context context
     * @return result for success or fail
     */
    public static boolean initXmlParseByPath(InputStream path, Context context) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Features are set on the factory before newDocumentBuilder, because each builder
            // takes the factory settings in force when it is created.
            XmlInsertUtils.setDocumentBuilderFactoryFeature(factory, context);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // DocumentBuilder.parse throws IllegalArgumentException for a null stream, which is
            // not caught here, so callers check their streams for null first.
            Document doc = builder.parse(path);
            setDocument(doc);
            return true;
        } catch (SAXException e) {
            Log.e(TAG, "[initXmlParseByPath] occur SAX error.");
        } catch (IOException e) {
            Log.e(TAG, "[initXmlParseByPath] occur io exception.");
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "[initXmlParseByPath] parser configuration error.");
        }
        return false;
    }

    private static void setDocument(Document doc) {
        sDocument = doc;
    }

    /**
     * Get Document.
     * @return Document
     */
    public static Document getDocument() {
        return sDocument;
    }

    /**
     * Parse Test Parameter Xml.
     * @param xmlPath xmlPath
     * @param defaultXml defaultXml
     * @param customXml customXml
     * @param propXml propXml
     * @param context context
     */
    public static void parseTestParaXml(InputStream xmlPath, InputStream defaultXml, InputStream customXml,
                                        InputStream propXml, Context context) {
        // Only the property and default streams are required; a null custom or config stream just
        // skips its pass.
        if (propXml == null || defaultXml == null) {
            Log.e(TAG, "propXml or default xml is null.");
            return;
        }
        // A file that fails to parse skips its own pass; the other files still apply.
        if (initXmlParseByPath(propXml, context)) {
            // getElementsByTagName matches testItem elements at any depth, in document order, so
            // nested items are passed too.
            NodeList propItemNodeList = getDocument().getElementsByTagName(TEST_ITEM);
            int innerListLen = propItemNodeList.getLength();
            for (int j = 0; j < innerListLen; j++) {
                // A node that does not convert to Element is skipped, and the loop goes on with
                // the rest.
                Element item = Utils.safeTypeConvert(propItemNodeList.item(j), Element.class).orElse(null);
                if (item != null) {
                    ParametersUtils.setPropItem(item);
                }
            }
        }
        if (initXmlParseByPath(defaultXml, context)) {
            NodeList defaultItemNodeList = getDocument().getElementsByTagName(TEST_ITEM);
            int innerNodeLen = defaultItemNodeList.getLength();
            for (int i = 0; i < innerNodeLen; i++) {
                Element item = Utils.safeTypeConvert(defaultItemNodeList.item(i), Element.class).orElse(null);
                if (item != null) {
                    // Default items go to setItem, while the property file's items went to
                    // setPropItem.
                    ParametersUtils.setItem(item);
                }
            }
        }
        // The custom file is optional; a null stream, or one that fails to parse, skips this pass
        // and the defaults stand alone.
        if (customXml != null && initXmlParseByPath(customXml, context)) {
            NodeList customItemNodeList = getDocument().getElementsByTagName(TEST_ITEM);
            int customNodeLen = customItemNodeList.getLength();
            for (int i = 0; i < customNodeLen; i++) {
                // Custom items reach setItem after all default items have been passed.
                Element item = Utils.safeTypeConvert(customItemNodeList.item(i), Element.class).orElse(null);
                if (item != null) {
                    ParametersUtils.setItem(item);
                }
            }
        }
        // The config stream is applied last, after the property, default and custom items are set.
        parseConfigXmlFile(xmlPath, context);
    }

    private static void parseConfigXmlFile(InputStream xmlPath, Context context) {
        if (xmlPath != null && initXmlParseByPath(xmlPath, context)) {
            NodeList allItemNodeList = getDocument().getElementsByTagName(TEST_ITEM);
            // Unlike the other passes, the whole node list goes to changeItem at once, with no
            // per-element conversion here.
            ParametersUtils.changeItem(allItemNodeList);
        }
    }

    /**
     * Parse Threshold Xml.
     * @param xmlPath xmlPath
     * @param flag flag
     * @param context context
     */
    public static void parseThresholdXml(InputStream xmlPath, int flag, Context context) {
        if (xmlPath == null) {
            Log.d(TAG, "parseTestParaXml path is null.");
            return;
        }
        // The flag is only logged; the parse is the same for every value.
        Log.d(TAG, "parse Threshold XML parameter, xmlType is " + flag);
        if (!initXmlParseByPath(xmlPath, context)) {
            return;
        }
        setThresholdByTagName(TAG_NAME_DEFAULT, getDocument());
    }

    private static void setThresholdByTagName(String tagName, Document doc) {
        if (NullUtil.isNull(tagName) || doc == null) {
            Log.e(TAG, "function thresholdByTagName input parameter is invalid.");
            return;
        }
        NodeList defaultNodeList = doc.getElementsByTagName(tagName);
        if (NullUtil.isNull(defaultNodeList)) {
            Log.d(TAG, "defaultNodeList is null.");
            return;
        }
        // Only the first default element is used; item(0) returns null when the document has no
        // default tag, which the next check handles.
        Node defaultNode = defaultNodeList.item(0);
        if (defaultNode == null) {
            Log.d(TAG, "that is not one valid index, threshold file has no default tag.");
            return;
        }
        NodeList childNodeList = defaultNode.getChildNodes();
        if (NullUtil.isNull(childNodeList)) {
            Log.e(TAG, "childNodeList is null.");
            return;
        }
        int childListLen = childNodeList.getLength();
        for (int j = 0; j < childListLen; j++) {
            Node childListNode = childNodeList.item(j);
            if (NullUtil.isNull(childListNode)) {
                continue;
            }
            // getChildNodes also returns text nodes, such as whitespace between tags, and comment
            // nodes, so only element children are passed on; grandchildren are not visited.
            if (childListNode.getNodeType() == Node.ELEMENT_NODE) {
                Element element = Utils.safeTypeConvert(childListNode, Element.class).orElse(null);
                if (element != null) {
                    ParametersUtils.setThresholdItem(element);
                }
            }
        }
    }



}
