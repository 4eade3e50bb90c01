/*
 * Receives the YouTube player once it has initialised and hands it to the fragment as adHandler
 * and to the fragment's activity as playServicesClient. It then loads videoId, lets the player
 * control orientation in full screen, and copies the full-screen state into the activity's
 * backInterceptEnabled flag.
 */
package app.cart.listeners;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import jp.co.rentenor.crewmembersapp.activity.home.VideoDetailsFragment;

public class VideoDetailsListener implements YouTubePlayer.OnInitializedListener {

	public final VideoDetailsFragment fragment;
	public final String videoId;

	public VideoDetailsListener(VideoDetailsFragment fragment, String videoId) {
		this.fragment = fragment;
		this.videoId = videoId;
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider state, YouTubeInitializationResult errorCode) {

	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider state, YouTubePlayer handler, boolean wasRestored) {
		// Must be set before the calls below, which all go through fragment.adHandler.
		fragment.adHandler = handler;
		fragment.getNanoActivity().playServicesClient = handler;

		// Plays from the position the fragment kept when it last left (adType, ms).
		fragment.adHandler.loadVideo(videoId, fragment.adType);

		// With this flag the player itself rotates the screen when entering or leaving full
		// screen.
		fragment.adHandler.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);

		// While the player is full screen, back leaves full screen (RenteNorActivity.onBackPressed).
		fragment.adHandler.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
			@Override
			public void onFullscreen(boolean fullscreen) {
				// True while full screen and false after leaving it, so back is intercepted only
				// while the player fills the screen.
				fragment.getNanoActivity().backInterceptEnabled = fullscreen;
			}
		});
	}
}
