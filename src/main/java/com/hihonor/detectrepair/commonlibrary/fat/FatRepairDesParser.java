package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.fat.model.FaultItem;

import java.io.InputStream;
import java.util.List;

/**
 * Reads the repair ids (REPAIR_...) of a module from the "repair" attribute of its FaultItem lines.
 */
public final class FatRepairDesParser {
    private FatRepairDesParser() {
    }

    /**
     * parse the module's repair ids (REPAIR_...)
     *
     * @param rules FaultTreeRules.xml
     * @param module the module name
     * @return one item per event, empty when there is none or the file is unreadable
     */
    public static List<FaultItem> getRepairDescList(InputStream rules, String module) {
        return FatXmlUtils.getFaultItems(rules, module, "repair");
    }
}
