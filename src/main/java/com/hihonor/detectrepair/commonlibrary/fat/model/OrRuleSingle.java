package com.hihonor.detectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * One alternative of an event rule: a single rule ("singleRule") or several rules that must all
 * hold ("andRule").
 */
public class OrRuleSingle {
    private String mType;

    private String mRuleName;

    private List<String> mRuleNames;

    public OrRuleSingle(String type, String ruleName, List<String> ruleNames) {
        mType = type;
        mRuleName = ruleName;
        mRuleNames = ruleNames;
    }

    public String getType() {
        return mType;
    }

    public String getRuleName() {
        return mRuleName;
    }

    public List<String> getRuleNames() {
        return mRuleNames;
    }
}
