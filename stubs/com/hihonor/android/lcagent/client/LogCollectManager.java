// Stand-in for the maker's log-collection agent client
// com.hihonor.android.lcagent.client.LogCollectManager; only the members this app calls. The
// vendor log agent is not on plain Android, so every request fails (-1) and no callback is made.
package com.hihonor.android.lcagent.client;

import android.content.Context;
import android.os.RemoteException;

public class LogCollectManager {
    private static final int NOT_AVAILABLE = -1;

    public LogCollectManager(Context context) {
    }

    public int postRemoteDebugCmd(String json) throws RemoteException {
        return NOT_AVAILABLE;
    }

    public int captureRemoteDebugLog(ICaptureLogCallback callback) throws RemoteException {
        return NOT_AVAILABLE;
    }

    public int uploadLogFile(String fileName, int isRemote, int uploadType, IUploadLogCallback callback)
            throws RemoteException {
        return NOT_AVAILABLE;
    }

    public int cancelRdebugProcess() throws RemoteException {
        return NOT_AVAILABLE;
    }

    public long getValueByType(int type) throws RemoteException {
        return NOT_AVAILABLE;
    }

    public long getMaxSizeOfLogFile() throws RemoteException {
        return NOT_AVAILABLE;
    }

    public void closeRemoteDebug(int reason) throws RemoteException {
    }
}
