package com.belmenia.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

class GCMHelper {

    private GCMHelper() {}

    /**
     * Whether Google Play services is installed, which push registration needs.
     */
    static boolean checkPlayServices(Context context) {
        try {
            // This is the Google Play services package. It only checks that the package is
            // installed, not its version or whether it is enabled.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
