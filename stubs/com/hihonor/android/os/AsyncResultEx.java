// Stand-in for the maker's framework class com.hihonor.android.os.AsyncResultEx; only the members
// this app calls, a view over android.os.AsyncResult.
package com.hihonor.android.os;

import android.os.AsyncResult;

public class AsyncResultEx {
    private final AsyncResult mResult;

    private AsyncResultEx(AsyncResult result) {
        mResult = result;
    }

    /** Wraps a message object; null when it is no AsyncResult. */
    public static AsyncResultEx from(Object obj) {
        return obj instanceof AsyncResult ? new AsyncResultEx((AsyncResult) obj) : null;
    }

    public Throwable getException() {
        return mResult.exception;
    }

    public Object getResult() {
        return mResult.result;
    }
}
