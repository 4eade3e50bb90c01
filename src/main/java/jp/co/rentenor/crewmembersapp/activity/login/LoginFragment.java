/*
 * Shows the login form and passes every button press to LoginActivity as a uiHandler message
 * rather than acting on it itself. The activity reaches into this fragment's public views: it
 * reads the id and password fields, toggles loginButton and adds progressView as an overlay. These
 * fields must therefore be set in onCreateView before any such message is handled.
 */
package jp.co.rentenor.crewmembersapp.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BaseFragment;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = LoginFragment.class.getSimpleName();
    public LoginActivity activity;
    public Context context;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public View rootView, progressView;
    public EditText loginIdField, passwordField;
    public View loginButton ,nextButton;

    @Override
    public void onClick(View v) {
        // Clicks are ignored while buttonClickLocked is set, and each handled button calls
        // lockButtonClick before acting.
        if (buttonClickLocked) {
            return;
        }
        Message m = null;
        // The what values match uiHandler cases: 6 sends the login, 8 acts as back, and 7 opens
        // the guide.
        switch(v.getId()) {
        case R.id.login_login_button:
            lockButtonClick();
            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard of the window holding the clicked view before the message is
            // posted.
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            m = Message.obtain();
            m.what = 6;
            break;
        case R.id.login_member:
            lockButtonClick();
            InputMethodManager imm2 = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm2.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            m = Message.obtain();
            m.what = 8;
            break;
        case R.id.login_first_use_guide_button:
            lockButtonClick();
            InputMethodManager imm3 = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm3.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // The guide button stays disabled until onResume enables it again, which happens when
            // the fragment comes back to the foreground.
            nextButton.setEnabled(false);

            m = Message.obtain();
            m.what = 7;
            break;
        }
        if (m != null) {
            activity.uiHandler.sendMessage(m);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // Inflated without a parent so the activity can add it to and remove it from the root
        // frame as the progress overlay.
        progressView = (FrameLayout)inflater.inflate(R.layout.widget_login_progress, null);
        activity = (LoginActivity) this.getActivity();
        context = activity;
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        loginIdField = (EditText)rootView.findViewById(R.id.ego_edt_login_id);
        loginIdField.setTypeface(RenteNorApplication.sGothic);
        passwordField = (EditText)rootView.findViewById(R.id.ego_edt_password);
        passwordField.setTypeface(RenteNorApplication.sGothic);

        loginButton = rootView.findViewById(R.id.login_login_button);
        loginButton.setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.login_first_use_guide_button);
        nextButton.setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.login_error_message)).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.login_member).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(nextButton!=null){
            nextButton.setEnabled(true);
        }
    }
}
