package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.fat.model.EventRule;
import com.hihonor.detectrepair.commonlibrary.fat.model.OrRuleSingle;
import com.hihonor.detectrepair.commonlibrary.fat.model.Rule;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The rules of a module: Rule lines by name, EventRule lines by tree event id, and the user
 * defined JSON of the module's FaultItem lines.
 */
public class RuleBundle {
    private static final String SINGLE_RULE_TYPE = "singleRule";

    private Map<String, Rule> mRuleMap = new HashMap<>(10);

    private Map<String, EventRule> mEventRuleMap = new HashMap<>(10);

    private Map<String, String> mUserDefinedMap = new HashMap<>(10);

    /**
     * Constructor; unreadable streams give an empty bundle.
     *
     * @param sugRules FaultTreeRules.xml, read for the FaultItem lines
     * @param rules FaultTreeRules.xml, read for the Rule and EventRule lines
     * @param module the module name
     */
    public RuleBundle(InputStream sugRules, InputStream rules, String module) {
        for (Element element : FatXmlUtils.getModuleElements(sugRules, module, "FaultItem")) {
            if (element.hasAttribute("userDefined")) {
                mUserDefinedMap.put(element.getAttribute("eventId"), element.getAttribute("userDefined"));
            }
        }
        List<Element> elements = FatXmlUtils.getModuleElements(rules, module, null);
        for (Element element : elements) {
            if ("Rule".equals(element.getNodeName())) {
                addRule(element);
            } else if ("EventRule".equals(element.getNodeName())) {
                addEventRule(element);
            }
        }
        AlarmRuleParser.addLoadedRules(mRuleMap.values());
    }

    private void addRule(Element element) {
        Rule rule = new Rule(element.getAttribute("id"), element.getAttribute("name"),
                element.getAttribute("type"));
        rule.setParams(element.getAttribute("params"));
        rule.setFaultId(element.getAttribute("faultId"));
        rule.setAdviceId(element.getAttribute("adviceId"));
        if (Rule.TYPE_EVENT.equals(rule.getType())) {
            rule.setEventCount(parseInt(element.getAttribute("eventId")),
                    parseInt(element.getAttribute("times")),
                    parseInt(element.getAttribute("period")));
        }
        mRuleMap.put(rule.getName(), rule);
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void addEventRule(Element element) {
        EventRule eventRule = new EventRule(element.getAttribute("eventId"));
        for (Element orRule : FatXmlUtils.getChildElements(element, "OrRule")) {
            String type = orRule.getAttribute("type");
            if (SINGLE_RULE_TYPE.equals(type)) {
                eventRule.getRuleList().add(new OrRuleSingle(type, orRule.getAttribute("rule"), null));
            } else {
                eventRule.getRuleList().add(new OrRuleSingle(type, null,
                        FatXmlUtils.splitIds(orRule.getAttribute("rules"))));
            }
        }
        mEventRuleMap.put(eventRule.getEventId(), eventRule);
    }

    public Map<String, Rule> getRuleMap() {
        return mRuleMap;
    }

    public Map<String, EventRule> getEventRuleMap() {
        return mEventRuleMap;
    }

    /**
     * whether the event has rules
     *
     * @param eventId the tree event id
     * @return true when it has
     */
    public boolean isContains(String eventId) {
        return mEventRuleMap.containsKey(eventId);
    }

    /**
     * the user defined JSON of an event
     *
     * @param eventId the tree event id
     * @return the JSON text, null when none
     */
    public String getUserDefined(String eventId) {
        return mUserDefinedMap.get(eventId);
    }
}
