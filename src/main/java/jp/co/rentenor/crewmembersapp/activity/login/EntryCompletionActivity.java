/*
 * Shows the sign-up completion screen. It reads the email, password and credit flag from the
 * launching intent and wires the register button to EntryCompletionClickListener. It receives the
 * outcome of ACTION_LOGIN through the SelectListener callbacks from a LoginPresenter created in
 * onCreate. On success it clears the busy state, sets the not-login flag and restarts
 * StartupActivity; on failure it clears the busy state and shows a system error dialog.
 */
package jp.co.rentenor.crewmembersapp.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.crew.members.core.action.entry.EntryCompletionClickListener;
import app.store.request.LoginPresenter;
import app.storage.AppPreferences;
import app.util.ApiException2;
import app.net.callback.SelectListener;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.StartupActivity;

public class EntryCompletionActivity extends Activity
		implements SelectListener {

	public FrameLayout overlayView;
	public FrameLayout rootView;
	public View submitButton;
	public String email;
	public String password;
	public LoginPresenter presenter;
	/**
	 * Set from the "credit" extra and used once in onCreate to decide whether the credit layout is
	 * shown.
	 */
	public boolean isCredit = false;

	@Override
	public void onCreate(Bundle inSavedInstance) {
		super.onCreate(inSavedInstance);

		final String w_methodName = "onCreate";
		String w_message = w_methodName + "(" + inSavedInstance + ")";

		Intent w_intent = getIntent();
		if (w_intent != null) {
			email = w_intent.getStringExtra("c_email");
			password = w_intent.getStringExtra("c_password");
			isCredit = w_intent.getBooleanExtra("credit", false);
		}

		LayoutInflater w_layoutInflater = getLayoutInflater();
		rootView = (FrameLayout) w_layoutInflater.inflate(R.layout.activity_entry_completion, null);
		overlayView = (FrameLayout) w_layoutInflater.inflate(R.layout.overlay_loading, null);

		submitButton = rootView.findViewById(R.id.register_button);
		submitButton.setOnClickListener(
				new EntryCompletionClickListener(this));
		// The credit layout is shown only when the intent did not set credit to true; a missing
		// extra or missing intent counts as false.
		if (! isCredit) {
			View creditView = rootView.findViewById(R.id.entry_credit_layout);
			creditView.setVisibility(View.VISIBLE);
		}

		setContentView(rootView);

		// The presenter gets the application context and this activity as its view; onDestroy
		// clears that link.
		presenter = new LoginPresenter(this.getApplicationContext());
		presenter.view = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cleared so the presenter no longer refers to this destroyed activity.
		presenter.view = null;
		presenter = null;
	}

	@Override
	public void notifyValue(String action, Object value) {
		if (action.equals("ACTION_LOGIN")) {
			restoreForm();

			// ログイン完了画面へ遷移.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setComponent(
					new ComponentName(getApplicationContext(), StartupActivity.class));
			intent.putExtra("startBySignup", true);

			RenteNorApplication.setSignUpCompletion(false);
			AppPreferences.setNotLoginFlag(this, true);

			startActivity(intent);
			finish();
		}
	}

	/**
	 * Undoes the busy state: removes overlayView from overlay_container, which has no effect if it
	 * is not attached there, and re-enables the submit button.
	 */
	public final void restoreForm() {
		((FrameLayout) rootView.findViewById(R.id.overlay_container)).removeView(overlayView);
		submitButton.setEnabled(true);
	}

	@Override
	public void notifyResult(String action, ApiException2 result) {
		if (action.equals("ACTION_LOGIN")) {
			restoreForm();

			// ログインのエラーの場合はダイアログのみを表示する.
			showDialog(DIALOG_ERROR_SYSTEM);
		}
	}

	/**
	 * The only dialog id onCreateDialog builds; any other id yields null.
	 */
	static final int DIALOG_ERROR_SYSTEM = 1;

	@Override
	public Dialog onCreateDialog(int which) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_common, null);

		TextView messageView = (TextView) layout.findViewById(R.id.dialog_message);

		switch (which) {
		case DIALOG_ERROR_SYSTEM:
			messageView.setText(R.string.dialog_error_system);

			break;

		default:
			return null;
		}

		builder.setView(layout);
		builder.setPositiveButton(R.string.dialog_close, null);
		AlertDialog alertDialog = builder.create();
		// バックキーでクローズさせない.
		alertDialog.setCancelable(false);
		// ダイアログ外を押してもクローズさせない.
		alertDialog.setCanceledOnTouchOutside(false);

		return alertDialog;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String w_message = "onKeyDown(" + keyCode + "," + event + ")";


		// Returning true consumes the back key, so the back key does not leave this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 何もしない。

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

}
