// Stand-in for the maker's power-kit record com.hihonor.android.powerkit.adapter.PowerUsageState;
// only the members this app calls.
package com.hihonor.android.powerkit.adapter;

public class PowerUsageState {
    private final String mName;

    private final double mFgPower;

    private final double mBgPower;

    public PowerUsageState(String name, double fgPower, double bgPower) {
        mName = name;
        mFgPower = fgPower;
        mBgPower = bgPower;
    }

    public String getName() {
        return mName;
    }

    public double getFgPower() {
        return mFgPower;
    }

    public double getBgPower() {
        return mBgPower;
    }
}
