/*
 * Drives a multi-section sign-up form. onCreateView binds the views, and fields are validated when
 * they lose focus or when the back key is released; the entered values are mirrored into a
 * ProductInfo held in signUpForm. Each validator only toggles error views and input backgrounds.
 * updateFormState then reads those error views back, copies accepted values into signUpForm,
 * restyles each section's status icon and line, and animates the point gauges. The continue button
 * runs every validator and either scrolls to the first section with an error or checks the e-mail
 * address in the background; the outcome returns through notifyValue, which hands the form to
 * SignUpActivity, or through notifyResult, which shows the exists error.
 */
package jp.co.rentenor.crewmembersapp.activity.login;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.core.base.lib.listener.signup.BirthDateListener;
import app.model.IntHolder;
import app.data2.ItemInfo;
import product.info.ProductInfo;
import app.store.request.AccountAuthRequest;
import app.store.request.AddressSearchApi;
import app.util.ApiException2;
import app.util.CommonUtils;
import app.util.NetUtilKt;
import app.util.PermissionRequester;
import app.net.callback.DataListener;
import app.net.callback.RequestListener;

import java.util.Calendar;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BaseFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomEditText;

/**
 * The fragment registers itself in onCreateView as the click, item-selected and checked-change
 * listener of its own views, and in onAttach as the listener of both request objects. Almost all
 * of its behaviour therefore starts in the callbacks further down.
 */
public class SignUpFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, DataListener, RequestListener {
    public static final String TAG = SignUpFragment.class.getSimpleName();

    /**
     * After a button handler hides the keyboard, requestFocus is called on this root, which can
     * move focus off the field being edited and so fire that field's focus listener.
     */
    public View rootView;

    /**
     * The visibility of these error views also serves as validation state: updateFormState and the
     * continue handler read it back with isShown instead of re-running the checks, so a validator
     * must run before those readers to be current.
     */
    public View email_format_error;
    public View email_exists_error;
    public View password_error;
    public View passwordMismatchError;
    public View kana_error;

    public CustomEditText surnameKanji;
    public CustomEditText givenNameKanji;
    public CustomEditText surnameKana;
    public CustomEditText givenNameKana;
    /**
     * heishiRadio is bound to the male gender button and heishiRadio1 to the female one.
     * updateFormState stores "2" in signUpForm.startDate for heishiRadio and "1" for heishiRadio1.
     */
    public RadioButton heishiRadio;
    public RadioButton heishiRadio1;
    /**
     * These TextViews show the birth year, month and day. Tapping any of them opens
     * datePickerDialog, which was built with a BirthDateListener for this fragment.
     */
    public TextView yearSpinner;
    public TextView monthSpinner;
    public TextView daySpinner;
    public CustomEditText postalCodeText1;
    public CustomEditText postalCodeText2;
    public View postalCodeError;
    public View addressSearchError;
    /**
     * Position 0 means no prefecture is chosen. updateFormState stores the selected position as a
     * string, not the label, and an address lookup selects the position given in its result.
     */
    public Spinner prefectureSpinner;
    public View prefectureWarning;
    public CustomEditText cityText;
    public CustomEditText streetText;

    public RadioButton newsletterYesRadio;
    public RadioButton newsletterNoRadio;
    public CustomEditText phoneEdit;
    public View phoneError;
    public CustomEditText emailEdit1;
    public CustomEditText passwordEdit1;
    public CustomEditText passwordEdit2;

    public ImageView photoView;
    public Spinner jobCategorySpinnerView;
    public View jobCategoryWarning;
    public View jobCategoryError;

    /**
     * jobNameEdit, jobTitleEdit, rankSpinnerView and occupationSpinner are bound to the views
     * sign_up_card_number_edit, sign_up_card_holder_edit, sign_up_card_expiry_month_spinner and
     * sign_up_card_expiry_year_spinner. The checks in validateJobInfo apply to those views.
     */
    public CustomEditText jobNameEdit;
    public View jobNameError;
    public CustomEditText jobTitleEdit;
    public View jobTitleError;
    public Spinner rankSpinnerView;
    public Spinner occupationSpinner;
    public View rankOccupationError;

    /**
     * Bound to sign_up_card_security_code_edit. It has no validator and only triggers the shared
     * form refresh through the default listeners.
     */
    public CustomEditText commentEdit;

    /**
     * stepOne is the expand button and stepTwo is the optional section it reveals. A click on the
     * expand button hides the button and shows the section, and nothing in this class reverses
     * that.
     */
    public View continueButton;
    public View stepOne;
    public View stepTwo;

    /**
     * Each gauge is a pair of views inside a LinearLayout. The filled view's weight is animated to
     * the score and the rest view's weight to the remainder, so the ratio of the two draws the
     * bar.
     */
    public TextView totalPointsText;
    public TextView profilePointsText;
    public View profileGaugeFilled;
    public View profileGaugeRest;
    public TextView rankPointsText;
    public View rankGaugeFilled;
    public View rankGaugeRest;

    /**
     * Each form section has a status icon and line that updateFormState switches between filled
     * and empty styles. The icons are also used as scroll targets when a check finds an error in
     * their section.
     */
    public ImageView accountIcon;
    public View accountLine;

    public ImageView newsletterIcon;
    public View newsletterLine;

    public ImageView profileIcon;
    public View profileLine;

    public ImageView regionIcon;
    public View regionLine;

    public ImageView phoneIcon;
    public View phoneLine;

    public ImageView jobIcon;
    public View jobLine;

    /**
     * Cast from getActivity in onCreateView. It is used for page navigation, the date picker, the
     * keyboard, opening links and launching the camera.
     */
    public SignUpActivity activity;

    /**
     * Inflated once with no parent. It is added to the progress frame when the e-mail check starts
     * and removed by hideProgress.
     */
    public View progressView;
    /**
     * Holds the value returned by CommonUtils.launchImageCapture, which is called both from the
     * photo click and from the permission result.
     */
    public Uri photoUri;
    public PermissionRequester permissionRequester;
    /**
     * A new instance is created in each onCreateView. updateFormState rewrites every field it maps
     * on every call, sets empty strings for rejected or missing input, and notifyValue hands this
     * same object to the activity.
     */
    public ProductInfo signUpForm;
    /**
     * Built once in onCreateView and opened on the current date. All three birth date views share
     * it.
     */
    public DatePickerDialog datePickerDialog;
    /**
     * Both request objects are recreated on each attach with the new context.
     */
    public AccountAuthRequest accountAuthRequest;
    public AddressSearchApi addressSearchApi;

    // Set when a gender radio button has just become checked, so the following click does not clear it
    public boolean genderCheckChanged = false;
    // Set once the confirmation password field has lost focus
    public boolean passwordConfirmTouched = false;

    /**
     * Runs on release of the back key, reported through CustomEditText. The focus listener below
     * covers leaving the field, so the e-mail check and the form refresh run on either path.
     */
    public CustomEditText.OnKeyPreImeListener emailKeyListener = new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                SignUpFragment.accessValidateEmail(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    /**
     * Validates only when focus is lost, so the error does not flash while the address is being
     * typed.
     */
    public View.OnFocusChangeListener emailFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                SignUpFragment.accessValidateEmail(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    /**
     * The mismatch half of validatePassword stays inactive until passwordConfirmTouched is set, so
     * editing the first field alone reports only format errors.
     */
    public CustomEditText.OnKeyPreImeListener passwordKeyListener = new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                SignUpFragment.accessValidatePassword(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    public View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                SignUpFragment.accessValidatePassword(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    /**
     * This key path checks for a mismatch but does not set passwordConfirmTouched; only losing
     * focus on the confirmation field sets it.
     */
    public CustomEditText.OnKeyPreImeListener passwordConfirmKeyListener = new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                SignUpFragment.accessValidatePasswordConfirm(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    public View.OnFocusChangeListener passwordConfirmFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                SignUpFragment fragment = SignUpFragment.this;
                // The flag is set before the check so that later edits of the first password also
                // report a mismatch through validatePassword.
                fragment.passwordConfirmTouched = true;
                fragment.validatePasswordConfirm();
                SignUpFragment.this.updateFormState();
            }
        }
    };
    /**
     * One instance is shared by both kana fields, because validateKana judges their concatenation,
     * not each field alone.
     */
    public CustomEditText.OnKeyPreImeListener kanaKeyListener = new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                SignUpFragment.accessValidateKana(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    public View.OnFocusChangeListener kanaFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                SignUpFragment.accessValidateKana(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    /**
     * Shared by both postal code parts, which validatePostalCode checks together as one string.
     */
    public CustomEditText.OnKeyPreImeListener postalCodeKeyListener = new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                SignUpFragment.accessValidatePostalCode(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    public View.OnFocusChangeListener postalCodeFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                SignUpFragment.accessValidatePostalCode(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    public CustomEditText.OnKeyPreImeListener phoneKeyListener = new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                SignUpFragment.accessValidatePhone(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    public View.OnFocusChangeListener phoneFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                SignUpFragment.accessValidatePhone(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    /**
     * The job name and job title listeners both run the whole validateJobInfo, because whether
     * that section shows errors depends on every field in it.
     */
    public CustomEditText.OnKeyPreImeListener jobNameKeyListener = new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                SignUpFragment.accessValidateJobInfo(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    public View.OnFocusChangeListener jobNameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                SignUpFragment.accessValidateJobInfo(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    public CustomEditText.OnKeyPreImeListener jobTitleKeyListener = new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                SignUpFragment.accessValidateJobInfo(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    public View.OnFocusChangeListener jobTitleFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                SignUpFragment.accessValidateJobInfo(SignUpFragment.this);
                SignUpFragment.this.updateFormState();
            }
        }
    };
    /**
     * Used by fields that have no validator of their own; it only refreshes the form state.
     */
    public CustomEditText.OnKeyPreImeListener defaultKeyListener = new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                SignUpFragment.accessUpdateFormState(SignUpFragment.this);
            }
        }
    };
    public View.OnFocusChangeListener defaultFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                SignUpFragment.accessUpdateFormState(SignUpFragment.this);
            }
        }
    };

    /**
     * Validates the section bound to the card views. If nothing in it is entered, every error is
     * cleared. Otherwise each part is checked independently. For example, choosing only a category
     * leaves the rank/occupation error on, the name error on because the empty text is shorter
     * than 13, and the title error on because the empty text fails the pattern. Filling any single
     * field therefore flags all the others.
     */
    public final void validateJobInfo() {
        // The section counts as skipped only when all three spinners are at position 0 and both
        // text fields are empty.
        if (jobCategorySpinnerView.getSelectedItemPosition() == 0 && TextUtils.isEmpty(jobNameEdit.getText()) && TextUtils.isEmpty(jobTitleEdit.getText())
                && rankSpinnerView.getSelectedItemPosition() == 0 && occupationSpinner.getSelectedItemPosition() == 0) {
            // Nothing entered in this section: no errors are shown
            jobCategoryError.setVisibility(View.GONE);
            setErrorBackground((View) jobCategorySpinnerView.getParent(), false);
            jobNameError.setVisibility(View.GONE);
            setErrorBackground(jobNameEdit, false);
            jobTitleError.setVisibility(View.GONE);
            setErrorBackground(jobTitleEdit, false);
            rankOccupationError.setVisibility(View.GONE);
            setErrorBackground((View) rankSpinnerView.getParent(), false);
            setErrorBackground((View) occupationSpinner.getParent(), false);
        } else {
            if (jobCategorySpinnerView.getSelectedItemPosition() == 0) {
                jobCategoryError.setVisibility(View.VISIBLE);
                setErrorBackground((View) jobCategorySpinnerView.getParent(), true);
            } else {
                jobCategoryError.setVisibility(View.GONE);
                setErrorBackground((View) jobCategorySpinnerView.getParent(), false);
            }
            // One message covers both spinners, so both must leave position 0 before either one
            // loses its error background.
            if (rankSpinnerView.getSelectedItemPosition() != 0 && occupationSpinner.getSelectedItemPosition() != 0) {
                rankOccupationError.setVisibility(View.GONE);
                setErrorBackground((View) rankSpinnerView.getParent(), false);
                setErrorBackground((View) occupationSpinner.getParent(), false);
            } else {
                rankOccupationError.setVisibility(View.VISIBLE);
                setErrorBackground((View) rankSpinnerView.getParent(), true);
                setErrorBackground((View) occupationSpinner.getParent(), true);
            }
            String jobName = jobNameEdit.getText().toString();
            // Needs at least 13 characters that CommonUtils.isNumeric accepts. An entry of 12
            // characters fails whatever its content.
            if (jobName.length() >= 13 && CommonUtils.isNumeric(jobName)) {
                jobNameError.setVisibility(View.GONE);
                setErrorBackground(jobNameEdit, false);
            } else {
                jobNameError.setVisibility(View.VISIBLE);
                setErrorBackground(jobNameEdit, true);
            }
            String jobTitle = jobTitleEdit.getText().toString();
            // String.matches requires the whole text to match, and + needs at least one character,
            // so an empty field fails. "TARO YAMADA" passes; "Taro-Yamada" fails on the hyphen.
            if (jobTitle != null && jobTitle.matches("^[0-9a-zA-Z ]+$")) {
                jobTitleError.setVisibility(View.GONE);
                setErrorBackground(jobTitleEdit, false);
            } else {
                jobTitleError.setVisibility(View.VISIBLE);
                setErrorBackground(jobTitleEdit, true);
            }
        }
    }

    /**
     * Sets only the format error and the field background. Whether the address already exists is
     * reported separately through notifyResult.
     */
    public final void validateEmail() {
        String email = emailEdit1.getText().toString();
        if (email != null && email.matches("[a-zA-Z0-9!$&*.=^`|~#%'+/?_{}-]+@([a-zA-Z0-9_-]+\\.)+[a-zA-Z]{1,}")) {
            email_format_error.setVisibility(View.GONE);
            setErrorBackground(emailEdit1, false);
        } else {
            email_format_error.setVisibility(View.VISIBLE);
            setErrorBackground(emailEdit1, true);
        }
        // Any check of the email clears an earlier exists error. It returns only through
        // notifyResult.
        email_exists_error.setVisibility(View.GONE);
    }

    /**
     * An empty pair is accepted. Otherwise the concatenated text must be entirely in the Unicode
     * Hiragana block, so "やまだ" plus an empty given name passes, while katakana "ヤマダ" or a Latin
     * letter anywhere fails. Both kana fields are marked together whichever one holds the bad
     * text.
     */
    public final void validateKana() {
        String kana = surnameKana.getText().toString() + givenNameKana.getText().toString();
        if (!TextUtils.isEmpty(kana) && !(kana != null && kana.matches("^[\\u3040-\\u309F]+$"))) {
            kana_error.setVisibility(View.VISIBLE);
            setErrorBackground(surnameKana, true);
            setErrorBackground(givenNameKana, true);
        } else {
            kana_error.setVisibility(View.GONE);
            setErrorBackground(surnameKana, false);
            setErrorBackground(givenNameKana, false);
        }
    }

    /**
     * Checks format on every call. It compares the two fields only after the confirmation field
     * has once lost focus.
     */
    public final void validatePassword() {
        String password = passwordEdit1.getText().toString();
        String passwordConfirm = passwordEdit2.getText().toString();
        if (passwordConfirmTouched) {
            if (!password.equals(passwordConfirm)) {
                passwordMismatchError.setVisibility(View.VISIBLE);
                setErrorBackground(passwordEdit2, true);
            } else {
                passwordMismatchError.setVisibility(View.GONE);
                setErrorBackground(passwordEdit2, false);
            }
        }
        // Accepts 8 to 16 characters drawn from letters, digits and the listed ASCII symbols.
        // "abc12345" (8) passes, "abc1234" (7) fails, and any space or non-ASCII character fails.
        if (password != null && password.matches("[a-zA-Z0-9!#$%&'()*+\\-./:;<>=?@\\\\\\[\\]_^`{}|~]{8,16}")) {
            password_error.setVisibility(View.GONE);
            setErrorBackground(passwordEdit1, false);
        } else {
            password_error.setVisibility(View.VISIBLE);
            setErrorBackground(passwordEdit1, true);
        }
    }

    /**
     * An empty phone field is not an error. Any other text must be 10 to 14 digits in total,
     * because String.matches needs a whole-string match. "0312345678" passes; "03-1234-5678" fails
     * on the hyphens.
     */
    public final void validatePhone() {
        String phone = phoneEdit.getText().toString();
        if (!TextUtils.isEmpty(phone) && !(phone != null && phone.matches("^[0-9]{10,14}"))) {
            phoneError.setVisibility(View.VISIBLE);
            setErrorBackground(phoneEdit, true);
        } else {
            phoneError.setVisibility(View.GONE);
            setErrorBackground(phoneEdit, false);
        }
    }

    /**
     * Rebuilds signUpForm and the progress display from the current views and the visibility of
     * the error views. The validators should run first so that the visibility is up to date. Each
     * section's "filled" flag controls only its icon and line styling; the values stored in
     * signUpForm are decided field by field.
     */
    public final void updateFormState() {
        boolean accountFilled;
        // isShown is false while the view or any of its ancestors is not visible. An error view
        // inside a hidden container therefore counts as absent here.
        if (!TextUtils.isEmpty(emailEdit1.getText()) && !email_format_error.isShown()) {
            signUpForm.type = emailEdit1.getText().toString();
            accountFilled = true;
        } else {
            signUpForm.type = "";
            accountFilled = false;
        }
        if (!TextUtils.isEmpty(passwordEdit1.getText()) && !TextUtils.isEmpty(passwordEdit2.getText()) && !password_error.isShown() && !passwordMismatchError.isShown()) {
            ProductInfo form = signUpForm;
            // The assignment inside the argument stores the plain text in price first, then passes
            // that same string to NetUtilKt.hashPassword, whose result goes into brand.
            form.brand = NetUtilKt.hashPassword(form.price = passwordEdit1.getText().toString());
        } else {
            ProductInfo form = signUpForm;
            form.price = "";
            // With no usable password, brand still gets the result for an empty string instead of
            // being left unset. This branch also marks the account section as not filled even when
            // the e-mail is valid.
            form.brand = NetUtilKt.hashPassword("");
            accountFilled = false;
        }
        View accountLineView;
        int accountColor;
        if (accountFilled) {
            accountIcon.setBackgroundResource(R.drawable.bg_signup_icon_filled);
            accountLineView = this.accountLine;
            accountColor = getResources().getColor(R.color.signup_section_line_filled);
        } else {
            accountIcon.setBackgroundResource(R.drawable.bg_signup_icon_empty);
            accountLineView = this.accountLine;
            accountColor = getResources().getColor(R.color.signup_section_line_empty);
        }
        accountLineView.setBackgroundColor(accountColor);
        boolean newsletterFilled;
        // Choosing "no" still stores "0" but leaves the newsletter section styled as empty; only
        // "yes" fills it.
        if (newsletterYesRadio.isChecked()) {
            signUpForm.setEnabled("1");
            newsletterFilled = true;
        } else {
            signUpForm.setEnabled("0");
            newsletterFilled = false;
        }
        View newsletterLineView;
        int newsletterColor;
        if (newsletterFilled) {
            newsletterIcon.setBackgroundResource(R.drawable.bg_signup_icon_filled);
            newsletterLineView = this.newsletterLine;
            newsletterColor = getResources().getColor(R.color.signup_section_line_filled);
        } else {
            newsletterIcon.setBackgroundResource(R.drawable.bg_signup_icon_empty);
            newsletterLineView = this.newsletterLine;
            newsletterColor = getResources().getColor(R.color.signup_section_line_empty);
        }
        newsletterLineView.setBackgroundColor(newsletterColor);
        boolean profileFilled;
        if (TextUtils.isEmpty(surnameKanji.getText()) && TextUtils.isEmpty(givenNameKanji.getText())) {
            signUpForm.name = "";
            profileFilled = false;
        } else {
            // With both parts present they are joined by an ideographic space, U+3000, giving
            // surname, space, given name. With only one part present, that part is stored alone.
            String name = !TextUtils.isEmpty(surnameKanji.getText()) && !TextUtils.isEmpty(givenNameKanji.getText())
                    ? surnameKanji.getText().toString() + "\u3000" + givenNameKanji.getText().toString()
                    : (!TextUtils.isEmpty(surnameKanji.getText()) ? surnameKanji : givenNameKanji).getText().toString();
            signUpForm.name = name;
            profileFilled = true;
        }
        // Kana is stored only when both parts are present, joined the same way. It never affects
        // profileFilled.
        if (!TextUtils.isEmpty(surnameKana.getText()) && !TextUtils.isEmpty(givenNameKana.getText())) {
            String nameKana = surnameKana.getText().toString() + "\u3000" + givenNameKana.getText().toString();
            signUpForm.code = nameKana;
        } else {
            signUpForm.code = "";
        }
        // The profile section counts as filled only when a kanji name, a gender and all three
        // birth date parts are present.
        if (!heishiRadio.isChecked() && !heishiRadio1.isChecked()) {
            signUpForm.startDate = "";
            profileFilled = false;
        } else {
            signUpForm.startDate = heishiRadio.isChecked() ? "2" : "1";
        }
        // Each part is taken as the text shown, so the stored value is year, month and day joined
        // by slashes in whatever format those views display.
        if (!TextUtils.isEmpty(yearSpinner.getText()) && !TextUtils.isEmpty(monthSpinner.getText()) && !TextUtils.isEmpty(daySpinner.getText())) {
            String birthday = yearSpinner.getText().toString() + "/" + monthSpinner.getText().toString() + "/" + daySpinner.getText().toString();
            signUpForm.note = birthday;
        } else {
            signUpForm.note = "";
            profileFilled = false;
        }
        View profileLineView;
        int profileColor;
        if (profileFilled) {
            profileIcon.setBackgroundResource(R.drawable.bg_signup_icon_filled);
            profileLineView = this.profileLine;
            profileColor = getResources().getColor(R.color.signup_section_line_filled);
        } else {
            profileIcon.setBackgroundResource(R.drawable.bg_signup_icon_empty);
            profileLineView = this.profileLine;
            profileColor = getResources().getColor(R.color.signup_section_line_empty);
        }
        profileLineView.setBackgroundColor(profileColor);
        // Stored as first part, hyphen, second part; "123" and "4567" become "123-4567". The value
        // is blank while the postal code error shows or either part is empty.
        if (!postalCodeError.isShown() && !TextUtils.isEmpty(postalCodeText1.getText()) && !TextUtils.isEmpty(postalCodeText2.getText())) {
            String postalCode = postalCodeText1.getText().toString() + "-" + postalCodeText2.getText().toString();
            signUpForm.genre = postalCode;
        } else {
            signUpForm.genre = "";
        }
        if (prefectureSpinner.getSelectedItemPosition() != 0) {
            signUpForm.description = String.valueOf(prefectureSpinner.getSelectedItemPosition());
        } else {
            signUpForm.description = "";
        }
        if (!TextUtils.isEmpty(cityText.getText())) {
            signUpForm.status = cityText.getText().toString();
        } else {
            signUpForm.status = "";
        }
        boolean addressFilled;
        // Only the street field decides whether the region section is filled. Postal code,
        // prefecture and city are stored but are not required for it.
        if (!TextUtils.isEmpty(streetText.getText())) {
            signUpForm.eventDate = streetText.getText().toString();
            addressFilled = true;
        } else {
            signUpForm.eventDate = "";
            addressFilled = false;
        }
        View regionLineView;
        int regionColor;
        if (addressFilled) {
            regionIcon.setBackgroundResource(R.drawable.bg_signup_icon_filled);
            regionLineView = this.regionLine;
            regionColor = getResources().getColor(R.color.signup_section_line_filled);
        } else {
            regionIcon.setBackgroundResource(R.drawable.bg_signup_icon_empty);
            regionLineView = this.regionLine;
            regionColor = getResources().getColor(R.color.signup_section_line_empty);
        }
        regionLineView.setBackgroundColor(regionColor);
        boolean phoneFilled;
        // A valid number fills the phone section. An empty field clears the stored value without
        // any error, since validatePhone accepts empty input.
        if (!phoneError.isShown() && !TextUtils.isEmpty(phoneEdit.getText())) {
            signUpForm.endDate = phoneEdit.getText().toString();
            phoneFilled = true;
        } else {
            signUpForm.endDate = "";
            phoneFilled = false;
        }
        View phoneLineView;
        int phoneColor;
        if (phoneFilled) {
            phoneIcon.setBackgroundResource(R.drawable.bg_signup_icon_filled);
            phoneLineView = phoneLine;
            phoneColor = getResources().getColor(R.color.signup_section_line_filled);
        } else {
            phoneIcon.setBackgroundResource(R.drawable.bg_signup_icon_empty);
            phoneLineView = phoneLine;
            phoneColor = getResources().getColor(R.color.signup_section_line_empty);
        }
        phoneLineView.setBackgroundColor(phoneColor);
        // The section is filled only when the category, name, title and both spinners all pass.
        // Any single failure empties its own stored value and unfills the section.
        boolean jobFilled;
        if (jobCategorySpinnerView.getSelectedItemPosition() != 0) {
            signUpForm.size = String.valueOf(jobCategorySpinnerView.getSelectedItemPosition());
            jobFilled = true;
        } else {
            signUpForm.size = "";
            jobFilled = false;
        }
        if (!TextUtils.isEmpty(jobNameEdit.getText()) && !jobNameError.isShown()) {
            signUpForm.color = jobNameEdit.getText().toString();
        } else {
            signUpForm.color = "";
            jobFilled = false;
        }
        if (!TextUtils.isEmpty(jobTitleEdit.getText()) && !jobTitleError.isShown()) {
            signUpForm.material = jobTitleEdit.getText().toString();
        } else {
            signUpForm.material = "";
            jobFilled = false;
        }
        if (rankSpinnerView.getSelectedItemPosition() != 0) {
            signUpForm.stock = rankSpinnerView.getSelectedItem().toString();
        } else {
            signUpForm.stock = "";
            jobFilled = false;
        }
        if (occupationSpinner.getSelectedItemPosition() != 0) {
            signUpForm.shipping = occupationSpinner.getSelectedItem().toString();
        } else {
            signUpForm.shipping = "";
            jobFilled = false;
        }
        // The text of commentEdit is read here, but the result is not stored in signUpForm.
        commentEdit.getText().toString();
        View jobLineView;
        int jobColor;
        if (jobFilled) {
            jobIcon.setBackgroundResource(R.drawable.bg_signup_icon_filled);
            jobLineView = jobLine;
            jobColor = getResources().getColor(R.color.signup_section_line_filled);
        } else {
            jobIcon.setBackgroundResource(R.drawable.bg_signup_icon_empty);
            jobLineView = jobLine;
            jobColor = getResources().getColor(R.color.signup_section_line_empty);
        }
        jobLineView.setBackgroundColor(jobColor);
        // The profile gauge animates from the weight it currently has to signUpForm.countFilled().
        // The rest view goes to 6 minus that count, so the two weights always sum to 6; with a
        // count of 2 the bar shows 2 parts filled and 4 empty.
        profilePointsText.setText(getString(R.string.signup_profile_points_format, String.valueOf(signUpForm.countFilled())));
        LinearLayout.LayoutParams profileFilledParams = (LinearLayout.LayoutParams) profileGaugeFilled.getLayoutParams();
        WeightAnimation profileFilledAnimation = new WeightAnimation(profileGaugeFilled, profileFilledParams.weight, signUpForm.countFilled());
        profileGaugeFilled.startAnimation(profileFilledAnimation);
        LinearLayout.LayoutParams profileRestParams = (LinearLayout.LayoutParams) profileGaugeRest.getLayoutParams();
        WeightAnimation profileRestAnimation = new WeightAnimation(profileGaugeRest, profileRestParams.weight, 6 - signUpForm.countFilled());
        profileGaugeRest.startAnimation(profileRestAnimation);
        // The rank is fixed at WHITE here, so the rank gauge and its text are the same on every
        // call.
        CommonUtils.MemberRank rank = CommonUtils.MemberRank.WHITE;
        rankPointsText.setText(getString(R.string.signup_rank_points_format, String.valueOf(rank.getLevel())));
        LinearLayout.LayoutParams rankFilledParams = (LinearLayout.LayoutParams) rankGaugeFilled.getLayoutParams();
        WeightAnimation rankFilledAnimation = new WeightAnimation(rankGaugeFilled, rankFilledParams.weight, rank.getLevel());
        rankGaugeFilled.startAnimation(rankFilledAnimation);
        LinearLayout.LayoutParams rankRestParams = (LinearLayout.LayoutParams) rankGaugeRest.getLayoutParams();
        // The rest weight is the gap between PLATINUM's level and the current rank's, so the bar
        // shows WHITE as a share of the PLATINUM level.
        WeightAnimation rankRestAnimation = new WeightAnimation(rankGaugeRest, rankRestParams.weight, CommonUtils.MemberRank.PLATINUM.getLevel() - rank.getLevel());
        rankGaugeRest.startAnimation(rankRestAnimation);
        ProductInfo form = signUpForm;
        int rankPoints = rank.getLevel();
        // The total is the filled count plus the rank level. It is stored in signUpForm.url as a
        // string and displayed directly from that field.
        form.url = String.valueOf(signUpForm.countFilled() + rankPoints);
        totalPointsText.setText(signUpForm.url);
    }

    @Override
    public void onAttach(Context context) {
        // Both request objects report to this fragment through notifyValue and notifyResult.
        // onDetach clears the listeners so late responses do not reach a detached fragment.
        super.onAttach(context);
        (accountAuthRequest = new AccountAuthRequest(context)).listener = this;
        (addressSearchApi = new AddressSearchApi(context)).listener = this;
    }

    /**
     * Dispatches every click this fragment registered for by view id. The continue, terms and
     * privacy handlers are ignored while the base class's buttonClickLocked is set, and each of
     * them calls lockButtonClick before doing its work.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.sign_up_optional_expand_button:
                // Reveals the optional section by swapping it with its own expand button.
                stepOne.setVisibility(View.GONE);
                stepTwo.setVisibility(View.VISIBLE);
                break;
            case R.id.sign_up_address_search_button:
                {
                    hideKeyboard();
                    rootView.requestFocus();
                    // The previous lookup error is hidden before the new request. The two parts
                    // are sent joined with no hyphen, so "123" and "4567" become "1234567". A
                    // lookup result fills prefecture, city and street in notifyValue; a failure
                    // shows the error again in notifyResult.
                    addressSearchError.setVisibility(View.GONE);
                    String postalCode = postalCodeText1.getText().toString() + postalCodeText2.getText().toString();
                    addressSearchApi.search(postalCode);
                    break;
                }
            case R.id.sign_up_continue_button:
                {
                    if (buttonClickLocked) {
                        return;
                    }
                    lockButtonClick();
                    hideKeyboard();
                    rootView.requestFocus();
                    // Every validator runs before updateFormState and before the checks below,
                    // because both read only error visibility. Calling validatePasswordConfirm
                    // here compares the passwords even if the confirmation field never lost focus.
                    validateEmail();
                    validatePassword();
                    validatePasswordConfirm();
                    validateKana();
                    validatePostalCode();
                    validatePhone();
                    validateJobInfo();
                    updateFormState();
                    ViewParent parent;
                    ImageView sectionIcon;
                    // Only the account fields are mandatory. Every other section blocks continuing
                    // only while its error is visible, and empty kana, postal code, phone and card
                    // fields show none.
                    if (!TextUtils.isEmpty(emailEdit1.getText()) && !TextUtils.isEmpty(passwordEdit1.getText())
                            && !TextUtils.isEmpty(passwordEdit2.getText()) && !email_format_error.isShown() && !email_exists_error.isShown() && !password_error.isShown()
                            && !passwordMismatchError.isShown()) {
                        // When several sections have errors, the first one in this order wins:
                        // account, kana, postal code, phone, then the card section. That choice
                        // decides where the screen scrolls.
                        if (kana_error.isShown()) {
                            parent = surnameKana.getParent();
                            sectionIcon = this.profileIcon;
                        } else if (postalCodeError.isShown()) {
                            parent = postalCodeText1.getParent();
                            sectionIcon = regionIcon;
                        } else if (phoneError.isShown()) {
                            parent = phoneEdit.getParent();
                            sectionIcon = phoneIcon;
                        } else {
                            if (!jobCategoryError.isShown() && !jobNameError.isShown() && !jobTitleError.isShown() && !rankOccupationError.isShown()) {
                                // Disabling the button and showing the progress view stops a
                                // second submission while the check runs. Both stay in place until
                                // hideProgress runs from notifyValue or notifyResult.
                                continueButton.setEnabled(false);
                                ((FrameLayout) rootView.findViewById(R.id.sign_up_progress_frame)).addView(progressView);
                                // checkEmail runs on an io scheduler thread. Because of observeOn,
                                // its result or error is handed back to the request object's
                                // handlers on the main thread.
                                AccountAuthRequest request = accountAuthRequest;
                                String email = emailEdit1.getText().toString();
                                // Checks the e-mail address in the background, then reports to this fragment
                                Observable.fromCallable(() -> request.checkEmail(email)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(response -> request.onCheckEmailSuccess((IntHolder) response), error -> request.onCheckEmailError(error), AccountAuthRequest::onCheckEmailComplete, AccountAuthRequest::onCheckEmailSubscribe);
                                // Leaves the switch without the scroll below, because no section
                                // has an error.
                                break;
                            }
                            parent = jobCategorySpinnerView.getParent();
                            sectionIcon = jobIcon;
                        }
                    } else {
                        // Reached when a required account field is empty or any account error is
                        // visible.
                        parent = emailEdit1.getParent();
                        sectionIcon = accountIcon;
                    }
                    // Scroll to the first section that has an error
                    parent.requestChildFocus(sectionIcon, sectionIcon);
                    break;
                }
            case R.id.sign_up_birth_day_text:
            case R.id.sign_up_birth_month_text:
            case R.id.sign_up_birth_year_text:
                // All three birth date views open the same dialog.
                datePickerDialog.show();
                break;
            case R.id.sign_up_photo_delete_button:
                {
                    // The preview goes back to the default image. Both stored bitmaps are recycled
                    // and set to null, and the null checks make repeated taps do nothing further.
                    photoView.setImageResource(R.drawable.img_signup_photo_default);
                    Bitmap photo = signUpForm.thumbnail;
                    if (photo != null) {
                        photo.recycle();
                        signUpForm.thumbnail = null;
                    }
                    Bitmap photoThumbnail = signUpForm.banner;
                    if (photoThumbnail != null) {
                        photoThumbnail.recycle();
                        signUpForm.banner = null;
                    }
                    break;
                }
            case R.id.sign_up_gender_male_radio:
            case R.id.sign_up_gender_female_radio:
                {
                    // Clicking the already checked gender button clears the selection
                    RadioGroup group = (RadioGroup) rootView.findViewById(R.id.sign_up_gender_group);
                    // CompoundButton.performClick toggles before calling the click listener.
                    // Tapping an unchecked button therefore fires onCheckedChanged first, which
                    // sets genderCheckChanged, and the selection is kept. Tapping the already
                    // checked button fires no change, because a RadioButton does not uncheck
                    // itself, so the flag is still false and the group is cleared.
                    if (id == group.getCheckedRadioButtonId() && !genderCheckChanged) {
                        group.clearCheck();
                        break;
                    }
                    genderCheckChanged = false;
                    break;
                }
            case R.id.photo:
                {
                    hideKeyboard();
                    rootView.requestFocus();
                    // Permission is requested only where CommonUtils.isRuntimePermissionRequired
                    // is true and either permission is missing. The capture starts later from
                    // onRequestPermissionsResult, not here.
                    if (CommonUtils.isRuntimePermissionRequired()
                            && !(permissionRequester.hasPermission("android.permission.CAMERA") && permissionRequester.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))) {
                        permissionRequester.requestPermissions(19, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"});
                        break;
                    }
                    photoUri = CommonUtils.launchImageCapture(activity);
                    break;
                }
            case R.id.sign_up_privacy_policy_link:
                {
                    if (buttonClickLocked) {
                        return;
                    }
                    lockButtonClick();
                    hideKeyboard();
                    rootView.requestFocus();
                    SignUpActivity signUpActivity = activity;
                    // CommonUtils.openUrl returning false is taken to mean no page could be
                    // opened, and the activity shows its browser error. The privacy link uses
                    // url_member_rules and the terms link uses url_terms_of_use.
                    if (!CommonUtils.openUrl(signUpActivity, signUpActivity.getString(R.string.url_member_rules))) {
                        signUpActivity.showBrowserError();
                    }
                    break;
                }
            case R.id.sign_up_terms_link:
                {
                    if (buttonClickLocked) {
                        return;
                    }
                    lockButtonClick();
                    hideKeyboard();
                    rootView.requestFocus();
                    SignUpActivity signUpActivity = activity;
                    if (!CommonUtils.openUrl(signUpActivity, signUpActivity.getString(R.string.url_terms_of_use))) {
                        signUpActivity.showBrowserError();
                    }
                    break;
                }
            case R.id.nav_back_button:
                // Back navigation is left to the activity.
                activity.goBack();
                break;
            default:
                break;
        }
    }

    /**
     * Binds every view, builds the form object, the date picker and the year list, attaches all
     * listeners, and ends with one updateFormState so that icons, gauges and totals start in their
     * empty state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        // Inflated without a parent so it can be added to the progress frame only while a check
        // runs.
        progressView = (FrameLayout) inflater.inflate(R.layout.view_sign_up_progress, null);
        activity = (SignUpActivity) getActivity();
        signUpForm = new ProductInfo();
        permissionRequester = new PermissionRequester(this);
        stepOne = rootView.findViewById(R.id.sign_up_optional_expand_button);
        stepTwo = rootView.findViewById(R.id.sign_up_optional_section);
        totalPointsText = (TextView) rootView.findViewById(R.id.sign_up_total_points_text);
        profilePointsText = (TextView) rootView.findViewById(R.id.sign_up_profile_points_text);
        profileGaugeFilled = rootView.findViewById(R.id.sign_up_profile_gauge_filled);
        profileGaugeRest = rootView.findViewById(R.id.sign_up_profile_gauge_rest);
        rankPointsText = (TextView) rootView.findViewById(R.id.rank_points_text);
        rankGaugeFilled = rootView.findViewById(R.id.sign_up_rank_gauge_filled);
        rankGaugeRest = rootView.findViewById(R.id.sign_up_rank_gauge_rest);
        accountIcon = (ImageView) rootView.findViewById(R.id.sign_up_account_status_icon);
        accountLine = rootView.findViewById(R.id.sign_up_account_status_bar);
        newsletterIcon = (ImageView) rootView.findViewById(R.id.sign_up_newsletter_status_icon);
        newsletterLine = rootView.findViewById(R.id.sign_up_newsletter_status_bar);
        profileIcon = (ImageView) rootView.findViewById(R.id.sign_up_profile_status_icon);
        profileLine = rootView.findViewById(R.id.sign_up_profile_status_bar);
        regionIcon = (ImageView) rootView.findViewById(R.id.sign_up_address_status_icon);
        regionLine = rootView.findViewById(R.id.sign_up_address_status_bar);
        phoneIcon = (ImageView) rootView.findViewById(R.id.sign_up_phone_status_icon);
        phoneLine = rootView.findViewById(R.id.sign_up_phone_status_bar);
        jobIcon = (ImageView) rootView.findViewById(R.id.sign_up_card_status_icon);
        jobLine = rootView.findViewById(R.id.sign_up_card_status_bar);
        surnameKanji = (CustomEditText) rootView.findViewById(R.id.sign_up_surname_kanji_edit);
        givenNameKanji = (CustomEditText) rootView.findViewById(R.id.first_name);
        surnameKana = (CustomEditText) rootView.findViewById(R.id.sign_up_surname_kana_edit);
        givenNameKana = (CustomEditText) rootView.findViewById(R.id.sign_up_given_name_kana_edit);
        kana_error = rootView.findViewById(R.id.sign_up_kana_error);
        heishiRadio = (RadioButton) rootView.findViewById(R.id.sign_up_gender_male_radio);
        heishiRadio1 = (RadioButton) rootView.findViewById(R.id.sign_up_gender_female_radio);
        yearSpinner = (TextView) rootView.findViewById(R.id.sign_up_birth_year_text);
        monthSpinner = (TextView) rootView.findViewById(R.id.sign_up_birth_month_text);
        daySpinner = (TextView) rootView.findViewById(R.id.sign_up_birth_day_text);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, which matches the month argument of DatePickerDialog, so
        // the picker opens on today's date.
        datePickerDialog = new DatePickerDialog(activity, android.R.style.Theme_Holo_Light_Panel, new BirthDateListener(this), year, month, day);
        postalCodeText1 = (CustomEditText) rootView.findViewById(R.id.sign_up_postal_code_first_edit);
        postalCodeText2 = (CustomEditText) rootView.findViewById(R.id.sign_up_postal_code_second_edit);
        postalCodeError = rootView.findViewById(R.id.sign_up_postal_code_error);
        addressSearchError = rootView.findViewById(R.id.sign_up_address_search_error);
        prefectureSpinner = (Spinner) rootView.findViewById(R.id.sign_up_prefecture_spinner);
        prefectureWarning = rootView.findViewById(R.id.sign_up_prefecture_warning);
        cityText = (CustomEditText) rootView.findViewById(R.id.sign_up_city_edit);
        streetText = (CustomEditText) rootView.findViewById(R.id.sign_up_street_edit);
        emailEdit1 = (CustomEditText) rootView.findViewById(com.talbeza.android.abfsdk.R.id.email);
        email_format_error = rootView.findViewById(R.id.sign_up_email_format_error);
        email_exists_error = rootView.findViewById(R.id.sign_up_email_exists_error);
        passwordEdit1 = (CustomEditText) rootView.findViewById(R.id.sign_up_password_edit);
        password_error = rootView.findViewById(R.id.sign_up_password_error);
        passwordEdit2 = (CustomEditText) rootView.findViewById(R.id.sign_up_password_confirm_edit);
        passwordMismatchError = rootView.findViewById(R.id.sign_up_password_mismatch_error);
        phoneEdit = (CustomEditText) rootView.findViewById(R.id.sign_up_phone_edit);
        phoneError = rootView.findViewById(R.id.sign_up_phone_error);
        newsletterYesRadio = (RadioButton) rootView.findViewById(R.id.sign_up_newsletter_yes_radio);
        newsletterNoRadio = (RadioButton) rootView.findViewById(R.id.sign_up_newsletter_no_radio);
        photoView = (ImageView) rootView.findViewById(R.id.photo);
        jobCategorySpinnerView = (Spinner) rootView.findViewById(R.id.sign_up_card_type_spinner);
        jobCategoryWarning = rootView.findViewById(R.id.sign_up_card_type_warning);
        jobCategoryError = rootView.findViewById(R.id.sign_up_card_type_error);
        jobNameEdit = (CustomEditText) rootView.findViewById(R.id.sign_up_card_number_edit);
        jobNameError = rootView.findViewById(R.id.sign_up_card_number_error);
        jobTitleEdit = (CustomEditText) rootView.findViewById(R.id.sign_up_card_holder_edit);
        jobTitleError = rootView.findViewById(R.id.sign_up_card_holder_error);
        rankSpinnerView = (Spinner) rootView.findViewById(R.id.sign_up_card_expiry_month_spinner);
        occupationSpinner = (Spinner) rootView.findViewById(R.id.sign_up_card_expiry_year_spinner);
        rankOccupationError = rootView.findViewById(R.id.sign_up_card_expiry_error);
        // Current year and the ten following years
        String[] years = {"--", String.valueOf(year), String.valueOf(year + 1), String.valueOf(year + 2),
                String.valueOf(year + 3), String.valueOf(year + 4), String.valueOf(year + 5), String.valueOf(year + 6),
                String.valueOf(year + 7), String.valueOf(year + 8), String.valueOf(year + 9), String.valueOf(year + 10)};
        // Position 0, "--", is the placeholder that validateJobInfo and updateFormState treat as
        // nothing chosen. Positions 1 to 11 hold the years in order; in year Y, position 3 is Y+2.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, years);
        occupationSpinner.setAdapter(adapter);
        commentEdit = (CustomEditText) rootView.findViewById(R.id.sign_up_card_security_code_edit);
        continueButton = rootView.findViewById(R.id.sign_up_continue_button);
        // Each text field gets both a back-key listener and a focus listener, so its check runs
        // whether the user closes the keyboard or moves to another field.
        emailEdit1.setOnKeyPreImeListener(emailKeyListener);
        emailEdit1.setOnFocusChangeListener(emailFocusListener);
        passwordEdit1.setOnKeyPreImeListener(passwordKeyListener);
        passwordEdit1.setOnFocusChangeListener(passwordFocusListener);
        passwordEdit2.setOnKeyPreImeListener(passwordConfirmKeyListener);
        passwordEdit2.setOnFocusChangeListener(passwordConfirmFocusListener);
        surnameKanji.setOnKeyPreImeListener(defaultKeyListener);
        surnameKanji.setOnFocusChangeListener(defaultFocusListener);
        givenNameKanji.setOnKeyPreImeListener(defaultKeyListener);
        givenNameKanji.setOnFocusChangeListener(defaultFocusListener);
        surnameKana.setOnKeyPreImeListener(kanaKeyListener);
        surnameKana.setOnFocusChangeListener(kanaFocusListener);
        givenNameKana.setOnKeyPreImeListener(kanaKeyListener);
        givenNameKana.setOnFocusChangeListener(kanaFocusListener);
        // The gender buttons need both the click and the checked-change listener, because the
        // tap-to-clear toggle in onClick relies on the flag that onCheckedChanged sets.
        heishiRadio.setOnClickListener(this);
        heishiRadio1.setOnClickListener(this);
        heishiRadio.setOnCheckedChangeListener(this);
        heishiRadio1.setOnCheckedChangeListener(this);
        yearSpinner.setOnClickListener(this);
        monthSpinner.setOnClickListener(this);
        daySpinner.setOnClickListener(this);
        postalCodeText1.setOnKeyPreImeListener(postalCodeKeyListener);
        postalCodeText1.setOnFocusChangeListener(postalCodeFocusListener);
        postalCodeText2.setOnKeyPreImeListener(postalCodeKeyListener);
        postalCodeText2.setOnFocusChangeListener(postalCodeFocusListener);
        prefectureSpinner.setOnItemSelectedListener(this);
        cityText.setOnKeyPreImeListener(defaultKeyListener);
        cityText.setOnFocusChangeListener(defaultFocusListener);
        streetText.setOnKeyPreImeListener(defaultKeyListener);
        streetText.setOnFocusChangeListener(defaultFocusListener);
        phoneEdit.setOnKeyPreImeListener(phoneKeyListener);
        phoneEdit.setOnFocusChangeListener(phoneFocusListener);
        // The newsletter buttons only need a refresh when their state changes, so they get no
        // click listener.
        newsletterYesRadio.setOnCheckedChangeListener(this);
        newsletterNoRadio.setOnCheckedChangeListener(this);
        jobCategorySpinnerView.setOnItemSelectedListener(this);
        jobNameEdit.setOnKeyPreImeListener(jobNameKeyListener);
        jobNameEdit.setOnFocusChangeListener(jobNameFocusListener);
        jobTitleEdit.setOnKeyPreImeListener(jobTitleKeyListener);
        jobTitleEdit.setOnFocusChangeListener(jobTitleFocusListener);
        rankSpinnerView.setOnItemSelectedListener(this);
        occupationSpinner.setOnItemSelectedListener(this);
        commentEdit.setOnKeyPreImeListener(defaultKeyListener);
        commentEdit.setOnFocusChangeListener(defaultFocusListener);
        photoView.setOnClickListener(this);
        rootView.findViewById(R.id.nav_back_button).setOnClickListener(this);
        stepOne.setOnClickListener(this);
        rootView.findViewById(R.id.sign_up_address_search_button).setOnClickListener(this);
        continueButton.setOnClickListener(this);
        rootView.findViewById(R.id.sign_up_photo_delete_button).setOnClickListener(this);
        TextView firstLink = (TextView) rootView.findViewById(R.id.sign_up_terms_link);
        firstLink.setOnClickListener(this);
        firstLink.setPaintFlags(firstLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView secondLink = (TextView) rootView.findViewById(R.id.sign_up_privacy_policy_link);
        secondLink.setOnClickListener(this);
        secondLink.setPaintFlags(secondLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Runs once with the empty form so that every section starts styled as empty and the
        // gauges show their initial weights.
        updateFormState();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        accountAuthRequest.listener = null;
        addressSearchApi.listener = null;
    }

    /**
     * Handles successful results. A finished e-mail check hides the progress view and hands this
     * signUpForm object to the activity, which then shows the confirmation page. An address result
     * selects the prefecture by position and overwrites the city and street text.
     */
    @Override
    public void notifyValue(String action, Object data) {
        if (action.equals("ACTION_SEARCH_EMAIL")) {
            hideProgress();
            SignUpActivity signUpActivity = activity;
            signUpActivity.signUpData = signUpForm;
            signUpActivity.currentPage = SignUpActivity.Page.SignUpConfirmation;
            signUpActivity.showFragment();
        } else if (action.equals("ACTION_SEARCH_ADDRESS")) {
            ItemInfo address = (ItemInfo) data;
            // The prefecture position is parsed from the result's url field; non-numeric text
            // there makes Integer.valueOf throw NumberFormatException. Filling city and street
            // this way does not call updateFormState directly.
            int prefecturePosition = Integer.valueOf(address.url);
            prefectureSpinner.setSelection(prefecturePosition);
            cityText.setText(address.label);
            streetText.setText(address.text);
        }
    }

    /**
     * The access methods below only forward to the matching instance method. The anonymous
     * listeners above call them.
     */
    public static void accessValidateEmail(SignUpFragment fragment) {
        fragment.validateEmail();
    }

    public static void accessUpdateFormState(SignUpFragment fragment) {
        fragment.updateFormState();
    }

    public static void accessValidatePassword(SignUpFragment fragment) {
        fragment.validatePassword();
    }

    public static void accessValidatePasswordConfirm(SignUpFragment fragment) {
        fragment.validatePasswordConfirm();
    }

    public static void accessValidateKana(SignUpFragment fragment) {
        fragment.validateKana();
    }

    public static void accessValidatePostalCode(SignUpFragment fragment) {
        fragment.validatePostalCode();
    }

    public static void accessValidatePhone(SignUpFragment fragment) {
        fragment.validatePhone();
    }

    public static void accessValidateJobInfo(SignUpFragment fragment) {
        fragment.validateJobInfo();
    }

    /**
     * Unlike validatePassword, this compares the two fields regardless of passwordConfirmTouched.
     * Two empty fields count as equal and pass; the continue handler checks for emptiness
     * separately.
     */
    public final void validatePasswordConfirm() {
        boolean equals = passwordEdit1.getText().toString().equals(passwordEdit2.getText().toString());
        boolean hasError = false;
        CustomEditText text;
        if (!equals) {
            passwordMismatchError.setVisibility(View.VISIBLE);
            text = passwordEdit2;
            hasError = true;
        } else {
            passwordMismatchError.setVisibility(View.GONE);
            text = passwordEdit2;
        }
        setErrorBackground(text, hasError);
    }

    public final void validatePostalCode() {
        String postalCode = postalCodeText1.getText().toString() + postalCodeText2.getText().toString();
        // An empty code is not an error. Otherwise the joined parts must satisfy
        // CommonUtils.isNumeric, and both parts are marked together whichever one holds the bad
        // text.
        if (!TextUtils.isEmpty(postalCode) && !CommonUtils.isNumeric(postalCode)) {
            postalCodeError.setVisibility(View.VISIBLE);
            setErrorBackground(postalCodeText1, true);
            setErrorBackground(postalCodeText2, true);
        } else {
            postalCodeError.setVisibility(View.GONE);
            setErrorBackground(postalCodeText1, false);
            setErrorBackground(postalCodeText2, false);
        }
        // Any postal code check clears an earlier lookup error, so a stale failure does not remain
        // after the code is edited.
        addressSearchError.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the activity has no focused view, because the window token is taken from
     * that view.
     */
    public final void hideKeyboard() {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Called on both outcomes of the e-mail check. It is the only place that enables the continue
     * button again after a submission.
     */
    public void hideProgress() {
        ((FrameLayout) rootView.findViewById(R.id.sign_up_progress_frame)).removeView(progressView);
        continueButton.setEnabled(true);
    }

    /**
     * Switches between the normal and error input drawables, replacing any other background the
     * view had.
     */
    public final void setErrorBackground(View view, boolean hasError) {
        view.setBackgroundResource(hasError ? R.drawable.bg_signup_input_error : R.drawable.bg_signup_input);
    }

    /**
     * Handles failures. Any failure of the e-mail check shows the exists error and scrolls to the
     * account section, whatever the ApiException2 contains. A failed address lookup only shows its
     * error, leaving the address fields unchanged.
     */
    @Override
    public void notifyResult(String action, ApiException2 error) {
        if (action.equals("ACTION_SEARCH_EMAIL")) {
            hideProgress();
            email_exists_error.setVisibility(View.VISIBLE);
            ViewParent parent = emailEdit1.getParent();
            ImageView icon = this.accountIcon;
            parent.requestChildFocus(icon, icon);
        } else if (action.equals("ACTION_SEARCH_ADDRESS")) {
            addressSearchError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For the gender buttons this runs before onClick, since toggling happens first in
     * performClick, so the flag is already set when onClick reads it. Every checked change,
     * whether gender or newsletter, refreshes the form state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.sign_up_gender_male_radio || buttonView.getId() == R.id.sign_up_gender_female_radio) {
            genderCheckChanged = true;
        }
        updateFormState();
    }

    /**
     * Position 0 of the prefecture or category spinner shows that spinner's warning. Any change to
     * the category or to either card expiry spinner re-runs the whole card section check. Every
     * selection ends with a form refresh.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.sign_up_prefecture_spinner) {
            View warning = prefectureWarning;
            if (position == 0) {
                warning.setVisibility(View.VISIBLE);
            } else {
                warning.setVisibility(View.GONE);
            }
        } else if (parent.getId() == R.id.sign_up_card_type_spinner) {
            View warning = jobCategoryWarning;
            if (position == 0) {
                warning.setVisibility(View.VISIBLE);
            } else {
                warning.setVisibility(View.GONE);
            }
            validateJobInfo();
        } else if (parent.getId() == R.id.sign_up_card_expiry_month_spinner || parent.getId() == R.id.sign_up_card_expiry_year_spinner) {
            validateJobInfo();
        }
        updateFormState();
    }

    /**
     * No handling; the form state stays as it was until another event occurs.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The grant results are passed to permissionRequester first so that hasPermission reflects
     * them. Only camera permission is checked before the capture starts, and the request code is
     * not examined.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!CommonUtils.isRuntimePermissionRequired()) {
            return;
        }
        permissionRequester.updateGrantState(permissions, grantResults);
        if (!permissionRequester.hasPermission("android.permission.CAMERA")) {
            return;
        }
        photoUri = CommonUtils.launchImageCapture(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /** Animates the layout weight of a view inside a LinearLayout. */
    public class WeightAnimation extends Animation {
        /**
         * The view whose LinearLayout weight the animation changes on each frame.
         */
        public final View view;
        public final float startWeight;
        public final float deltaWeight;

        /**
         * The caller passes the view's current weight as the start. If a new update arrives while
         * an earlier animation is running, the new animation continues from the intermediate
         * weight instead of jumping back.
         */
        public WeightAnimation(View view, float fromWeight, float toWeight) {
            this.view = view;
            startWeight = fromWeight;
            deltaWeight = toWeight - fromWeight;
            setDuration(1000L);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            float from = startWeight;
            // A linear blend from the start weight by the change so far. Going from 2 to 5 gives a
            // change of 3, so the weight is 3.5 at interpolatedTime 0.5 and 5 at the end of the
            // 1000 ms run.
            layoutParams.weight = deltaWeight * interpolatedTime + from;
            view.setLayoutParams(layoutParams);
        }

        /**
         * Returning true tells the animation framework that each frame changes the view's layout,
         * since the weight change resizes it.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
