package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.fat.model.CommonPart;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Reads the Common element of a module: ThresholdHiview lines (a threshold set and the device it
 * fits) and DefDbTable lines (a log table and its database), each kept as its attributes.
 */
public class CommonPartParser {
    private CommonPart.CombineCommonPart mCombineCommonPart = new CommonPart.CombineCommonPart();

    /**
     * Constructor; an unreadable stream gives empty lists.
     *
     * @param module the module name
     * @param rules FaultTreeRules.xml
     */
    public CommonPartParser(String module, InputStream rules) {
        for (Element common : FatXmlUtils.getModuleElements(rules, module, "Common")) {
            addAll(common, "ThresholdHiview", mCombineCommonPart.getThresholdHiviewList());
            addAll(common, "DefDbTable", mCombineCommonPart.getDefDbTableCommonList());
        }
    }

    private static void addAll(Element common, String tag, List<Map<String, String>> list) {
        for (Element element : FatXmlUtils.getChildElements(common, tag)) {
            Map<String, String> attributes = new HashMap<>(10);
            NamedNodeMap nodeMap = element.getAttributes();
            for (int i = 0; i < nodeMap.getLength(); i++) {
                attributes.put(nodeMap.item(i).getNodeName(), nodeMap.item(i).getNodeValue());
            }
            list.add(attributes);
        }
    }

    public CommonPart.CombineCommonPart getPerformanceCommon() {
        return mCombineCommonPart;
    }
}
