/*
 * Edits the signed-in member's profile. onCreateView copies the MemberInfo from StoreHolder into
 * profileData, fills the form views from it, and wires the key, focus, click, check and spinner
 * listeners back to this fragment. Leaving a field, closing the keyboard or changing a choice runs
 * a validator or updateForm. updateForm writes every view back into profileData and redraws the
 * status icons, the bars and the totals. The next button sends a changed email to
 * profileController first; submitForm then either scrolls to the first error or opens
 * ProfileConfirmationFragment with profileData, while photo state is shared through the host
 * activity's bitmap fields.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callback.BitmapListener;
import app.callback.date.BirthDateSetListener;
import app.data.StoreHolder;
import app.data2.ItemInfo;
import app.member.MemberInfo;
import app.net.callback.MenuListener;
import app.net.callback.RequestListener;
import app.store.request.AddressSearchApi;
import app.store.request.MemberProfileApi;
import app.util.ApiException2;
import app.util.CommonUtils;

import java.util.regex.Pattern;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomEditText;
import jp.co.rentenor.crewmembersapp.widget.CustomGothicTextView;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * The class implements all six callback interfaces itself, so one instance receives every click,
 * spinner, radio, bitmap and request callback, and each listener set up in onCreateView points
 * back to it.
 */
public class ProfileEditFragment extends RenteNorFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, MenuListener, BitmapListener, RequestListener {

    public static final String TAG = ProfileEditFragment.class.getSimpleName();

    /**
     * Filled in onCreateView with the metrics of the activity's default display.
     */
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * totalLabel shows profileData.expireDate as updateForm computes it, and countLabel shows the
     * completeness count through R.string.membership_total_format.
     */
    public TextView totalLabel;
    public TextView countLabel;
    public ImageView nameStatusIcon;
    public ImageView emailStatusIcon;
    public ImageView phoneStatusIcon;
    public ImageView mobileStatusIcon;
    public ImageView genderStatusIcon;
    /**
     * updateForm animates the weights of these two bars so they always add up to 6, one side per
     * completed part.
     */
    public View barLeft;
    public View barRight;

    /**
     * The rank bar pair works the same way, but is scaled to the PLATINUM level instead of 6.
     */
    public TextView rankLabel;
    public View rankBarLeft;
    public View rankBarRight;

    /**
     * updateForm recolours each status bar grey or blue, together with its matching icon.
     */
    public View nameStatusBar;
    public View emailStatusBar;
    public View phoneStatusBar;
    public View mobileStatusBar;
    public View genderStatusBar;

    /**
     * The two name parts are joined into profileData.memberId by updateForm and split back from it
     * in onCreateView.
     */
    public CustomEditText lastNameEdit;
    public CustomEditText firstNameEdit;

    public CustomEditText kanaLastNameEdit;
    public CustomEditText kanaFirstNameEdit;

    /**
     * Whether this view is shown counts as the kana error state. updateForm and submitForm both
     * read it, so it must be set before they run.
     */
    public View kanaErrorView;

    public RadioButton radioGenderTwo;
    public RadioButton radioGenderOne;

    /**
     * Set by onCheckedChanged when a gender button changes state, and read and reset by onClick,
     * so that a tap on an already checked gender button can clear the choice.
     */
    public boolean radioChanged = false;

    /**
     * These labels are bound only when the stored birth date passes CommonUtils.isNullDate;
     * otherwise they stay null, which is why their click listeners are null-guarded.
     */
    public TextView birthYearLabel;
    public TextView birthMonthLabel;
    public TextView birthDayLabel;
    /**
     * The picker opens on 1980, month 0, day 1; DatePickerDialog months start at 0, so this is 1
     * January 1980.
     */
    public DatePickerDialog birthDatePicker;

    public CustomEditText phoneFirstEdit;
    public CustomEditText phoneSecondEdit;

    /**
     * The error view marks non-numeric input. The hint view is shown by notifyResult for
     * ACTION_SEARCH_ADDRESS errors and hidden again when the fields are validated or a new lookup
     * starts.
     */
    public View phoneErrorView;
    public View phoneHintView;

    /**
     * The selected position is stored as a string in profileData.gender, and position 0 is stored
     * as "".
     */
    public Spinner occupationSpinner;

    public CustomEditText zipCodeEdit;
    public CustomEditText addressEdit;

    public CustomEditText emailEdit;

    public View emailErrorView;
    public View emailHintView;

    /**
     * The mobile number is read from and written to profileData.zipCode.
     */
    public CustomEditText mobileEdit;

    public View mobileErrorView;

    /**
     * updateForm maps radioYes to setSmsAgreed("1") and any other state to "0".
     */
    public RadioButton radioYes;
    public RadioButton radioNo;

    public Context context;
    public ImageView photoView;

    /**
     * Holds the Uri returned by CommonUtils.launchImageCapture when the photo preview is tapped
     * with camera permission granted.
     */
    public Uri cameraUri;

    /**
     * The working copy that the form edits. It stays null when the store held no member, and
     * updateForm returns early while it is null.
     */
    public MemberInfo profileData = null;
    public MemberProfileApi profileController;

    /**
     * The email at load time. onClick compares it to decide whether to send the email to
     * profileController before submitting, and submitForm compares it to decide whether to reset
     * confirmState.
     */
    public String originalEmail;
    public AddressSearchApi emailSearchController;

    /**
     * Set true only when CommonUtils.isNullDate accepts the stored kanaName; only then does
     * updateForm read the three birth labels.
     */
    public boolean hasBirthDate = false;

    /**
     * Releasing the back key before the IME handles it closes the keyboard without moving focus,
     * so the focus listener alone would miss this moment.
     */
    public CustomEditText.OnKeyPreImeListener kanaKeyListener =
            new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP
                    && keyCode == KeyEvent.KEYCODE_BACK) {
                onKanaEditDone(ProfileEditFragment.this);
            }
        }
    };

    /**
     * Runs the kana check when either kana field loses focus.
     */
    public View.OnFocusChangeListener kanaFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                ProfileEditFragment.onKanaEditDone(ProfileEditFragment.this);
            }
        }
    };

    public CustomEditText.OnKeyPreImeListener emailKeyListener =
            new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP
                    && keyCode == KeyEvent.KEYCODE_BACK) {
                onEmailEditDone(ProfileEditFragment.this);
            }
        }
    };

    public View.OnFocusChangeListener emailFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                ProfileEditFragment.onEmailEditDone(ProfileEditFragment.this);
            }
        }
    };

    public CustomEditText.OnKeyPreImeListener phoneKeyListener =
            new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP
                    && keyCode == KeyEvent.KEYCODE_BACK) {
                onPhoneEditDone(ProfileEditFragment.this);
            }
        }
    };

    public View.OnFocusChangeListener phoneFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                ProfileEditFragment.onPhoneEditDone(ProfileEditFragment.this);
            }
        }
    };

    public CustomEditText.OnKeyPreImeListener mobileKeyListener =
            new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP
                    && keyCode == KeyEvent.KEYCODE_BACK) {
                onMobileEditDone(ProfileEditFragment.this);
            }
        }
    };

    public View.OnFocusChangeListener mobileFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                ProfileEditFragment.onMobileEditDone(ProfileEditFragment.this);
            }
        }
    };

    /**
     * Used by the name, zip and address fields, which have no validator; the key and focus events
     * only refresh profileData through updateForm.
     */
    public CustomEditText.OnKeyPreImeListener generalKeyListener =
            new CustomEditText.OnKeyPreImeListener() {
        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP
                    && keyCode == KeyEvent.KEYCODE_BACK) {
                onNameEditDone(ProfileEditFragment.this);
            }
        }
    };

    public View.OnFocusChangeListener generalFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                ProfileEditFragment.onNameEditDone(ProfileEditFragment.this);
            }
        }
    };

    /**
     * Registered in onCreateView and removed in onDestroy.
     */
    public RenteNorActivity.MembersUpdateListener draftListener =
            new RenteNorActivity.MembersUpdateListener() {
        @Override
        public void onMembersUpdated() {
            // Replaces profileData with a copy of the store's current member, keeping a photo
            // delete made here. Field values are written back from the views on the next
            // updateForm.
            MemberInfo data = StoreHolder.getStore();
            if (data != null) {
                // This has to be read before profileData is replaced, or the flag set by the photo
                // delete button would be lost with the old object.
                boolean photoDeleted = profileData != null && profileData.newsletterAgreed;
                profileData = new MemberInfo();
                profileData.copyFrom(data);
                if (photoDeleted) {
                    profileData.newsletterAgreed = true;
                }
            }
        }

        // On failure profileData is left as it is.
        @Override
        public void onMembersUpdateFailed() {
        }
    };

    /**
     * Animates a LinearLayout weight linearly from startWeight to endWeight over 1000 ms.
     * targetView must sit in a LinearLayout, or the cast in applyTransformation fails.
     */
    public class WeightAnimation extends Animation {
        public final float weightDelta;
        public final float startWeight;
        public final View targetView;

        /**
         * Only the difference is stored. For example, going from 2 to 5 keeps startWeight 2 and
         * weightDelta 3.
         */
        public WeightAnimation(View view, float startWeight, float endWeight) {
            this.targetView = view;
            this.startWeight = startWeight;
            this.weightDelta = endWeight - startWeight;

            setDuration(1000);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) targetView.getLayoutParams();
            // With start 2 and delta 3, interpolatedTime 0.5 gives weight 3.5. Because each frame
            // writes the weight back, a new animation started part-way through begins from the
            // partial value.
            p.weight = startWeight + weightDelta * interpolatedTime;
            targetView.setLayoutParams(p);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Both controllers are created here, before onCreateView, so they exist before any click
     * handler uses them. Setting listener to this routes their replies to this fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        profileController = new MemberProfileApi(context);
        profileController.listener = this;

        emailSearchController = new AddressSearchApi(context);
        emailSearchController.listener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every lookup below goes through rootView, which must be available after the superclass
        // call.
        super.onCreateView(inflater, container, savedInstanceState);

        context = getActivity();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The listener is registered before the store is read, so a store update arriving later
        // still replaces profileData.
        getNanoActivity().addMembersUpdateListener(draftListener);
        MemberInfo data = StoreHolder.getStore();

        // When the store has no member, no view is bound and no listener is attached; the
        // updateForm call at the end then returns because profileData is null.
        if (data != null) {
            profileData = new MemberInfo();
            profileData.copyFrom(data);

            totalLabel = (TextView) rootView.findViewById(R.id.membership_status_total_label);
            countLabel = (TextView) rootView.findViewById(R.id.membership_status_count_label);
            barLeft = rootView.findViewById(R.id.membership_status_bar_left);
            barRight = rootView.findViewById(R.id.membership_status_bar_right);

            rankLabel = (TextView) rootView.findViewById(R.id.rank_status_total_label);
            rankBarLeft = rootView.findViewById(R.id.rank_status_bar_left);
            rankBarRight = rootView.findViewById(R.id.rank_status_bar_right);

            nameStatusIcon = (ImageView) rootView.findViewById(R.id.membership_status_icon_name);
            nameStatusBar = rootView.findViewById(R.id.membership_status_bar_name);

            emailStatusIcon = (ImageView) rootView.findViewById(R.id.membership_status_icon_email);
            emailStatusBar = rootView.findViewById(R.id.membership_status_bar_email);

            phoneStatusIcon = (ImageView) rootView.findViewById(R.id.membership_status_icon_phone);
            phoneStatusBar = rootView.findViewById(R.id.membership_status_bar_phone);

            mobileStatusIcon = (ImageView) rootView.findViewById(R.id.membership_status_icon_mobile);
            mobileStatusBar = rootView.findViewById(R.id.membership_status_bar_mobile);

            genderStatusIcon = (ImageView) rootView.findViewById(R.id.membership_status_icon_gender);
            genderStatusBar = rootView.findViewById(R.id.membership_status_bar_gender);

            // ===================================== Name and Kana

            String membersId = data.memberId;
            lastNameEdit = (CustomEditText) rootView.findViewById(R.id.membership_edit_first);
            firstNameEdit = (CustomEditText) rootView.findViewById(R.id.membership_edit_second);
            if (!TextUtils.isEmpty(membersId)) {
                // This splits at an ASCII space or at U+3000. For example, "Yamada Taro" gives
                // "Yamada" and "Taro"; a single word leaves the second field empty, and any third
                // part is dropped.
                String[] split = membersId.split(" |\u3000");
                lastNameEdit.setText(split.length > 0 ? split[0] : "");
                firstNameEdit.setText(split.length > 1 ? split[1] : "");
            }

            // The kana pair is read from loginId and split the same way as the name.
            String kanaNamesId = data.loginId;
            kanaLastNameEdit = (CustomEditText) rootView.findViewById(R.id.membership_edit_first_kana);
            kanaFirstNameEdit = (CustomEditText) rootView.findViewById(R.id.membership_edit_second_kana);
            if (!TextUtils.isEmpty(kanaNamesId)) {
                String[] split = kanaNamesId.split(" |\u3000");
                kanaLastNameEdit.setText(split.length > 0 ? split[0] : "");
                kanaFirstNameEdit.setText(split.length > 1 ? split[1] : "");
            }
            kanaErrorView = rootView.findViewById(R.id.membership_error_label_kana);

            // ====================================== Gender and Birthday

            radioGenderTwo = (RadioButton) rootView.findViewById(R.id.membership_radio_gender_two);
            radioGenderOne = (RadioButton) rootView.findViewById(R.id.membership_radio_gender_one);

            // "2" checks radioGenderTwo, any other non-empty value checks radioGenderOne, and an
            // empty value leaves both unchecked.
            if (!TextUtils.isEmpty(data.firstName)) {
                if (data.firstName.equals("2")) {
                    radioGenderTwo.toggle();
                } else {
                    radioGenderOne.toggle();
                }
            }

            String kanaName = data.kanaName;
            // When isNullDate accepts the value, the date is edited through three labels and the
            // picker; otherwise it is only displayed.
            if (CommonUtils.isNullDate(kanaName)) {
                hasBirthDate = true;
                rootView.findViewById(R.id.membership_text_birthdate).setVisibility(View.GONE);

                birthYearLabel = (TextView) rootView.findViewById(R.id.membership_edit_year);
                birthMonthLabel = (TextView) rootView.findViewById(R.id.membership_edit_month);
                birthDayLabel = (TextView) rootView.findViewById(R.id.membership_edit_day);
                birthYearLabel.setText("----");
                birthMonthLabel.setText("--");
                birthDayLabel.setText("--");

                birthDatePicker = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Panel,
                        new BirthDateSetListener(this), 1980, 0, 1);
            } else {
                // Read-only path: the stored value is split on a literal "/", so "1990/04/01"
                // shows as "1990年04月01日". A value with fewer than three parts throws
                // ArrayIndexOutOfBoundsException here.
                rootView.findViewById(R.id.membership_layout_birthdate).setVisibility(View.GONE);
                CustomGothicTextView birthdateView = (CustomGothicTextView) rootView.findViewById(R.id.membership_text_birthdate);
                String[] split = kanaName.split(Pattern.quote("/"));
                birthdateView.setText(String.format("%1$s年%2$s月%3$s日", split[0], split[1], split[2]));
            }

            // =================================== Phone and Occupation

            String phoneId = data.birthday;
            phoneFirstEdit = (CustomEditText) rootView.findViewById(R.id.membership_edit_phone_first);
            phoneSecondEdit = (CustomEditText) rootView.findViewById(R.id.membership_edit_phone_second);
            if (!TextUtils.isEmpty(phoneId)) {
                // Reads back the "first-second" form that updateForm writes. It splits at the
                // first dash. For example, "123-4567" gives "123" and "4567".
                int dash = phoneId.indexOf('-');
                phoneFirstEdit.setText(dash >= 0 ? phoneId.substring(0, dash) : phoneId);
                phoneSecondEdit.setText(dash >= 0 ? phoneId.substring(dash + 1) : "");
            }
            phoneErrorView = rootView.findViewById(R.id.membership_error_label_phone);
            phoneHintView = rootView.findViewById(R.id.membership_hint_label_phone);

            occupationSpinner = (Spinner) rootView.findViewById(R.id.occuptation_spinner);
            if (!TextUtils.isEmpty(data.gender)) {
                // The stored string is the spinner position written by updateForm, for example "3"
                // selects position 3. A non-numeric value throws NumberFormatException.
                occupationSpinner.setSelection(Integer.valueOf(data.gender));
            }

            // ================================= Address and Email

            String zipId = data.job;
            zipCodeEdit = (CustomEditText) rootView.findViewById(R.id.membership_edit_zipcode);
            zipCodeEdit.setText(zipId);

            String addressId = data.address;
            addressEdit = (CustomEditText) rootView.findViewById(R.id.membership_edit_address);
            addressEdit.setText(addressId);

            String emailId = data.email;
            emailEdit = (CustomEditText) rootView.findViewById(R.id.membership_edit_email);
            emailEdit.setText(emailId);
            emailErrorView = rootView.findViewById(R.id.membership_error_label_email);
            emailHintView = rootView.findViewById(R.id.membership_hint_label_email);
            // Captured from the store and not from the field, so later edits to emailEdit never
            // change it.
            originalEmail = data.email;

            // ================================== Mobile and Refusal

            String zipCodeId = data.zipCode;
            mobileEdit = (CustomEditText) rootView.findViewById(R.id.membership_edit_last);
            mobileEdit.setText(zipCodeId);
            mobileErrorView = rootView.findViewById(R.id.membership_error_label_last);

            radioYes = (RadioButton) rootView.findViewById(R.id.membership_radio_yes);
            radioNo = (RadioButton) rootView.findViewById(R.id.membership_radio_no);
            if (data.smsAgreed) {
                radioYes.toggle();
            } else {
                radioNo.toggle();
            }

            // =============================== Picture Capture

            photoView = (ImageView) rootView.findViewById(R.id.membership_photo_preview);
            // When the host activity has no photo, the default account image is shown.
            if (getNanoActivity().photoBitmap == null) {
                photoView.setImageResource(R.drawable.account_user_img);
            } else {
                photoView.setImageBitmap(getNanoActivity().photoBitmap);
            }

            // Listeners are attached only after every view is filled, so the setText and toggle
            // calls above trigger no validation and no updateForm.
            lastNameEdit.setOnKeyPreImeListener(generalKeyListener);
            lastNameEdit.setOnFocusChangeListener(generalFocusListener);

            firstNameEdit.setOnKeyPreImeListener(generalKeyListener);
            firstNameEdit.setOnFocusChangeListener(generalFocusListener);

            kanaLastNameEdit.setOnKeyPreImeListener(kanaKeyListener);
            kanaLastNameEdit.setOnFocusChangeListener(kanaFocusListener);

            kanaFirstNameEdit.setOnKeyPreImeListener(kanaKeyListener);
            kanaFirstNameEdit.setOnFocusChangeListener(kanaFocusListener);

            radioGenderTwo.setOnClickListener(this);
            radioGenderOne.setOnClickListener(this);

            radioGenderTwo.setOnCheckedChangeListener(this);
            radioGenderOne.setOnCheckedChangeListener(this);

            // The birth labels are null on the read-only date path.
            if (birthYearLabel != null) {
                birthYearLabel.setOnClickListener(this);
            }

            if (birthMonthLabel != null) {
                birthMonthLabel.setOnClickListener(this);
            }

            if (birthDayLabel != null) {
                birthDayLabel.setOnClickListener(this);
            }

            emailEdit.setOnKeyPreImeListener(emailKeyListener);
            emailEdit.setOnFocusChangeListener(emailFocusListener);

            phoneFirstEdit.setOnKeyPreImeListener(phoneKeyListener);
            phoneFirstEdit.setOnFocusChangeListener(phoneFocusListener);

            phoneSecondEdit.setOnKeyPreImeListener(phoneKeyListener);
            phoneSecondEdit.setOnFocusChangeListener(phoneFocusListener);

            occupationSpinner.setOnItemSelectedListener(this);

            zipCodeEdit.setOnKeyPreImeListener(generalKeyListener);
            zipCodeEdit.setOnFocusChangeListener(generalFocusListener);

            addressEdit.setOnKeyPreImeListener(generalKeyListener);
            addressEdit.setOnFocusChangeListener(generalFocusListener);

            mobileEdit.setOnKeyPreImeListener(mobileKeyListener);
            mobileEdit.setOnFocusChangeListener(mobileFocusListener);

            radioYes.setOnCheckedChangeListener(this);
            radioNo.setOnCheckedChangeListener(this);

            photoView.setOnClickListener(this);
            rootView.findViewById(R.id.back_button).setOnClickListener(this);
            rootView.findViewById(R.id.membership_button_zipcode).setOnClickListener(this);
            rootView.findViewById(R.id.membership_photo_delete).setOnClickListener(this);
            rootView.findViewById(R.id.button_go_next).setOnClickListener(this);
        }

        // Draws the status icons, bars and totals once from the loaded values.
        updateForm();

        return rootView;
    }

    /**
     * The removal pairs with addMembersUpdateListener in onCreateView, so the activity does not
     * keep calling a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (draftListener != null) {
            getNanoActivity().membersUpdateListeners.remove(draftListener);
        }
    }

    /**
     * Clearing both listeners stops replies that arrive after detaching from reaching this
     * fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        profileController.listener = null;
        emailSearchController.listener = null;
    }

    /**
     * handles public callback for the email search controller
     * @param tag the string identifying the origin request
     * @param object the data object returned by the server
     */
    @Override
    public void notifyValue(String tag, Object object) {
        // An ACTION_SEARCH_EMAIL reply lets submission continue through submitForm.
        if (tag.equals("ACTION_SEARCH_EMAIL")) {
            submitForm();
        } else if (tag.equals("ACTION_SEARCH_ADDRESS")) {
            // The reply's url is parsed as the spinner position, label goes to the zip field and
            // text to the address field. For example, url "13" selects position 13, and a
            // non-numeric url throws NumberFormatException.
            ItemInfo address = (ItemInfo) object;
            occupationSpinner.setSelection(Integer.valueOf(address.url));
            zipCodeEdit.setText(address.label);
            addressEdit.setText(address.text);
        }
    }

    @Override
    public void reload() {
        // Both reload and setPanelVisible put the toolbar into state NONE with all three flags
        // false.
        getNanoActivity().setToolbarState(this, RenteNorToolbar.ToolbarState.NONE, false, false, false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_profile_edit;
    }

    @Override
    public void setPanelVisible(boolean visible) {
        getNanoActivity().setToolbarState(this, RenteNorToolbar.ToolbarState.NONE, false, false, false);
    }

    @Override
    public void loadPage(String key, String value) {
    }

    @Override
    public void onAction() {

    }

    /**
     * A null bitmap clears the preview. No change is made when the activity has no photo, when a
     * banner bitmap exists, or after the photo was deleted on this screen.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Keep a newly edited or removed photo; otherwise show the loaded one.
        if (getNanoActivity().photoBitmap != null && getNanoActivity().bannerBitmap == null) {
            if (!profileData.newsletterAgreed) {
                if (bitmap == null) {
                    photoView.setImageDrawable(null);
                } else {
                    photoView.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only respond to the top-fragment's buttons.
        if (getCurrentFragment() != this) {
            return;
        }
        switch (view.getId()) {

            case R.id.back_button:
                getNanoActivity().onBackPressed();
                break;

            case R.id.membership_edit_year:
            case R.id.membership_edit_month:
            case R.id.membership_edit_day:
                // The three labels share one picker, so tapping any of them edits the whole date.
                birthDatePicker.show();
                break;

            case R.id.membership_radio_gender_two:
            case R.id.membership_radio_gender_one:
                // CompoundButton changes its checked state before calling onClick, so on a first
                // tap onCheckedChanged has already set radioChanged and the flag is only reset. A
                // second tap on the same button causes no state change, so radioChanged is false
                // and clearCheck unchecks both buttons; clearCheck fires onCheckedChanged, and
                // updateForm then sets profileData.firstName to "".
                RadioGroup radioGender = (RadioGroup) rootView.findViewById(R.id.membership_radio_group);
                if (view.getId() == radioGender.getCheckedRadioButtonId() && !radioChanged) {
                    radioGender.clearCheck();
                } else {
                    radioChanged = false;
                }
                break;

            case R.id.membership_photo_delete:
                // Requesting focus on rootView pulls focus away from the edited field when
                // rootView can take it, which runs that field's focus-lost listener.
                hideKeyboard();
                rootView.requestFocus();
                photoView.setImageResource(R.drawable.account_user_img);
                // The delete is only recorded when the activity holds a loaded photo. The recorded
                // flag later stops onBitmapReady from showing it again and survives draftListener
                // refreshes.
                if (getNanoActivity().photoBitmap != null) {
                    profileData.newsletterAgreed = true;
                }
                // Recycling frees the bitmap's memory. The fields are nulled so that no later
                // reader touches a recycled bitmap, and a null bannerBitmap is one of the
                // conditions onBitmapReady checks.
                if (getNanoActivity().cropBitmap != null) {
                    getNanoActivity().cropBitmap.recycle();
                    getNanoActivity().cropBitmap = null;
                }
                if (getNanoActivity().bannerBitmap != null) {
                    getNanoActivity().bannerBitmap.recycle();
                    getNanoActivity().bannerBitmap = null;
                }
                break;

            case R.id.membership_photo_preview:
                // Each guarded button returns early while buttonClickLocked is set, so repeated
                // taps cannot start a second action.
                if (buttonClickLocked) {
                    return;
                }
                lockButtonClick();
                hideKeyboard();
                rootView.requestFocus();
                // Without camera permission, camera and storage access are requested first.
                // Otherwise capture starts, and its Uri is kept in cameraUri.
                if (!CommonUtils.hasCameraPermission(getNanoActivity())) {
                    getNanoActivity().permissionRequester.requestPermissions(19, new String[]{
                            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    cameraUri = CommonUtils.launchImageCapture(getNanoActivity());
                }
                break;

            case R.id.membership_button_zipcode:
                if (buttonClickLocked) {
                    return;
                }
                lockButtonClick();
                hideKeyboard();
                rootView.requestFocus();
                phoneHintView.setVisibility(View.GONE);
                // The two phone parts are joined with no separator, so "123" and "4567" become
                // "1234567", which is passed to emailSearchController.search.
                String zipCode = phoneFirstEdit.getText().toString() + phoneSecondEdit.getText().toString();
                emailSearchController.search(zipCode);
                break;

            case R.id.button_go_next:
                if (buttonClickLocked) {
                    return;
                }
                lockButtonClick();
                hideKeyboard();
                // When the email is unchanged, the form is submitted straight away; otherwise the
                // new address goes to profileController.requestWithAuthCheck, and submitForm waits
                // for the ACTION_SEARCH_EMAIL reply in notifyValue.
                if (profileData.email.equals(originalEmail)) {
                    submitForm();
                } else {
                    profileController.requestWithAuthCheck(false, 1, profileData.email);
                }
                break;

            default:
                break;
        }
    }

    public final void submitForm() {
        // Each validator sets its error view and calls updateForm. The last updateForm runs after
        // all four, so profileData reflects every error view before the checks below read them.
        validateKana();
        validateEmail();
        validatePhone();
        validateMobile();
        updateForm();

        ViewParent parent;
        ImageView status;

        // Errors are checked in the order kana, email, phone, mobile, and only the first one found
        // is brought into view.
        if (kanaErrorView.isShown()) {
            parent = kanaLastNameEdit.getParent();
            status = nameStatusIcon;
        } else if (emailErrorView.isShown()) {
            parent = emailEdit.getParent();
            status = emailStatusIcon;
        } else if (phoneErrorView.isShown()) {
            parent = phoneFirstEdit.getParent();
            status = phoneStatusIcon;
        } else if (mobileErrorView.isShown()) {
            parent = mobileEdit.getParent();
            status = mobileStatusIcon;
        } else {
            // confirmState is taken again from the store's current member, so the next screen does
            // not rely on the copy made at load time.
            profileData.confirmState = StoreHolder.getStore().confirmState;

            // A changed email resets confirmState to "0".
            if (!profileData.email.equals(originalEmail)) {
                profileData.setConfirmState("0");
            }

            MemberInfo profile = profileData;
            if (getNanoActivity() != null) {
                Fragment fragment = new ProfileConfirmationFragment();

                // One Bundle carries the tag, the serialized profileData and the animation value 1
                // that is added afterwards. getArguments returns that same bundle, so the second
                // setArguments only sets it again.
                Bundle n = new Bundle();
                n.putString("BUNDLE_ID_TAG", ProfileConfirmationFragment.class.getSimpleName());
                n.putSerializable("members_data", profile);

                fragment.setArguments(n);
                Bundle args = fragment.getArguments();
                args.putInt("BUNDLE_ID_ANIMATION", 1);
                fragment.setArguments(args);

                showFragment(fragment, true);
            }
            return;
        }

        // requestChildFocus travels up from the field's parent, which lets an enclosing scrolling
        // container move the status icon into view.
        parent.requestChildFocus(status, status);
    }

    /**
     * These static helpers are the single entry points that the key and focus listeners forward
     * to, one for each validator. onNameEditDone only refreshes profileData.
     */
    public static void onKanaEditDone(ProfileEditFragment fragment) {
        fragment.validateKana();
    }

    public static void onEmailEditDone(ProfileEditFragment fragment) {
        fragment.validateEmail();
    }

    public static void onPhoneEditDone(ProfileEditFragment fragment) {
        fragment.validatePhone();
    }

    public static void onMobileEditDone(ProfileEditFragment fragment) {
        fragment.validateMobile();
    }

    public static void onNameEditDone(ProfileEditFragment fragment) {
        fragment.updateForm();
    }

    /**
     * Both kana parts are joined and must consist only of characters from U+3040 to U+309F, the
     * Hiragana block. An empty result passes, and "やまだ" passes while "ヤマダ" or "yamada" shows the
     * error.
     */
    public final void validateKana() {
        String kanaId = kanaLastNameEdit.getText().toString() + kanaFirstNameEdit.getText().toString();
        if (!TextUtils.isEmpty(kanaId) && !kanaId.matches("^[\\u3040-\\u309F]+$")) {
            kanaErrorView.setVisibility(View.VISIBLE);
            setFieldState(kanaLastNameEdit, true);
            setFieldState(kanaFirstNameEdit, true);
        } else {
            kanaErrorView.setVisibility(View.GONE);
            setFieldState(kanaLastNameEdit, false);
            setFieldState(kanaFirstNameEdit, false);
        }
        updateForm();
    }

    public final void validateEmail() {
        String emailId = emailEdit.getText().toString();
        String emailColor = "[a-zA-Z0-9!$&*.=^`|~#%'+/?_{}-]";
        String emailDomain = emailColor + "+@([a-zA-Z0-9_-]+\\.)+[a-zA-Z]{1,}";
        if (!emailId.matches(emailDomain)) {
            emailErrorView.setVisibility(View.VISIBLE);
            setFieldState(emailEdit, true);
        } else {
            emailErrorView.setVisibility(View.GONE);
            setFieldState(emailEdit, false);
        }
        // Any hint from an earlier email check is hidden once the text is validated again.
        emailHintView.setVisibility(View.GONE);
        updateForm();
    }

    /**
     * handles public error callback for the email and address search requests
     * @param tag the string identifying the origin request
     * @param error The exception returned by the server upon error.
     */
    @Override
    public void notifyResult(String tag, ApiException2 error) {
        if (tag.equals("ACTION_SEARCH_EMAIL")) {
            emailHintView.setVisibility(View.VISIBLE);
            setFieldState(emailEdit, true);
            ViewParent parent = emailEdit.getParent();
            parent.requestChildFocus(emailStatusIcon, emailStatusIcon);
        } else if (tag.equals("ACTION_SEARCH_ADDRESS")) {
            phoneHintView.setVisibility(View.VISIBLE);
        }
    }

    public final void validatePhone() {
        // The parts are joined before CommonUtils.isNumeric checks them, and an empty pair counts
        // as valid.
        String phoneId = phoneFirstEdit.getText().toString() + phoneSecondEdit.getText().toString();
        if (!TextUtils.isEmpty(phoneId) && !CommonUtils.isNumeric(phoneId)) {
            phoneErrorView.setVisibility(View.VISIBLE);
            setFieldState(phoneFirstEdit, true);
            setFieldState(phoneSecondEdit, true);
        } else {
            phoneErrorView.setVisibility(View.GONE);
            setFieldState(phoneFirstEdit, false);
            setFieldState(phoneSecondEdit, false);
        }
        phoneHintView.setVisibility(View.GONE);
        updateForm();
    }

    public final void validateMobile() {
        String mobileId = mobileEdit.getText().toString();
        if (!TextUtils.isEmpty(mobileId)) {
            // matches() needs the whole string to be 10 to 14 digits. "09012345678", with 11
            // digits, passes, while "090-1234-5678" or a 16-digit number fails. An empty field
            // shows no error.
            if (!mobileId.matches("^[0-9]{10,14}")) {
                mobileErrorView.setVisibility(View.VISIBLE);
                setFieldState(mobileEdit, true);
            } else {
                mobileErrorView.setVisibility(View.GONE);
                setFieldState(mobileEdit, false);
            }
        } else {
            mobileErrorView.setVisibility(View.GONE);
            setFieldState(mobileEdit, false);
        }
        updateForm();
    }

    /**
     * Writes every field back into profileData, then recolours the five status rows and animates
     * both bars. It is run after every edit, check change and spinner pick, so it must stay free
     * of side effects beyond the form.
     */
    public final void updateForm() {

        if (profileData == null) {
            return;
        }

        boolean valid = true;

        // Full name: joined with a full-width space when both parts are given
        if (TextUtils.isEmpty(lastNameEdit.getText()) && TextUtils.isEmpty(firstNameEdit.getText())) {
            profileData.memberId = "";
            valid = false;
        } else {
            String membersId;
            // When only one part is filled, that part is stored alone with no space; for example,
            // only "Yamada" gives "Yamada".
            if (TextUtils.isEmpty(lastNameEdit.getText()) || TextUtils.isEmpty(firstNameEdit.getText())) {
                membersId = !TextUtils.isEmpty(lastNameEdit.getText()) ?
                        lastNameEdit.getText().toString() : firstNameEdit.getText().toString();
            } else {
                membersId = lastNameEdit.getText().toString() + "　"
                        + firstNameEdit.getText().toString();
            }
            profileData.memberId = membersId;
        }

        // Kana is stored only when both parts are filled and no kana error is shown; otherwise it
        // is stored as "". Kana does not affect the name row's status.
        if (kanaErrorView.isShown()
                || TextUtils.isEmpty(kanaLastNameEdit.getText())
                || TextUtils.isEmpty(kanaFirstNameEdit.getText())) {
            profileData.loginId = "";
        } else {
            String kanaNameId = kanaLastNameEdit.getText().toString() + "　"
                    + kanaFirstNameEdit.getText().toString();
            profileData.loginId = kanaNameId;
        }

        if (!radioGenderTwo.isChecked() && !radioGenderOne.isChecked()) {
            profileData.firstName = "";
            valid = false;
        } else {
            profileData.firstName = radioGenderTwo.isChecked() ? "2" : "1";
        }

        // Any empty or placeholder label ("----" or "--", as set in onCreateView) marks the row
        // incomplete and leaves profileData.kanaName unchanged. Otherwise the date is stored as
        // year/month/day.
        if (hasBirthDate) {
            if (TextUtils.isEmpty(birthYearLabel.getText()) || TextUtils.equals(birthYearLabel.getText(), "----")
                    || TextUtils.isEmpty(birthMonthLabel.getText()) || TextUtils.equals(birthMonthLabel.getText(), "--")
                    || TextUtils.isEmpty(birthDayLabel.getText()) || TextUtils.equals(birthDayLabel.getText(), "--")) {
                valid = false;
            } else {
                String date = birthYearLabel.getText().toString();
                date += "/" + birthMonthLabel.getText().toString();
                date += "/" + birthDayLabel.getText().toString();
                profileData.kanaName = date;
            }
        }

        // The name row turns blue only when the name, gender and, when editable, birth date are
        // all present.
        if (!valid) {
            nameStatusIcon.setBackgroundResource(R.drawable.circle_gray);
            nameStatusBar.setBackgroundColor(getResources().getColor(R.color.membership_grey));
        } else {
            nameStatusIcon.setBackgroundResource(R.drawable.check_blue);
            nameStatusBar.setBackgroundColor(getResources().getColor(R.color.membership_blue));
        }

        boolean emailValid;
        // While the email error is shown, profileData.email is "", so an invalid address never
        // reaches the comparison with originalEmail as typed text.
        if (!emailErrorView.isShown()) {
            profileData.email = emailEdit.getText().toString();
            emailValid = true;
        } else {
            profileData.email = "";
            emailValid = false;
        }

        if (!emailValid) {
            emailStatusIcon.setBackgroundResource(R.drawable.circle_gray);
            emailStatusBar.setBackgroundColor(getResources().getColor(R.color.membership_grey));
        } else {
            emailStatusIcon.setBackgroundResource(R.drawable.check_blue);
            emailStatusBar.setBackgroundColor(getResources().getColor(R.color.membership_blue));
        }

        // The phone is stored as "first-second", for example "123-4567", which is the form
        // onCreateView splits back. One empty part or a shown error stores "".
        if (phoneErrorView.isShown()
                || TextUtils.isEmpty(phoneFirstEdit.getText())
                || TextUtils.isEmpty(phoneSecondEdit.getText())) {
            profileData.birthday = "";
        } else {
            String phoneDigitsId = phoneFirstEdit.getText().toString()
                    + "-" + phoneSecondEdit.getText().toString();
            profileData.birthday = phoneDigitsId;
        }

        if (occupationSpinner.getSelectedItemPosition() != 0) {
            profileData.gender = String.valueOf(occupationSpinner.getSelectedItemPosition());
        } else {
            profileData.gender = "";
        }

        // The zip text is stored in profileData.job.
        if (!TextUtils.isEmpty(zipCodeEdit.getText())) {
            profileData.job = zipCodeEdit.getText().toString();
        } else {
            profileData.job = "";
        }

        boolean addressValid;
        // The address alone decides the colour of the phone status row.
        if (!TextUtils.isEmpty(addressEdit.getText())) {
            profileData.address = addressEdit.getText().toString();
            addressValid = true;
        } else {
            profileData.address = "";
            addressValid = false;
        }

        if (!addressValid) {
            phoneStatusIcon.setBackgroundResource(R.drawable.circle_gray);
            phoneStatusBar.setBackgroundColor(getResources().getColor(R.color.membership_grey));
        } else {
            phoneStatusIcon.setBackgroundResource(R.drawable.check_blue);
            phoneStatusBar.setBackgroundColor(getResources().getColor(R.color.membership_blue));
        }

        boolean mobileValid;
        // A shown mobile error or an empty field stores "" in profileData.zipCode and greys the
        // mobile row.
        if (mobileErrorView.isShown() || TextUtils.isEmpty(mobileEdit.getText())) {
            profileData.zipCode = "";
            mobileValid = false;
        } else {
            profileData.zipCode = mobileEdit.getText().toString();
            mobileValid = true;
        }

        if (!mobileValid) {
            mobileStatusIcon.setBackgroundResource(R.drawable.circle_gray);
            mobileStatusBar.setBackgroundColor(getResources().getColor(R.color.membership_grey));
        } else {
            mobileStatusIcon.setBackgroundResource(R.drawable.check_blue);
            mobileStatusBar.setBackgroundColor(getResources().getColor(R.color.membership_blue));
        }

        boolean smsValid;
        // radioYes alone decides the colour of the gender status row.
        if (radioYes.isChecked()) {
            profileData.setSmsAgreed("1");
            smsValid = true;
        } else {
            profileData.setSmsAgreed("0");
            smsValid = false;
        }

        if (!smsValid) {
            genderStatusIcon.setBackgroundResource(R.drawable.circle_gray);
            genderStatusBar.setBackgroundColor(getResources().getColor(R.color.membership_grey));
        } else {
            genderStatusIcon.setBackgroundResource(R.drawable.check_blue);
            genderStatusBar.setBackgroundColor(getResources().getColor(R.color.membership_blue));
        }

        countLabel.setText(getString(R.string.membership_total_format, String.valueOf(profileData.getCompleteness())));

        // Animate the bars showing how complete the profile information is.
        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) barLeft.getLayoutParams();
        // With a completeness of 4, barLeft animates to weight 4 and barRight to 6 minus 4, which
        // is 2, so two thirds of the bar is filled.
        WeightAnimation a1 = new WeightAnimation(barLeft, p1.weight, profileData.getCompleteness());
        barLeft.startAnimation(a1);
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) barRight.getLayoutParams();
        WeightAnimation a6 = new WeightAnimation(barRight, p2.weight, 6 - profileData.getCompleteness());
        barRight.startAnimation(a6);

        // Second bar shows the member rank level.
        CommonUtils.MemberRank rank = CommonUtils.MemberRank.fromCode(profileData.issueDate);
        rankLabel.setText(getString(R.string.member_total_format, String.valueOf(rank.getLevel())));
        LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) rankBarLeft.getLayoutParams();
        WeightAnimation a3 = new WeightAnimation(rankBarLeft, p3.weight, rank.getLevel());
        rankBarLeft.startAnimation(a3);
        LinearLayout.LayoutParams p4 = (LinearLayout.LayoutParams) rankBarRight.getLayoutParams();
        WeightAnimation a4 = new WeightAnimation(rankBarRight, p4.weight,
                CommonUtils.MemberRank.PLATINUM.getLevel() - rank.getLevel());
        rankBarRight.startAnimation(a4);

        // The total is completeness plus rank level, for example 4 plus 2 gives "6", stored as a
        // string in profileData.expireDate and shown in totalLabel.
        profileData.expireDate = String.valueOf(profileData.getCompleteness() + rank.getLevel());
        totalLabel.setText(profileData.expireDate);
    }

    public final void hideKeyboard() {
        // Check if the currently focused view has the keyboard open, if so, hide it.
        if (getNanoActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)
                    getNanoActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // HIDE_NOT_ALWAYS leaves the keyboard up when the user opened it explicitly.
                imm.hideSoftInputFromWindow(getNanoActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Marks a field as an error or normal field by swapping its background drawable; every
     * validator sets both states through this method.
     */
    public final void setFieldState(View view, boolean isError) {
        view.setBackgroundResource(isError ? R.drawable.edit_error : R.drawable.edit_normal);
    }

    /**
     * Gender changes set radioChanged for onClick. Every change from either radio pair refreshes
     * the form.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean b) {
        if (button.getId() == R.id.membership_radio_gender_two
                || button.getId() == R.id.membership_radio_gender_one) {
            radioChanged = true;
        }
        updateForm();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The warp_layout_address container is shown only while the spinner is at position 0, the
        // position that updateForm stores as "".
        rootView.findViewById(R.id.warp_layout_address).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        updateForm();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
