package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.fat.model.FaultItem;

import java.io.InputStream;
import java.util.List;

/**
 * Reads the description ids (8...) of a module from the "description" attribute of its FaultItem lines.
 */
public final class EventDescriptionParser {
    private EventDescriptionParser() {
    }

    /**
     * parse the module's description ids (8...)
     *
     * @param rules FaultTreeRules.xml
     * @param module the module name
     * @return one item per event, empty when there is none or the file is unreadable
     */
    public static List<FaultItem> getEventDescriptionList(InputStream rules, String module) {
        return FatXmlUtils.getFaultItems(rules, module, "description");
    }
}
