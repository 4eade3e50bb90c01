/*
 * Shows one product's stock across shops. onCreateView reads the goods id and flags from the
 * arguments, wires views and listeners, and registers a ShopStockDataCallback under that id in the
 * shared ContentRepository. It then starts a shop-stock request on an IO thread and delivers the
 * outcome to ShopStockApi on the main thread. Variation buttons built by createShopView seed
 * selectedGroup and selectedArea, and card or tab selection calls refreshStock, which updates the
 * summary mark and rebuilds the per-shop rows. goodsList, shops, shopIndex, selectedCode and
 * fallbackCode must be set before refreshStock or showShopDetails runs, because both read them
 * without null checks.
 */
package jp.co.rentenor.crewmembersapp.activity.shopStock;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.android.volley.RequestQueue;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import shopstock.ShopStockDataCallback;
import shopstock.ShopStockItemSelectListener;
import shopstock.ShopStockBackListener;
import shopstock.ShopStockTabClickListener;
import shopstock.ShopStockTextClickListener;
import shopstock.ShopStockItemClickListener;

import app.data.StoreHolder;
import app.data.ContentRepository;
import app.stock.GoodsSku;
import app.stock.AreaInfo;
import app.member.MemberInfo;
import app.store.request.ShopStockApi;
import app.util.NetUtilKt;
import app.util.CommonUtils;
import app.util.ImageLoader;

import i.a.a.a.g.model.value.StringPair;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomGothicTextView;
import jp.co.rentenor.crewmembersapp.widget.CustomOpenSansTextView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * 店舗在庫表示
 */
public class ShopStockFragment extends RenteNorFragment {
  public static final String TAG = ShopStockFragment.class.getSimpleName();
  
  /**
   * Null until onCreateView runs, which is why removeOverlay and showOverlay check it before
   * toggling visibility.
   */
  public ViewGroup contentGroup;
  /**
   * Dismissed in onPause when set, so a map dialog does not outlive the paused screen.
   */
  public ShopStockDialogFragment mapDialog;
  public transient NestedScrollView scrollView2;
  /**
   * Index into shops; showShopDetails reads shops.get(shopIndex), so it must be in range whenever
   * the shop list is shown.
   */
  public int shopIndex;
  public ViewGroup stockContainer;
  public CustomGothicTextView storeView;
  public ArrayList<AreaInfo> shops;
  public ArrayList<GoodsSku> goodsList;
  public transient DisplayMetrics metrics = new DisplayMetrics();
  public String goodsId;
  public String goodsStatus;
  public String cutRation;
  /**
   * selectedGroup is matched against GoodsSku.variationName1 and selectedArea against
   * variationName2; together they pick the one SKU whose stock is shown.
   */
  public String selectedGroup;
  public String selectedArea;
  public String selectedShop;
  /**
   * selectedCode is compared with StoreStock.area to pick the rows to list, while fallbackCode is
   * compared with StoreStock.store to pick the summary mark.
   */
  public String selectedCode;
  public String fallbackCode;

  /**
   * 店舗コードを指定して店舗の地図ページを開く
   *
   * @param fragment 対象のフラグメント
   * @param shopName 店舗名
   * @param shopCode 店舗コード
   */
  public static void openShopMap(ShopStockFragment fragment, String shopName, String shopCode) {
    String url = "http://www.shop.example/shop-map/?sid=" + shopCode;
    // The map page opens only when navigation is not locked. lockButtonClick always runs before
    // showIssueWebView.
    if (!fragment.buttonClickLocked) {
      fragment.lockButtonClick();
      fragment.showIssueWebView("ShopCode=" + shopCode, url);
    }
  }

  /**
   * Static pass-throughs that let the listener classes reach the activity and the card binding
   * from outside the fragment.
   */
  public static RenteNorActivity activityOf(ShopStockFragment fragment) {
    return fragment.getNanoActivity();
  }

  public static void bindCardViewOf(ShopStockFragment fragment, ViewGroup viewRoot, boolean isBig) {
    fragment.bindCardView(viewRoot, isBig);
  }

  /**
   * Both overrides do nothing on this screen.
   */
  @Override public void onAction() {

  }

  @Override public void loadPage(String url, String title) {

  }

  @Override public int getLayoutResId() {
    return R.layout.fragment_shop_stock;
  }

  /**
   * コンテンツを非表示にする
   */
  @Override
  public void removeOverlay() {
    if (contentGroup != null) {
      contentGroup.setVisibility(View.GONE);
    }
    super.removeOverlay();
  }

  /**
   * コンテンツを表示する
   */
  @Override
  public void showOverlay() {
    if (contentGroup != null) {
      contentGroup.setVisibility(View.VISIBLE);
    }
    super.showOverlay();
  }

  /**
   * カードをBIGかSMALLの表示に切り替える
   *
   * @param viewRoot ビューのルートビュー
   * @param isBig BIGにするならtrue
   */
  public final void bindCardView(ViewGroup viewRoot, boolean isBig) {
    // Child order is fixed: index 0 must be a FrameLayout, 1 a CustomGothicTextView and 2 a
    // CustomOpenSansTextView, or the casts below throw.
    NetUtilKt.shortStacktrace();
    LoadingImageView imageView = viewRoot.findViewById(R.id.image_icon);
    // For example, isBig true gives the box_size icon, a border_grey foreground, a hidden small
    // label and a visible big label. False gives box_size_small, the list background and the small
    // label.
    int size = (int) getResources().getDimension(isBig ? R.dimen.box_size : R.dimen.box_size_small);
    ViewGroup.LayoutParams childImageViewParam = imageView.getLayoutParams();
    childImageViewParam.width = size;
    childImageViewParam.height = size;
    imageView.setLayoutParams(childImageViewParam);
    FrameLayout overlay = (FrameLayout) viewRoot.getChildAt(0);
    int col = getResources().getColor(isBig ? R.color.border_grey : R.color.store_list_background);
    Drawable drawable = new ColorDrawable(col);

    overlay.setForeground(drawable);
    TextView childText = (CustomGothicTextView) viewRoot.getChildAt(1);
    childText.setVisibility(isBig ? View.GONE : View.VISIBLE);
    TextView bigText = (CustomOpenSansTextView) viewRoot.getChildAt(2);
    // The big label copies the small label's text, so both always show the same area name.
    bigText.setText(childText.getText());
    bigText.setVisibility(isBig ? View.VISIBLE : View.GONE);
    // Only expanding a card changes the selected area and reloads stock; collapsing leaves
    // selectedArea as it was.
    if (isBig) {
      selectedArea = bigText.getText().toString();
      refreshStock();
    }
    NetUtilKt.shortStacktrace();
  }

  /**
   * タブの選択状態を切り替える
   *
   * @param view 選択したビュー
   */
  public final void selectTab(View view) {
    NetUtilKt.shortStacktrace();

    // Every sibling of the tapped view is treated as a tab and cast to CustomGothicTextView, so
    // the parent must hold only such views.
    ViewGroup viewRoot = (ViewGroup) view.getParent();

    for (int i = 0; i < viewRoot.getChildCount(); i++) {
      viewRoot.getChildAt(i).setSelected(false);
      ((CustomGothicTextView) viewRoot.getChildAt(i)).setTextColor(getResources().getColor(R.color.text_black));
    }
    view.setSelected(true);
    ((CustomGothicTextView) view).setTextColor(getResources().getColor(R.color.brand_red));

    // This method only restyles the tabs; refreshStock re-reads selectedGroup and selectedArea as
    // they stand.
    refreshStock();
    NetUtilKt.shortStacktrace();
  }

  /**
   * 在庫状態に応じてマークを設定する
   *
   * @param storeStatus 在庫状態
   * @param item 表示する TextView オブジェクト
   */
  public final void setStockMark(int storeStatus, CustomGothicTextView item) {
    NetUtilKt.shortStacktrace();
    // Codes 10, 20, 30 and 40 map to the three marks, with 30 and 40 sharing one. Any other code
    // leaves mark empty, and the format string is still applied.
    String mark = "";
    switch (storeStatus) {
      case 10:
        mark = "○";
        break;
      case 20:
        mark = "△";
        break;
      case 30:
      case 40:
        mark = "×";
        break;
      default:
        break;
    }
    item.setText(getString(R.string.shop_stock_mark, mark));
    NetUtilKt.shortStacktrace();
  }

  /**
   * 在庫状況を表示する
   *
   * @param item 在庫マークを表示するビュー
   * @param storeIndex -1 の場合は既定の店舗コードで判定する
   * @param areaId 判定に使う店舗コード
   */
  public final void updateStockStatus(CustomGothicTextView item, int storeIndex, String areaId) {

    // Only the first SKU matching both selectedGroup and selectedArea is used; if none matches,
    // item keeps its old text. variationName1 and variationName2 must be non-null because equals
    // is called on them.
    for (GoodsSku goodsItem : goodsList) {
      if (goodsItem.variationName1.equals(selectedGroup)
          && goodsItem.variationName2.equals(selectedArea)) {
        for (GoodsSku.StoreStock storeItem : goodsItem.storeStocks) {
          String stockStatus = storeItem.area;
          // storeIndex only separates -1 from everything else; its value is never used as an
          // index.
          if (storeIndex == -1) {
            // 既定の店舗コードに該当する在庫がなければ "×" を表示する
            if (!applyStockMark(fallbackCode, goodsItem, item)) {
              setStockMark(40, item);
            }
            break;
          } else {
            // For other indexes, the first stock whose area equals selectedCode triggers the
            // lookup, and applyStockMark then searches all stocks of the SKU by areaId.
            if (stockStatus.equals(selectedCode)) {
              applyStockMark(areaId, goodsItem, item);
              break;
            }
          }
        }
        break;
      }
    }
  }

  /**
   * areaId を元に在庫状況の表示を変更する
   *
   * @param areaId 店舗コード
   * @param goodsItem GoodsSku 商品在庫情報
   * @param item 表示する TextView オブジェクト
   * @return 商品在庫情報から areaId に該当する在庫があったら true
   */
  public final boolean applyStockMark(String areaId, GoodsSku goodsItem, CustomGothicTextView item) {
    // TextUtils.equals treats two nulls as equal, so a null areaId matches a stock whose store is
    // null. Only the first matching stock sets the mark.
    for (GoodsSku.StoreStock storeItem : goodsItem.storeStocks) {
      if (TextUtils.equals(areaId, storeItem.store)) {
        setStockMark(storeItem.stockStatus, item);
        return true;
      }
    }
    return false;
  }

  /**
   * 在庫情報の表示を更新する
   */
  public final void refreshStock() {
    NetUtilKt.shortStacktrace();
    // The summary view is only refreshed once a shop has been chosen.
    if (selectedShop != null) {
      updateStockStatus(storeView, -1, null);
    }

    // The shop list is rebuilt only if it is already visible, so refreshStock never opens it by
    // itself.
    if (stockContainer.getVisibility() == View.VISIBLE) {
      showShopDetails();
    }
    NetUtilKt.shortStacktrace();
  }

  /**
   * 選択中のエリアの店舗一覧を表示する
   */
  public final void showShopDetails() {
    TextView stockView = stockContainer.findViewById(R.id.store_location_info);
    CustomGothicTextView stockStore = (CustomGothicTextView) scrollView2.findViewById(R.id.store_name);
    stockStore.setText(shops.get(shopIndex).areaName);
    stockView.setText(getString(R.string.shop_stock_store_info, shops.get(shopIndex).areaName));
    // Child 0 is kept as the header, and all rows from the previous build are dropped. The
    // container must have at least one child.
    stockContainer.removeViews(1, stockContainer.getChildCount() - 1);
    stockContainer.setVisibility(View.VISIBLE);

    NetUtilKt.shortStacktrace();
    GoodsSku targetItem = null;
    for (GoodsSku goodsSku : goodsList) {
      if (goodsSku.variationName1.equals(selectedGroup)
          && goodsSku.variationName2.equals(selectedArea)) {
        targetItem = goodsSku;
        break;
      }
    }

    if (targetItem != null) {
      // Starts at 1 and grows by one per added row, so the first row passes 2. It never reaches
      // -1, and rows always take the selectedCode branch of updateStockStatus.
      int lineSpace = 1;
      for (GoodsSku.StoreStock storeItem : targetItem.storeStocks) {
        // Only stocks whose area equals selectedCode become rows, each inflated from
        // view_shop_stock_info and appended below the header.
        if (storeItem.area.equals(selectedCode)) {
          RelativeLayout info = (RelativeLayout) View.inflate(getContext(), R.layout.view_shop_stock_info, null);
          TextView geoView = (CustomGothicTextView) info.findViewById(R.id.address_geolink);

          if (info.getParent() != null) {
            ((ViewGroup) info.getParent()).removeView(info);
          }
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          int padding = (int) getResources().getDimension(R.dimen.divider_margin);
          params.setMargins(padding, padding, padding, 0);
          info.setLayoutParams(params);

          stockContainer.addView(info);
          lineSpace += 1;
          // 店舗名
          String name = storeItem.storeName;
          if (name.contains("sample\u30fbstore ")) {
            String[] word = name.split("sample\u30fbstore ", 0);
            name = word[1] + "店";
          }

          SpannableString spanText = new SpannableString(name);
          spanText.setSpan(new UnderlineSpan(), 0, name.length(), 0);
          geoView.setText(spanText);

          // The listener gets the shortened display name plus the full stock entry.
          geoView.setOnClickListener(new ShopStockItemClickListener(this, name, storeItem));
          // Passes this row's store code, so the mark shows this store's stock status for the
          // selected SKU.
          updateStockStatus(((CustomGothicTextView) info.findViewById(R.id.address_text_info)), lineSpace,
              storeItem.store);
          CustomGothicTextView storeText = (CustomGothicTextView) info.findViewById(R.id.address_text_info);
        }
      }
      NetUtilKt.shortStacktrace();
    }
  }

  /**
   * バリエーション選択用のビューを生成
   *
   * @param goodsItem 対象の商品
   * @param isGroupSelect true なら画像付きボタン、false ならテキストボタンを生成する
   * @return 生成したビュー、生成しなかった場合は null
   */
  public final View createShopView(GoodsSku goodsItem, boolean isGroupSelect) {
    // A view is built only for goodsItem's own position, and only if no earlier entry shares its
    // key: the image when isGroupSelect is true, otherwise the group name. For keys [A, A, B], the
    // item at index 1 hits a match at i=1 and returns null, while B at index 2 is created.
    int targetIndex = goodsList.indexOf(goodsItem);
    String saveValue1;

    for (GoodsSku item : goodsList) {
      int index = goodsList.indexOf(item);
      // saveValue1 always comes from goodsItem, not from item. The loop therefore compares
      // goodsItem's key with each earlier entry up to targetIndex.
      saveValue1 = isGroupSelect ? goodsItem.skuImage : goodsItem.variationName1;
      String saveValue2;
      if (goodsList.indexOf(item) != 0) {
        GoodsSku parentItem = goodsList.get(index - 1);
        saveValue2 = isGroupSelect ? parentItem.skuImage : parentItem.variationName1;
      } else {
        saveValue2 = "";
      }
      // 同じ値のビューは重複して生成しない
      if (index != 0 && saveValue1.equals(saveValue2)) {
        break;
      }
      if (index == targetIndex) {

        if (isGroupSelect) {
          String imageUrl = goodsItem.skuImage;
          String areaName = goodsItem.variationName2;
          NetUtilKt.shortStacktrace();
          ViewGroup buttonGroup = (ViewGroup) scrollView2.findViewById(R.id.list_image_and_text_container);
          // 画像+テキスト部分
          RelativeLayout view = (RelativeLayout) View.inflate(getContext(), R.layout.sur_shop_stock_images_text, null);

          LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          int dimen = (int) getResources().getDimension(R.dimen.view_margin);
          param.setMargins(dimen, 0, dimen, 0);
          view.setLayoutParams(param);

          // The view is attached to the container here, so the returned view already has a parent
          // and must not be added again.
          buttonGroup.addView(view);
          int size = (int) getResources().getDimension(R.dimen.box_size_small);
          LoadingImageView imageView = (LoadingImageView) view.findViewById(R.id.image_icon);
          ViewGroup.LayoutParams imageParam = imageView.getLayoutParams();
          imageParam.width = size;
          imageParam.height = size;
          imageView.setLayoutParams(imageParam);
          imageView.setLoadingVisible(false);
          if (TextUtils.isEmpty(imageUrl)) {
            // nullもしくは、空文字列の場合は画像を読み込ませない。
            imageView.setLoadingVisible(false);
          } else {
            // The stored image value is turned into a full URL by CommonUtils.toImageUrl before
            // loading.
            new ImageLoader(this).load(CommonUtils.toImageUrl(imageUrl), imageView, null);
          }

          TextView nameText = view.findViewById(R.id.list_button_text);
          nameText.setText(areaName);
          nameText.setVisibility(View.VISIBLE);

          // The first image button built becomes the default area, and later buttons do not
          // override it.
          if (selectedArea == null) {
            selectedArea = areaName;
          }
          view.setOnClickListener(new ShopStockTabClickListener(this));


          NetUtilKt.shortStacktrace();
          return view;
        } else {
          String groupName = goodsItem.variationName1;
          NetUtilKt.shortStacktrace();
          LinearLayout buttonContainer = (LinearLayout) scrollView2.findViewById(R.id.list_button_container);
          // テキスト部分
          TextView textView = new CustomGothicTextView(getContext(), null);
          Drawable background = getResources().getDrawable(R.drawable.selector_store_stock_tab);
          LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          int dimen = (int) getResources().getDimension(R.dimen.view_margin);
          param.setMargins(dimen, 0, dimen, 0);
          textView.setLayoutParams(param);
          textView.setBackground(background);
          textView.setText(groupName);
          textView.setTextColor(getResources().getColor(R.color.text_black));
          textView.setGravity(Gravity.CENTER);
          buttonContainer.addView(textView);

          // Likewise, the first text button built fixes the default group.
          if (selectedGroup == null) {
            selectedGroup = groupName;
          }

          textView.setOnClickListener(new ShopStockTextClickListener(this));

          NetUtilKt.shortStacktrace();
          return textView;
        }
      }
    }

    return null;
  }

  @Override
  public void setPanelVisible(boolean isVisible) {
    // isVisible is not read; the toolbar is always set to the SHOP_STOCK state.
    RenteNorActivity activity = getNanoActivity();
    activity.setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.SHOP_STOCK, false, true);
  }

  /**
   * Viewのライフサイクル 画面の生成時にLayoutを展開 return 生成されたView
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    NetUtilKt.shortStacktrace();
    super.onCreateView(inflater, container, savedInstanceState);
    // getArguments() must be non-null and is expected to carry GOODS_STATUS, CUT_RATION and
    // BUNDLE_GOODS_ID_KEY.
    goodsStatus = getArguments().getString("GOODS_STATUS");
    cutRation = getArguments().getString("CUT_RATION");
    Activity activity = getActivity();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    goodsId = getArguments().getString("BUNDLE_GOODS_ID_KEY");
    NetUtilKt.shortStacktrace();
    // Views are looked up from rootView after the super call; stockContainer and storeView sit
    // inside scrollView2.
    scrollView2 = rootView.findViewById(R.id.store_scroll_2);
    contentGroup = rootView.findViewById(R.id.content_group);
    stockContainer = scrollView2.findViewById(R.id.container_stock_store);
    CustomGothicTextView addressGeoLink = scrollView2.findViewById(R.id.address_geolink);
    addressGeoLink.setOnClickListener(new ShopStockItemSelectListener(this));
    String linkText = addressGeoLink.getText().toString();
    SpannableString content = new SpannableString(linkText);
    // Underlines the label's existing text so it reads as a link.
    content.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
    addressGeoLink.setText(content);

    ((LinearLayout) rootView.findViewById(R.id.btt_back)).setOnClickListener(new ShopStockBackListener(this));
    storeView = scrollView2.findViewById(R.id.address_text_info);

    // first holds the product name and second the member's issue date when present. The pair is
    // sent with the stock request.
    StringPair sku = new StringPair();

    ContentRepository github = ContentRepository.getInstance();
    String cacheKey = goodsId;
    ShopStockDataCallback callback = new ShopStockDataCallback(this);
    // The callback is stored under the goods id in the shared repository before the request
    // starts.
    github.shopStockCallbacks.put(cacheKey, callback);

    // 商品詳細から商品名を取得する
    sku.first = github.getProductDetail(goodsId).info.goodsName;

    // member情報を取得
    MemberInfo storeHolder = StoreHolder.getStore();
    if (storeHolder != null && !TextUtils.isEmpty(storeHolder.issueDate)) {
      sku.second = storeHolder.issueDate;
    }

    // 商品の店舗在庫状況を取得する
    ContentRepository stockRepository = ContentRepository.getInstance();
    RequestQueue requestQueue = ((RenteNorApplication) getNanoActivity().getApplication()).getRequestQueue();
    String stockGoodsId = goodsId;
    ShopStockApi api = stockRepository.shopStockApi;
    // The repository becomes the API's listener before the request is issued.
    api.listener = stockRepository;
    // requestShopStock runs on Schedulers.io() and emits through the emitter. Success, failure and
    // completion are handled on the main thread by ShopStockApi.
    Observable.create(emitter -> api.requestShopStock(sku, stockGoodsId, requestQueue, emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> api.onShopStockLoaded(stockGoodsId, result),
            error -> api.onShopStockFailed(stockGoodsId, error),
            ShopStockApi::onComplete,
            ShopStockApi::onSubscribe);
    NetUtilKt.shortStacktrace();
    // The toolbar starts in the SEARCH state here, while setPanelVisible and reload set
    // SHOP_STOCK.
    getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.SEARCH, false, true);
    NetUtilKt.shortStacktrace();

    return rootView;
  }


  /**
   * Viewのライフサイクル 実行中状態をバックグランドに移行させる際に呼び出されるメソッド
   */
  @Override
  public void onPause() {
    NetUtilKt.shortStacktrace();
    super.onPause();
    // Closes any kept map dialog when the screen pauses.
    if (mapDialog != null) {
      mapDialog.dismiss();
    }
    NetUtilKt.shortStacktrace();
  }

  /**
   * Viewのライフサイクル バックグランドから、フォアグランドに復帰させる時に呼び出されるメソッド
   */
  @Override
  public void onResume() {
    NetUtilKt.shortStacktrace();
    super.onResume();
    NetUtilKt.shortStacktrace();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    NetUtilKt.shortStacktrace();
    super.onSaveInstanceState(outState);
    NetUtilKt.shortStacktrace();
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    NetUtilKt.shortStacktrace();
    super.onViewStateRestored(savedInstanceState);
    NetUtilKt.shortStacktrace();
  }

  @Override
  public void reload() {
    // Only resets the toolbar to SHOP_STOCK; no new stock request is made.
    RenteNorActivity activity = getNanoActivity();
    activity.setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.SHOP_STOCK, false, true);
  }

  /**
   * 保持しているダイアログを表示するダイアログフラグメント
   */
  public static class ShopStockDialogFragment extends DialogFragment {
    /**
     * The dialog to show, built outside this class. It must be assigned before the fragment is
     * shown.
     */
    public AlertDialog dialog;

    /**
     * ダイアログの生成
     *
     * @param savedInstanceState 保存済みの Bundle インスタンス
     * @return 生成された Dialog インスタンス
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Returns the stored dialog instead of building one, so the dialog's look and buttons come
      // from the code that filled the field.
      return dialog;
    }
  }
}
