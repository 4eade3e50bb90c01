package app.core.base.lib.listener.signup;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import jp.co.rentenor.crewmembersapp.activity.login.SignUpFragment;

/**
 * Writes the date picked in the sign-up form's birthday dialog into its year, month and day
 * fields, then refreshes the form, which joins them as "year/month/day" without padding.
 */
public class BirthDateListener implements DatePickerDialog.OnDateSetListener {
    private final SignUpFragment fragment;

    public BirthDateListener(SignUpFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        fragment.yearSpinner.setText(String.valueOf(year));
        // DatePicker months are 0-based; the form shows 1 to 12.
        fragment.monthSpinner.setText(String.valueOf(month + 1));
        fragment.daySpinner.setText(String.valueOf(dayOfMonth));
        fragment.updateFormState();
    }
}
