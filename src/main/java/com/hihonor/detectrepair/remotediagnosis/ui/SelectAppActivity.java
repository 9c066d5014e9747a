/*
 * Lets the user pick apps related to a feedback issue. It lists installed apps that have a launch
 * intent, leaving out this app, and marks the packages passed in under select_app_package as
 * selected. The selection is returned as RESULT_OK under the same key. The result is set once in
 * onCreate with the incoming selection and again on every item click the adapter reports, so
 * leaving without changes still returns the current list.
 */
package com.hihonor.detectrepair.remotediagnosis.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.detectrepair.commonlibrary.base.BaseActivity;

import java.util.ArrayList;

/**
 * 选择反馈问题相关的应用（最多3个）：列出可启动的应用，选择结果通过 "select_app_package" 返回
 */
public class SelectAppActivity extends BaseActivity {
    private static final String SELECT_APP_PACKAGE = "select_app_package";

    private ArrayList<String> mSelectedPackages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> selected = getIntent().getStringArrayListExtra(SELECT_APP_PACKAGE);
        if (selected != null) {
            // the caller keeps empty slots for apps not chosen; only the chosen ones count
            selected.removeIf(String::isEmpty);
            // The intent's list, with blanks removed, becomes the working selection that is handed
            // to the adapter.
            mSelectedPackages = selected;
        }
        PackageManager packageManager = getPackageManager();
        ArrayList<ApplicationInfo> apps = new ArrayList<>();
        // Flag 0 asks for no extra metadata; apps without a launch intent are left out.
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            if (packageManager.getLaunchIntentForPackage(info.packageName) != null
                && !info.packageName.equals(getPackageName())) {
                apps.add(info);
            }
        }
        AppInformationAdapter adapter = new AppInformationAdapter(this, apps, mSelectedPackages, packageManager);
        adapter.setOnItemClickListener(this::setSelectResult);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        // Sets an initial result, so backing out at once still returns the incoming selection
        // without its empty entries.
        setSelectResult(mSelectedPackages);
    }

    private void setSelectResult(ArrayList<String> packages) {
        Intent data = new Intent();
        data.putStringArrayListExtra(SELECT_APP_PACKAGE, packages);
        setResult(RESULT_OK, data);
    }
}
