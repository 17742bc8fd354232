/*
 * Stand-in for the ad service's MobileAds: it records nothing, opens no connection and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
