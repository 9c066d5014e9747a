// Stand-in for the maker's framework class com.hihonor.android.app.WindowManagerEx; only the
// members this app calls, answered by android.view.Display.
package com.hihonor.android.app;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.RemoteException;
import android.view.Display;

public class WindowManagerEx {
    private static final int PHYSICAL_SIZE = 1;

    /** Puts the logical (which 0) or physical (which 1) size of a display into out. */
    public static void getDisplaySize(int which, int displayId, Point out) throws RemoteException {
        Application app = ActivityThread.currentApplication();
        DisplayManager dm = app == null ? null : (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        Display display = dm == null ? null : dm.getDisplay(displayId);
        if (display == null) {
            throw new IllegalArgumentException("no display " + displayId);
        }
        if (which == PHYSICAL_SIZE) {
            Display.Mode mode = display.getMode();
            out.set(mode.getPhysicalWidth(), mode.getPhysicalHeight());
        } else {
            display.getRealSize(out);
        }
    }
}
