// Stand-in for the maker's UI kit class com.hihonor.uikit.hwsubtab.widget.HwSubTab (one tab of a
// sub-tab widget); only the members this app calls.
package com.hihonor.uikit.hwsubtab.widget;

public class HwSubTab {
    private final CharSequence mText;
    private HwSubTabListener mListener;
    private int mPosition = -1;

    public HwSubTab(CharSequence text) {
        mText = text;
    }

    public CharSequence getText() {
        return mText;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public HwSubTabListener getSubTabListener() {
        return mListener;
    }

    public void setSubTabListener(HwSubTabListener listener) {
        mListener = listener;
    }
}
