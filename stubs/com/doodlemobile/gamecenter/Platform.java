package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

/**
 * Stand-in for the game center SDK (ads, feature view, more games, time server), which can't be
 * had here. It shows nothing: it logs each request under the tag "Platform" and keeps which ad
 * would show. The time servers answer with this machine's clock.
 */
public class Platform {

    private static final String TAG = "Platform";

    private static Resources.FullScreenCloseListener closeListener;
    private static Resources.GetServerTimeListener timeListener;
    private static boolean smallShowing;
    private static boolean fullShowing;

    public static void onCreate(Activity activity, Resources.FullScreenCloseListener close,
            Resources.GetServerTimeListener time) {
        closeListener = close;
        timeListener = time;
        smallShowing = false;
        fullShowing = false;
        Log.d(TAG, "onCreate");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    /** Requests: 2 more games, 5 show the feature view, 6 hide it, 9 small ad, 17 full ad, 16 hide ad. */
    public static Handler getHandler(Activity activity) {
        return new Handler(activity.getMainLooper(), Platform::handle);
    }

    private static boolean handle(Message msg) {
        switch (msg.what) {
            case 2:
                Log.d(TAG, "more games");
                break;
            case 5:
                Log.d(TAG, "show feature view" + (msg.obj == null ? "" : " " + msg.obj));
                break;
            case 6:
                Log.d(TAG, "hide feature view");
                break;
            case 9:
                smallShowing = true;
                Log.d(TAG, "show small full-screen ad");
                break;
            case 17:
                fullShowing = true;
                Log.d(TAG, "show full-screen ad");
                break;
            case 16:
                Log.d(TAG, "hide full-screen ad");
                if (smallShowing || fullShowing) {
                    smallShowing = false;
                    fullShowing = false;
                    closeListener.onFullSCreenClosed();
                }
                break;
            default:
                Log.d(TAG, "unknown request " + msg.what);
        }
        return true;
    }

    public static boolean isFullScreenSmallIsReady() {
        return !smallShowing;
    }

    public static boolean isFullScreenSmallShowing() {
        return smallShowing;
    }

    public static boolean isFullScreenShowing() {
        return fullShowing;
    }

    public static void getServerTime() {
        Log.d(TAG, "getServerTime");
        timeListener.onServerTimeRecived(System.currentTimeMillis());
    }

    public static void getTestServerTime() {
        Log.d(TAG, "getTestServerTime");
        timeListener.onServerTimeRecived(System.currentTimeMillis());
    }
}
