/*
 * Stand-in for the maker's sign-in and share SDK (com.velrelin.android.develop.sns), which is
 * not served: the result of a platform sign-in.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

public abstract class MFSnsAuthListener {

    public abstract void onSucceeded(Context context, MFSnsUser user);

    /**
     * Empty, so a failure passes silently unless overridden.
     */
    public void onFail(Context context, String errMessage) {
    }
}
