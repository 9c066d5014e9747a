// Stand-in for the maker's UI kit interface com.hihonor.uikit.hwsubtab.widget.HwSubTabListener
// (told when the user picks a tab); only the member this app calls.
package com.hihonor.uikit.hwsubtab.widget;

public interface HwSubTabListener {
    void onSubTabSelected(HwSubTab subTab);
}
