package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.fat.model.Event;
import com.hihonor.detectrepair.commonlibrary.fat.model.EventStatus;
import com.hihonor.detectrepair.commonlibrary.fat.model.FaultItem;
import com.hihonor.detectrepair.commonlibrary.fat.model.FaultTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A session evaluating one tree: runRules sets the events its rules find TRUE, run carries them up
 * the gates. The tree's status is its top event; its root causes are the observed events found
 * TRUE (basic events, and intermediate events that have rules of their own).
 */
public class FatServiceImpl {
    private Fat mFat;

    private FaultTreeVisitor mFaultTreeVisitor;

    private boolean mIsStatus;

    private List<FaultItem> mRootCauseList = new ArrayList<>(10);

    public FatServiceImpl(Fat fat) {
        mFat = fat;
        mFaultTreeVisitor = new FaultTreeVisitor(fat.getFaultTree(), fat.getRuleBundle());
    }

    /**
     * Starts from a FALSE tree and sets TRUE the events whose rules hold.
     *
     * @param ruleEngine the engine answering the rules
     */
    public void runRules(RuleEngine ruleEngine) {
        mFaultTreeVisitor.reset();
        mFaultTreeVisitor.markObservable();
        mFaultTreeVisitor.setRuleEngine(ruleEngine);
        mFaultTreeVisitor.runRules();
    }

    /**
     * Evaluates the gates and collects the root causes.
     */
    public void run() {
        mFaultTreeVisitor.check();
        FaultTree tree = mFat.getFaultTree();
        mIsStatus = tree.isResult();
        mRootCauseList = new ArrayList<>(10);
        if (!mIsStatus) {
            return;
        }
        for (Event event : mFaultTreeVisitor.getAllEventList()) {
            if (!event.isObservable() || event.getResult() != EventStatus.TRUE) {
                continue;
            }
            FaultItem item = new FaultItem(event.getId());
            item.setTreeId(tree.getId());
            item.setTreeType(tree.getType());
            if (mFat.getRuleBundle() != null) {
                item.setUserDefined(mFat.getRuleBundle().getUserDefined(event.getId()));
            }
            if (mFat.getFatSuggestion() != null) {
                List<String> suggestions = mFat.getFatSuggestion().getResolutionSuggestion(event.getId());
                item.setResolutionSuggestions(suggestions == null ? Collections.emptyList() : suggestions);
            }
            mRootCauseList.add(item);
        }
    }

    /**
     * whether the tree's top event is TRUE after run
     *
     * @return the status
     */
    public boolean getStatus() {
        return mIsStatus;
    }

    public List<FaultItem> getRootCauseList() {
        return mRootCauseList;
    }

    public FaultTreeVisitor getFaultTreeVisitor() {
        return mFaultTreeVisitor;
    }

    /**
     * the events that are not FALSE, parents before children
     *
     * @return the events
     */
    public List<Event> getFaultTreeNodes() {
        List<Event> nodes = new ArrayList<>(10);
        for (Event event : mFaultTreeVisitor.getAllEventList()) {
            if (event.getResult() != EventStatus.FALSE) {
                nodes.add(event);
            }
        }
        return nodes;
    }

    /**
     * the fault id the tree is named by
     *
     * @return the id
     */
    public String getFaultId() {
        return mFat.getFaultTree().getFaultId();
    }
}
