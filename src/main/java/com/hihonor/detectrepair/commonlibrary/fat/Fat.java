package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.fat.model.FaultTree;

/**
 * One fault tree of a module with the rules and suggestions it is evaluated with.
 */
public class Fat {
    private String mModule;

    private FaultTree mFaultTree;

    private RuleBundle mRuleBundle;

    private FatSuggestion mFatSuggestion;

    /**
     * Constructor.
     *
     * @param module the module name
     * @param faultTree the tree
     * @param ruleBundle the module's rules, may be null
     * @param fatSuggestion the module's suggestions, may be null
     */
    public Fat(String module, FaultTree faultTree, RuleBundle ruleBundle, FatSuggestion fatSuggestion) {
        mModule = module;
        mFaultTree = faultTree;
        mRuleBundle = ruleBundle;
        mFatSuggestion = fatSuggestion;
    }

    public String getModule() {
        return mModule;
    }

    public FaultTree getFaultTree() {
        return mFaultTree;
    }

    public RuleBundle getRuleBundle() {
        return mRuleBundle;
    }

    public FatSuggestion getFatSuggestion() {
        return mFatSuggestion;
    }
}
