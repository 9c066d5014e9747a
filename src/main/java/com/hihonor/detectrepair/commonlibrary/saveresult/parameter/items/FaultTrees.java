/*
 * Keeps the list of fault tree runs for one module and never lets it be null.
 */
package com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items;

import java.util.ArrayList;
import java.util.List;

/**
 * The fault tree runs of one module.
 */
public class FaultTrees {
    private List<FaultTreeDetails> mFaultTreeDetailsList = new ArrayList<>();

    public void setFaultTreeDetailsList(List<FaultTreeDetails> faultTreeDetailsList) {
        // A null argument becomes a new empty list; any other list is kept as given rather than
        // copied, so the caller and this object share it.
        mFaultTreeDetailsList = faultTreeDetailsList == null ? new ArrayList<>() : faultTreeDetailsList;
    }

    public List<FaultTreeDetails> getFaultTreeDetailsList() {
        return mFaultTreeDetailsList;
    }
}
