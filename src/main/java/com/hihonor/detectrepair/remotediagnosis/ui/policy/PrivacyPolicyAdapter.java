/*
 * Shows a parsed privacy policy as a RecyclerView list of titles, paragraphs, tables and a
 * trailing "see more" row. The constructor runs addDate, which fills the company and address
 * placeholders, takes the type-4 item out as the date text and appends a placeholder item. Because
 * getItemViewType returns the position, onCreateViewHolder uses the view type as a list index to
 * pick a layout. onBindViewHolder then fills each holder: text rows get a top margin from the
 * previous item's type, a style from their own type, and optional links or region-based trimming.
 * PolicyContorl supplies the see-more view and the plain-text form of links when taps are
 * disabled.
 */
package com.hihonor.detectrepair.remotediagnosis.ui.policy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.CountryPrivacyRecord;
import com.hihonor.detectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.detectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.detectrepair.remotediagnosis.R;
import com.hihonor.detectrepair.remotediagnosis.utils.HtmlUtils;
import com.hihonor.detectrepair.remotediagnosis.utils.PrivacyPolicyUtil;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicyAdapter extends RecyclerView.Adapter {
    private static final String FILE_SEPARATOR = "/";

    private static final String TAG = "PrivacyPolicyAdapter";

    private static final String GLOBAL = "global";

    /**
     * Initial capacity of the item list only; the list grows past it as needed.
     */
    private static final int LIST_INITIAL_NUM = 30;

    // -2 : get type error
    private static final int TAG_ERROR = -2;

    // type of the placeholder item appended at the end of the list
    private static final int PLACE_HOLDER = -1;

    /**
     * Option names matched in dealOptional's switch; any other name shows the text unchanged.
     */
    private static final String OPTIONAL_STABLE_LINK = "stable_link";

    private static final String OPTIONAL_VARIABLE_LINK = "variable_link";

    private static final String OPTIONAL_SHOW_IN = "show_in";

    private static final String OPTIONAL_HIDE_IN = "hide_in";

    private static final String EMPTY_STRING = "";

    /**
     * Items in display order; an item's index is also its view type, so positions here must match
     * adapter positions.
     */
    private List<PolicyTextViewData> mTextViews = new ArrayList<>(LIST_INITIAL_NUM);

    private PolicyContorl mContorl;

    /**
     * Position of the placeholder appended by addDate, fixed at construction; with clicks enabled
     * that row becomes the see-more row.
     */
    private int mListViewLastIndex;

    private Context mContext;

    /**
     * Decides both whether the last row is a see-more row and whether links become tappable spans
     * or text built by the controller.
     */
    private boolean mIsClickAble;

    private PrivacyPolicyUtil mPolicyUtilUtil = new PrivacyPolicyUtil();

    /**
     * Shown under the title; stays empty if no type-4 item arrives, and the last type-4 item wins
     * if there are several.
     */
    private String mDateText = EMPTY_STRING;

    public PrivacyPolicyAdapter(@NonNull List<PolicyTextViewData> afterCrop,
            @NonNull Context context, boolean clickAble,
            @NonNull PolicyContorl contorl) {
        // addDate looks up the country's privacy record with the context.
        this.mContext = context;
        addDate(afterCrop);
        mListViewLastIndex = mTextViews.size() - 1;
        this.mIsClickAble = clickAble;
        mContorl = contorl;
    }

    /**
     * Builds mTextViews from the input, rewriting placeholders in the passed objects themselves.
     * Outside global builds company stays empty, so "%1$s" is removed while "%2$s" is left as is.
     * Type-4 items are dropped, which shifts positions: input [title, date, paragraph] gives
     * [title, paragraph, placeholder] and a last index of 2.
     */
    private void addDate(List<PolicyTextViewData> afterCrop) {
        String company = EMPTY_STRING;
        String address = EMPTY_STRING;
        if (CountryUtils.isGlobal()) {
            CountryPrivacyRecord countryPrivacy = CountryUtils.getCountryPrivacy(mContext);
            if (CountryUtils.isGlobal()) {
                company = countryPrivacy.getCompany();
                address = countryPrivacy.getAddress();
            }
        }

        for (PolicyTextViewData policyTextViewData : afterCrop) {
            if (policyTextViewData.getTextViewType() == 4) {
                mDateText = policyTextViewData.getTextString();
                continue;
            }
            // String.replace swaps every occurrence, not just the first.
            if (policyTextViewData.getTextString().contains("%1$s")) {
                policyTextViewData.setTextString(
                        policyTextViewData.getTextString().replace("%1$s", company));
            }
            // replace string
            if (CountryUtils.isGlobal()) {
                if (policyTextViewData.getTextString().contains("%2$s")) {
                    policyTextViewData.setTextString(
                            policyTextViewData.getTextString().replace("%2$s", address));
                }
            }
            mTextViews.add(policyTextViewData);
        }

        // plus place holder
        mTextViews.add(new PolicyTextViewData(PLACE_HOLDER));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType equals the position, so this is always row 0 and gets the title layout whatever
        // that item's type is.
        if (viewType == 0) {
            View inflate = LayoutInflater.from(mContext)
                    .inflate(R.layout.private_title, parent, false);
            return new PrivatePolicyTitleViewHolder(inflate);
        } else if (viewType == mListViewLastIndex && mIsClickAble) {
            View inflate = LayoutInflater.
                    from(mContext).inflate(R.layout.private_seemore, parent, false);
            return new PrivatePolicySeeMoreViewHolder(inflate);
        } else if (mTextViews.get(viewType).getTextViewType() == 7) {
            // type 7 is a table item
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.rd_privacy_table_layout,
                    parent,false);
            return new PrivatePolicyTableHolder(inflate);
        } else {
            View inflate = LayoutInflater.
                    from(mContext).inflate(R.layout.privacy_item, parent, false);
            // The item type is passed to the holder; styling happens later in setViewStyle.
            return new PolicyViewHolder(inflate, mTextViews.get(viewType).getTextViewType());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PrivatePolicyTitleViewHolder) {
            PrivatePolicyTitleViewHolder privatePolicyTitleViewHolder =
                    (PrivatePolicyTitleViewHolder) holder;
            // The title text always comes from item 0, paired with the date text pulled out in
            // addDate.
            privatePolicyTitleViewHolder.mTitleView.setText(mTextViews.get(0).getTextString());
            privatePolicyTitleViewHolder.mtitleDateView.setText(mDateText);
        } else if (holder instanceof PrivatePolicySeeMoreViewHolder) {
            setSeeMoreView((PrivatePolicySeeMoreViewHolder) holder);
        } else if (holder instanceof PrivatePolicyTableHolder) {
            PrivatePolicyTableHolder privatePolicyTableHolder = (PrivatePolicyTableHolder) holder;
            PolicyTextViewData text = mTextViews.get(position);
            // A fresh table adapter and layout manager are set on every bind of a table row.
            PolicyTableAdapter mTableAdapter = new PolicyTableAdapter(mContext, text.getTableData());
            privatePolicyTableHolder.tableData.setAdapter(mTableAdapter);
            privatePolicyTableHolder.tableData.setLayoutManager(new LinearLayoutManager(mContext));
        } else if (holder instanceof PolicyViewHolder) {
            PolicyViewHolder policyViewHolder = (PolicyViewHolder) holder;
            PolicyTextViewData policyTextViewData = mTextViews.get(position);
            // Margin and style are applied before the text, since dealOptional may replace the
            // text or hide the view.
            setTextViewMargin(policyViewHolder.mView, position);
            policyViewHolder.setViewStyle(policyTextViewData.getTextViewType());
            dealOptional(policyViewHolder, policyTextViewData);
        } else {
            Log.i(TAG, "holder error");
        }
    }

    /**
     * Without options the text is trimmed and shown. With options, each one sets text built from
     * the original string, so when there are several the last one's text stays; a view hidden by
     * an earlier option is not shown again by later ones.
     */
    private void dealOptional(PolicyViewHolder policyViewHolder,
            PolicyTextViewData policyTextViewData) {
        String textView = policyTextViewData.getTextString();
        List<PolicyOptionalData> optionalList = policyTextViewData.getOptionalList();
        if (optionalList.isEmpty()) {
            policyViewHolder.mView.setText(textView.trim());
            return;
        }
        for (PolicyOptionalData policyOptionalData : optionalList) {
            String optionalName = policyOptionalData.getOptionalName();
            String optionalValue = policyOptionalData.getOptionalValue();
            String optionalText = policyOptionalData.getOptionalText();
            switch (optionalName) {
                case OPTIONAL_STABLE_LINK:
                    stableLink(policyViewHolder, textView, optionalValue, optionalText);
                    break;
                case OPTIONAL_VARIABLE_LINK:
                    variableLink(policyViewHolder, textView, optionalValue, optionalText);
                    break;
                case OPTIONAL_SHOW_IN:
                    // itemShowOrHide takes a "remove" flag, so the result is negated: the optional
                    // text is stripped when the current area is not among those in the value.
                    boolean showArea = !(HtmlUtils.isShowArea(mContext, optionalValue));
                    itemShowOrHide(policyViewHolder, textView, optionalText, showArea);
                    break;
                case OPTIONAL_HIDE_IN:
                    // Here the flag is used directly: the optional text is stripped when HtmlUtils
                    // reports the current area as a hide area.
                    boolean hideArea = HtmlUtils.isHideArea(mContext);
                    itemShowOrHide(policyViewHolder, textView, optionalText, hideArea);
                    break;
                default:
                    policyViewHolder.mView.setText(textView);
                    break;
            }
        }
    }

    /**
     * Localizes a link by finding the device language in privacy_feed_back_country and replacing
     * "global" in the URL with the entry at the same index of privacy_feed_back, so the two arrays
     * must line up. If the language is in the country array at index 2, "…/global/…" becomes the
     * URL text taken from privacy_feed_back[2]. With no match the URL is left unchanged.
     */
    private void variableLink(
            PolicyViewHolder policyViewHolder, String textView, String optionalValue,
            String optionalText) {
        String language = CountryUtils.getLanguage(mContext);
        String[] privacyArray = mContext.getResources().getStringArray(
                R.array.privacy_feed_back_country);
        String[] privacyUrl = mContext.getResources().getStringArray(R.array.privacy_feed_back);
        for (int i = 0; i < privacyArray.length; i++) {
            if (privacyArray[i].equals(language)) {
                optionalValue = optionalValue.replace(GLOBAL, privacyUrl[i]);
            }
        }
        stableLink(policyViewHolder, textView, optionalValue, optionalText);
    }

    /**
     * When showArea is true the optional text is cut out: "Call us. Visit site." with optional
     * text "Visit site." shows "Call us. ". If nothing but whitespace remains, the row is hidden
     * instead of showing as blank.
     */
    private void itemShowOrHide(
            PolicyViewHolder policyViewHolder, String textView, String optionalText,
            boolean showArea) {
        if (showArea) {
            String dealNoShow = textView.replace(optionalText, EMPTY_STRING);
            if (TextUtils.isEmpty(dealNoShow.trim())) {
                policyViewHolder.mView.setVisibility(View.GONE);
            } else {
                policyViewHolder.mView.setText(dealNoShow);
            }
        } else {
            policyViewHolder.mView.setText(textView);
        }
    }

    /**
     * The optional text must occur in the item text, because its first occurrence marks the range
     * that becomes bold and tappable. LinkMovementMethod is what routes touches to the
     * ClickableSpan. Without clicks the controller turns text and URL into a plain string.
     */
    private void stableLink(@NonNull PolicyViewHolder policyViewHolder, String textView,
            String optionalValue, String optionalText) {
        if (mIsClickAble) {
            SpannableString spannableString = new SpannableString(textView);
            int indexOfStart = textView.indexOf(optionalText);
            spannableString.setSpan(new PrivatePolicyUrlClick(optionalValue), indexOfStart,
                    indexOfStart + optionalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexOfStart,
                    indexOfStart + optionalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyViewHolder.mView.setText(spannableString);
            policyViewHolder.mView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String deals = mContorl.addUrlString(textView, optionalValue, optionalText);
            policyViewHolder.mView.setText(deals);
        }
    }

    /**
     * Opens its URL in whatever app handles ACTION_VIEW. An empty URL does nothing, and a missing
     * handler is only logged.
     */
    private class PrivatePolicyUrlClick extends ClickableSpan {
        private String mUrl;

        public PrivatePolicyUrlClick(String optionalValue) {
            mUrl = optionalValue;
        }

        @Override
        public void onClick(View widget) {
            if (!TextUtils.isEmpty(mUrl)) {
                Uri uri = Uri.parse(mUrl);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    Log.e(TAG, "activity not found");
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call sets the default link styling, and the lines below override its color
            // and underline.
            super.updateDrawState(ds);
            //导航进入则设置URL字体为默认，不显示下划线
            if (mPolicyUtilUtil.isStartupGuideMode(mContext)) {
                ds.setColor(ViewUtils.getColorByAttrId(mContext, android.R.attr.textColorPrimary));
            } else {
                // Outside guide mode the theme's link color is used; the underline is turned off
                // in both modes.
                ds.setColor(ViewUtils.getColorByAttrId(mContext, android.R.attr.textColorLink));
            }
            ds.setUnderlineText(false);
        }
    }

    /**
     * Holder for row 0: the policy title and the date text.
     */
    class PrivatePolicyTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitleView;

        private TextView mtitleDateView;

        public PrivatePolicyTitleViewHolder(@NonNull View inflate) {
            super(inflate);
            mTitleView = inflate.findViewById(R.id.privacy_title_view);
            mtitleDateView = inflate.findViewById(R.id.updata_data);
        }
    }

    /**
     * Its TextView is handed to the controller on bind, which decides its content and behavior.
     */
    class PrivatePolicySeeMoreViewHolder extends RecyclerView.ViewHolder {

        private TextView mSeeMore;

        public PrivatePolicySeeMoreViewHolder(@NonNull View inflate) {
            super(inflate);
            mSeeMore = inflate.findViewById(R.id.see_more_text);
        }
    }
    /**
     * Holds a nested RecyclerView that lists a type-7 item's table data.
     */
    class PrivatePolicyTableHolder extends RecyclerView.ViewHolder {

        private RecyclerView tableData;

        public PrivatePolicyTableHolder(@NonNull View inflate) {
            super(inflate);
            tableData = inflate.findViewById(R.id.rv_privacy_table_data);
        }
    }
    /**
     * Holder for ordinary text rows; all text handling goes through mView.
     */
    private class PolicyViewHolder extends RecyclerView.ViewHolder {
        private TextView mView;

        private int mType;

        public PolicyViewHolder(@NonNull View inflate, int mType) {
            super(inflate);
            this.mType = mType;
            initView();
        }

        /**
         * mView is only looked up when the item view is a ViewGroup; otherwise it stays null.
         */
        private void initView() {
            if (itemView == null) {
                return;
            }
            if (itemView instanceof ViewGroup) {
                mView = itemView.findViewById(R.id.policy_view);
            }
        }

        /**
         * Maps item types to text styles: types 1 and 6 are bold second titles, 5 is a bold
         * paragraph. Type 4 never arrives because addDate drops it; type 7 goes to the table
         * holder; the placeholder's -1 only logs.
         */
        private void setViewStyle(int type) {
            switch (type) {
                case 0:
                    mView.setTextAppearance(R.style.privatcy_first_tile);
                    break;
                case 2:
                    mView.setTextAppearance(R.style.privatcy_paragraph);
                    break;
                case 3:
                    mView.setTextAppearance(R.style.privatcy_line);
                    break;
                case 1:
                case 6:
                    mView.setTextAppearance(R.style.privatcy_second_title);
                    mView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                    break;
                case 5:
                    mView.setTextAppearance(R.style.privatcy_paragraph);
                    mView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                    break;
                default:
                    Log.w(TAG, "type error");
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mTextViews.size();
    }

    private void setSeeMoreView(PrivatePolicySeeMoreViewHolder privatePolicySeeMoreViewHolder) {
        mContorl.setSeeMoreView(privatePolicySeeMoreViewHolder.mSeeMore);
    }

    /**
     * Gives every row its own view type so onCreateViewHolder can read the item at that index;
     * holders are therefore not shared between rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The margin is only changed when the TextView sits in a RelativeLayout; other layout params
     * keep their margins.
     */
    private void setTextViewMargin(TextView textView, int position) {
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layoutParams;
            layoutParams1.setMargins(0, getMarginTopValue(position), 0, 0);
            textView.setLayoutParams(layoutParams1);
        }
    }

    /**
     * Row 0 gets no margin, and any type-0 item later gets the large margin. Other rows take their
     * spacing from the previous item's type: after type 0 medium, after 1, 2, 5 or 6 small, after
     * 3 extra small. A paragraph after a type-1 heading gets margin S. Other previous types return
     * -2 as the margin.
     */
    private int getMarginTopValue(int position) {
        if (position == 0) {
            return 0;
        }
        PolicyTextViewData front = mTextViews.get(position - 1);
        if (mTextViews.get(position).getTextViewType() == 0) {
            return dp2px(
                    mContext.getResources().getDimension(R.dimen.private_policy_margin_L));
        }
        switch (front.getTextViewType()) {
            case 0:
                return dp2px(
                        mContext.getResources().getDimension(R.dimen.private_policy_margin_M));
            case 1:
            case 2:
                return dp2px(
                        mContext.getResources().getDimension(R.dimen.private_policy_margin_S));
            case 3:
                return dp2px(
                        mContext.getResources().getDimension(R.dimen.private_policy_margin_XS));
            case 5:
            case 6:
                return dp2px(
                        mContext.getResources().getDimension(R.dimen.private_policy_margin_S));
            default:
                Log.i(TAG, "Tag no found");
                return TAG_ERROR;
        }
    }

    /**
     * Builds "/site/" from the current site, for example "/fr/" for "fr", and returns the last
     * consumer URL that contains it, or the first array entry when none match.
     */
    private String getContactUsUrl() {
        String country = HtmlUtils.getSite();
        String contactUs = FILE_SEPARATOR + country + FILE_SEPARATOR;
        String[] cuurUrl = mContext.getResources().getStringArray(R.array.consumer_urls);
        String consumerUrl = cuurUrl[0];
        for (String url : cuurUrl) {
            if (url.contains(contactUs)) {
                consumerUrl = url;
            }
        }
        return consumerUrl;
    }

    /**
     * getDimension already returns pixels for the current density, so this only truncates the
     * fraction toward zero.
     */
    private int dp2px(float dpValue) {
        return (int) dpValue;
    }
}
