package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer
 * (com.google.android.youtube.player), which no registry serves; the minified build called it
 * e.f.b.d.a.c_2. The stand-in player (see {@link YouTubePlayerSupportFragment}) plays nothing: it
 * keeps the loaded video id, whether it plays, whether it is full screen and the play position,
 * which runs on while it plays. Every call on a released player throws IllegalStateException.
 */
public interface YouTubePlayer {

    /** Full-screen control flag: the player turns the screen to landscape in full screen. */
    int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;

    /** Loads the video and plays it from startMillis. */
    void loadVideo(String videoId, int startMillis);

    void play();

    void pause();

    boolean isPlaying();

    /** The play position in milliseconds. */
    int getCurrentTimeMillis();

    void setFullscreen(boolean fullscreen);

    void setFullscreenControlFlags(int flags);

    void setOnFullscreenListener(OnFullscreenListener listener);

    /** Frees the player; it cannot be used afterwards. */
    void release();

    /** Told when the player enters or leaves full screen. */
    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    /** Told whether a {@link Provider} could make its player. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /** What makes a player: the player fragment. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }
}
