package jp.co.rentenor.crewmembersapp.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callback.ActionListener;
import app.callback.BackPressListener;
import app.callback.BannerHost;
import app.callback.ScreenStateListener;

import jp.co.rentenor.crewmembersapp.R;

/**
 * One tab of the main screen. It holds the tab's first screen (rootFragment) and keeps the
 * screens opened from it on its own back stack, in its child fragment manager: showFragment
 * pushes, Back pops, popToRoot goes back to the first screen.
 * <p>
 * The screens are told when they change places: a screen that gets covered, or whose tab is
 * hidden, gets onAction(); a pushed screen gets setPanelVisible(true) once it is shown; a screen
 * uncovered by Back gets reload(). A first screen that is a BannerHost sets its arguments in
 * registerBanner(context) before it is added, and scrolls to its top (showBannerView) when its
 * tab is tapped again while it is on top.
 */
public class BaseContainerFragment extends RenteNorFragment implements FragmentManager.OnBackStackChangedListener {

    /** Argument: class name of the first screen. */
    public static final String BUNDLE_ROOT_CLASS = "BUNDLE_ROOT_CLASS";

    /** The tab's first screen, created with the container. */
    public BaseFragment rootFragment;

    /** The screen on top of the tab, as of the last push or pop. */
    public BaseFragment currentFragment;

    /** Back stack size when it last changed, to tell a push from a pop. */
    public int backStackCount = 0;

    /**
     * @param rootClass the first screen's class; it needs a public constructor without
     *        arguments
     * @return a container whose first screen is a new instance of rootClass
     */
    public static BaseContainerFragment newInstance(Class<? extends BaseFragment> rootClass) {
        BaseContainerFragment container = new BaseContainerFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_ID_TAG, rootClass.getName());
        args.putString(BUNDLE_ROOT_CLASS, rootClass.getName());
        container.setArguments(args);
        try {
            container.rootFragment = rootClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + rootClass.getName(), e);
        }
        container.currentFragment = container.rootFragment;
        return container;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The first screen's arguments are set before it is added; they need the activity.
        if (rootFragment != null && !rootFragment.isAdded() && rootFragment.getArguments() == null) {
            if (rootFragment instanceof BannerHost) {
                ((BannerHost) rootFragment).registerBanner(context);
            } else {
                Bundle args = new Bundle();
                args.putString(BUNDLE_ID_TAG, rootFragment.getClass().getSimpleName());
                rootFragment.setArguments(args);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager manager = getChildFragmentManager();
        manager.addOnBackStackChangedListener(this);
        if (savedInstanceState == null) {
            manager.beginTransaction()
                    .add(R.id.fragment_container, rootFragment, tagOf(rootFragment))
                    .commitNow();
        } else {
            // Restored by the system: the child manager has brought the screens back.
            String rootClass = getArguments().getString(BUNDLE_ROOT_CLASS);
            for (Fragment fragment : manager.getFragments()) {
                if (fragment != null && fragment.getClass().getName().equals(rootClass)) {
                    rootFragment = (BaseFragment) fragment;
                    break;
                }
            }
            currentFragment = asBaseFragment(getTopFragment());
            backStackCount = manager.getBackStackEntryCount();
        }
    }

    @Override
    public void onDestroy() {
        getChildFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_base_container;
    }

    /**
     * @return the screen on top of this tab; before the container is attached, its first screen
     */
    @Override
    public Fragment getTopFragment() {
        Fragment top = super.getTopFragment();
        return top != null ? top : rootFragment;
    }

    /**
     * Pushes the screen onto this tab's stack. The screen below is told with onAction that it is
     * covered, and is hidden once the new one has slid in.
     */
    @Override
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager manager = getChildFragmentManager();
        Fragment top = getTopFragment();
        if (top instanceof ActionListener) {
            ((ActionListener) top).onAction();
        }
        String tag = tagOf(fragment);
        FragmentTransaction transaction = manager.beginTransaction();
        applyAnimation(transaction, fragment);
        if (top != null && top.isAdded()) {
            transaction.hide(top);
        }
        transaction.add(R.id.fragment_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Goes back to the first screen. When it is on top already, this is a second tap on the
     * tab: the first screen scrolls to its top.
     */
    @Override
    public void popToRoot() {
        if (getHost() == null) {
            return;
        }
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            super.popToRoot();
            return;
        }
        if (isVisible() && !requireActivity().isFinishing() && rootFragment instanceof BannerHost) {
            ((BannerHost) rootFragment).showBannerView();
        }
    }

    /**
     * Back: the screen on top of the tab first (say, to close a panel it shows), then the tab's
     * stack pops.
     */
    @Override
    public boolean onBackPressed() {
        Fragment top = getTopFragment();
        if (top instanceof BackPressListener && ((BackPressListener) top).onBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Tells the screens of the tab that one was pushed or popped.
     */
    @Override
    public void onBackStackChanged() {
        FragmentManager manager = getChildFragmentManager();
        int count = manager.getBackStackEntryCount();
        Fragment top = getTopFragment();
        if (top != currentFragment && top instanceof ScreenStateListener) {
            if (count > backStackCount) {
                ((ScreenStateListener) top).setPanelVisible(true);
            } else {
                ((ScreenStateListener) top).reload();
            }
        }
        currentFragment = asBaseFragment(top);
        backStackCount = count;
    }

    /**
     * @return the fragment as a BaseFragment, or null when it is none (or null)
     */
    public static BaseFragment asBaseFragment(Fragment fragment) {
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Fragment top = getTopFragment();
            if (top instanceof ActionListener) {
                ((ActionListener) top).onAction();
            }
        }
    }

    //////////////////////////////
    // the tab's state calls go to its top screen

    @Override
    public void setPanelVisible(boolean visible) {
        Fragment top = getTopFragment();
        if (top instanceof ScreenStateListener) {
            ((ScreenStateListener) top).setPanelVisible(visible);
        }
    }

    @Override
    public void reload() {
        Fragment top = getTopFragment();
        if (top instanceof ScreenStateListener) {
            ((ScreenStateListener) top).reload();
        }
    }

    @Override
    public void onAction() {
        Fragment top = getTopFragment();
        if (top instanceof ActionListener) {
            ((ActionListener) top).onAction();
        }
    }

    @Override
    public void loadPage(String url, String title) {
        Fragment top = getTopFragment();
        if (top instanceof RenteNorFragment) {
            ((RenteNorFragment) top).loadPage(url, title);
        }
    }
}
