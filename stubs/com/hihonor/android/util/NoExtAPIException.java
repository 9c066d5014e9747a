// Stand-in for the maker's framework class com.hihonor.android.util.NoExtAPIException, thrown when
// an extension API is missing on a build.
package com.hihonor.android.util;

public class NoExtAPIException extends RuntimeException {
    public NoExtAPIException(String msg) {
        super(msg);
    }
}
