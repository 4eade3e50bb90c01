package jp.co.rentenor.crewmembersapp.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.callback.FinishReceiver;

import jp.co.rentenor.crewmembersapp.R;

/**
 * Base of the app's screens (login, sign-up and the screens with banners). They must close when
 * the start screen restarts the flow (log out, an authentication error, a new login or sign-up):
 * StartupActivity then broadcasts FINISH_ACTIVITY_ACTION, and FinishReceiver finishes this
 * activity. The base also holds the screen's loading view, which its fragments show while they
 * wait for the server.
 */
public class FinishReceiverActivity extends AppCompatActivity {

    /** The broadcast that closes every screen derived from this class. */
    public static final String FINISH_ACTIVITY_ACTION = "jp.co.rentenor.crewmembersapp.FINISH_ACTIVITY_ACTION";

    /**
     * Registered in onCreate. FinishReceiver unregisters itself and sets this to null when it
     * fires; otherwise onDestroy unregisters it.
     */
    public FinishReceiver receiver;

    /** This activity's support fragment manager, set in onCreate. */
    public FragmentManager fragmentManager;

    /** The loading view of showLoading, laid over the content; null while none is shown. */
    public View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();

        receiver = new FinishReceiver(this);
        IntentFilter filter = new IntentFilter(FINISH_ACTIVITY_ACTION);
        // The broadcast comes from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * Lays a loading view over the whole screen; it takes every tap until hideLoading().
     */
    public void showLoading() {
        if (loadingView != null) {
            return;
        }
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        loadingView = getLayoutInflater().inflate(R.layout.overlay_loading, content, false);
        content.addView(loadingView);
    }

    /**
     * Removes the loading view of showLoading, if it is shown.
     */
    public void hideLoading() {
        if (loadingView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) loadingView.getParent();
        if (parent != null) {
            parent.removeView(loadingView);
        }
        loadingView = null;
    }
}
