/*
 * Lets the user pick a shop from an area-grouped list and register it as the favorite shop.
 * onAttach creates the ShopRequestTask and makes this fragment its listener. onCreateView fills
 * the list from ShopCache and seeds shopCode from the stored member's street field, and the
 * selection callback then overwrites shopCode and shopName. Submit sends shopCode, and the success
 * callback saves the pair in several places before going back. onDetach unhooks the listener.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.data.ShopCache;
import app.data.StoreHolder;
import app.shop.Shop;
import app.net.callback.SyncListener;
import app.store.request.ShopRequestTask;
import app.util.ApiException2;

import util.log.Logger;

import java.util.List;

import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;
import jp.co.rentenor.crewmembersapp.widget.StoreLocationListLayout;

/**
 * 店舗選択画面
 */
public class MypageStoreLocationListFragment extends RenteNorFragment implements View.OnClickListener, SyncListener {

	public static final String TAG = MypageStoreLocationListFragment.class.getSimpleName();

	public StoreLocationListLayout storeLocationListLayout;

	public Context context;

	public ShopRequestTask storePresenter;

	public boolean showSubmit = true;

	/**
	 * The list callback, the submit request and the success handler all share these two fields.
	 * The selection callback sets them together, and onCreateView derives shopName from shopCode
	 * through ShopCache.
	 */
	public String shopCode;
	public String shopName;

	public MypageStoreLocationListFragment() {
		new DisplayMetrics();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_mypage_location_list;
	}

	@Override
	public void loadPage(String url, String base64Data) {
	}

	@Override
	public void onAction() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		storePresenter = new ShopRequestTask(context);
		storePresenter.listener = this;
	}


	@Override
	public void onClick(View v) {
		// Clicks that arrive while another fragment is current are dropped here, before any
		// request is built.
		if(!isCurrentFragment()) {
			return;
		}

		switch (v.getId()) {
			case R.id.back_button: {
				getNanoActivity().onBackPressed();
				break;
			}
			case R.id.submit:
				showLoading();
				// Only shopCode is sent. The outcome comes back with the tag
				// ACTION_SHOP_REGISTER_FAVORITE through notifyResult or notifyValue, and both hide
				// the loading view shown here.
				storePresenter.requestWithAuthCheck(false, 1, shopCode);
				break;
			default:
				break;
		}
	}

	/**
	 * 画面生成時に呼び出されます。
	 * UIの初期化等を行なってください。
	 *
	 * @param inflater Fragment用のviewを生成するためのLayoutInflater
	 * @return Fragment用のview
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Arguments must be set before this runs. A missing key reads as false, which hides the
		// submit button.
		showSubmit = getArguments().getBoolean("BUNDLE_SHOW_SUBMIT");

		context = getActivity();

		storeLocationListLayout = rootView.findViewById(R.id.store_list_layout);

		// 下部固定
		rootView.findViewById(R.id.back_button).setOnClickListener(this);
		rootView.findViewById(R.id.submit).setOnClickListener(this);

		// 選択店舗を取得
		if(StoreHolder.getStore() != null) {
			shopCode = StoreHolder.getStore().street;
		}

		storeLocationListLayout.setOnClickListener((StoreLocationListLayout.OnStoreSelectedListener) (name, code, layout) -> {
			shopCode = code;
			shopName = name;
		});

		String [] areaArray = getNanoActivity().getResources().getStringArray(R.array.area);
		ShopCache cache = ShopCache.getInstance();
		List<List<Shop>> shopList = ShopCache.shopsByStamp;
		storeLocationListLayout.setData(areaArray, shopList, getString(R.string.shop_location_choose), true);

		// 選択中の店名を表示
		TextView selectingShopNameText = rootView.findViewById(R.id.shop_name);
		// The assignment inside setText keeps shopName in step with shopCode before the user
		// touches the list.
		selectingShopNameText.setText(shopName = cache.getShopName(shopCode));

		TextView title = rootView.findViewById(com.talbeza.android.abfsdk.R.id.title);

		if(showSubmit) {
			rootView.findViewById(R.id.submit).setVisibility(View.VISIBLE);
			title.setText(R.string.shop_choose_title_1);
			// With submit shown, the list is filled a second time, using the shop_location_all
			// label in place of shop_location_choose.
			storeLocationListLayout.setData(areaArray, shopList, getString(R.string.shop_location_all), true);
		}
		else {
			rootView.findViewById(R.id.submit).setVisibility(View.GONE);
			title.setText(R.string.shop_choose_title_2);
		}

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Clearing the listener keeps late responses away from a detached fragment; onAttach
		// builds a new task on the next attach.
		storePresenter.listener = null;
		storePresenter = null;
	}

	@Override
	public void setPanelVisible(boolean visible) {
		// setPanelVisible and reload do the same work: hide the toolbar and record one screen view
		// in each tracker.
		getNanoActivity().setToolbarState(this, RenteNorToolbar.ToolbarState.NONE, false, false, false);

		KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MY_PAGE_SHOP_LIST, null, null);
		AnalyticsTracker.instance.track("my_page_shop_list_view", null);
	}

	@Override
	public void reload() {
		final RenteNorActivity activity = getNanoActivity();
		activity.setToolbarState(this, RenteNorToolbar.ToolbarState.NONE, false, false, false);

		KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MY_PAGE_SHOP_LIST, null, null);
		AnalyticsTracker.instance.track("my_page_shop_list_view", null);

	}

	@Override
	public void notifyResult(String actionTag, ApiException2 e) {
		// On failure the loading view is hidden, the error is shown and the screen stays open
		// without saving anything locally.
		if(actionTag.equals("ACTION_SHOP_REGISTER_FAVORITE")) {
			hideLoading();

			Toast.makeText(context, R.string.string_dialog_error_message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void notifyValue(String actionTag, Object v) {
		if(actionTag.equals("ACTION_SHOP_REGISTER_FAVORITE")) {
			hideLoading();

			// The choice is first saved through MypageStoreLocationFragment.saveShop, then copied
			// into the stored member and the members card, then into preferences. Only after that
			// does the screen close.
			MypageStoreLocationFragment.saveShop(shopName, shopCode);

			RenteNorActivity activity = getNanoActivity();
			Logger.debug("FavoriteShopCode=" + shopCode);
			if(StoreHolder.getStore() != null) {
				StoreHolder.getStore().street = shopCode;
				activity.setMembersCardData(StoreHolder.getStore(), false);
			}

			// The name and code are written through two separate editors. Both apply calls are
			// queued before onBackPressed.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("select_shop_name", shopName).apply();

			// app固有のパラメータは保存しておく
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("select_shop_code", shopCode);
			editor.apply();

			getNanoActivity().onBackPressed();
		}
	}
}
