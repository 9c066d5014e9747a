// Stand-in for the maker's display-engine service client
// com.hihonor.android.displayengine.DisplayEngineInterface; only the members this app calls. The
// vendor display engine is not on plain Android, so every scene request fails (-1).
package com.hihonor.android.displayengine;

public class DisplayEngineInterface {
    private static final int NOT_AVAILABLE = -1;

    public DisplayEngineInterface() {
    }

    public int setScene(String scene, String action) {
        return NOT_AVAILABLE;
    }
}
