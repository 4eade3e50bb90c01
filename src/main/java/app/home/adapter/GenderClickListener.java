package app.home.adapter;

import android.view.View;

import jp.co.rentenor.crewmembersapp.R;

public class GenderClickListener implements View.OnClickListener {
    public final SearchConditionAdapter.GenderViewHolder.GenderViewData gender;
    public final View menButton;
    public final View womenButton;
    public final SearchConditionAdapter.GenderCallback listener;

    public GenderClickListener(SearchConditionAdapter.GenderViewHolder genderHolder, SearchConditionAdapter.GenderViewHolder.GenderViewData genderViewData, View menButton, View womenButton, SearchConditionAdapter.GenderCallback listener) {
        this.gender = genderViewData;
        this.menButton = menButton;
        this.womenButton = womenButton;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        final SearchConditionAdapter.Gender women = SearchConditionAdapter.Gender.WOMEN;
        SearchConditionAdapter.Gender gender2 = SearchConditionAdapter.Gender.MEN;
        // Any other view id keeps the current gender, but the buttons and the callback still
        // update.
        switch (v.getId()) {
        case R.id.gender_button_men:
            gender.gender = gender2;
            break;
        case R.id.gender_button_women:
            gender.gender = women;
            break;
        }
        // At most one button is activated. If no gender is set, both stay off.
        menButton.setActivated(gender.gender == gender2);
        womenButton.setActivated(gender.gender == women);
        // A null listener only skips the notification.
        if (listener != null) {
            listener.onGenderPicked(gender.gender);
        }
    }
}
