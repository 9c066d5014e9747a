package com.hihonor.detectrepair.commonlibrary.utils;

/**
 * Who handles personal data in a country: company, address and the country.
 */
public class CountryPrivacyRecord {
    private final String mCompany;

    private final String mAddress;

    private final String mLocale;

    /**
     * Constructor.
     *
     * @param company company
     * @param address address
     * @param locale  country
     */
    public CountryPrivacyRecord(String company, String address, String locale) {
        mCompany = company;
        mAddress = address;
        mLocale = locale;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getLocale() {
        return mLocale;
    }
}
