/*
 * Keeps a player's state without playing any video. Loading any id succeeds, and while playing,
 * the position grows with elapsed time without limit. The real player stops at the end of the
 * video.
 */
package com.google.android.youtube.player;

import android.os.SystemClock;

/**
 * Part of the YouTube player stand-in: the player a {@link YouTubePlayerSupportFragment} hands out.
 * The play position is the position at the last change plus, while playing, the time since.
 */
final class StandInPlayer implements YouTubePlayer {

    private final YouTubePlayerSupportFragment fragment;
    private String videoId;
    private boolean playing;
    private boolean fullscreen;
    /** Kept only: the stand-in turns no screen. */
    private int fullscreenControlFlags;
    private OnFullscreenListener fullscreenListener;
    private boolean released;
    /** Position at the last play, pause or load, ms. */
    private long positionMillis;
    /** SystemClock.elapsedRealtime() at the last play or load. */
    private long playingSince;

    StandInPlayer(YouTubePlayerSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void loadVideo(String videoId, int startMillis) {
        checkReleased();
        this.videoId = videoId;
        positionMillis = Math.max(0, startMillis);
        playingSince = SystemClock.elapsedRealtime();
        playing = true;
        fragment.showState();
    }

    @Override
    public void play() {
        checkReleased();
        if (videoId != null && !playing) {
            playingSince = SystemClock.elapsedRealtime();
            playing = true;
            fragment.showState();
        }
    }

    @Override
    public void pause() {
        checkReleased();
        if (playing) {
            positionMillis = position();
            playing = false;
            fragment.showState();
        }
    }

    @Override
    public boolean isPlaying() {
        checkReleased();
        return playing;
    }

    @Override
    public int getCurrentTimeMillis() {
        checkReleased();
        return (int) Math.min(Integer.MAX_VALUE, position());
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        checkReleased();
        if (this.fullscreen != fullscreen) {
            this.fullscreen = fullscreen;
            fragment.showState();
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }
    }

    @Override
    public void setFullscreenControlFlags(int flags) {
        checkReleased();
        fullscreenControlFlags = flags;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        checkReleased();
        fullscreenListener = listener;
    }

    @Override
    public void release() {
        if (!released) {
            positionMillis = position();
            playing = false;
            released = true;
            fragment.onPlayerReleased(this);
        }
    }

    boolean isFullscreen() {
        return fullscreen;
    }

    boolean isReleased() {
        return released;
    }

    String getVideoId() {
        return videoId;
    }

    private long position() {
        return playing ? positionMillis + SystemClock.elapsedRealtime() - playingSince : positionMillis;
    }

    private void checkReleased() {
        if (released) {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }
}
