package app.callback.date;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

import jp.co.rentenor.crewmembersapp.activity.mypage.ProfileEditFragment;

/**
 * Date picker callback of the profile edit screen's birth date. The picked date goes into the
 * three labels (year, month, day), from which updateForm stores it as "yyyy/MM/dd", and the form
 * statuses are recomputed.
 */
public class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final ProfileEditFragment fragment;

    public BirthDateSetListener(ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based; the labels show it one-based, two digits like the
        // "--" placeholders.
        fragment.birthYearLabel.setText(String.format(Locale.US, "%04d", year));
        fragment.birthMonthLabel.setText(String.format(Locale.US, "%02d", month + 1));
        fragment.birthDayLabel.setText(String.format(Locale.US, "%02d", dayOfMonth));
        fragment.updateForm();
    }
}
