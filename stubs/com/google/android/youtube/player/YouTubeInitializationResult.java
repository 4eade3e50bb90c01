package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (minified e.f.b.d.a.b):
 * the outcome of making a player. The stand-in player always starts, so it only ever has SUCCESS.
 */
public enum YouTubeInitializationResult {
    SUCCESS
}
