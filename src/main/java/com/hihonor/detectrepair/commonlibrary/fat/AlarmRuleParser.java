package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.fat.model.Rule;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Look-ups by rule id (6xxxxxxxx): the rule's name, and whether a parsed rules file defines it.
 */
public final class AlarmRuleParser {
    private static final Set<String> LOADED_RULE_IDS = ConcurrentHashMap.newKeySet();

    private AlarmRuleParser() {
    }

    /**
     * the name of the rule with the given id
     *
     * @param ruleId the rule id
     * @param ruleMap rules by name, may be null
     * @return the name, empty when no rule has that id
     */
    public static Optional<String> getAllEventNames(String ruleId, Map<String, Rule> ruleMap) {
        if (ruleId == null || ruleMap == null) {
            return Optional.empty();
        }
        for (Rule rule : ruleMap.values()) {
            if (ruleId.equals(rule.getId())) {
                return Optional.ofNullable(rule.getName());
            }
        }
        return Optional.empty();
    }

    /**
     * whether the detect item with this rule id is to run: true once a parsed module defines it
     *
     * @param id the rule id
     * @return true when defined
     */
    public static boolean isRunDetectItem(String id) {
        return id != null && LOADED_RULE_IDS.contains(id);
    }

    static void addLoadedRules(Collection<Rule> rules) {
        for (Rule rule : rules) {
            if (rule.getId() != null && !rule.getId().isEmpty()) {
                LOADED_RULE_IDS.add(rule.getId());
            }
        }
    }
}
