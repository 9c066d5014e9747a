/*
 * Base for plugin tasks run as a Callable returning Integer, holding the task scene and id, set
 * either by the constructor or by init.
 */
package com.hihonor.diagnosis.pluginsdk;

import com.hihonor.android.app.pluginmanager.IPlugin;

import java.util.concurrent.Callable;

/**
 * BaseTask
 */
public abstract class BaseTask implements Callable<Integer>, IPlugin {
    /**
     * Task scene
     */
    protected int mTaskScene;

    /**
     * Task ID
     */
    protected String mTaskId;

    protected BaseTask() {
    }

    protected BaseTask(int taskScene, String taskId) {
        mTaskScene = taskScene;
        mTaskId = taskId;
    }

    /**
     * Lets tasks created with the no-argument constructor set scene and id afterwards.
     */
    protected void init(int taskScene, String taskId) {
        mTaskScene = taskScene;
        mTaskId = taskId;
    }

    public String getTaskId() {
        return mTaskId;
    }
}
