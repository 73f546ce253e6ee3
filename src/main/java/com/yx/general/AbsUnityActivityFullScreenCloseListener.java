/*
 * Forwards the Platform full-screen ad close callback to Unity as an onFullScreenClosed message
 * through the owning activity's UnityHandler, logging each close.
 */
package com.yx.general;

import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.yx.uabridge.UnityHandler;

class AbsUnityActivityFullScreenCloseListener implements Resources.FullScreenCloseListener {
    
    final AbsUnityActivity activity;
    
    AbsUnityActivityFullScreenCloseListener(AbsUnityActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onFullSCreenClosed() {
        Log.e("Platform", "onFullSCreenClosed");
        activity.unityHandler.sendMessage(
                UnityHandler.Message.onFullScreenClosed);
    }

}
