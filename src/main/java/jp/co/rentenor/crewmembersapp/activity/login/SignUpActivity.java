/*
 * Runs the two-page sign-up flow. It shows the entry page or the confirmation page as fragments,
 * crops a picked photo into a circular image, and chains the network requests that follow a
 * sign-up. Four request objects are built in onCreate with this activity as their callback target
 * and are detached in onDestroy, so their replies reach notifyValue or notifyResult. After sign-up
 * succeeds, the chain runs login, then a photo upload when a circular image exists, then
 * startSignUpRequest when signUpData.isComplete() holds, then the e-mail auth request, and finally
 * opens EntryCompletionActivity. signUpData is the form state shared by both pages and every
 * request, and currentPage drives both showFragment and goBack.
 */
package jp.co.rentenor.crewmembersapp.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.net.callback.DataListener;
import app.net.callback.MenuListener;
import app.net.callback.SelectListener;
import app.net.callback.TimeoutListener;
import app.store.request.AccountAuthRequest;
import app.store.request.LoginPresenter;
import app.store.request.MemberProfileApi;
import app.store.request.RegisterCreditTask;
import app.util.ApiException2;
import product.info.InfoTag;
import product.info.ProductInfo;

import java.io.IOException;
import java.io.InputStream;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BaseActivity;
import jp.co.rentenor.crewmembersapp.activity.BaseFragment;

/**
 * Hosts the two sign-up pages and receives every network result for the flow through notifyValue
 * and notifyResult. The dispatch in those methods decides which request runs next.
 */
public class SignUpActivity extends BaseActivity implements SelectListener, DataListener, MenuListener, TimeoutListener {

    /**
     * Each page's tag is the simple class name of its fragment. It serves as the fragment-manager
     * tag and as the findFragment key, so the two pages never share a tag.
     */
    public enum Page {
        SignUp(SignUpFragment.class.getSimpleName()),
        SignUpConfirmation(SignUpConfirmationFragment.class.getSimpleName());

        public String tag;

        Page(String tag) {
            this.tag = tag;
        }

    }

    public Context context;

    /**
     * These four are set in onCreate and nulled in onDestroy. Any use of them after onDestroy
     * would throw NullPointerException.
     */
    public LoginPresenter loginManager;
    public AccountAuthRequest signUpManager;
    public RegisterCreditTask photoManager;
    public MemberProfileApi sessionManager;

    /**
     * Holds the form values that both fragments and all requests read. notifyValue also writes the
     * login id returned by sign-up into its label field.
     */
    public ProductInfo signUpData;
    /**
     * Passed to EntryCompletionActivity as the credit extra. notifyValue and notifyResult set it
     * before each call to sendEmailAuth.
     */
    public boolean isCredit = false;

    /**
     * Starts at SignUp. goBack resets it to SignUp before it pops the confirmation page.
     */
    public Page currentPage = Page.SignUp;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        n.a.a.a("onCreate(" + savedInstanceState + ")");

        context = this;

        // Each manager gets the application context, while this activity is registered as the
        // target of its callbacks.
        loginManager = new LoginPresenter(this.getApplicationContext());
        loginManager.view = this;

        signUpManager = new AccountAuthRequest(this.getApplicationContext());
        signUpManager.listener = this;

        sessionManager = new MemberProfileApi(this.getApplicationContext());
        sessionManager.listener = this;

        photoManager = new RegisterCreditTask(this.getApplicationContext());
        photoManager.listener = this;

        setContentView(R.layout.activity_sign_up);

        // Adds the fragment for currentPage, which is SignUp on a fresh start.
        this.showFragment();

    }

    @Override
    public void onStart() {
        super.onStart();
        n.a.a.a("onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        n.a.a.a("onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        n.a.a.a("onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        n.a.a.a("onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        n.a.a.a("onDestroy()");

        // Each listener is cleared before its reference is dropped, so a reply that arrives late
        // cannot call into a destroyed activity.
        loginManager.view = null;
        loginManager = null;

        signUpManager.listener = null;
        signUpManager = null;

        sessionManager.listener = null;
        sessionManager = null;

        photoManager.listener = null;
        photoManager = null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        n.a.a.a("onKeyDown(" + keyCode + "," + event + ")");
        // Back is consumed here and routed through goBack. On the confirmation page it therefore
        // returns to the entry page instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 18 is handled; results for any other code are ignored. Nothing happens
        // if the entry-page fragment can no longer be found.
        if (requestCode == 18) {

            SignUpFragment fragment = (SignUpFragment) findFragment(Page.SignUp.tag);
            if (fragment != null) {
                Uri imageUri = null;
                // A cancelled pick leaves imageUri null, so the current photo stays.
                if (Activity.RESULT_OK == resultCode) {
                    if (data != null && data.getData() != null){
                        imageUri = data.getData();
                    } else {
                        // When RESULT_OK arrives with no data Uri, the Uri kept on the fragment in
                        // photoUri is used instead.
                        imageUri = fragment.photoUri;
                    }
                }

                if (imageUri != null) {
                    try {
                        // The image view is cleared before the old bitmaps are recycled, because
                        // drawing a recycled bitmap throws. The fields are then nulled so nothing
                        // keeps using them.
                        if (fragment.signUpForm.thumbnail != null) {
                            fragment.photoView.setImageDrawable(null);
                            fragment.signUpForm.thumbnail.recycle();
                            fragment.signUpForm.banner.recycle();
                            fragment.signUpForm.thumbnail = null;
                            fragment.signUpForm.banner = null;
                        }

                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                                fragment.activity.getContentResolver(), imageUri);

                        // A second stream is opened because getBitmap has already consumed its
                        // own. It is closed in finally even if reading the EXIF data fails.
                        InputStream startInputStream = fragment.activity.getContentResolver().openInputStream(imageUri);
                        int rotate = 0;
                        if (startInputStream != null) {
                            try {
                                ExifInterface exif = new ExifInterface(startInputStream);
                                // A missing orientation tag yields 0, which falls through the
                                // switch below and leaves the image unrotated.
                                rotate = exif.getAttributeInt("Orientation", 0);
                            } finally {
                                startInputStream.close();
                            }
                        }


                        Matrix matrix = new Matrix();
                        float x = 0;
                        // Uses integer division, so a 1001-pixel-wide image gives a pivot of 500.
                        float px = bitmap.getWidth() / 2;
                        float py = bitmap.getHeight() / 2;
                        // EXIF orientation values: 3 = 180, 6 = 90, 8 = 270 degrees
                        switch (rotate) {
                            case 8:
                                x = 270;
                                break;
                            case 6:
                                x = 90;
                                break;
                            case 3:
                                x = 180;
                                break;
                        }
                        // Any orientation value other than 3, 6 and 8, including the mirrored
                        // ones, keeps x at 0.
                        matrix.setRotate(x, px, py);
                        // createBitmap fits the rotated bounds, so a 90 or 270 degree turn swaps
                        // width and height: a 1200x800 image becomes 800x1200.
                        Bitmap roatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                        // A new ARGB_8888 bitmap starts fully transparent, so everything outside
                        // the circle drawn below stays transparent.
                        Bitmap thumbnail = Bitmap.createBitmap(roatedBitmap.getWidth(), roatedBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                        BitmapShader bitmapShader = new BitmapShader(roatedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(bitmapShader);

                        int cx = roatedBitmap.getWidth() / 2;
                        int cy = roatedBitmap.getHeight() / 2;
                        Canvas canvas = new Canvas(thumbnail);
                        // The radius is half the shorter side. For 1200x800, cx 600 and cy 400
                        // give a radius of 400: a circle 800 wide, centred in the 1200x800 canvas.
                        int radius = Math.min(cx, cy);
                        canvas.drawCircle(cx, cy, radius, paint);

                        float transRate = fragment.photoView.getWidth() / radius;
                        canvas.scale(transRate, transRate);

                        // The view shows the circular image. signUpForm keeps the full rotated
                        // bitmap as thumbnail and the circular one as banner, and the recycle
                        // block above frees both on the next pick.
                        fragment.photoView.setImageBitmap(thumbnail);
                        fragment.signUpForm.thumbnail = roatedBitmap;
                        fragment.signUpForm.banner = thumbnail;

                    } catch (IOException e) {
                        // An IOException from reading the image is only printed, and the thumbnail
                        // and banner fields then stay null.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Last step of the chain. It removes the progress overlay and starts EntryCompletionActivity
     * with signUpData.type and price as c_email and c_password plus isCredit. It then sets the
     * application-wide completion flag and closes this activity so that Back cannot return to it.
     */
    public final void openEntryCompletion() {

        hideProgress();

        n.a.a.a("requestEntryCompletionActivity()");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(this.getApplicationContext(), EntryCompletionActivity.class));
        intent.putExtra("c_email", signUpData.type);
        intent.putExtra("c_password", signUpData.price);
        intent.putExtra("credit", isCredit);

        startActivity(intent);
        RenteNorApplication.setSignUpCompletion(true);
        // overridePendingTransition has to follow startActivity to apply to this switch.
        this.overridePendingTransition(R.anim.fragment_open_enter, R.anim.fragment_close_exit);
        this.finish();
    }

    public final void startSignUpRequest() {
        // The reply comes back through this activity's listener methods, since it is
        // photoManager's listener.
        photoManager.requestWithAuthCheck(false, 0, signUpData);
    }

    public final void sendEmailAuth() {
        // The fields are copied into locals first, so the background callable reads the values
        // current at call time. label holds the login id stored after a successful sign-up. The
        // request runs on an io thread, and each callback runs on the main thread.
        n.a.a.a("startSendEmailAuth()");
        final AccountAuthRequest manager = signUpManager;
        final String email = signUpData.type;
        final String password = signUpData.price;
        final String id = signUpData.label;
        Observable.fromCallable(() -> manager.requestSendEmailAuth(email, password, id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> manager.onSendEmailAuthResult((AccountAuthRequest.EmailAuthResult) result),
                        error -> manager.onSendEmailAuthError(error),
                        AccountAuthRequest::onSendEmailAuthComplete,
                        AccountAuthRequest::onSendEmailAuthSubscribe);
    }

    /**
     * Reverses what the confirmation page's sign-up click did: it removes the progress overlay and
     * re-enables the button. Does nothing if that page is not found.
     */
    public final void hideProgress() {
        n.a.a.a("removeProgress()");
        SignUpConfirmationFragment fragment = (SignUpConfirmationFragment) findFragment(Page.SignUpConfirmation.tag);
        if (fragment != null) {
            FrameLayout layout = (FrameLayout) fragment.rootView.findViewById(R.id.frame_progress);
            layout.removeView(fragment.progressView);
            fragment.signUpButton.setEnabled(true);
        }
    }

    public final void showConfirmationError() {
        // Makes the ll_base view visible on the confirmation page. Does nothing when that page is
        // not found.
        SignUpConfirmationFragment fragment = (SignUpConfirmationFragment) findFragment(Page.SignUpConfirmation.tag);
        if (fragment != null) {
            fragment.rootView.findViewById(R.id.ll_base).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyValue(final String action, final Object value) {
        // Success dispatcher for the flow: each action picks the next request, and unknown actions
        // are ignored.
        if (action.equals("ACTION_LOGIN")) {
            // After login, a circular photo is uploaded first. The ACTION_UPLOAD_PHOTO branch
            // below then repeats the remaining choice between startSignUpRequest and
            // sendEmailAuth.
            if (signUpData.banner != null) {
                sessionManager.uploadPhoto(this.getApplicationContext(), signUpData.banner, null);
                return;
            } else if (signUpData.isComplete()) {
                startSignUpRequest();
                return;
            }
            isCredit = true;
            sendEmailAuth();
            return;
        } else if (action.equals("ACTION_SIGN_UP")) {
            InfoTag tag = (InfoTag) value;
            n.a.a.a("completeSignUpView data:" + tag.toString());

            // Only result code 200 counts as success. The returned login id is stored in label,
            // where sendEmailAuth later reads it, before logging in with the same type and price
            // values.
            if (tag.resultCode == 200) {

                AnalyticsTracker.instance.trackEvent("register", tag.loginId, null);
                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_SIGNUP, null, null);
                signUpData.label = tag.loginId;
                n.a.a.a("startLogIn()");
                loginManager.login2(signUpData.type, signUpData.price);
            } else {
                // Any other code ends the flow on the confirmation page: the progress overlay is
                // removed and the error view is shown.
                hideProgress();

                if (tag.resultMessage != null && tag.resultMessage.equals("validate_error")) {
                    tag.name.equals("c_email");
                }
                showConfirmationError();
            }
            return;
        } else if (action.equals("ACTION_SIGN_UP_SEND_EMAIL")) {
            this.openEntryCompletion();
            return;
        } else if (action.equals("ACTION_UPLOAD_PHOTO")) {
            if (signUpData.isComplete()) {
                this.startSignUpRequest();
            } else {
                isCredit = true;
                sendEmailAuth();
            }
            return;
        } else if (action.equals("ACTION_REGISTER_CREDIT")) {
            // Every success branch that reaches sendEmailAuth sets isCredit to true first.
            isCredit = true;
            sendEmailAuth();
            return;
        }
    }

    @Override
    public void notifyResult(final String action, final ApiException2 e) {
        // Failure dispatcher that mirrors notifyValue. A failed login or upload still moves on to
        // the next step, a failed e-mail auth still opens the completion screen, and only a failed
        // sign-up stops the flow.
        n.a.a.b("onError action:" + action + " e:" + e.toString());
        if (action.equals("ACTION_LOGIN")) {
            if (signUpData.banner != null) {
                sessionManager.uploadPhoto(this.getApplicationContext(), signUpData.banner, null);
                return;
            } else if (signUpData.isComplete()) {
                startSignUpRequest();
                return;
            }
            isCredit = true;
            sendEmailAuth();
            return;
        } else if (action.equals("ACTION_SIGN_UP")) {
            hideProgress();
            showConfirmationError();
            return;
        } else if (action.equals("ACTION_SIGN_UP_SEND_EMAIL")) {
            this.openEntryCompletion();
            return;
        } else if (action.equals("ACTION_UPLOAD_PHOTO")) {
            if (signUpData.isComplete()) {
                this.startSignUpRequest();
            } else {
                isCredit = true;
                sendEmailAuth();
            }
            return;
        } else if (action.equals("ACTION_REGISTER_CREDIT")) {
            // A failed ACTION_REGISTER_CREDIT is the only case that sends e-mail auth with
            // isCredit false.
            isCredit = false;
            sendEmailAuth();
            return;
        }

    }

    /**
     * Shows a fixed message in a dialog that Back and outside taps cannot dismiss. The empty
     * listener means the button only closes the dialog.
     */
    public void showErrorDialog() {
        n.a.a.a("onCreateDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_simple, null);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
        tvMessage.setText(R.string.registration_not_completed_message);

        builder.setView(dialogView);
        builder.setPositiveButton(R.string.send,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                    }
                }
        );
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Tells the user that the link could not be opened because no app handles it. The dialog
     * closes only with its OK button.
     */
    public void showBrowserError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_unavailable_url, null);
        TextView messageView = (TextView) dialogView.findViewById(R.id.dialog_message);
        messageView.setText(R.string.message_unavailable);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public void goBack() {
        // On SignUp the activity closes with an exit animation. On SignUpConfirmation, currentPage
        // is reset and the back-stack entry added by showFragment is popped, which reveals the
        // entry page beneath.
        switch (currentPage) {
            case SignUp:
                n.a.a.a("finishMe()");
                this.finish();
                this.overridePendingTransition(0, R.anim.close_exit);

                break;
            case SignUpConfirmation:
                currentPage = Page.SignUp;

                fragmentManager.popBackStack();

                break;
        }
    }

    /**
     * Both branches run the same transaction, but a found fragment that is already added is left
     * as it is. A new fragment first gets its tag and animation
     * arguments, and default returns without adding anything.
     */
    public final void showFragment() {
        String tag = currentPage.tag;

        // Looking up by tag first reuses an existing instance, such as one the framework restored,
        // instead of creating a duplicate.
        BaseFragment fragment = findFragment(tag);
        if (fragment == null) {

            Bundle args = new Bundle();
            args.putString("BUNDLE_ID_TAG", tag);
            args.putInt("BUNDLE_ID_ANIMATION", 1);

            switch (currentPage) {
                case SignUp:
                    fragment = new SignUpFragment();
                    break;
                case SignUpConfirmation:
                    fragment = new SignUpConfirmationFragment();
                    break;
                default:
                    return;
            }

            fragment.setArguments(args);

            FragmentTransaction transaction = ((FragmentManager) fragmentManager).beginTransaction();
            // add rather than replace keeps the entry page in header_frame underneath the
            // confirmation page.
            transaction.add(R.id.header_frame, fragment, tag);
            // This back-stack entry is what goBack pops to leave the confirmation page.
            transaction.addToBackStack(null);
            // commitAllowingStateLoss lets the commit run even after state has been saved, at the
            // cost that the change can be lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
        } else if (!fragment.isAdded()) {
            FragmentTransaction transaction = ((FragmentManager) fragmentManager).beginTransaction();
            transaction.add(R.id.header_frame, fragment, tag);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

}
