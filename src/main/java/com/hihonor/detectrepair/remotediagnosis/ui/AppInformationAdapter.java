/*
 * Lists installed applications as RecyclerView rows with an icon, label and checkbox, and lets the
 * user check at most three of them by package name. The checked list is the same object the caller
 * passed in, so each add or remove is visible to the caller. After every click on a row's check
 * area, the adapter rebinds all rows and hands the list to the registered listener. When three
 * packages are checked, unchecked rows are drawn faded and further checks only show a toast.
 */
package com.hihonor.detectrepair.remotediagnosis.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.remotediagnosis.R;
import com.hihonor.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;

public class AppInformationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AppInformationAdapter";

    /**
     * Alpha for unchecked boxes once the limit is reached, signalling they cannot be selected.
     */
    private static final float UNCHECKED_ALPHA = 0.38f;

    private static final float CHECKED_ALPHA = 1.0f;

    private static final int MAX_SELECT_APP = 3;

    private Context mContext;

    private ArrayList<ApplicationInfo> mAppInformationList;

    /**
     * This initial list is replaced by the constructor argument, so the adapter works on the
     * caller's list instance.
     */
    private ArrayList<String> mCheckedAppPackageList = new ArrayList<String>();

    private PackageManager mPackageManager;

    /**
     * Kept so a pending toast can be cancelled before a new one is shown.
     */
    private Toast mToast;

    private OnItemClickListener onItemClickListener;

    public AppInformationAdapter(Context context, ArrayList<ApplicationInfo> appInformationList,
        ArrayList<String> checkedAppPackageList, PackageManager packageManager) {
        mContext = context;
        mAppInformationList = appInformationList;
        mCheckedAppPackageList = checkedAppPackageList;
        mPackageManager = packageManager;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rd_select_app_item, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ApplicationInfo appInformation = mAppInformationList.get(position);
        ViewHolderItem item = ((ViewHolderItem)holder);
        item.mAppIcon.setImageDrawable(appInformation.loadIcon(mPackageManager));
        item.mAppName.setText(appInformation.loadLabel(mPackageManager));
        // Worked case: with 2 checked, checking a third makes size 3, and the rebind fades every
        // unchecked row to 0.38; unchecking any one drops size to 2 and restores 1.0.
        if (mCheckedAppPackageList.contains(appInformation.packageName)) {
            item.mCheckBox.setChecked(true);
            item.mCheckBox.setAlpha(CHECKED_ALPHA);
        } else {
            item.mCheckBox.setChecked(false);
            if (mCheckedAppPackageList.size() >= MAX_SELECT_APP) {
                item.mCheckBox.setAlpha(UNCHECKED_ALPHA);
            } else {
                item.mCheckBox.setAlpha(CHECKED_ALPHA);
            }
        }
        // Hides the divider under the last row only.
        if (position == mAppInformationList.size() - 1) {
            item.mDivider.setVisibility(View.GONE);
        } else {
            item.mDivider.setVisibility(View.VISIBLE);
        }
        // The listener captures this row's ApplicationInfo, so each rebind replaces it with the
        // one for the holder's current position.
        item.mCheckArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckedAppPackageList.contains(appInformation.packageName)) {
                    mCheckedAppPackageList.remove(appInformation.packageName);
                    Log.i(TAG, "remove package " + appInformation.packageName);
                } else {
                    // At the limit, a click on an unchecked row does not change the list; the
                    // listener below is still called with the unchanged list.
                    if (mCheckedAppPackageList.size() >= MAX_SELECT_APP) {
                        showToast();
                    } else {
                        mCheckedAppPackageList.add(appInformation.packageName);
                        Log.i(TAG, "add package " + appInformation.packageName);
                    }
                }
                // A full refresh is needed because crossing the limit changes the alpha of every
                // unchecked row, not just the clicked one.
                notifyDataSetChanged();
                // setOnItemClickListener must be called before any row is clicked, since this call
                // is made unconditionally.
                onItemClickListener.onItemClick(mCheckedAppPackageList);
            }
        });
    }

    /**
     * Replaces both the rows and the selection reference, then rebinds everything; later clicks
     * mutate the new selection list.
     */
    public void refreshData(ArrayList<ApplicationInfo> appInformationList, ArrayList<String> checkedAppPackageList) {
        mAppInformationList = appInformationList;
        mCheckedAppPackageList = checkedAppPackageList;
        notifyDataSetChanged();
    }

    private void showToast() {
        // Cancelling the previous toast keeps repeated over-limit clicks from queuing a series of
        // toasts.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(mContext, R.string.rd_select_app_over_limit,
            Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        onItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mAppInformationList.size();
    }

    private class ViewHolderItem extends RecyclerView.ViewHolder {
        /**
         * app_icon
         */
        HwImageView mAppIcon;

        /**
         * app_name
         */
        HwTextView mAppName;

        /**
         * app_check
         */
        HwCheckBox mCheckBox;

        /**
         * app_check_area
         */
        HwColumnLinearLayout mCheckArea;

        /**
         * select_app_divider
         */
        View mDivider;

        private ViewHolderItem(@NonNull View view) {
            super(view);
            mAppIcon = view.findViewById(R.id.app_icon);
            mAppName = view.findViewById(R.id.app_name);
            mCheckBox = view.findViewById(R.id.app_check);
            mCheckArea = view.findViewById(R.id.app_check_area);
            mDivider = view.findViewById(R.id.select_app_divider);
        }
    }

    /**
     * Receives the adapter's live selection list, not a copy, after each check-area click.
     */
    public interface OnItemClickListener {
        void onItemClick(ArrayList<String> checkedPackageList);
    }
}
