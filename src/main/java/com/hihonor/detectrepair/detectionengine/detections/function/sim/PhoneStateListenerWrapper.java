package com.hihonor.detectrepair.detectionengine.detections.function.sim;

import android.telephony.PhoneStateListener;

/**
 * A phone state listener that knows the SIM slot it listens for.
 */
public class PhoneStateListenerWrapper extends PhoneStateListener {
    private final int mSubscription;

    /**
     * Constructor
     *
     * @param subscription the SIM slot
     */
    public PhoneStateListenerWrapper(int subscription) {
        super();
        mSubscription = subscription;
    }

    /**
     * The slot of a listener.
     *
     * @param listener the listener
     * @return its slot, 0 for a listener that is not a wrapper
     */
    protected int getSubscription(PhoneStateListener listener) {
        return listener instanceof PhoneStateListenerWrapper
                ? ((PhoneStateListenerWrapper) listener).mSubscription : 0;
    }
}
