// Stand-in for the maker's framework class com.hihonor.android.app.HiLogLabel; only the members
// this app calls.
package com.hihonor.android.app;

public class HiLogLabel {
    public final int type;

    public final int domain;

    public final String tag;

    public HiLogLabel(int type, int domain, String tag) {
        this.type = type;
        this.domain = domain;
        this.tag = tag;
    }
}
