package com.hihonor.detectrepair;

import static org.junit.Assert.assertNotNull;

import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appContextIsSet() {
        assertNotNull(BaseApplication.getAppContext());
    }
}
