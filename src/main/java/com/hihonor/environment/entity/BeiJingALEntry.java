/*
 * Parcelable holder for a product code and an LCD type string. The executor passes both to the
 * two-argument doPiplineChooseProduct when the product type falls into its default branch.
 */
package com.hihonor.environment.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BeiJingALEntry implements Parcelable {
    private int proType = 0;
    /**
     * Starts empty rather than null, so an entry that was never configured still carries a string.
     */
    private String lcdTypeStr = "";

    public BeiJingALEntry() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    protected BeiJingALEntry(Parcel in) {
        proType = in.readInt();
        lcdTypeStr = in.readString();
    }

    public static final Creator<BeiJingALEntry> CREATOR = new Creator<BeiJingALEntry>() {
        @Override
        public BeiJingALEntry createFromParcel(Parcel in) {
            return new BeiJingALEntry(in);
        }

        @Override
        public BeiJingALEntry[] newArray(int size) {
            return new BeiJingALEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(proType);
        dest.writeString(lcdTypeStr);
    }

    public void setProType(int proType) {
        this.proType = proType;
    }

    public int getProType() {
        return proType;
    }

    public void setLcdTypeStr(String lcdTypeStr) {
        this.lcdTypeStr = lcdTypeStr;
    }

    public String getLcdTypeStr() {
        return lcdTypeStr;
    }

    @Override
    public String toString() {
        return "BeiJingALEntry{" +
                "proType=" + proType +
                " ,lcdTypeStr=  " + lcdTypeStr +
                '}';
    }
}
