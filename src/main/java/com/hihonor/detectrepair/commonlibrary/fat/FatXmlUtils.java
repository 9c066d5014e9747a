package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.fat.model.FaultItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reading of the fault tree files. FaultTreeRules.xml holds one Module element per module name,
 * whose children are Rule, EventRule, FaultItem and Common elements.
 */
final class FatXmlUtils {
    private static final String TAG = "FatXmlUtils";

    private static final String TAG_MODULE = "Module";

    private static final String ATTR_NAME = "name";

    private static final String ID_SEPARATOR = ",";

    private FatXmlUtils() {
    }

    /**
     * parse a whole file
     *
     * @param inputStream the file
     * @return the document
     * @throws ParserConfigurationException no parser
     * @throws SAXException not well formed
     * @throws IOException read error
     */
    static Document parse(InputStream inputStream) throws ParserConfigurationException, SAXException,
            IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder().parse(inputStream);
    }

    /**
     * The elements with the given tag in the module's part of the rules file; empty when the
     * stream is null, unreadable or has no such module.
     *
     * @param rules the rules file
     * @param module the module name
     * @param tag the element tag
     * @return the elements in file order
     */
    static List<Element> getModuleElements(InputStream rules, String module, String tag) {
        if (rules == null || module == null) {
            return Collections.emptyList();
        }
        List<Element> elements = new ArrayList<>(10);
        try {
            NodeList modules = parse(rules).getElementsByTagName(TAG_MODULE);
            for (int i = 0; i < modules.getLength(); i++) {
                Element moduleElement = (Element) modules.item(i);
                if (module.equals(moduleElement.getAttribute(ATTR_NAME))) {
                    elements.addAll(getChildElements(moduleElement, tag));
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Log.e(TAG, "parse rules error: " + e.getClass().getSimpleName());
        }
        return elements;
    }

    /**
     * the direct child elements with the given tag, or all children for a null tag
     *
     * @param parent the parent
     * @param tag the tag or null
     * @return the elements
     */
    static List<Element> getChildElements(Element parent, String tag) {
        List<Element> elements = new ArrayList<>(10);
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && (tag == null || tag.equals(child.getNodeName()))) {
                elements.add((Element) child);
            }
        }
        return elements;
    }

    /**
     * split a comma separated id list; an empty text gives null
     *
     * @param ids the text
     * @return the ids, trimmed
     */
    static List<String> splitIds(String ids) {
        if (ids == null || ids.trim().isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>(10);
        for (String id : ids.split(ID_SEPARATOR)) {
            if (!id.trim().isEmpty()) {
                list.add(id.trim());
            }
        }
        return list;
    }

    /**
     * Reads the FaultItem lines of a module: each names an event and lists ids in one attribute.
     *
     * @param rules the rules file
     * @param module the module
     * @param attribute description, suggestion or repair
     * @return one item per event that lists ids in the attribute
     */
    static List<FaultItem> getFaultItems(InputStream rules, String module, String attribute) {
        List<FaultItem> items = new ArrayList<>(10);
        for (Element element : getModuleElements(rules, module, "FaultItem")) {
            List<String> ids = splitIds(element.getAttribute(attribute));
            if (ids != null) {
                FaultItem item = new FaultItem(element.getAttribute("eventId"));
                item.setIds(ids);
                items.add(item);
            }
        }
        return items;
    }
}
