package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

/**
 * Stand-in for the YouTube Android Player API's player fragment (minified e.f.b.d.a.d_2), which no
 * registry serves. It shows the stand-in player's state as text ("video &lt;id&gt; playing 0:12",
 * with "full screen" when so) and two buttons, Play/Pause and Full screen, that work the player
 * as the real player's controls would. A listener given to initialize is told of the player as
 * soon as the fragment has its view; the player is released with the view.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener pendingListener;
    private StandInPlayer player;
    private TextView stateText;
    private Button playButton;

    public YouTubePlayerSupportFragment() {
    }

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * Initialization never fails here. The real fragment reports failure through
     * onInitializationFailure when it cannot reach the YouTube service.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        pendingListener = listener;
        if (stateText != null) {
            startPlayer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        stateText = new TextView(inflater.getContext());
        stateText.setGravity(Gravity.CENTER);
        root.addView(stateText);
        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setGravity(Gravity.CENTER);
        playButton = new Button(inflater.getContext());
        playButton.setOnClickListener(v -> {
            if (player != null && !player.isReleased()) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        });
        buttons.addView(playButton);
        Button fullscreenButton = new Button(inflater.getContext());
        fullscreenButton.setText("Full screen");
        fullscreenButton.setOnClickListener(v -> {
            if (player != null && !player.isReleased()) {
                player.setFullscreen(!player.isFullscreen());
            }
        });
        buttons.addView(fullscreenButton);
        root.addView(buttons);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showState();
        if (pendingListener != null) {
            startPlayer();
        }
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            player.release();
        }
        stateText = null;
        playButton = null;
        super.onDestroyView();
    }

    private void startPlayer() {
        YouTubePlayer.OnInitializedListener listener = pendingListener;
        pendingListener = null;
        if (player != null) {
            player.release();
        }
        player = new StandInPlayer(this);
        showState();
        // wasRestored is always false, and a recreated fragment starts with no video. The real
        // fragment restores the player's state and reports true.
        listener.onInitializationSuccess(this, player, false);
    }

    void onPlayerReleased(StandInPlayer released) {
        if (player == released) {
            player = null;
        }
        showState();
    }

    /** Writes the player's state into the view. */
    void showState() {
        if (stateText == null) {
            return;
        }
        if (player == null || player.getVideoId() == null) {
            stateText.setText("no video");
            playButton.setText("Play");
            return;
        }
        int seconds = player.getCurrentTimeMillis() / 1000;
        stateText.setText(String.format(Locale.US, "video %s %s %d:%02d%s", player.getVideoId(),
                player.isPlaying() ? "playing" : "paused", seconds / 60, seconds % 60,
                player.isFullscreen() ? " full screen" : ""));
        playButton.setText(player.isPlaying() ? "Pause" : "Play");
    }
}
