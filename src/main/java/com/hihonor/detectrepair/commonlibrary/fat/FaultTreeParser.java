package com.hihonor.detectrepair.commonlibrary.fat;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.fat.model.BasicEvent;
import com.hihonor.detectrepair.commonlibrary.fat.model.Event;
import com.hihonor.detectrepair.commonlibrary.fat.model.FaultTree;
import com.hihonor.detectrepair.commonlibrary.fat.model.Gate;
import com.hihonor.detectrepair.commonlibrary.fat.model.IntermediateEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the trees of a module from FaultTrees.xml:
 * FaultTree (id, module, type, faultId) holding one top IntermediateEvent (id, name); an
 * IntermediateEvent holds one Gate (type OR or AND) over BasicEvent and IntermediateEvent elements.
 */
public final class FaultTreeParser {
    private static final String TAG_FAULT_TREE = "FaultTree";

    private static final String TAG_INTERMEDIATE = "IntermediateEvent";

    private static final String TAG_BASIC = "BasicEvent";

    private static final String TAG_GATE = "Gate";

    private FaultTreeParser() {
    }

    /**
     * parse the trees whose module attribute equals the module
     *
     * @param inputStream FaultTrees.xml
     * @param module the module name
     * @param context the context
     * @return the trees in file order, empty when the module has none
     * @throws FatException a tree is malformed
     * @throws ParserConfigurationException no parser
     * @throws SAXException not well formed
     * @throws IOException read error
     */
    public static List<FaultTree> getTreeList(InputStream inputStream, String module, Context context)
            throws FatException, ParserConfigurationException, SAXException, IOException {
        List<FaultTree> trees = new ArrayList<>(10);
        NodeList treeNodes = FatXmlUtils.parse(inputStream).getElementsByTagName(TAG_FAULT_TREE);
        for (int i = 0; i < treeNodes.getLength(); i++) {
            Element treeElement = (Element) treeNodes.item(i);
            if (!treeElement.getAttribute("module").equals(module)) {
                continue;
            }
            FaultTree tree = new FaultTree(treeElement.getAttribute("id"), treeElement.getAttribute("type"),
                    treeElement.getAttribute("faultId"), module);
            List<Element> tops = FatXmlUtils.getChildElements(treeElement, TAG_INTERMEDIATE);
            if (tops.size() != 1) {
                throw new FatException("tree " + tree.getId() + " needs one top IntermediateEvent");
            }
            tree.setIntermediateEvent(parseEvent(tops.get(0)));
            trees.add(tree);
        }
        return trees;
    }

    private static Event parseEvent(Element element) throws FatException {
        String id = element.getAttribute("id");
        if (id.isEmpty()) {
            throw new FatException("event without id");
        }
        if (TAG_BASIC.equals(element.getNodeName())) {
            return new BasicEvent(id, element.getAttribute("name"));
        }
        if (!TAG_INTERMEDIATE.equals(element.getNodeName())) {
            throw new FatException("unknown event element " + element.getNodeName());
        }
        IntermediateEvent event = new IntermediateEvent(id, element.getAttribute("name"));
        List<Element> gates = FatXmlUtils.getChildElements(element, TAG_GATE);
        if (!gates.isEmpty()) {
            Gate gate = new Gate(gates.get(0).getAttribute("type"));
            for (Element child : FatXmlUtils.getChildElements(gates.get(0), null)) {
                gate.getEvents().add(parseEvent(child));
            }
            event.setGate(gate);
        }
        return event;
    }
}
