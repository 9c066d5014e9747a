/*
 * Hosts the self-diagnosis screen in one of two layouts, chosen from the launching intent.
 * onCreate first reads the intent in initData: the detection class from an extra or the data URI
 * query, the launch source, and the language codes it stores in the "languageConfig" preferences.
 * It then inflates the layout, hides every container and reveals one of two views: a single
 * DetectNormalFragment for a named detection class, or a two-tab pager with the automatic and
 * manual fragments for "hardware" or no class. Activity results from manual tests become
 * ResultRecord objects and are handed to the currently selected tab fragment. onDestroy stops any
 * remote diagnosis service it started and blanks the stored language keys.
 */
package com.hihonor.detectrepair.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.hihonor.detectrepair.R;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.history.database.hiview.record.wifi.WifiUtil;
import com.hihonor.detectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.detectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.detectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.detectrepair.commonlibrary.utils.LanguageUtil;
import com.hihonor.detectrepair.fielddiagnosis.QrCodeScannerActivity;
import com.hihonor.detectrepair.remotediagnosis.connection.RemoteStartService;
import com.hihonor.detectrepair.ui.fragment.AutomaticFragment;
import com.hihonor.detectrepair.ui.fragment.DetectNormalFragment;
import com.hihonor.detectrepair.ui.fragment.DetectionFragment;
import com.hihonor.detectrepair.ui.presenter.DmPresenter;
import com.hihonor.detectrepair.ui.presenter.NormalPresenter;
import com.hihonor.detectrepair.ui.presenter.SimplePresenter;
import com.hihonor.remoterepair.repairutil.MutualSettingUtil;
import com.hihonor.uikit.hwsubtab.widget.HwSubTab;
import com.hihonor.uikit.phone.hwsubtab.widget.HwSubTabWidget;

/**
 * 进入智慧检测界面试图一
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class IntelligentDetection extends BaseFragmentActivity {
    /**
     * android:switcher:2131296479:0 string
     */
    private static final String AUTO_FRAGMENT_TAG = "android:switcher:2131296479:0";
    /**
     * The two tags differ only in their trailing position. initPager looks up both, so fragments
     * the FragmentManager already holds, for example after the activity is recreated, are reused
     * instead of being instantiated again.
     */
    private static final String MANUAL_FRAGMENT_TAG = "android:switcher:2131296479:1";
    /**
     * Fully qualified class names passed to Fragment.instantiate, which creates the fragment by
     * reflection. Renaming or moving either class without updating these strings makes instantiate
     * throw at runtime.
     */
    private static final String AUTOMATIC_FRAGMENT = "com.hihonor.detectrepair.ui.fragment.AutomaticFragment";
    private static final String MANUAL_FRAGMENT = "com.hihonor.detectrepair.ui.fragment.ManualFragment";
    private static final int ACTIVITY_TYPE = 2;
    private static final String TAG = "IntelligentDetection";
    private ViewPager mViewpager;
    private SubTabFragmentPagerAdapter mSubTabFragmentPagerAdapter;
    /**
     * Presenter shared by both pager tabs. It is created lazily in initHardwareView and cleared in
     * onDestroy.
     */
    private DmPresenter mPresenter = null;
    /**
     * Presenter for the single-class view, created as a NormalPresenter in initNormalView.
     */
    private DmPresenter mNormalPresenter = null;
    private FrameLayout mNormalFragment;

    private ActionBar mActionBar;
    private Menu mMenu;
    /**
     * Detection class from the intent; null selects the hardware pager view. It also decides the
     * action bar title and whether the top menu items are hidden.
     */
    private String mDetectClass;
    private String mStartTime;
    /**
     * Fragment of the last selected pager page, set only in
     * TabFragmentPagerAdapter.onPageSelected. onActivityResult delivers results here, and only
     * logs while this field is null.
     */
    private DetectionFragment mFragment = null;
    private HwSubTabWidget mSubTabWidget;
    private DetectionFragment mDetectNormal;

    // 用于接入远程诊断和售后支持
    private static final String IS_START_FORM_SUPPORT_SERVICE = "isStartFromSupportService";
    private static final String JOB_ID = "jobId";
    /**
     * Kept so onDestroy can stop the service started from the remote diagnosis menu item; stays
     * null when that item was never chosen.
     */
    private Intent mRemoteService;

    // 售后支持来源为 1，venus 来源为 2
    private String mJobId;
    /**
     * Stays 0 when neither source matched. It is passed to DetectNormalFragment as the "from"
     * argument.
     */
    private int mFrom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        // Runs before setContentView and initActionBar. This way the layout is inflated after any
        // language change, and mDetectClass is set before the title and the view choice below read
        // it.
        initData();
        setContentView(R.layout.intelligent_detection);
        // 适配环形标扁平化
        setRingBorder();
        mSubTabWidget = (HwSubTabWidget) findViewById(R.id.subTab_layout);
        mViewpager = (ViewPager) findViewById(R.id.detection_view_pager);
        mNormalFragment = (FrameLayout) findViewById(R.id.normal_fragment);
        // All three containers start hidden. Exactly one path below makes either the pager pair or
        // the normal container visible; an unknown class finishes the activity with nothing shown.
        mSubTabWidget.setVisibility(View.GONE);
        mViewpager.setVisibility(View.GONE);
        mNormalFragment.setVisibility(View.GONE);
        mSubTabWidget.setBackgroundColor(Color.TRANSPARENT);
        initActionBar();
        // 记录进入该界面的时间
        mStartTime = DateUtil.getCurrentDateString();

        if (mDetectClass != null) {
            selfInitView(mDetectClass);
        } else {
            initHardwareView();
        }
        MutualSettingUtil.setPowerSavingDisabled(getApplicationContext());
    }

    private void initData() {
        // Each step reads intent extras. A malformed parcel or other runtime error stops the
        // remaining steps and is only logged. Fields set before the failure keep their values and
        // the rest keep their defaults, so a failure inside initDetectClass leads to the hardware
        // view.
        try {
            initDetectClass();
            initFrom();
        // 设置语言为Intent传入的语言
            getIntentLanguageExtra();
        } catch (BadParcelableException ex) {
            Log.e(TAG, "The BadParcelable is illegal");
        } catch (RuntimeException exception) {
            Log.e(TAG, "intent data error");
        }
    }

    private void initDetectClass() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The extra wins. The data URI's detectClass query parameter is used only when the extra
        // is missing or empty; for example, a URI carrying detectClass=sim with no extra yields
        // "sim".
        mDetectClass = intent.getStringExtra("detectClass");
        if (TextUtils.isEmpty(mDetectClass)) {
            Uri uri = intent.getData();
            if (uri != null) {
                mDetectClass = uri.getQueryParameter("detectClass");
            }
        }
    }

    private void initFrom() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A non-empty jobId extra marks a support-service launch and takes priority over the URI.
        // An intent with both a jobId and from=venus therefore gives mFrom 1.
        if (isStartFromSupportService()) {
            mFrom = 1;
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                String shortcutFrom = uri.getQueryParameter("from");
                if ("venus".equals(shortcutFrom)) {
                    mFrom = 2;
                }
            }
        }
    }

    // 适配环型标
    private void setRingBorder() {
        BorderUiUtils.setDisplaySideMode(getWindow());
        BorderUiUtils.setViewPadding(findViewById(R.id.subTab_layout));
        BorderUiUtils.setActionBarPadding(this);
    }

    private void getIntentLanguageExtra() {
        try {
            SharedPreferences languageStorage = getSharedPreferences("languageConfig",
                    0);
            SharedPreferences.Editor editor = languageStorage.edit();
            Intent intent = getIntent();
            if (intent != null) {
                String lang = intent.getStringExtra("langCode");
                String country = intent.getStringExtra("countryCode");
                // When both codes are present, the app switches to that locale and persists it
                // together with the detection class. Otherwise the default language is restored
                // and only the detection class is stored.
                if (!TextUtils.isEmpty(lang) && !TextUtils.isEmpty(country)) {
                    LanguageUtil.changeLanguage(this, lang, country, null);

                    editor.putString("langCode", lang);
                    editor.putString("countryCode", country);
                    // mDetectClass is already set here because initData calls initDetectClass
                    // first; swapping that order would store null.
                    editor.putString("detectClass", mDetectClass);
                    editor.commit();
                } else if (TextUtils.isEmpty(lang) || TextUtils.isEmpty(country)) {
                    LanguageUtil.resetDefaultLanguage(this);
                    editor.putString("detectClass", mDetectClass);
                    editor.commit();
                } else {
                    Log.i(TAG, "other language");
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (BadParcelableException ex) {
            Log.e(TAG, "The BadParcelable is illeagle");
        }
    }

    private void selfInitView(String detectClass) {
        // A switch on a null String throws, so null must never reach this point. onCreate sends
        // the null case straight to initHardwareView instead.
        switch (detectClass) {
            case "system":
            case "communication":
            case "call":
            case "gprs":
            case "networkSignal":
            case "sim":
            case "power":
            case "app_message":
                initNormalView(detectClass);
                break;
            case "hardware":
                initHardwareView();
                break;
            default:
                // finish does not end onCreate, which still runs its remaining steps; the activity
                // closes after the current lifecycle call.
                finish();
                Log.i(TAG, "unknow flag:" + detectClass);
                break;
        }
    }

    private void initHardwareView() {
        mSubTabWidget.setVisibility(View.VISIBLE);
        mViewpager.setVisibility(View.VISIBLE);
        // The presenter is created once and reused if the view is initialised again; onDestroy
        // sets it back to null.
        if (mPresenter == null) {
            Log.e(TAG, "presenter is null, install new SimplePresenter");
            mPresenter = new SimplePresenter(this);
        }
        initPager();
    }

    private void initNormalView(String detectClass) {
        setDetectClass(detectClass);
        mNormalFragment.setVisibility(View.VISIBLE);
        if (mNormalPresenter == null) {
            Log.e(TAG, "presenter is null, install new SimplePresenter");
            mNormalPresenter = new NormalPresenter(this);
        }
        // A new fragment replaces whatever the normal_fragment container held. It carries the
        // class, start time, launch source and support-service flag as its arguments.
        mDetectNormal = new DetectNormalFragment();
        Bundle arg = new Bundle();
        arg.putString("detectClass", detectClass);
        arg.putString("start_time", mStartTime);
        arg.putInt("from", mFrom);
        arg.putBoolean(IS_START_FORM_SUPPORT_SERVICE, isStartFromSupportService());
        mDetectNormal.setArguments(arg);
        FragmentManager normalFragmentManager = getFragmentManager();
        FragmentTransaction transaction = normalFragmentManager.beginTransaction();
        transaction.replace(R.id.normal_fragment, mDetectNormal);
        transaction.commit();
        // commit is asynchronous, so the presenter is attached before the transaction executes and
        // before the fragment's view is created.
        mDetectNormal.attachPresenter(mNormalPresenter);
    }

    private void setDetectClass(String detectClass) {
        mDetectClass = detectClass;
    }

    /**
     * 获取检测类型
     *
     * @return String 检测类型
     */
    public String getDetectClass() {
        return mDetectClass;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WifiUtil.getInstance().setUsingWifiFlag(false);
        Log.i(TAG, "onResume " + System.currentTimeMillis());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu " + System.currentTimeMillis());
        this.mMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, mMenu);
        // 自诊断不显示顶部菜单栏
        if (mDetectClass != null) {
            menu.findItem(R.id.remote_diagnose).setVisible(false);
            menu.findItem(R.id.scan_qrcode).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "option item selected at : " + item.getItemId());
        switch (item.getItemId()) {
            case R.id.scan_qrcode:
                try {
                    startActivity(new Intent(this, QrCodeScannerActivity.class));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "activity not found");
                }
                break;
            case R.id.remote_diagnose:
                // The intent is kept in mRemoteService so that onDestroy stops this same service.
                mRemoteService = new Intent(this, RemoteStartService.class);
                mRemoteService.putExtra("start_type", 2);
                startSecuritySerivce(mRemoteService);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                Log.i(TAG, "enter defalut message id is:" + item.getItemId());
                break;
        }
        return true;
    }

    private void startSecuritySerivce(Intent startIntent) {
        try {
            startService(startIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter = null;
        // The service is stopped only when the remote diagnosis item started it during this
        // activity's life.
        if (mRemoteService != null) {
            stopService(mRemoteService);
        }
        // Overwrites the "languageConfig" entries written by getIntentLanguageExtra, so the stored
        // language codes and detection class do not outlive this screen.
        clearDetectClass("detectClass", "");
        clearCountryCode();
        MutualSettingUtil.setPowerSavingDisabled(getApplicationContext());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // get the item key by request code
        String key = requestCode >= 0 && requestCode < Constants.MANUAL_ITEM_NAMES.size()
            ? Constants.MANUAL_ITEM_NAMES.get(requestCode) : null;
        if (key == null) {
            Log.e(TAG, "unhandled requestCode : " + requestCode);
        }
        ResultRecord record = new ResultRecord(key);
        // 0 and -1 are Activity.RESULT_CANCELED and RESULT_OK, and both map to status 2. Result 2
        // maps to status 0, and result 4 maps to status 4.
        if (resultCode == 0 || resultCode == -1) {
            record.setStatus(2);
        } else if (resultCode == 2) {
            record.setStatus(0);
        } else if (resultCode == 4) {
            record.setStatus(4);
        } else {
            record.setStatus(3);    // others will set the button fault
        }
        // Delivered to the page last selected in the pager. The single-class view has no pager, so
        // there mFragment stays null and the result is only logged.
        if (mFragment != null) {
            mFragment.updateDetectionResult(key, record);
        } else {
            Log.e(TAG, "no selected fragment for result");
        }
    }

    private void initActionBar() {
        mActionBar = getActionBar();
        if (mActionBar == null) {
            Log.e(TAG, "mActionBar is not null");
            return;
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getTitle());
        // Both paths go through setActionBarTitle, whose switch matches raw class names; any value
        // it does not match falls back to the activity title from getTitle().
        if (mDetectClass == null) {
            setActionBarTitle(getString(R.string.auto_initial_smart));
        } else {
            setActionBarTitle(mDetectClass);
        }
    }

    private void setActionBarTitle(String detectClass) {
        switch (detectClass) {
            case "communication":
                mActionBar.setTitle(R.string.self_action_title_communication);
                break;
            case "sim":
                mActionBar.setTitle(R.string.self_initial_sim);
                break;
            case "call":
                mActionBar.setTitle(R.string.self_initial_call);
                break;
            case "system":
                mActionBar.setTitle(R.string.self_action_title_system);
                break;
            case "gprs":
                mActionBar.setTitle(R.string.rr_repair_setting_datacon_switch);
                break;
            case "networkSignal":
                mActionBar.setTitle(R.string.self_initial_signal);
                break;
            case "power":
                mActionBar.setTitle(R.string.self_action_title_power);
                break;
            case "hardware":
                mActionBar.setTitle(R.string.self_action_title_hardware_new);
                break;
            case "app_message":
                mActionBar.setTitle(R.string.app_message_receiving_problem);
                break;
            default : Log.i(TAG, "unknown flag:" + mDetectClass); mActionBar.setTitle(getTitle());
        }
    }

    /**
     * Pager adapter subclass whose only addition is recording the fragment of each newly selected
     * page in mFragment, the target of onActivityResult.
     */
    private class TabFragmentPagerAdapter extends SubTabFragmentPagerAdapter {
        TabFragmentPagerAdapter(Activity activity, ViewPager viewPager, HwSubTabWidget subTabWidget) {
            super(activity, viewPager, subTabWidget);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Reads the fragment through the outer mSubTabFragmentPagerAdapter field, which by
            // then refers to this adapter instance.
            mFragment = (DetectionFragment) mSubTabFragmentPagerAdapter.getItem(position);
        }
    }

    private void initPager() {
        FragmentManager fragmentManager = getFragmentManager();
        DetectionFragment autoFragment;
        DetectionFragment manualFragment;
        try {
            if (fragmentManager != null) {
                // Looks up previously added tab fragments by tag so a recreated activity reuses
                // them; each fragment is instantiated only when its tag finds nothing.
                Fragment tempFragment = fragmentManager.findFragmentByTag(AUTO_FRAGMENT_TAG);
                Fragment tempFragment1 = fragmentManager.findFragmentByTag(MANUAL_FRAGMENT_TAG);
                if (tempFragment == null) {
                    autoFragment = (DetectionFragment) DetectionFragment.instantiate(this, AUTOMATIC_FRAGMENT);
                } else {
                    autoFragment = (DetectionFragment) tempFragment;
                }
                if (tempFragment1 == null) {
                    manualFragment = (DetectionFragment) DetectionFragment.instantiate(this, MANUAL_FRAGMENT);
                } else {
                    manualFragment = (DetectionFragment) tempFragment1;
                }
            } else {
                autoFragment = (DetectionFragment) DetectionFragment.instantiate(this, AUTOMATIC_FRAGMENT);
                manualFragment = (DetectionFragment) DetectionFragment.instantiate(this, MANUAL_FRAGMENT);
            }
            // Both tabs share mPresenter, which initHardwareView creates before calling this
            // method.
            autoFragment.attachPresenter(mPresenter);
            manualFragment.attachPresenter(mPresenter);
            mSubTabFragmentPagerAdapter = new TabFragmentPagerAdapter(this, mViewpager, mSubTabWidget);
            HwSubTab firstTab = mSubTabWidget.newSubTab(getString(R.string.auto_initial));
            mSubTabFragmentPagerAdapter.addSubTab(firstTab, autoFragment, null, true);
            HwSubTab secondTab = mSubTabWidget.newSubTab(getString(R.string.manual_initial));
            mSubTabFragmentPagerAdapter.addSubTab(secondTab, manualFragment, null, false);

            // For this cast to succeed, AUTOMATIC_FRAGMENT and any fragment found under
            // AUTO_FRAGMENT_TAG have to be AutomaticFragment instances.
            AutomaticFragment af = (AutomaticFragment) autoFragment;
            Bundle arg = new Bundle();
            arg.putString("detectClass", mDetectClass);
            // The automatic tab receives only the detection class, and the manual tab only the
            // start time.
            af.setArguments(arg);
            Bundle mArg = new Bundle();
            mArg.putString("start_time", mStartTime);
            manualFragment.setArguments(mArg);
            final DetectionFragment mManualFragment = manualFragment;
            // When automatic detection finishes, its transaction id is forwarded to the manual tab
            // only if that tab is visible at that moment; a manual tab that is not visible never
            // receives it.
            af.setOnDetectionFinishListener((String transactionId) -> {
                if (mManualFragment != null && mManualFragment.isVisible()) {
                    mManualFragment.setTransactionId(transactionId);
                }
            });
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    /**
     * 清除语言缓存数据
     */
    public void clearDetectClass(String languageConfig, String content) {
        // Writes content under the given key in "languageConfig" (mode 0, private). onDestroy
        // calls it with an empty string to blank detectClass.
        SharedPreferences storages = getSharedPreferences("languageConfig",
                0);
        SharedPreferences.Editor editor = storages.edit();
        editor.putString(languageConfig, content);
        editor.commit();
    }

    /**
     * 清除语言缓存数据
     */
    public void clearCountryCode() {
        SharedPreferences storages = getSharedPreferences("languageConfig",
                0);
        // Blanks all three keys that getIntentLanguageExtra may write, overwriting them with empty
        // strings rather than removing them.
        SharedPreferences.Editor editor = storages.edit();
        editor.putString("langCode", "");
        editor.putString("countryCode", "");
        editor.putString("detectClass", "");
        editor.commit();
    }

    private boolean isStartFromSupportService() {
        // Reads jobId from the intent on every call and caches it in mJobId; returns true only for
        // a non-empty id. Errors while reading the extra are logged and treated as false.
        Intent intent = getIntent();
        try {
            if (intent != null) {
                mJobId = intent.getStringExtra(JOB_ID);
            }
            return !TextUtils.isEmpty(mJobId);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (BadParcelableException ex) {
            Log.e(TAG, "The BadParcelable is illeagle");
        }
        return false;
    }
}
