package com.hihonor.detectrepair.detectionengine.detections.interaction.mic;

/**
 * A microphone to test: its index (0 main, 1 main 2, 2 sub, 3 sub 2) and its test state.
 */
public class MicBean {
    private final int mMicIndex;

    private final int mState;

    /**
     * Constructor
     *
     * @param micIndex the microphone index
     * @param state the test state
     */
    public MicBean(int micIndex, int state) {
        mMicIndex = micIndex;
        mState = state;
    }
}
