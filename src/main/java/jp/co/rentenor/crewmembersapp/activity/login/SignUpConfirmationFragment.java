/*
 * Builds the confirmation page from the activity's signUpData and sends the sign-up request when
 * the user confirms. onCreateView fills each summary row through setTextOrPlaceholder, shows a
 * row's icon only when the values it depends on are present, and sizes two progress bars with
 * layout weights. Pressing sign up disables the button, overlays progressView and runs
 * requestSignUp on an io thread, with its callbacks on the main thread. The activity's
 * hideProgress later removes the overlay and re-enables the button. Back is routed through the
 * activity's goBack.
 */
package jp.co.rentenor.crewmembersapp.activity.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import product.info.InfoTag;
import product.info.ProductInfo;

import app.store.request.AccountAuthRequest;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BaseFragment;

public class SignUpConfirmationFragment extends BaseFragment implements View.OnClickListener {

    public Context context;
    public SignUpActivity activity;

    public View rootView;

    /**
     * progressView stays detached until a sign-up click adds it to frame_progress. The activity's
     * hideProgress removes it and re-enables signUpButton.
     */
    public View progressView;
    public View signUpButton;

    public DisplayMetrics metrics = new DisplayMetrics();

    /**
     * The same object as activity.signUpData, read once when the view is built.
     */
    public ProductInfo signUpData;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_sign_up_confirmation_item, container, false);
        // Inflated with no parent so it can be attached and removed at will. The cast requires the
        // layout's root to be a FrameLayout.
        progressView = (FrameLayout) inflater.inflate(R.layout.layout_progress, null);

        activity = (SignUpActivity) getActivity();
        context = (Context) activity;
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        signUpData = activity.signUpData;

        // With no signUpData every row keeps its layout default, but the buttons below are still
        // wired.
        if (signUpData != null) {
            TextView errorView = (TextView) rootView.findViewById(R.id.error_message);
            errorView.setText(signUpData.url);

            TextView photosView = (TextView) rootView.findViewById(R.id.image_number);
            // countFilled drives both the label and the bars. With 2 filled, the left bar gets
            // weight 2 and the right bar 4, so the filled part takes a third. The split needs a
            // count between 0 and 6.
            photosView.setText(getString(R.string.image_number, String.valueOf(signUpData.countFilled())));

            View photosBarLeft = (View) rootView.findViewById(R.id.image_bar_left);
            LinearLayout.LayoutParams photosBarLeftLayoutParams = (LinearLayout.LayoutParams) photosBarLeft.getLayoutParams();
            photosBarLeftLayoutParams.weight = signUpData.countFilled();
            photosBarLeft.setLayoutParams(photosBarLeftLayoutParams);

            View photosBarRight = (View) rootView.findViewById(R.id.image_bar_right);
            LinearLayout.LayoutParams photosBarRightLayoutParams = (LinearLayout.LayoutParams) photosBarRight.getLayoutParams();
            photosBarRightLayoutParams.weight = 6 - signUpData.countFilled();
            photosBarRight.setLayoutParams(photosBarRightLayoutParams);

            //Rank
            CommonUtils.MemberRank memberRank = CommonUtils.MemberRank.WHITE;

            TextView rankView = (TextView) rootView.findViewById(R.id.rank_number);
            rankView.setText(getString(R.string.rank_number, String.valueOf(memberRank.getLevel())));

            View rankBarLeft = (View) rootView.findViewById(R.id.rank_bar_left);
            LinearLayout.LayoutParams rankBarLeftLayoutParams = (LinearLayout.LayoutParams) rankBarLeft.getLayoutParams();
            rankBarLeftLayoutParams.weight = memberRank.getLevel();
            rankBarLeft.setLayoutParams(rankBarLeftLayoutParams);

            View rankBarRight = (View) rootView.findViewById(R.id.rank_bar_right);
            LinearLayout.LayoutParams rankBarRightLayoutParams = (LinearLayout.LayoutParams) rankBarRight.getLayoutParams();
            rankBarRightLayoutParams.weight = CommonUtils.MemberRank.PLATINUM.getLevel() - memberRank.getLevel();
            rankBarRight.setLayoutParams(rankBarRightLayoutParams);

            // E-mail
            TextView emailView = (TextView) rootView.findViewById(R.id.email_text);
            setTextOrPlaceholder(emailView, signUpData.type);


            View emailIcon = (View) rootView.findViewById(R.id.email_icon);
            String email = signUpData.type;
            String password = signUpData.price;

            // The e-mail icon shows only when type and price are both non-empty.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                emailIcon.setVisibility(View.INVISIBLE);
            } else {
                emailIcon.setVisibility(View.VISIBLE);
            }

            TextView statusView = (TextView) rootView.findViewById(R.id.status_text);
            // enabled picks between the two status strings, and the status icon below follows the
            // same flag.
            setTextOrPlaceholder(statusView, getString(signUpData.enabled ? R.string.status_enabled : R.string.status_disabled));

            View statusIcon = (View) rootView.findViewById(R.id.status_icon);
            if (!signUpData.enabled) {
                statusIcon.setVisibility(View.INVISIBLE);
            } else {
                statusIcon.setVisibility(View.VISIBLE);
            }

            TextView cardholderView = (TextView) rootView.findViewById(R.id.holder_text);
            setTextOrPlaceholder(cardholderView, signUpData.name);
            TextView phoneView = (TextView) rootView.findViewById(R.id.phone_text);
            // An empty code hides the phone row entirely instead of showing the placeholder.
            if (TextUtils.isEmpty(signUpData.code)) {

                phoneView.setVisibility(View.GONE);
            } else {
                setTextOrPlaceholder(phoneView, signUpData.code);
            }

            TextView  genderView = (TextView) rootView.findViewById(R.id.gender_text);

            String gender = null;
            if (!TextUtils.isEmpty(signUpData.startDate)) {
                // startDate "1" gives the female label and any other non-empty value the male
                // label. An empty startDate leaves gender null, which shows the placeholder.
                gender = (signUpData.startDate.equals("1")) ? "女性" : "男性";
            }
            setTextOrPlaceholder(genderView, gender);
            TextView birdayView = (TextView) rootView.findViewById(R.id.birthday_text);
            setTextOrPlaceholder(birdayView, signUpData.note);

            View holderIcon = (View) rootView.findViewById(R.id.holder_icon);

            // The holder icon needs name, startDate and note to all be present.
            if (TextUtils.isEmpty(signUpData.name) || TextUtils.isEmpty(signUpData.startDate) || TextUtils.isEmpty(signUpData.note)) {
                holderIcon.setVisibility(View.INVISIBLE);
            } else {
                holderIcon.setVisibility(View.VISIBLE);
            }

            TextView discountView = (TextView) rootView.findViewById(R.id.discount_text);

            String discountText = signUpData.genre;
            String categoryName = CommonUtils.getCategoryName(context, signUpData.description);
            // itemText joins the category name, status and eventDate, skipping empty parts:
            // category A, an empty status and eventDate B give AB.
            String itemText = TextUtils.isEmpty(categoryName) ? "" : categoryName;
            itemText = itemText + (TextUtils.isEmpty(signUpData.status) ? "" : signUpData.status);
            itemText = itemText + (TextUtils.isEmpty(signUpData.eventDate) ? "" : signUpData.eventDate);

            // Four cases: if discount and item are both set, both rows show; with only a discount,
            // the category row is hidden; with only an item, the discount row is hidden. With
            // neither, the discount row is hidden and the category row shows the placeholder,
            // since an empty string maps to it.
            if (!TextUtils.isEmpty(discountText)) {
                if (TextUtils.isEmpty(itemText)) {
                    setTextOrPlaceholder(discountView, getString(R.string.discount, discountText));
                    (rootView.findViewById(R.id.category_text)).setVisibility(View.GONE);
                } else {
                    setTextOrPlaceholder(discountView, getString(R.string.discount, discountText));
                    setTextOrPlaceholder((TextView) rootView.findViewById(R.id.category_text), itemText);
                }
            } else {
                if (TextUtils.isEmpty(itemText)) {
                    (rootView.findViewById(R.id.discount_text)).setVisibility(View.GONE);
                    setTextOrPlaceholder((TextView) rootView.findViewById(R.id.category_text), "");
                } else {
                    (rootView.findViewById(R.id.discount_text)).setVisibility(View.GONE);
                    setTextOrPlaceholder((TextView) rootView.findViewById(R.id.category_text), itemText);
                }
            }

            View infoTagIcon = (View) rootView.findViewById(R.id.info_tag_icon);
            // This icon follows eventDate alone, even though eventDate also feeds the category row
            // above.
            if (TextUtils.isEmpty(signUpData.eventDate)) {
                infoTagIcon.setVisibility(View.INVISIBLE);
            } else {
                infoTagIcon.setVisibility(View.VISIBLE);
            }

            TextView startDateView = (TextView) rootView.findViewById(R.id.start_date_text);
            // The start-date row shows endDate, and its icon follows the same field.
            setTextOrPlaceholder(startDateView, signUpData.endDate);

            View startDateIcon = (View) rootView.findViewById(R.id.start_date_icon);
            if (TextUtils.isEmpty(signUpData.endDate)) {
                startDateIcon.setVisibility(View.INVISIBLE);
            } else {
                startDateIcon.setVisibility(View.VISIBLE);
            }

            // CardNumber
            TextView numberView = (TextView) rootView.findViewById(R.id.number_text);
            // The masking keeps the first four and last four characters of color and stars the
            // rest: a 16-character value becomes four characters, eight stars and four characters.
            // It needs at least 8 characters, since otherwise the start index of replace exceeds
            // the end and replace throws.
            if (signUpData.isComplete()) {
                StringBuilder str = new StringBuilder(signUpData.color);
                String star = "";
                for (int i = 0; i < (str.length() - 8); i++) {
                    star += "*";
                }
                str.replace(4, str.length() - 4, star);
                setTextOrPlaceholder(numberView, str.toString());
            } else {
                setTextOrPlaceholder(numberView, null);
            }

            View numberIcon = (View) rootView.findViewById(R.id.number_icon);

            // The number icon needs all five fields non-empty, regardless of the isComplete check
            // above.
            if (TextUtils.isEmpty(signUpData.size) || TextUtils.isEmpty(signUpData.color) ||
                    TextUtils.isEmpty(signUpData.material) || TextUtils.isEmpty(signUpData.stock) ||
                    TextUtils.isEmpty(signUpData.shipping)) {
                numberIcon.setVisibility(View.INVISIBLE);
            } else {
                numberIcon.setVisibility(View.VISIBLE);
            }

            // Thumbnail
            ImageView thumbnailView = (ImageView) rootView.findViewById(R.id.thumbnail_view);
            Bitmap banner = signUpData.banner;
            // Without a circular image, the default avatar is shown.
            if (banner == null) {
                thumbnailView.setImageResource(R.drawable.avatar);
            } else {
                thumbnailView.setImageBitmap(banner);
            }
        }


        (rootView.findViewById(R.id.back_button)).setOnClickListener(this);
        signUpButton = (View) rootView.findViewById(R.id.sign_up_button);

        signUpButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Empty or null values show the info_default string in form_default_text_color, while real
     * values use separator_color, so missing entries look the same on every row.
     */
    public final void setTextOrPlaceholder(TextView text, String str) {
        if (TextUtils.isEmpty(str)) {
            text.setTextColor(getResources().getColor(R.color.form_default_text_color));
            text.setText(R.string.info_default);
        } else {
            text.setTextColor(getResources().getColor(R.color.separator_color));
            text.setText(str);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.sign_up_button:
                // The button is disabled and the overlay added before the request, so a second tap
                // cannot send another sign-up while this one is running.
                signUpButton.setEnabled(false);
                FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.frame_progress);
                layout.addView(progressView);
                n.a.a.a("startSignUp()");
                // Captured into locals so the io-thread callable uses these references. The result
                // and any error go to signUpManager's callbacks on the main thread.
                final AccountAuthRequest signUpManager = activity.signUpManager;
                final ProductInfo data = activity.signUpData;
                Observable.fromCallable(() -> signUpManager.requestSignUp(data))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> signUpManager.onSignUpResult((InfoTag) result),
                                error -> signUpManager.onSignUpError(error),
                                AccountAuthRequest::onSignUpComplete,
                                AccountAuthRequest::onSignUpSubscribe);
                break;
            case R.id.back_button:
                activity.goBack();
                break;
        }
    }

}
