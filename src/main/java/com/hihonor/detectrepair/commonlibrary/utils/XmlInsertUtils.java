package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.Log;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Guards the XML parsing of files against entities that would read other files or the network.
 */
public final class XmlInsertUtils {
    private static final String TAG = "XmlInsertUtils";

    private static final String[] DISABLED_FEATURES = {
        "http://xml.org/sax/features/external-general-entities",
        "http://xml.org/sax/features/external-parameter-entities",
        "http://apache.org/xml/features/nonvalidating/load-external-dtd"
    };

    private static final String DISALLOW_DOCTYPE = "http://apache.org/xml/features/disallow-doctype-decl";

    private XmlInsertUtils() {
    }

    /**
     * Turns off document types and external entities in a factory. A feature the parser does not
     * know is left as it is.
     *
     * @param factory factory
     * @param context context
     */
    public static void setDocumentBuilderFactoryFeature(DocumentBuilderFactory factory, Context context) {
        if (factory == null) {
            return;
        }
        setFeature(factory, DISALLOW_DOCTYPE, true);
        for (String feature : DISABLED_FEATURES) {
            setFeature(factory, feature, false);
        }
        factory.setExpandEntityReferences(false);
    }

    private static void setFeature(DocumentBuilderFactory factory, String feature, boolean isOn) {
        try {
            factory.setFeature(feature, isOn);
        } catch (ParserConfigurationException e) {
            Log.w(TAG, "feature not supported: " + feature);
        }
    }
}
