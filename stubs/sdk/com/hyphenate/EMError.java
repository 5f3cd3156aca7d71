// Stand-in for the Hyphenate chat SDK's EMError codes.
package com.hyphenate;

public class EMError {
    /** Not connected because nobody is logged in. */
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
}
