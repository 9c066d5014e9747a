// Stand-in for the maker's framework class com.hihonor.android.content.pm.UserInfoEx; only the
// members this app calls, a view over android.content.pm.UserInfo.
package com.hihonor.android.content.pm;

import android.content.pm.UserInfo;

public class UserInfoEx {
    private final UserInfo mUserInfo;

    public UserInfoEx(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public int getUserInfoId() {
        return mUserInfo.id;
    }
}
