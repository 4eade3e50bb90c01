// Stand-in for the push SDK's in-app message screen (com.evdenor.manager.iam.ui.
// EvdeNorMessageViewActivity, not served by any registry): the host of inapp.message.view.
// MessageFragment2, started by MessageCenterLauncher.
package com.evdenor.manager.iam.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import evdenor.core.PushLog;
import inapp.message.view.MessageFragment2;

/**
 * Shows one in-app message: the "content" (HTML) or "url" extra in a MessageFragment2, whose
 * close button, load errors and link taps close this screen. The "type" extra names the
 * DisplayType; every type is shown full screen.
 */
public class EvdeNorMessageViewActivity extends FragmentActivity implements MessageFragment2.Host {

    public static final String FRAGMENT_TAG = "EvdeNorMessageFullscreenFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushLog.verbose("PIOMVA oC type: " + getIntent().getStringExtra("type"));

        // A recreated screen gets its fragment back from the fragment manager; only the host,
        // which is not saved, is set again.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (restored instanceof MessageFragment2) {
            ((MessageFragment2) restored).host = this;
            return;
        }
        MessageFragment2 fragment = new MessageFragment2();
        Bundle arguments = new Bundle();
        arguments.putString("content", getIntent().getStringExtra("content"));
        arguments.putString("url", getIntent().getStringExtra("url"));
        fragment.setArguments(arguments);
        fragment.host = this;
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Removes the fragment shown under the tag, if any.
     */
    public void removeFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
