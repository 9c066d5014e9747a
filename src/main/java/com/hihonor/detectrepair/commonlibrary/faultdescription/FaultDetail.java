/*
 * Holds a code and its detail text. The code has only a setter here, while the detail can be set
 * and read.
 */
package com.hihonor.detectrepair.commonlibrary.faultdescription;

/**
 * 故障/建议描述: an id with its description text.
 */
public class FaultDetail {
    private String mCode;

    private String mDetail;

    public void setCode(String code) {
        mCode = code;
    }

    public String getDetail() {
        return mDetail;
    }

    public void setDetail(String detail) {
        mDetail = detail;
    }
}
