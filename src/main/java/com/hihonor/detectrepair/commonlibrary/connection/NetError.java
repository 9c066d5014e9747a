/*
 * Carries an integer error code and a message for a failed request, and a toString that prints
 * both.
 */
package com.hihonor.detectrepair.commonlibrary.connection;

public class NetError {
    private static final String NET_ERROR = "NetError";

    private static final String LEFT_BRACE = "{";

    private static final String RIGHT_BRACE = "}";

    private static final String ERROR_CODE = "errorCode";

    private static final String MSG = "msg";

    private static final char EQUAL = '=';

    private static final char COMMA = ',';

    private static final int DEFAULT_INITIAL_CAPACITY = 16;

    /**
     * Stays 0 until setErrorCode is called.
     */
    private int mErrorCode;

    private String mMsg;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(DEFAULT_INITIAL_CAPACITY);
        // append returns the same builder, so net and buffer are one object and buffer.toString
        // sees every append below.
        StringBuilder net = buffer.append(NET_ERROR);
        net.append(LEFT_BRACE);
        net.append(ERROR_CODE);
        net.append(EQUAL);
        net.append(mErrorCode);
        net.append(COMMA);
        net.append(MSG);
        net.append(EQUAL);
        // For example, code 2 with msg timeout gives NetError{errorCode=2,msg=timeout}, and a null
        // msg prints as the word null.
        net.append(mMsg);
        net.append(RIGHT_BRACE);
        return buffer.toString();
    }
}
