/*
 * Shows a read-only summary of the MemberInfo passed under "members_data": completeness and rank
 * bars, IDs, contact, address, zip code, agreement and photo. The change button shows an overlay
 * and sends the profile through MemberProfileApi, which answers through notifyValue with a tag.
 * ACTION_UPDATE_PROFILE leads to a photo delete, a photo upload or straight to a members card
 * update, while ACTION_UPLOAD_PHOTO and ACTION_DELETE_PHOTO swap the activity's bitmaps before
 * that update. resultListener handles the end of the update, and notifyResult handles request
 * errors. The activity's photoBitmap, cropBitmap and bannerBitmap are shared state that this
 * fragment reads, replaces and recycles.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.callback.BitmapListener;
import app.data.StoreHolder;
import app.member.MemberInfo;
import app.net.callback.MenuListener;
import app.store.request.CrmAuthRequest;
import app.store.request.MemberProfileApi;
import app.util.ApiException2;
import app.util.CommonUtils;

import java.util.List;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class ProfileConfirmationFragment extends RenteNorFragment implements View.OnClickListener, MenuListener, BitmapListener {

    public static final String TAG = ProfileEditFragment.class.getSimpleName();

    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public MemberProfileApi presenter;
    public Context context;
    /**
     * Set in onCreateView from the arguments and read afterwards by onBitmapReady, onClick and
     * notifyValue.
     */
    public MemberInfo member;

    @Override
    public void loadPage(String query1, String query2) {

    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // A delivered bitmap is ignored while the activity holds a cropBitmap (a new photo to
        // upload) or has no photoBitmap. When member.newsletterAgreed is true, the photo is left as onCreateView
        // set it. A null bitmap clears the image.
        if (getNanoActivity().photoBitmap == null || getNanoActivity().cropBitmap != null) return;
        if (!this.member.newsletterAgreed) {
            ImageView photo = (ImageView) this.rootView.findViewById(R.id.profile_photo_image);
            if (bitmap == null) {
                photo.setImageDrawable(null);
                return;
            }
            photo.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach so it exists before any click; its listener is cleared again in
        // onDetach.
        presenter = new MemberProfileApi(context);
        presenter.listener = this;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_profile_confirmation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        context = getActivity();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // getArguments must not be null here. A missing key leaves member null, so no field is
        // filled and only the click listeners are attached.
        this.member = (MemberInfo) getArguments().getSerializable("members_data");
        if (this.member != null) {

            // tab status point ---
            ((TextView) this.rootView.findViewById(R.id.status_point_expire_date)).setText(this.member.expireDate);

            ((TextView) this.rootView.findViewById(R.id.status_point_completeness)).setText(getString(R.string.mypage_confirmation_completeness, String.valueOf(this.member.getCompleteness())));
            // The two bar halves split a total weight of 6: completeness 4 gives weights 4 and 2,
            // so two thirds of the bar is filled.
            View leftGraph = this.rootView.findViewById(R.id.status_point_graph_left);
            LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) leftGraph.getLayoutParams();
            leftParams.weight = this.member.getCompleteness();
            leftGraph.setLayoutParams(leftParams);
            View rightGraph = this.rootView.findViewById(R.id.status_point_graph_right);
            LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rightGraph.getLayoutParams();
            rightParams.weight = 6 - this.member.getCompleteness();
            rightGraph.setLayoutParams(rightParams);

            // The rank is looked up from member.issueDate.
            CommonUtils.MemberRank rank = CommonUtils.MemberRank.fromCode(this.member.issueDate);

            ((TextView) this.rootView.findViewById(R.id.status_rank_value)).setText(getString(R.string.mypage_confirmation_level, String.valueOf(rank.getLevel())));
            View levelLeftGraph = this.rootView.findViewById(R.id.status_rank_graph_left);
            LinearLayout.LayoutParams leftDiamondParams = (LinearLayout.LayoutParams) levelLeftGraph.getLayoutParams();
            // The filled part is the rank's level and the rest is the gap to PLATINUM's level, so
            // a PLATINUM member gets a full bar.
            leftDiamondParams.weight = rank.getLevel();
            levelLeftGraph.setLayoutParams(leftDiamondParams);
            View levelRightGraph = this.rootView.findViewById(R.id.status_rank_graph_right);
            LinearLayout.LayoutParams rightDiamondParams = (LinearLayout.LayoutParams) levelRightGraph.getLayoutParams();
            rightDiamondParams.weight = CommonUtils.MemberRank.PLATINUM.getLevel() - rank.getLevel();
            levelRightGraph.setLayoutParams(rightDiamondParams);

            // profile base info ---
            // member id
            TextView memberIdView = (TextView) this.rootView.findViewById(R.id.profile_member_id_value);
            setTextOrPlaceholder(memberIdView, this.member.memberId);

            // member code
            if (TextUtils.isEmpty(this.member.loginId)) {
                this.rootView.findViewById(R.id.profile_member_code_value).setVisibility(View.GONE);
            } else {
                TextView memberCodeView = (TextView) this.rootView.findViewById(R.id.profile_member_code_value);
                setTextOrPlaceholder(memberCodeView, this.member.loginId);
            }

            // gender
            TextView genderView = (TextView) this.rootView.findViewById(R.id.profile_gender_value);
            // firstName "1" gives the first fixed label, any other non-empty value gives the
            // second, and an empty value leaves null, so the placeholder shows.
            String female = null;
            if (!TextUtils.isEmpty(this.member.firstName)) {
                female = this.member.firstName.equals("1") ? "女性" : "男性";
            }
            setTextOrPlaceholder(genderView, female);

            // kana name
            TextView kanaNameView = (TextView) this.rootView.findViewById(R.id.profile_kana_name_value);
            // A kanaName that isNullDate accepts is blanked, so the placeholder shows.
            String kanaName = CommonUtils.isNullDate(this.member.kanaName) ? "" : this.member.kanaName;
            setTextOrPlaceholder(kanaNameView, kanaName);

            View kanaNameContainer = this.rootView.findViewById(R.id.profile_kana_name_container);
            // INVISIBLE keeps the row's space; the row hides when any of memberId, firstName or
            // kanaName is empty.
            if (TextUtils.isEmpty(this.member.memberId) || TextUtils.isEmpty(this.member.firstName) || TextUtils.isEmpty(this.member.kanaName)) {
                kanaNameContainer.setVisibility(View.INVISIBLE);
            } else {
                kanaNameContainer.setVisibility(View.VISIBLE);
            }

            // profile contact info ---
            // email
            TextView emailView = (TextView) this.rootView.findViewById(R.id.profile_email_value);
            setTextOrPlaceholder(emailView, this.member.email);

            TextView confirmView = (TextView) this.rootView.findViewById(R.id.confirm_text);
            confirmView.setText(this.member.confirmState == MemberInfo.ConfirmState.CONFIRMED ? R.string.email_verification_completed : R.string.email_verification_not_completed);


            View emailContainer = this.rootView.findViewById(R.id.profile_email_container);
            // The row hides when either email or nickName is empty, even if the email text was
            // filled.
            if (TextUtils.isEmpty(this.member.email) || TextUtils.isEmpty(this.member.nickName)) {
                emailContainer.setVisibility(View.INVISIBLE);
            } else {
                emailContainer.setVisibility(View.VISIBLE);
            }

            // address
            MemberInfo member = this.member;
            String birthday = member.birthday;

            // The parts are joined with no separator: a category name "A", an empty job and an
            // address "B" give "AB".
            String gender = CommonUtils.getCategoryName(context, member.gender);
            String address = "";
            address += (TextUtils.isEmpty(gender) ? "" : gender);
            address += (TextUtils.isEmpty(member.job) ? "" : member.job);
            address += (TextUtils.isEmpty(member.address) ? "" : member.address);

            // There are four cases. With a birthday and an address line, both views are filled;
            // with a birthday alone, only the birthday shows. With the address line alone, the
            // birthday view hides; with neither, it also hides and the value view shows the
            // placeholder.
            if (!TextUtils.isEmpty(birthday)) {
                if (TextUtils.isEmpty(address)) {
                    TextView addressView = (TextView) this.rootView.findViewById(R.id.profile_address_text);
                    setTextOrPlaceholder(addressView, getString(R.string.mypage_confirmation_birthday, birthday));
                    this.rootView.findViewById(R.id.profile_address_value).setVisibility(View.GONE);
                } else {
                    TextView addressView = (TextView) this.rootView.findViewById(R.id.profile_address_text);
                    setTextOrPlaceholder(addressView, getString(R.string.mypage_confirmation_birthday, birthday));
                    TextView addressValue = (TextView) this.rootView.findViewById(R.id.profile_address_value);
                    setTextOrPlaceholder(addressValue, address);
                }
            } else {
                if (TextUtils.isEmpty(address)) {
                    this.rootView.findViewById(R.id.profile_address_text).setVisibility(View.GONE);
                    TextView addressValue = (TextView) this.rootView.findViewById(R.id.profile_address_value);
                    setTextOrPlaceholder(addressValue, "");
                } else {
                    this.rootView.findViewById(R.id.profile_address_text).setVisibility(View.GONE);
                    TextView addressValue = (TextView) this.rootView.findViewById(R.id.profile_address_value);
                    setTextOrPlaceholder(addressValue, address);
                }
            }

            View addressValueContainer = this.rootView.findViewById(R.id.profile_address_value_container);
            // Visibility depends on member.address alone, not on the combined line built above.
            if (TextUtils.isEmpty(this.member.address)) {
                addressValueContainer.setVisibility(View.INVISIBLE);
            } else {
                addressValueContainer.setVisibility(View.VISIBLE);
            }

            // zip code
            TextView zipCodeView = (TextView) this.rootView.findViewById(R.id.profile_zip_code_value);
            setTextOrPlaceholder(zipCodeView, this.member.zipCode);

            View zipCodeValueContainer = this.rootView.findViewById(R.id.profile_zip_code_container);
            if (TextUtils.isEmpty(this.member.zipCode)) {
                zipCodeValueContainer.setVisibility(View.INVISIBLE);
            } else {
                zipCodeValueContainer.setVisibility(View.VISIBLE);
            }

            // newsletter agreed
            TextView newsletterAgreedView = (TextView) this.rootView.findViewById(R.id.profile_newsletter_agreed_value);
            // smsAgreed picks the agree or disagree text, and the row is INVISIBLE when it is
            // false.
            String newsletterValue = getString(this.member.smsAgreed ? R.string.mypage_confirmation_agree : R.string.mypage_confirmation_disagreed);
            setTextOrPlaceholder(newsletterAgreedView, newsletterValue);

            View newsletterAgreedContainer = this.rootView.findViewById(R.id.profile_newsletter_agreed_container);
            if (!this.member.smsAgreed) {
                newsletterAgreedContainer.setVisibility(View.INVISIBLE);
            } else {
                newsletterAgreedContainer.setVisibility(View.VISIBLE);
            }

            ImageView photo = (ImageView) this.rootView.findViewById(R.id.profile_photo_image);
            // The placeholder shows when newsletterAgreed is true or when neither bitmap exists.
            // Otherwise bannerBitmap (the new round photo) is used if cropBitmap is set, else
            // photoBitmap.
            if (this.member.newsletterAgreed || (getNanoActivity().photoBitmap == null && getNanoActivity().bannerBitmap == null)) {
                photo.setImageResource(R.drawable.btn_noimage);
            } else {
                photo.setImageBitmap(getNanoActivity().cropBitmap == null ? getNanoActivity().photoBitmap : getNanoActivity().bannerBitmap);
            }
        }

        // The listeners are attached even when member is null.
        this.rootView.findViewById(R.id.title_close).setOnClickListener(this);
        this.rootView.findViewById(R.id.btn_profile_confirmation_change_profile).setOnClickListener(this);

        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.listener = null;
    }

    @Override
    public void setPanelVisible(boolean visible) {
        // Sets the toolbar to NONE; reload does the same.
        getNanoActivity().setToolbarState(this, RenteNorToolbar.ToolbarState.NONE, false, false, false);
    }

    @Override
    public void reload() {
        getNanoActivity().setToolbarState(this, RenteNorToolbar.ToolbarState.NONE, false, false, false);

    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless this fragment is the current one.
        if (getCurrentFragment() != this) {
            return;
        }
        switch (view.getId()) {
            case R.id.title_close:
                getNanoActivity().onBackPressed();
                break;
            case R.id.btn_profile_confirmation_change_profile:
                // A non-empty overlay container means a submit is already running, so repeated
                // taps are dropped.
                if (this.overlayContainer.getChildCount() != 0) return;
                showOverlay();
                CrmAuthRequest crmAuthRequest = this.presenter;
                MemberInfo member = this.member;
                // The answer comes back through notifyValue or notifyResult.
                crmAuthRequest.requestWithAuthCheck(false, 2, member);
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyValue(String tag, Object o) {
        // Tags other than the three handled here return without starting a card update.
        if (tag.equals("ACTION_UPDATE_PROFILE")) {
            // When newsletterAgreed is true, the photo is deleted on an IO thread and the outcome
            // is passed back to the presenter on the main thread. The method returns, so no card
            // update starts on this path.
            if (this.member.newsletterAgreed) {
                MemberProfileApi presenter = this.presenter;
                Context context = this.context;
                String lastName = this.member.lastName;
                // The values are copied into locals first, so the background call uses the ones
                // current when it was submitted.
                Observable.fromCallable(() -> MemberProfileApi.deletePhoto(context, lastName)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> presenter.onPhotoDeleted((String) result), error -> presenter.onPhotoDeleteFailed(error), () -> {
                        }, disposable -> {
                        });
                return;
            }
            String tmpUriStr = this.member.lastName;
            // A lastName that differs from the store's starts an upload of cropBitmap and returns.
            // A null or equal lastName falls through to the card update directly.
            if (tmpUriStr != null && !tmpUriStr.equals(StoreHolder.getStore().lastName)) {
                // 写真更新あり、新写真を設定
                this.presenter.uploadPhoto(context, getNanoActivity().cropBitmap, StoreHolder.getStore().lastName);
                return;
            }
        } else if (tag.equals("ACTION_UPLOAD_PHOTO")) {
            // The old photoBitmap is recycled first. bannerBitmap must be copied before it is
            // recycled, because a recycled bitmap cannot be copied.
            if(getNanoActivity().photoBitmap != null) {
                // The old photo is recycled before its field is replaced.
                getNanoActivity().photoBitmap.recycle();
            }
            // The copy is mutable and is made while bannerBitmap is still valid.
            getNanoActivity().photoBitmap = getNanoActivity().bannerBitmap.copy(getNanoActivity().bannerBitmap.getConfig(), true);
            // 写真更新
            getNanoActivity().bannerBitmap.recycle();
            getNanoActivity().bannerBitmap = null;

            // This branch needs both bannerBitmap and cropBitmap to be non-null.
            getNanoActivity().cropBitmap.recycle();
            getNanoActivity().cropBitmap = null;
        } else if (tag.equals("ACTION_DELETE_PHOTO")) {
            // 写真削除
            getNanoActivity().photoBitmap.recycle();
            getNanoActivity().photoBitmap = null;
        } else {
            return;
        }

        // The listener is added before the update starts, so it is in place when the result is
        // reported.
        getNanoActivity().addMembersUpdateListener(resultListener);
        getNanoActivity().startMembersCardUpdate();
    }

    /**
     * Null or empty text shows the no-entry string in the sub-text color; any other text shows in
     * the main color. Both branches set the color, so no color from an earlier call is left
     * behind.
     */
    public final void setTextOrPlaceholder(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setTextColor(getResources().getColor(R.color.common_theme_color_sub_text));
            textView.setText(R.string.common_profile_no_entry);
        } else {
            textView.setTextColor(getResources().getColor(R.color.common_theme_color_main_text));
            textView.setText(text);
        }
    }

    public RenteNorActivity.MembersUpdateListener resultListener = new RenteNorActivity.MembersUpdateListener() {
        @Override
        public void onMembersUpdateFailed() {
            // On failure, the overlay is removed and the bottom area is shown again.
            resetFragment(ProfileConfirmationFragment.this);
            // The change button area is shown again so the user can retry.
            ProfileConfirmationFragment.this.rootView.findViewById(R.id.profile_confirmation_bottom_area).setVisibility(View.VISIBLE);
            getNanoActivity().membersUpdateListeners.remove(ProfileConfirmationFragment.this.resultListener);
        }

        @Override
        public void onMembersUpdated() {
            // On success, the bottom area is hidden and every ProfileFragment in the list is
            // refreshed and scrolled to the top. Back is then pressed twice and a long, centered
            // toast is shown.
            refreshFragment(ProfileConfirmationFragment.this);
            ProfileConfirmationFragment.this.rootView.findViewById(R.id.profile_confirmation_bottom_area).setVisibility(View.GONE);

            getNanoActivity().membersUpdateListeners.remove(ProfileConfirmationFragment.this.resultListener);

            // Only ProfileFragments held by the same parent FragmentManager are refreshed.
            List<Fragment> fragments = ProfileConfirmationFragment.this.getParentFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof ProfileFragment) {
                    ProfileFragment profileFragment = (ProfileFragment) fragment;
                    profileFragment.updateProfileViews();

                    profileFragment.rootView.findViewById(R.id.profile_nest_scroll).scrollTo(0, 0);
                }
            }

            getNanoActivity().onBackPressed();
            // The toast is built after both back presses and uses the activity, not this
            // fragment's views.
            getNanoActivity().onBackPressed();

            // The custom layout is inflated with cancel_toast_container as its parent and set as
            // the toast's view.
            View layout = getNanoActivity().getLayoutInflater().inflate(R.layout.toast_cancel, (ViewGroup) getNanoActivity().findViewById(R.id.cancel_toast_container));
            Toast toast = new Toast(getNanoActivity());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }
    };

    /**
     * Both this and resetFragment only remove the overlay.
     */
    public static void refreshFragment(ProfileConfirmationFragment fragment) {
        fragment.removeOverlay();
    }

    public static void resetFragment(ProfileConfirmationFragment fragment) {
        fragment.removeOverlay();
    }

    @Override
    public void onAction() {

    }

    @Override
    public void notifyResult(String tag, ApiException2 exception2) {
        // On a request error the overlay is removed and the button area shown, the same as a
        // failed update, but resultListener is not touched.
        this.removeOverlay();
        this.rootView.findViewById(R.id.profile_confirmation_bottom_area).setVisibility(View.VISIBLE);
    }

}
