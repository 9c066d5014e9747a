package com.hihonor.detectrepair.commonlibrary.saveresult.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the result report XML: a name, attributes and child nodes. Subclasses fill
 * themselves in adapt().
 */
public class XmlNode {
    private final String mName;

    private final Map<String, String> mAttributes = new LinkedHashMap<>();

    private final List<XmlNode> mChildren = new ArrayList<>();

    /**
     * Constructor
     *
     * @param name the element name
     */
    public XmlNode(String name) {
        mName = name;
    }

    /**
     * Fills the node before it is written; the base node is already complete.
     */
    public void adapt() {
    }

    public void addAttribute(String key, String value) {
        mAttributes.put(key, value);
    }

    public void addChild(XmlNode child) {
        if (child != null) {
            mChildren.add(child);
        }
    }

    public String getName() {
        return mName;
    }

    public Map<String, String> getAttributes() {
        return mAttributes;
    }

    public List<XmlNode> getChildren() {
        return mChildren;
    }
}
