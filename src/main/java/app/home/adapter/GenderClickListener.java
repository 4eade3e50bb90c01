/*
 * Handles taps on the men and women toggle buttons. The tapped button's id sets the gender stored
 * in the shared view data. Then both buttons' activated states are refreshed so only the selected
 * one is active, and the listener, if any, is told the gender.
 */
package app.home.adapter;

import android.view.View;

import jp.co.rentenor.crewmembersapp.R;

public class GenderClickListener implements View.OnClickListener {
    public final ProductListAdapter2.GenderViewHolder.GenderViewData gender;
    public final View menButton;
    public final View womenButton;
    public final ProductListAdapter2.GenderCallback listener;

    /**
     * The gender holder argument is not stored; the view data, the two buttons and the listener
     * are kept.
     */
    public GenderClickListener(ProductListAdapter2.GenderViewHolder genderHolder, ProductListAdapter2.GenderViewHolder.GenderViewData genderViewData, View menButton, View womenButton, ProductListAdapter2.GenderCallback listener) {
        this.gender = genderViewData;
        this.menButton = menButton;
        this.womenButton = womenButton;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        final ProductListAdapter2.Gender women = ProductListAdapter2.Gender.WOMEN;
        ProductListAdapter2.Gender gender2 = ProductListAdapter2.Gender.MEN;
        // A view with any other id leaves the stored gender unchanged, but the buttons are still
        // refreshed and the listener is still called.
        switch (v.getId()) {
        case R.id.btn_select_man:
            gender.gender = gender2;
            break;
        case R.id.btn_select_woman:
            gender.gender = women;
            break;
        }
        menButton.setActivated(gender.gender == gender2);
        womenButton.setActivated(gender.gender == women);
        if (listener != null) {
            listener.onGenderPicked(gender.gender);
        }
    }
}
