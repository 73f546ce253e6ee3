/*
 * Receives server time from Platform and passes only positive values to Unity through the
 * activity's UnityHandler; zero or negative values count as failure and are only logged.
 */
package com.yx.general;

import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

class AbsUnityActivityServerTimeListener implements Resources.GetServerTimeListener {
    
    final AbsUnityActivity activity;

    AbsUnityActivityServerTimeListener(AbsUnityActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onServerTimeRecived(long servertime) {
        if (servertime <= 0) {
            Log.e("ServerTime", "Get ServerTime failed, you should ues local time instead.");
        } else {
            Log.d("ServerTime", "Get ServerTime:" + servertime);
            activity.unityHandler.onGetServerTime(servertime);
        }
    }
    
}
