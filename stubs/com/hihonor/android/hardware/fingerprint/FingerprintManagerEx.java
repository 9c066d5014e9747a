// Stand-in for the maker's framework class com.hihonor.android.hardware.fingerprint.FingerprintManagerEx;
// only the members this app calls. Plain Android reports neither dual nor in-screen sensors here.
package com.hihonor.android.hardware.fingerprint;

public class FingerprintManagerEx {
    public static boolean isSupportDualFingerprint() {
        return false;
    }

    public static boolean hasFingerprintInScreen() {
        return false;
    }
}
