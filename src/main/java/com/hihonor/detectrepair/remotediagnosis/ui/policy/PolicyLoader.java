/*
 * Turns a policy asset written as HTML-like XML into a flat, ordered list of PolicyTextViewData.
 * parseXml walks the pull-parser events: a recognized start tag opens one current entry, text is
 * appended to it, and the next end tag (other than td, or optional while an entry is open) pushes
 * that entry into the list. Country filtering happens in two places: an optionalArea whose
 * condition fails suppresses new entries until its end tag, and an optional tag can drop or
 * annotate the current entry. Table rows and cells build up in instance fields and are emitted as
 * one table entry at the table's end tag, so the loader keeps parse state between events.
 */
package com.hihonor.detectrepair.remotediagnosis.ui.policy;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.detectrepair.remotediagnosis.utils.HtmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Xml Loading Tool
 */
public class PolicyLoader {
    /**
     * 打印日志所传的TAG
     */
    private static final String TAG = "PolicyLoader";

    /**
     * XML解析默认的编码集
     */
    private static final String DEFAULT_CHARSET = "utf-8";

    /**
     * OPTIONAL_SHOW_IN：如果国家的版本隶属于该值，那么就显示该标签里的文本
     */
    private static final String OPTIONAL_SHOW_IN = "show_in";

    /**
     * OPTIONAL_HIDE_IN：如果国家的版本隶属于该值，那么就不显示该标签里的文本
     */
    private static final String OPTIONAL_HIDE_IN = "hide_in";

    /**
     * LIST_NUM：列表初始化大小
     */
    private static final int LIST_NUM = 20;

    /**
     * DEF_VALUE：默认值
     */
    private static final int DEF_VALUE = -1;

    /**
     * FIRST_INDEX：列表元素第一个索引值
     */
    private static final int FIRST_INDEX = 0;

    private Context mContext;

    private List<PolicyTextViewData> mTextViewDatas;

    /**
     * Set when an optionalArea's condition fails. While it is set, every start tag yields no
     * entry, and the first optionalArea end tag clears it, whether or not areas are nested.
     */
    private boolean isOptionalArea;

    /**
     * Rows of the table being read; each row is the cell list built for one tr.
     */
    private List<List<String>> mTRList = null;

    /**
     * Cell texts of the current row; it is non-null only between tr and its end tag, and that is
     * what routes text into cells.
     */
    private List<String> mTDList = null;


    /**
     * 构造器
     *
     * @param context Context
     */
    public PolicyLoader(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Parsing XML
     *
     * @param path xml路径
     */
    public void loaderXml(String path) {
        // An empty path leaves mTextViewDatas null, and getTextViewData then returns null.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        AssetManager assetManager = mContext.getAssets();
        InputStream inputStream = null;
        // Reset before opening, so a failed open yields an empty list instead of data from an
        // earlier load.
        mTextViewDatas = new ArrayList<>(LIST_NUM);
        try {
            inputStream = assetManager.open(path);
            mTextViewDatas = parseXml(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "load asset failed.");
        } finally {
            FileUtils.closeFileStreamNotThrow(inputStream);
        }
    }

    private List<PolicyTextViewData> parseXml(InputStream inputStream) {
        XmlPullParser parser = Xml.newPullParser();
        // For these tags the tag's own handling is skipped. Parsing continues with the next
        // event, so any text inside them is handled as ordinary text.
        List<String> ignorelist = new ArrayList<>(LIST_NUM);
        ignorelist.add("head");
        ignorelist.add("meta");
        ignorelist.add("title");
        ignorelist.add("div");
        List<PolicyTextViewData> list = new ArrayList<>(LIST_NUM);
        try {
            parser.setInput(inputStream, DEFAULT_CHARSET);
            int eventType = parser.getEventType();
            // Holds the single open entry. A new recognized start tag replaces it, so
            // <p>a<strong>b</strong></p> yields one STRONG entry holding "b", and the P entry
            // holding "a" is discarded.
            Optional<PolicyTextViewData> emtity = Optional.empty();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (ignorelist.contains(parser.getName())) {
                            eventType = parser.next();
                            continue;
                        } else {
                            emtity = parseStartTag(parser, emtity.orElse(null));
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Inside a row, trimmed non-blank text is recorded as a cell; the same
                        // text also reaches the open entry if one exists.
                        if (mTDList != null && !TextUtils.isEmpty(parser.getText().trim())) {
                            mTDList.add(parser.getText().trim());
                        }
                        if (emtity.isPresent()) {
                            emtity = parseTextParse(emtity.get(), parser);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The end of an optional tag is skipped while an entry is open, so text
                        // after it keeps joining that entry instead of closing it.
                        if (!PolicyEx.OPTIONAL.equals(parser.getName()) || !emtity.isPresent()) {
                            emtity = parseEndTag(parser, emtity.orElse(null), list);
                        } else {
                            eventType = parser.next();
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // On a parse error, the entries collected so far are still returned.
            Log.e(TAG, "load xml error.");
        }
        return list;
    }

    private Optional<PolicyTextViewData> parseStartTag(XmlPullParser parser, PolicyTextViewData emtity) {
        if (isOptionalArea) {
            return Optional.empty();
        }
        // Only the first attribute is read; an area whose condition passes keeps the current entry
        // open.
        if (PolicyEx.OPTIONAL_AREA.equals(parser.getName()) && parser.getAttributeCount() > 0) {
            if (breakTag(parser.getAttributeName(FIRST_INDEX), parser.getAttributeValue(FIRST_INDEX))) {
                isOptionalArea = true;
                return Optional.empty();
            }
        } else if (PolicyEx.OPTIONAL.equals(parser.getName()) && emtity != null) {
            // This may return empty, which ends the entry without adding it to the list.
            emtity = parseOptionTag(parser, emtity).orElse(null);
        } else if (PolicyEx.TABLE.equals(parser.getName())) {
            mTRList = new ArrayList<>();
        } else if (PolicyEx.TR.equals(parser.getName())) {
            mTDList = new ArrayList<>();
        } else if (PolicyEx.TD.equals(parser.getName())) {
            // A cell start keeps the open entry unchanged; the cell text is captured through
            // mTDList.
            return Optional.ofNullable(emtity);
        } else {
            // Any other tag replaces the open entry: with a new entry for a recognized tag, or
            // with none for an unknown one.
            emtity = parseStartTag(parser).orElse(null);
        }
        return Optional.ofNullable(emtity);
    }

    private Optional<PolicyTextViewData> parseEndTag(XmlPullParser parser,
        PolicyTextViewData data, List<PolicyTextViewData> list) {
        if (PolicyEx.OPTIONAL_AREA.equals(parser.getName())) {
            // Clearing the flag does not return early; the end tag still pushes the open entry
            // below.
            isOptionalArea = false;
        }
        if (PolicyEx.TR.equals(parser.getName()) && mTRList != null) {
            // The finished cell list becomes one row; setting mTDList to null stops later text
            // from being stored as cells.
            mTRList.add(mTDList);
            mTDList = null;
        } else {
            if (PolicyEx.TABLE.equals(parser.getName())) {
                // The table entry replaces any open entry and, because this tag is not td, is
                // pushed into the list straight after.
                data = new PolicyTextViewData(PolicyEx.TABLE_TYPE);
                data.setTableData(mTRList);
                mTRList = null;
            }
            // Every end tag other than td and a finished row closes the open entry by adding it to
            // the list.
            if (!PolicyEx.TD.equals(parser.getName())) {
                data = addPolicyTextViewData(list, data);
            }
        }
        return Optional.ofNullable(data);
    }

    private Optional<PolicyTextViewData> parseOptionTag(XmlPullParser parser, PolicyTextViewData data) {
        List<PolicyOptionalData> option = data.getOptionalList();
        String optionalName = null;
        String optionalValue = null;
        int count = parser.getAttributeCount();
        if (count > 0) {
            optionalName = parser.getAttributeName(FIRST_INDEX);
            optionalValue = parser.getAttributeValue(FIRST_INDEX);
        }
        // The entry is dropped only when the condition fails and the entry has no text yet.
        // Otherwise the option is recorded, with null name and value when the tag has no
        // attributes.
        if (breakTag(optionalName, optionalValue) && TextUtils.isEmpty(data.getTextString())) {
            return Optional.empty();
        } else {
            option.add(new PolicyOptionalData(optionalName, optionalValue));
            data.setOptionalList(option);
            return Optional.of(data);
        }
    }

    private boolean breakTag(String optionalName, String optionalValue) {
        boolean isBreakTag = false;
        if (!TextUtils.isEmpty(optionalName) && !TextUtils.isEmpty(optionalValue)) {
            // show_in breaks when HtmlUtils.isShowArea rejects the value. hide_in breaks when
            // HtmlUtils.isHideArea returns true for this context. Any other name, or an empty name
            // or value, never breaks.
            if (optionalName.equals(OPTIONAL_SHOW_IN)) {
                isBreakTag = !HtmlUtils.isShowArea(mContext, optionalValue);
            } else if (optionalName.equals(OPTIONAL_HIDE_IN)) {
                isBreakTag = HtmlUtils.isHideArea(mContext);
            }
        }
        return isBreakTag;
    }

    private Optional<PolicyTextViewData> parseStartTag(XmlPullParser parser) {
        String tagName = parser.getName();
        // -1 means the tag maps to no type, so no entry is created.
        int type = DEF_VALUE;
        switch (tagName) {
            case PolicyEx.H1:
                type = PolicyEx.H1_TYPE;
                break;
            case PolicyEx.H2:
                type = PolicyEx.H2_TYPE;
                break;
            case PolicyEx.P_TAG:
                type = PolicyEx.P_TYPE;
                break;
            case PolicyEx.SMALL:
                type = PolicyEx.SMALL_TYPE;
                break;
            case PolicyEx.CENTER:
                type = PolicyEx.CENTER_TYPE;
                break;
            case PolicyEx.STRONG:
                type = PolicyEx.STRONG_TYPE;
                break;
            case PolicyEx.H3:
                type = PolicyEx.H3_TYPE;
                break;
            case PolicyEx.TR:
                type = PolicyEx.TR_TYPE;
                break;
            default:
                break;
        }
        if (type != DEF_VALUE) {
            return Optional.of(new PolicyTextViewData(type));
        } else {
            return Optional.empty();
        }
    }

    private Optional<PolicyTextViewData> parseTextParse(PolicyTextViewData emtity, XmlPullParser parser) {
        String textElement = emtity.getTextString();
        String text = parser.getText();
        // The newest option takes the first text chunk that arrives after it and keeps it once
        // set.
        int size = emtity.getOptionalList().size();
        if (size > 0) {
            List<PolicyOptionalData> optionalList = emtity.getOptionalList();
            int index = size - 1;
            PolicyOptionalData optionalData = optionalList.get(index);
            if (TextUtils.isEmpty(optionalData.getOptionalText())) {
                optionalData.setOptionalText(text);
            }
        }
        // The first chunk sets the text and later chunks are appended; an empty chunk after
        // existing text returns empty, which discards the open entry in parseXml.
        if (TextUtils.isEmpty(textElement)) {
            emtity.setTextString(text);
            return Optional.of(emtity);
        } else if (!TextUtils.isEmpty(text)) {
            emtity.setTextString(textElement + text);
            return Optional.of(emtity);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Returns null after adding, so the caller is left with no open entry.
     */
    private PolicyTextViewData addPolicyTextViewData(List<PolicyTextViewData> list, PolicyTextViewData entity) {
        if (entity != null) {
            list.add(entity);
            entity = null;
        }
        return entity;
    }

    /**
     * Obtain Data
     *
     * @return data
     */
    public List<PolicyTextViewData> getTextViewData() {
        return mTextViewDatas;
    }
}
