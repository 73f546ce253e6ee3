/*
 * Forwards game events to the Unity scene as UnitySendMessage calls on one fixed object, with text
 * as the only argument. Enum events send an empty string, while purchases send the index and
 * server time sends the time value, both in decimal.
 */
package com.yx.uabridge;

import com.unity3d.player.UnityPlayer;

/**
 * The bridge to Unity: every call reaches the one game object that the game's scripts put in the
 * scene under GAME_OBJECT, as a call of the method named here.
 */
public class UnityHandler {

    public static final String GAME_OBJECT = "AndroidBridge";

    private static final UnityHandler instance = new UnityHandler();

    /** The events sent with no value; each name is the method that Unity runs. */
    public enum Message {
        /**
         * name() is sent as the method name, so renaming a constant changes the Unity method
         * called; onFullScreenClosed differs in case from the listener's onFullSCreenClosed.
         */
        onResume, onPause, onDestroy, onFullScreenClosed
    }

    private UnityHandler() {
    }

    public static UnityHandler getInstance() {
        return instance;
    }

    public void sendMessage(Message message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, message.name(), "");
    }

    public void onPurchaseSuccess(int index) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "onPurchaseSuccess", String.valueOf(index));
    }

    public void onGetServerTime(long time) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "onGetServerTime", String.valueOf(time));
    }
}
