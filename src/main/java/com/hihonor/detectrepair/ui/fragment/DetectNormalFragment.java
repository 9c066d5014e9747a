package com.hihonor.detectrepair.ui.fragment;

/**
 * Fragment of a self-service class detection (IntelligentDetection with a detectClass): lists
 * the automatic items of its presenter and runs them, as AutomaticFragment does.
 */
public class DetectNormalFragment extends AutomaticFragment {
}
