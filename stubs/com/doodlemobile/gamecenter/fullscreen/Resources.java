package com.doodlemobile.gamecenter.fullscreen;

/** Stand-in for the game center SDK's listener types, which can't be had here. */
public class Resources {

    public interface FullScreenCloseListener {
        void onFullSCreenClosed();
    }

    public interface GetServerTimeListener {
        void onServerTimeRecived(long servertime);
    }
}
