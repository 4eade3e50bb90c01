package jp.co.rentenor.crewmembersapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import app.callback.BackPressListener;

import jp.co.rentenor.crewmembersapp.R;

/**
 * Base of every screen fragment: the login and sign-up steps and, through RenteNorFragment, the
 * screens of the main activity.
 * <p>
 * A fragment is created with the arguments BUNDLE_ID_TAG (its tag, also the transaction tag) and
 * BUNDLE_ID_ANIMATION (how it slides in: 1 from the right, 2 from the bottom, 3 at once). Opening
 * another screen with showFragment pushes it onto the stack of the tab the fragment lives in (see
 * BaseContainerFragment); Back pops it again.
 * <p>
 * The tap guard: a tap that starts a transition calls lockButtonClick(), and handlers drop taps
 * while buttonClickLocked is set, so a double tap cannot open a screen twice. The lock releases
 * itself after CLICK_LOCK_MILLIS.
 */
public class BaseFragment extends Fragment implements BackPressListener {

    public static final String BUNDLE_ID_TAG = "BUNDLE_ID_TAG";
    public static final String BUNDLE_ID_ANIMATION = "BUNDLE_ID_ANIMATION";

    /** Values of BUNDLE_ID_ANIMATION. */
    public static final int ANIMATION_NONE = 0;
    public static final int ANIMATION_SLIDE_LEFT = 1;
    public static final int ANIMATION_SLIDE_UP = 2;
    public static final int ANIMATION_IMMEDIATE = 3;

    /** How long one tap keeps further taps out. */
    public static final long CLICK_LOCK_MILLIS = 500L;

    /** The tag from BUNDLE_ID_TAG; null when the arguments have none. */
    public String fragmentTag;

    /** The title the screen shows in its title view; null shows none. */
    public String fragmentTitle;

    /** Set by lockButtonClick() and cleared CLICK_LOCK_MILLIS later. */
    public boolean buttonClickLocked = false;

    private final Handler clickLockHandler = new Handler(Looper.getMainLooper());

    /** Set when popToRoot() was asked for after the state was saved; done in onResume(). */
    private boolean pendingPopToRoot = false;

    private final Runnable clickUnlocker = new Runnable() {
        @Override
        public void run() {
            buttonClickLocked = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            fragmentTag = args.getString(BUNDLE_ID_TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingPopToRoot) {
            pendingPopToRoot = false;
            popToRoot();
        }
    }

    @Override
    public void onDestroy() {
        clickLockHandler.removeCallbacks(clickUnlocker);
        super.onDestroy();
    }

    //////////////////////////////
    // tap guard

    /**
     * Locks taps for CLICK_LOCK_MILLIS. Callers first check buttonClickLocked and drop the tap
     * while it is set.
     */
    public void lockButtonClick() {
        buttonClickLocked = true;
        clickLockHandler.removeCallbacks(clickUnlocker);
        clickLockHandler.postDelayed(clickUnlocker, CLICK_LOCK_MILLIS);
    }

    //////////////////////////////
    // navigation

    /**
     * @return the manager of the fragments this fragment shows inside itself
     */
    public FragmentManager getChildManager() {
        return getChildFragmentManager();
    }

    /**
     * @return the screen shown on top inside this fragment (the last visible one added to its
     *         child manager), or null when it shows none or is not attached
     */
    public Fragment getTopFragment() {
        if (getHost() == null) {
            return null;
        }
        return topOf(getChildFragmentManager());
    }

    /**
     * @return the screen the user sees in this fragment's tab: the top of the stack this fragment
     *         is part of (for a tab container, its own top)
     */
    public Fragment getCurrentFragment() {
        Fragment parent = getParentFragment();
        if (parent instanceof BaseFragment) {
            return ((BaseFragment) parent).getCurrentFragment();
        }
        Fragment top = getTopFragment();
        if (top != null) {
            return top;
        }
        // A step fragment of the login or sign-up screen: the top of the activity's stack.
        return isAdded() ? topOf(getParentFragmentManager()) : null;
    }

    /**
     * Opens a screen on top of this fragment's stack: the stack of the enclosing tab container,
     * or, for a fragment held by an activity, the container view this fragment sits in.
     *
     * @param fragment the screen, with BUNDLE_ID_TAG and BUNDLE_ID_ANIMATION in its arguments
     * @param addToBackStack true to let Back return to this screen
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        Fragment parent = getParentFragment();
        if (parent instanceof BaseFragment) {
            ((BaseFragment) parent).showFragment(fragment, addToBackStack);
            return;
        }
        FragmentManager manager = getParentFragmentManager();
        String tag = tagOf(fragment);
        FragmentTransaction transaction = manager.beginTransaction();
        applyAnimation(transaction, fragment);
        transaction.hide(this);
        transaction.add(getId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Goes back to the first screen of this fragment's own stack. The pop is done at once, so
     * getTopFragment() answers the first screen right after; once the state has been saved, the
     * pop is done when the fragment resumes.
     */
    public void popToRoot() {
        if (getHost() == null) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() == 0) {
            return;
        }
        if (manager.isStateSaved()) {
            pendingPopToRoot = true;
        } else {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Removes every screen this fragment shows, its first screen included. Used when the
     * activity throws its tabs away.
     */
    public void clearStack() {
        if (getHost() == null) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        if (fragments.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Back goes to the previous screen of this fragment's own stack.
     *
     * @return true when a screen was popped, false when there is none to go back to
     */
    @Override
    public boolean onBackPressed() {
        if (getHost() == null) {
            return false;
        }
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }

    //////////////////////////////
    // loading

    /**
     * Shows the activity's loading view, which blocks taps until hideLoading().
     */
    public void showLoading() {
        if (getActivity() instanceof FinishReceiverActivity) {
            ((FinishReceiverActivity) getActivity()).showLoading();
        }
    }

    /**
     * Removes the activity's loading view. Safe after this fragment has been popped, as long as
     * it is still attached.
     */
    public void hideLoading() {
        if (getActivity() instanceof FinishReceiverActivity) {
            ((FinishReceiverActivity) getActivity()).hideLoading();
        }
    }

    //////////////////////////////
    // helpers

    /**
     * @return the fragment's BUNDLE_ID_TAG, or its class name when it has none
     */
    public static String tagOf(Fragment fragment) {
        Bundle args = fragment.getArguments();
        String tag = args != null ? args.getString(BUNDLE_ID_TAG) : null;
        return tag != null ? tag : fragment.getClass().getSimpleName();
    }

    /**
     * Sets the transaction's animations from the BUNDLE_ID_ANIMATION of the fragment it opens:
     * 1 slides it in from the right, 2 up from the bottom; on Back it leaves the way it came.
     * The screen below stays in place.
     */
    public static void applyAnimation(FragmentTransaction transaction, Fragment fragment) {
        Bundle args = fragment.getArguments();
        int type = args != null ? args.getInt(BUNDLE_ID_ANIMATION, ANIMATION_NONE) : ANIMATION_NONE;
        switch (type) {
            case ANIMATION_SLIDE_LEFT:
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.hold, 0, R.anim.slide_out_right);
                break;
            case ANIMATION_SLIDE_UP:
                transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.hold, 0, R.anim.close_exit);
                break;
            default:
                break;
        }
    }

    /**
     * @return the last fragment of the manager that is shown in a container view (dialogs and
     *         hidden screens left out), or null
     */
    public static Fragment topOf(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.getId() != 0 && !fragment.isHidden() && !fragment.isRemoving()) {
                return fragment;
            }
        }
        return null;
    }
}
