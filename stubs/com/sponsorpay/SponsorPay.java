package com.sponsorpay;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the SponsorPay offer-wall SDK, which can't be had here: it checks and logs the start. */
public class SponsorPay {

    public static void start(String appId, String userId, String securityToken, Activity activity) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("SponsorPay needs an app id");
        }
        Log.d("SponsorPay", "start " + appId);
    }
}
