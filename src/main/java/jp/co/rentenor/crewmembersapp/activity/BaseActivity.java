package jp.co.rentenor.crewmembersapp.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.rentenor.crewmembersapp.R;

/**
 * Base of the login and sign-up screens. Their layouts hold one container, header_frame, and the
 * screen shows one step fragment in it at a time, found again by its tag.
 */
public class BaseActivity extends FinishReceiverActivity {

    /**
     * @return the fragment added under this tag, or null when there is none
     */
    public BaseFragment findFragment(String tag) {
        return (BaseFragment) fragmentManager.findFragmentByTag(tag);
    }

    /**
     * Shows the fragment in header_frame in place of the current one, sliding in as its
     * BUNDLE_ID_ANIMATION says. The step it replaces is removed, so findFragment no longer finds
     * it.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseFragment.applyAnimation(transaction, fragment);
        transaction.replace(R.id.header_frame, fragment, tag);
        transaction.commitAllowingStateLoss();
    }
}
