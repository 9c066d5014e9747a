package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.fat.model.CommonPart;
import com.hihonor.detectrepair.commonlibrary.fat.model.Event;
import com.hihonor.detectrepair.commonlibrary.fat.model.EventRule;
import com.hihonor.detectrepair.commonlibrary.fat.model.OrRuleSingle;
import com.hihonor.detectrepair.commonlibrary.fat.model.Rule;

import java.util.List;
import java.util.Map;

/**
 * Answers the rules of a tree event. An event rule holds when any of its alternatives holds; an
 * alternative of type "singleRule" is one rule, any other type needs all its rules. A code rule is
 * answered by the caller's validator (with fault and advice id when it takes them, false without
 * a validator); an event rule by counting logged events.
 */
public class RuleEngine {
    private static final String TAG = "RuleEngine";

    private static final String SINGLE_RULE_TYPE = "singleRule";

    private RuleBundle mRuleBundle;

    private FunctionBundle mFunctionBundle;

    private InterfaceRuleValidator mInterfaceRuleValidator;

    private CommonPart mCommonPart;

    public RuleEngine(RuleBundle ruleBundle, FunctionBundle functionBundle) {
        mRuleBundle = ruleBundle;
        mFunctionBundle = functionBundle;
    }

    public void setInterfaceRuleValidator(InterfaceRuleValidator interfaceRuleValidator) {
        mInterfaceRuleValidator = interfaceRuleValidator;
    }

    public void setCommonPart(CommonPart commonPart) {
        mCommonPart = commonPart;
    }

    /**
     * copy the jank database into the engine's database folder
     *
     * @param dbPath the database
     * @return true when copied
     */
    public boolean isSuccessCreateJankDb(String dbPath) {
        return DatabaseFileUtils.copyDatabase(dbPath);
    }

    /**
     * copy the databases named by the common part's table definitions ("db" attribute)
     */
    public void copyDbAndCreateTable() {
        if (mCommonPart == null || mCommonPart.getCombineCommon() == null) {
            return;
        }
        for (Map<String, String> table : mCommonPart.getCombineCommon().getDefDbTableCommonList()) {
            String db = table.get("db");
            if (db != null && !DatabaseFileUtils.copyDatabase(db)) {
                Log.w(TAG, "copy db failed for table " + table.get("name"));
            }
        }
    }

    /**
     * whether the event's rules hold
     *
     * @param event the tree event
     * @return true when an alternative holds
     */
    public boolean isCheckResult(Event event) {
        if (mRuleBundle == null || event == null) {
            return false;
        }
        EventRule eventRule = mRuleBundle.getEventRuleMap().get(event.getId());
        if (eventRule == null) {
            return false;
        }
        for (OrRuleSingle orRule : eventRule.getRuleList()) {
            if (SINGLE_RULE_TYPE.equals(orRule.getType())) {
                if (isRuleTrue(orRule.getRuleName())) {
                    return true;
                }
            } else if (isAllRulesTrue(orRule.getRuleNames())) {
                return true;
            }
        }
        return false;
    }

    private boolean isAllRulesTrue(List<String> ruleNames) {
        if (ruleNames == null || ruleNames.isEmpty()) {
            return false;
        }
        for (String ruleName : ruleNames) {
            if (!isRuleTrue(ruleName)) {
                return false;
            }
        }
        return true;
    }

    private boolean isRuleTrue(String ruleName) {
        Rule rule = mRuleBundle.getRuleMap().get(ruleName);
        if (rule == null) {
            Log.w(TAG, "no rule named " + ruleName);
            return false;
        }
        if (Rule.TYPE_CODE.equals(rule.getType())) {
            if (mInterfaceRuleValidator instanceof InterfaceRuleValidatorWithFaultId) {
                return ((InterfaceRuleValidatorWithFaultId) mInterfaceRuleValidator)
                        .validateFault(rule.getParams(), rule.getFaultId(), rule.getAdviceId());
            }
            return mInterfaceRuleValidator != null && mInterfaceRuleValidator.validateFault(rule.getParams());
        }
        if (Rule.TYPE_EVENT.equals(rule.getType())) {
            return mFunctionBundle != null
                    && mFunctionBundle.getEventCount(rule.getEventId(), rule.getPeriod()) >= rule.getTimes();
        }
        Log.w(TAG, "unknown rule type " + rule.getType());
        return false;
    }
}
