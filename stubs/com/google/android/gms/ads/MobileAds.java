// Stand-in for Google Mobile Ads' MobileAds: there is no ad network here, so initialising only logs
// the app id it was given.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.i("Ads", "MobileAds initialised with " + applicationCode);
    }
}
