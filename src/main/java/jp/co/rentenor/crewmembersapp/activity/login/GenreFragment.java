/*
 * Lets the user pick men or women on a login-flow screen and routes register and login taps to the
 * hosting LoginActivity. The men/women taps log analytics and Karte events, store the choice in
 * isMenSelected and redraw the activated states. The register and login taps post messages with
 * what 6 and 8 to activity.uiHandler. Each handled tap goes through the shared click lock.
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
import android.view.WindowManager;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BaseFragment;

public class GenreFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = GenreFragment.class.getSimpleName();

	public LoginActivity activity;
	public Context context;
	public DisplayMetrics displayMetrics = new DisplayMetrics();
	public View menButton;
	public View menIndicator;
	public View womenButton;
	public View womenIndicator;

	/**
	 * Defaults to men, so on first display the men button and indicator are activated.
	 */
	public boolean isMenSelected = true;

	@Override
	public void onClick(View view) {
		final int id = view.getId();

		switch (id) {
		case R.id.men_button:
			// Each case checks buttonClickLocked and then locks, so a second tap is ignored until
			// the lock is released.
			if (buttonClickLocked) return;
			// 行動ログ.
			AnalyticsTracker.instance.track("select_men", null);
			KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_SELECT_MEN, null, null);
			lockButtonClick();
			isMenSelected = true;
			updateSelection();
			break;

		case R.id.women_button:
			if (buttonClickLocked) return;
			// 行動ログ.
			AnalyticsTracker.instance.track("select_women", null);
			KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_SELECT_WOMEN, null, null);
			lockButtonClick();
			isMenSelected = false;
			updateSelection();
			break;
		case R.id.register_member:
			if (buttonClickLocked) return;
			lockButtonClick();
			// The fragment only posts a Message to the activity's uiHandler; the activity decides
			// what happens next.
			Message msg = Message.obtain();
			msg.what = 6;
			activity.uiHandler.sendMessage(msg);
			break;
		case R.id.select_login:
			if (buttonClickLocked) return;
			lockButtonClick();
			msg = Message.obtain();
			msg.what = 8;
			activity.uiHandler.sendMessage(msg);
			break;
		}
	}

	/**
	 * The host must be a LoginActivity, since getActivity() is cast to it. Its startFromNotLogin
	 * flag decides whether the login entry is shown and clickable; when hidden, the entry gets no
	 * click listener.
	 */
	@Override
	public View onCreateView(
			LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
		super.onCreateView(layoutInflater, container, bundle);
		View view = layoutInflater.inflate(R.layout.fragment_genre, container, false);

		activity = (LoginActivity) getActivity();
		context = activity;

		WindowManager windowManager = activity.getWindowManager();
		Display defaultDisplay = windowManager.getDefaultDisplay();
		defaultDisplay.getMetrics(displayMetrics);

		boolean startFromNotLogin = activity.startFromNotLogin;

		menButton = view.findViewById(R.id.men_button);
		menButton.setOnClickListener(this);
		womenButton = view.findViewById(R.id.women_button);
		womenButton.setOnClickListener(this);
		menIndicator = view.findViewById(R.id.men_indicator);
		womenIndicator = view.findViewById(R.id.women_indicator);

		View loginGroup = view.findViewById(R.id.select_login);
		if (startFromNotLogin) {
			loginGroup.setVisibility(View.VISIBLE);
			loginGroup.setOnClickListener(this);
		} else {
			loginGroup.setVisibility(View.GONE);
		}

		View registerView = view.findViewById(R.id.register_member);
		registerView.setOnClickListener(this);

		// The first draw applies the current isMenSelected value before the view is returned.
		updateSelection();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Keeps the two choices mutually exclusive: with isMenSelected false, the men button and
	 * indicator are deactivated and the women button and indicator are activated.
	 */
	public final void updateSelection() {
		menButton.setActivated(isMenSelected);
		menIndicator.setActivated(isMenSelected);
		womenButton.setActivated(! isMenSelected);
		womenIndicator.setActivated(! isMenSelected);
	}
}
