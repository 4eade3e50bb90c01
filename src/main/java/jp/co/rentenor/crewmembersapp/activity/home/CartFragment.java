/*
 * Hosts either the fitting cart or the simple cart screen, chosen by the Key_Fitting argument.
 * onCreateView adds the chosen fragment into the given container through the activity's fragment
 * manager and pushes it on the back stack. The host itself fades in and out, and its panel, page
 * and action hooks do nothing.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;

public class CartFragment extends RenteNorFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_cart_host;
    }

    @Override
    public void setPanelVisible(boolean b) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Fragment f;
        // Arguments must be set before the view is created; a true Key_Fitting selects
        // FittingCartFragment, anything else SimpleCartFragment.
        boolean isFitting = getArguments().getBoolean("Key_Fitting");
        if (isFitting) {
            f = new FittingCartFragment();
            Bundle args = new Bundle();
            args.putString("BUNDLE_ID_TAG", FittingCartFragment.class.getSimpleName());
            args.putInt("BUNDLE_ID_ANIMATION", 1);
            f.setArguments(args);
        } else {
            f = new SimpleCartFragment();
            Bundle args = new Bundle();
            args.putString("BUNDLE_ID_TAG", SimpleCartFragment.class.getSimpleName());
            args.putInt("BUNDLE_ID_ANIMATION", 1);
            f.setArguments(args);
        }
        FragmentManager fm = getNanoActivity().getSupportFragmentManager();
        // The fragment is tagged with its full class name. If one with that tag is already
        // registered, for example after the activity is recreated, no second copy is added.
        if (fm.findFragmentByTag(f.getClass().getName()) != null) {
            return rootView;
        }
        FragmentTransaction ft = fm.beginTransaction();

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The child is placed in the container this fragment is being attached to, so container
        // must not be null.
        ft.add(container.getId(), f, f.getClass().getName());
        ft.addToBackStack(null);

        ft.commit();

        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // Fade in when entering; fade out when exiting.
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        }

        return AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void loadPage(String s, String s1) {
    }

    @Override
    public void reload() {
    }

    @Override
    public void onAction() {
    }
}
