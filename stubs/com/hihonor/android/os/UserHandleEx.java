// Stand-in for the maker's framework class com.hihonor.android.os.UserHandleEx; only the members
// this app calls, answered by android.os.UserHandle.
package com.hihonor.android.os;

import android.os.UserHandle;

public class UserHandleEx {
    public static final UserHandle ALL = UserHandle.ALL;

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }
}
