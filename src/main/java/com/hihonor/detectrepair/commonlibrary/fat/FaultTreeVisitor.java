package com.hihonor.detectrepair.commonlibrary.fat;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.fat.model.BasicEvent;
import com.hihonor.detectrepair.commonlibrary.fat.model.Event;
import com.hihonor.detectrepair.commonlibrary.fat.model.EventStatus;
import com.hihonor.detectrepair.commonlibrary.fat.model.FaultTree;
import com.hihonor.detectrepair.commonlibrary.fat.model.FaultTreeHistory;
import com.hihonor.detectrepair.commonlibrary.fat.model.IntermediateEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type Fault tree visitor, to visit each event in the fault tree,
 * include mark observable, run rule engine, reset fault tree.
 *
 */
public class FaultTreeVisitor {
    /**
     * The Tag.
     */
    private static final String TAG = "FaultTreeVisitor";

    private static final String LEFT_BRACKET = "(";

    private static final String RIGHT_BRACKET = ")";

    private static final String VERTICAL = "|";

    private static final String EQUAL = " = ";

    private static final String FAULT_TREE = "Fault tree--";

    private static final String RESULT = " result: ";

    private static final String DIVIDE_IDENTIFICATION = "+++++++++++++++++++++++++++++  ";

    private static final int INIT_LIST_SIZE = 10;

    private FaultTree mFaultTree;

    private List<Event> mAllEventList = new ArrayList<>(INIT_LIST_SIZE);

    private Map<String, Event> mEventMap = new HashMap<>(INIT_LIST_SIZE);

    private RuleBundle mBundle;

    private RuleEngine mEngine;

    /**
     * Instantiates a new Fault tree visitor.
     *
     * @param faultTree the fault tree
     * @param bundle    the bundle
     */
    public FaultTreeVisitor(FaultTree faultTree, RuleBundle bundle) {
        this.mFaultTree = faultTree;
        this.mBundle = bundle;
        fetchEvent(this.mFaultTree.getIntermediateEvent());
    }

    /**
     * Get fault tree.
     *
     * @return the fault tree.
     */
    public FaultTree getFaultTree() {
        return mFaultTree;
    }

    /**
     * check and refine the logic of the faultTree
     *
     */
    public void check() {
        mFaultTree.check();
    }

    /**
     * Walks the tree depth first, adding each event before its children, so parents come before
     * their descendants in mAllEventList. An id seen twice appears twice in the list, but the map
     * keeps only the last event with that id.
     */
    private void fetchEvent(Event event) {
        if (event instanceof IntermediateEvent) {
            mAllEventList.add(event);
            mEventMap.put(event.getId(), event);
            IntermediateEvent intermediateEvent = (IntermediateEvent) event;
            // An intermediate event without a gate is still recorded, but nothing below it is
            // reached.
            if (intermediateEvent.getGate() == null) {
                Log.e(TAG, "IntermediateEvent " + event.getId() + " missing gate element");
                return;
            }
            for (Event event1 : intermediateEvent.getGate().getEvents()) {
                fetchEvent(event1);
            }
        } else {
            mAllEventList.add(event);
            mEventMap.put(event.getId(), event);
        }
    }

    /**
     * Set the event observable flag to the event existed in the bundle.
     *
     */
    public void markObservable() {
        // With no bundle, the observable flags are left as they are. Basic events are always
        // observable; intermediate events are observable only when the bundle has their id.
        if (mBundle != null) {
            for (Event event : mAllEventList) {
                if (event instanceof IntermediateEvent) {
                    event.setObservable(mBundle.isContains(event.getId()));
                } else {
                    event.setObservable(true);
                }
            }
        }
    }

    /**
     * Initialize the event status by rules defined in bundle
     * run the rule engine, and set the event status according to validateFault
     *
     */
    public void runRules() {
        if (mBundle == null) {
            return;
        }
        // mEngine is dereferenced here, so setRuleEngine must be called before runRules whenever a
        // bundle is set. Events are only ever raised to TRUE; any other status is left unchanged.
        for (Event event : mAllEventList) {
            if (mBundle.isContains(event.getId()) && mEngine.isCheckResult(event)) {
                event.setResult(EventStatus.TRUE);
            }
        }
    }

    /**
     * Get all event list.
     *
     * @return the event list.
     */
    public List<Event> getAllEventList() {
        // Returns the live list, so callers see and can change the visitor's state.
        return mAllEventList;
    }

    /**
     * Get event map.
     *
     * @return the event map.
     */
    public Map<String, Event> getEventMap() {
        return mEventMap;
    }

    /**
     * Log fault tree.
     *
     * @return Format string for all operation outputs
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(INIT_LIST_SIZE);
        sb.append(FAULT_TREE);
        sb.append(mFaultTree.getId());
        sb.append(RESULT);
        sb.append(System.lineSeparator());
        sb.append(DIVIDE_IDENTIFICATION);
        sb.append(System.lineSeparator());
        // Every status other than FALSE is printed, not just TRUE.
        for (Event e : mAllEventList) {
            if (e.getResult() != EventStatus.FALSE) {
                sb.append(LEFT_BRACKET);
                sb.append(e.getClass().getSimpleName());
                sb.append(RIGHT_BRACKET);
                sb.append(e.getName());
                sb.append(EQUAL);
                sb.append(e.getResult());
                sb.append(System.lineSeparator());
            }
        }
        sb.append(DIVIDE_IDENTIFICATION);
        sb.append(System.lineSeparator());
        return sb.toString();
    }

    /**
     * Log fault event.
     *
     * @return Info of fault events.
     */
    public String toLog() {
        StringBuffer sb = new StringBuffer(INIT_LIST_SIZE);
        sb.append(FAULT_TREE);
        sb.append(mFaultTree.getId());
        sb.append(RESULT);
        sb.append(System.lineSeparator());
        // Only basic events are included, each written as "name = result|", so the output ends
        // with a trailing bar.
        for (Event e : mAllEventList) {
            if (e.getResult() != EventStatus.FALSE && e instanceof BasicEvent) {
                sb.append(e.getName());
                sb.append(EQUAL);
                sb.append(e.getResult());
                sb.append(VERTICAL);
            }
        }
        return sb.toString();
    }

    /**
     * Gets history.
     *
     * @return the history
     */
    public FaultTreeHistory getHistory() {
        FaultTreeHistory history = new FaultTreeHistory();
        List<Event> eventList = new ArrayList<>(INIT_LIST_SIZE);
        history.setFaultTreeId(mFaultTree.getId());
        history.setResult(mFaultTree.isResult());
        // Uses the same filter as toLog, so the history lists exactly the events that toLog
        // prints.
        for (Event event : mAllEventList) {
            if (event.getResult() != EventStatus.FALSE && event instanceof BasicEvent) {
                eventList.add(event);
            }
        }
        history.setFaultEvent(eventList);
        return history;
    }

    /**
     * Reset.
     *
     */
    public void reset() {
        mAllEventList.clear();
        mEventMap.clear();
        // The tree is reset before the events are collected again, so the list and map reflect the
        // tree's state after reset.
        mFaultTree.reset();
        fetchEvent(mFaultTree.getIntermediateEvent());
    }

    /**
     * Sets rule engine.
     *
     * @param engine the engine
     */
    public void setRuleEngine(RuleEngine engine) {
        this.mEngine = engine;
    }
}
