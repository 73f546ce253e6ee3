/*
 * Unlike Unity's activity, which creates a UnityPlayer view in onCreate and forwards lifecycle
 * calls to it, this stub sets up no player.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Unity engine's activity, which can't be had here: a plain Activity that logs
 * the activity results handed on to it.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UnityPlayerActivity", "onActivityResult " + requestCode + " " + resultCode);
    }
}
