/*
 * Bare fragment activity whose onCreate only calls the superclass and sets no layout or views.
 */
package com.hihonor.detectrepair.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class EmptyLicenseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
