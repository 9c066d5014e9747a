// Stand-in for the maker's log-collection agent callback
// com.hihonor.android.lcagent.client.IUploadLogCallback; only the members this app implements.
package com.hihonor.android.lcagent.client;

import android.os.Binder;
import android.os.RemoteException;

public interface IUploadLogCallback {
    void onProgress(int progress) throws RemoteException;

    void onComplete(boolean isSuccess) throws RemoteException;

    /** Base of the app's callbacks. */
    abstract class Stub extends Binder implements IUploadLogCallback {
    }
}
