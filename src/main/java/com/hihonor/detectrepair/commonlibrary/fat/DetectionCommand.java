package com.hihonor.detectrepair.commonlibrary.fat;

import java.io.Serializable;

/**
 * A smart notify command: evaluate the tree named name in module, with the validator class named
 * in the user defined JSON ("callback_class"), and report under faultType.
 */
public class DetectionCommand implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mModule;

    private String mName;

    private String mFaultType;

    private String mUserDefined;

    /**
     * Constructor.
     *
     * @param module the module name
     * @param name the fault id of the tree
     * @param faultType the key results are saved under
     * @param userDefined the user defined JSON
     */
    public DetectionCommand(String module, String name, String faultType, String userDefined) {
        mModule = module;
        mName = name;
        mFaultType = faultType;
        mUserDefined = userDefined;
    }

    public String getModule() {
        return mModule;
    }

    public String getName() {
        return mName;
    }

    public String getFaultType() {
        return mFaultType;
    }

    public String getUserDefined() {
        return mUserDefined;
    }
}
