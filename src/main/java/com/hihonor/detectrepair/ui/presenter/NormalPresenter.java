package com.hihonor.detectrepair.ui.presenter;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Presenter of a self-service class detection (IntelligentDetection with a detectClass): loads
 * the items and runs them through the engine as SimplePresenter does.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class NormalPresenter extends SimplePresenter {
    /**
     * Constructor
     *
     * @param context context
     */
    public NormalPresenter(Context context) {
        super(context);
    }
}
