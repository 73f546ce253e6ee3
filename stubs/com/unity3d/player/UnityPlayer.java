package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player, which can't be had here: it logs, under the tag "Unity",
 * what the C# side would receive.
 */
public class UnityPlayer {

    /**
     * Only logs in this stub, unlike Unity, where the engine calls the named method on the scene
     * object of that name, passing the text.
     */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i("Unity", gameObject + "." + method + "(" + text + ")");
    }
}
