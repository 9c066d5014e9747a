package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.fat.model.FaultItem;

import java.io.InputStream;
import java.util.List;

/**
 * Reads the suggestion ids (5...) of a module from the "suggestion" attribute of its FaultItem lines.
 */
public final class FatSuggestionParser {
    private FatSuggestionParser() {
    }

    /**
     * parse the module's suggestion ids (5...)
     *
     * @param rules FaultTreeRules.xml
     * @param module the module name
     * @return one item per event, empty when there is none or the file is unreadable
     */
    public static List<FaultItem> getEventSolutionList(InputStream rules, String module) {
        return FatXmlUtils.getFaultItems(rules, module, "suggestion");
    }
}
