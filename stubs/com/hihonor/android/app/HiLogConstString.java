// Stand-in for the maker's framework annotation com.hihonor.android.app.HiLogConstString, which
// marks a log format that must be a constant string.
package com.hihonor.android.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.PARAMETER})
public @interface HiLogConstString {
}
