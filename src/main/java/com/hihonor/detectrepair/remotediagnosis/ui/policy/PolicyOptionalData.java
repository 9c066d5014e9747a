package com.hihonor.detectrepair.remotediagnosis.ui.policy;

/**
 * Optional Data Value
 */
public class PolicyOptionalData {
    /**
     * Optional 标签下属性名
     */
    private String mOptionalName;
    /**
     * Optional 标签下属性值
     */
    private String mOptionalValue;

    /**
     * Optional 标签下的文本
     */
    private String mOptionalText;

    /**
     * Construction
     *
     * @param name Optional 标签下属性名
     * @param value Optional 标签下属性值
     */
    public PolicyOptionalData(String name, String value) {
        // Both name and value are null when the optional tag had no attributes. The text is not
        // set here; PolicyLoader fills it from the first text that follows the tag.
        mOptionalName = name;
        mOptionalValue = value;
    }

    /**
     * Set Optional Name
     *
     * @param optionalName Optional 标签下属性名
     */
    public void setOptionalName(String optionalName) {
        mOptionalName = optionalName;
    }

    /**
     * Get Optional Name
     *
     * @return Optional 标签下属性名
     */
    public String getOptionalName() {
        return mOptionalName;
    }

    /**
     * Get Optional Value
     *
     * @return Optional 标签下属性值
     */
    public String getOptionalValue() {
        return mOptionalValue;
    }

    /**
     * Set Optional
     *
     * @param optionalValue Optional 标签下属性值
     */
    public void setOptionalValue(String optionalValue) {
        mOptionalValue = optionalValue;
    }

    /**
     * Get Optional Text
     *
     * @return Optional 标签下的文本
     */
    public String getOptionalText() {
        return mOptionalText;
    }

    /**
     * Set Optional Text
     *
     * @param optionalText Optional 标签下的文本
     */
    public void setOptionalText(String optionalText) {
        mOptionalText = optionalText;
    }
}
