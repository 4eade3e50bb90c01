/*
 * Main tabbed screen of the app. It keeps one container fragment per bottom-navigation tab (home,
 * search, favorite, store, my page, cart) and switches between them with hide/show transactions.
 * It routes back presses, deep links, push starts and activity results to the right container.
 * Member data arrives in notifyValue from MembersCardTask and is spread through shared singletons
 * such as StoreHolder, ContentRepository and CartSession into the members card, barcode, photo,
 * coupons and shop. onCreate builds everything, and onResume refreshes it. When the activity
 * finishes, onPause and onDestroy call releaseResources to detach listeners and clear those
 * singletons.
 */
package jp.co.rentenor.crewmembersapp.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.collection.LruCache;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorronix.bdash.mobile.analytics.ScreenViewBuilder;
import com.dorronix.bdash.mobile.analytics.Tracker;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.alarm.AlarmCanceller;
import app.analytics.BdashEventSender;
import app.callback.BackPressListener;
import app.callback.BitmapListener;
import app.callback.ItemResultCallback;
import app.callback.StaffParamsMap;
import app.callback.MyPageStateListener;
import app.callback.NavigationHandler;
import app.callback.RefreshListener;
import app.callback.ScreenStateListener;
import app.callback.SearchRefreshCallback;
import app.callback.StaffBannerListener;
import app.callback.ToggleListener;
import app.ActivityTracker;
import app.data.StaffListManager;
import app.data.CallbackRegistry;
import app.data.CartSession;
import app.data.ContentRepository;
import app.data.FavoriteFirstNotifier;
import app.data.GoodsReceiver;
import app.data.FavoriteSecondNotifier;
import app.data.FavoriteThirdNotifier;
import app.data.GoodsFavoriteManager;
import app.data.HistoryManager;
import app.data.IssueListLoader;
import app.data.KarteManager;
import app.data.MessageListManager;
import app.data.NearbySearchHandler;
import app.data.PointSummary;
import app.data.ColorSettings;
import app.data.ShopCache;
import app.data.StoreDataManager;
import app.data.StoreHolder;
import app.core.BooleanState;
import app.core.ModelHolder;
import app.core.Toggle;
import app.core.TypedEvents;
import app.ui.listener.StoreInfoView;
import app.net.callback.CompleteListener;
import app.net.callback.EventListener;
import app.net.callback.LoginListener;
import app.listener.PhotoListener;
import app.location.LocationUpdateListener;
import app.location.GeofenceManager;
import app.location.LocationUpdater;
import app.location.SettingsCallback;
import app.coordinate.model.ListResponse;
import app.coordinate.model.CategoryList;
import app.coordinate.model.CouponList;
import app.coordinate.model.GoodsListRequest;
import app.coordinate.model.StatusListResponse;
import app.coordinate.model.GenreCatalog;
import app.coordinate.model.SkuDetail;
import app.coordinate.model.Staff;
import app.member.MemberInfo;
import app.theme.ThemeItem;
import app.model.scan.ScanResultData;
import app.shop.Shop;
import app.shop.ShopInfo;
import app.store.request.CrmAuthRequest;
import app.store.request.CartRequester;
import app.store.request.CategoryRequest2;
import app.store.request.CoordinateDetailsRequest2;
import app.store.request.CouponListRequest2;
import app.store.request.FavoriteGoodsRequest;
import app.store.request.FittingCartApi;
import app.store.request.GoodsRequestManager;
import app.store.request.HashtagApi;
import app.store.request.IssueRequester;
import app.store.request.MembersCardTask;
import app.store.request.MessagePushRequest;
import app.store.request.ShopRequestTask;
import app.store.request.PhotoTask;
import app.store.request.Placeholder;
import app.store.request.CurrentPointRequest;
import app.store.request.RankingListRequester;
import app.store.request.ShopStockApi;
import app.store.request.StaffRequests;
import app.store.request.StampTask;
import app.store.request.SuggestRequester;
import app.storage.AppPreferences;
import app.util.ApiException2;
import app.util.CommonUtils;
import app.util.AppSettingsHolder;
import app.util.PermissionRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.farvorite.FavoriteFragment;
import jp.co.rentenor.crewmembersapp.activity.home.CartActivity;
import jp.co.rentenor.crewmembersapp.activity.home.CartWebViewFragment;
import jp.co.rentenor.crewmembersapp.activity.home.HomeFragment;
import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsSaveActivity;
import jp.co.rentenor.crewmembersapp.activity.login.LoginActivity;
import jp.co.rentenor.crewmembersapp.activity.login.SignUpActivity;
import jp.co.rentenor.crewmembersapp.activity.mypage.HistoryFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.MessageDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.MyPageFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.MypageStoreLocationFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.ProfileEditFragment;
import jp.co.rentenor.crewmembersapp.activity.scan.ScanActivity;
import jp.co.rentenor.crewmembersapp.activity.search.SearchSubcategoryFragment;
import jp.co.rentenor.crewmembersapp.activity.search.SearchTopFragment;
import jp.co.rentenor.crewmembersapp.activity.store.StoreFragment;
import jp.co.rentenor.crewmembersapp.activity.web.ChatWebViewActivity;
import jp.co.rentenor.crewmembersapp.activity.web.WebViewFragment;
import jp.co.rentenor.crewmembersapp.widget.CouponListLayout;
import jp.co.rentenor.crewmembersapp.widget.CouponView;
import jp.co.rentenor.crewmembersapp.widget.CustomImageView;
import jp.co.rentenor.crewmembersapp.widget.GlobalNavi;
import jp.co.rentenor.crewmembersapp.widget.HistoryListLayout;
import jp.co.rentenor.crewmembersapp.widget.LinkView;
import jp.co.rentenor.crewmembersapp.widget.MembersCardView;
import jp.co.rentenor.crewmembersapp.widget.MessageListLayout;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;
import jp.co.rentenor.crewmembersapp.widget.PointView;

import org.json.JSONException;
import org.json.JSONObject;

public class RenteNorActivity extends BannerActivity
  implements CompleteListener, EventListener, LoginListener
{
  /**
   * This field is static, so every instance shares the not-logged-in mode. onCreate sets it from
   * the start intent, and releaseResources puts it back to false. While it is true, member
   * loading, geofencing and the MyPage views are skipped, and several tabs show the login prompt
   * panel instead.
   */
  public static boolean startByNotLogin;
  public LinkView linkView;
  public View bottomPanel;
  public RelativeLayout messageLayout;
  public View bottomCloseView;
  public CouponView couponView;
  public View toastContainer;
  public CouponListLayout couponListLayout;
  public MessageListLayout myPageMessageList;
  public MessageListLayout allMessageList;
  public ViewGroup coachOverlay;
  public LinearLayout messageHeader;
  public View coachCouponView;
  public FrameLayout historyContainer;
  public View coachFavoriteView;
  public HistoryListLayout historyList;
  public View coachChatView;
  /**
   * Holds the barcode decoded from the saved PNG. displayBarcode recycles the previous bitmap
   * before replacing it, and releaseResources recycles whatever is left.
   */
  public Bitmap barcodeBitmap;
  /**
   * Holds the circular member photo made by displayPhoto. It is recycled and replaced on every
   * successful photo load and handed to BitmapListener child fragments.
   */
  public Bitmap photoBitmap;
  /**
   * bannerBitmap and cropBitmap are set as a pair by onActivityResult request 18. cropBitmap is
   * the rotated picked image and bannerBitmap is its circular copy. Both are recycled before a new
   * pick replaces them.
   */
  public Bitmap bannerBitmap;
  /**
   * When this is set and backInterceptEnabled is true, onBackPressed takes the player out of full
   * screen instead of navigating. changeMainView pauses it on every tab change.
   */
  public com.google.android.youtube.player.YouTubePlayer playServicesClient;
  public Bitmap cropBitmap;
  public boolean backInterceptEnabled;
  /**
   * Registered with the LocalBroadcastManager in onCreate for the "GET_CART_SESSION" action, and
   * unregistered in releaseResources.
   */
  public BroadcastReceiver cartSessionReceiver;
  public MembersCardTask membersCardTask;
  public boolean membersUpdating;
  public StampTask stampTask;
  public PhotoTask photoTask;
  public CurrentPointRequest pointTask;
  public String appType;
  public String parameter;
  /**
   * Makes refreshHomeFragment run only once per instance. The first of notifyValue, onResume or
   * the cart-recovery path to reach it refreshes home and then sets this to true.
   */
  public boolean loginHandled;
  public HomeButtonReceiver homeButtonReceiver;
  /**
   * Id of a dialog opened from a callback. onPause dismisses it when the id is between 1 and 3, so
   * a result that comes in while the screen is away does not leave the dialog hanging.
   */
  public int pendingDialogId;
  public GlobalNavi globalNavi;
  public NavigationHandler mainHandler;
  public BaseContainerFragment homeContainer;
  public BaseContainerFragment storeContainer;
  public BaseContainerFragment mypageContainer;
  public BaseContainerFragment searchContainer;
  public BaseContainerFragment favoriteContainer;
  public BaseContainerFragment cartContainer;
  public RenteNorToolbar toolbar;
  /**
   * The caller's callback for the coupon load started by loadMembersCard. The coupon result or
   * error calls it once and then clears it. onMembersUpdateError also fires it with an error and
   * clears it.
   */
  public ContentRepository.ResultCallback2 pendingCallback;
  public PermissionRequester permissionRequester;
  public ViewGroup rootContainer;
  public View toastView;
  /**
   * Width and height of the default display, read in onCreate. screenHeight is then reduced by the
   * status bar height.
   */
  public int screenWidth;
  public TextView toastText;
  public int screenHeight;
  public GoodsFavoriteManager.StatusCallback insertCallback;
  public MembersCardView membersCardView;
  public GoodsFavoriteManager.ResultCallback2 deleteCallback;
  public PointView pointView;
  public StoreInfoView storeInfoView;
  public LocationUpdater.ResultCallback2 vicinityShopListener;
  public RelativeLayout shopLayout;
  /**
   * The last shop reported by the vicinity callback set up in setVicinityShopListener, with its
   * name filled in from ShopCache.
   */
  public ShopInfo vicinityShop;
  public LocationUpdater locationUpdater;
  public Handler handler = new Handler();
  /**
   * These four start flags are read from the launch intent in onCreate and onNewIntent. onResume
   * and onWindowFocusChanged act on each one once and then reset it.
   */
  public boolean startByCheckInPush = false;
  public boolean startByRemotePush = false;
  public boolean startByNearbyShop = false;
  public boolean startByRemotePushBDash = false;
  /**
   * Check-in extras copied by checkStartByCheckIn. onWindowFocusChanged passes them to
   * showCheckInBanner the first time the window gains focus after a check-in push start.
   */
  public String checkInPoint = null;
  public String checkInStamp = null;
  public String checkInStampKind = null;
  public String checkInMessage = null;
  public String checkInShopName = null;
  /**
   * A sign-up start sets both signUpRequested and geofenceForbidden. onStart then switches to
   * MYPAGE. The first tab change away from MYPAGE clears geofenceForbidden and starts geofencing.
   */
  public boolean signUpRequested = false;
  public boolean geofenceForbidden = false;
  public String remotePushMessageId = null;
  public String bdashMessageId = null;
  /**
   * onPause sets firstResume to true, and the end of onResume sets it to false. onActivityResult
   * sets returningFromActivity. Together they decide whether onResume reloads member data: it does
   * after a plain pause, but not when returning from an activity started for a result.
   */
  public boolean firstResume = true;
  public boolean returningFromActivity = false;
  /**
   * Set from the "KEY_RECOVERY_CART_SESSION" extra of the last activity result. The next onResume
   * that is not a fresh one reopens the cart session when it is true, and every onResume clears
   * it.
   */
  public boolean recoverCartSession = false;
  /**
   * Stays true from the fresh-resume reload until a members update succeeds or fails, or onPause
   * runs. While it is true, onMembersUpdateError keeps the stored member instead of dropping it.
   */
  public boolean membersLoading = false;
  /**
   * Incremented by getNextCounter, which returns the value it had before the increment.
   */
  public int counter = 0;
  /**
   * cartSheetShown and scanSheetShown record that the login prompt panel was opened with its close
   * button visible. changeMainView shows the panel again on HOME or SEARCH while they are set, and
   * the panel's close button clears both.
   */
  public boolean cartSheetShown = false;
  public boolean scanSheetShown = false;
  /**
   * Receives a fresh ShopInfo from updateShop each time the member's shop is resolved.
   */
  public ArrayList<ShopSelectListener> shopSelectListeners = new ArrayList<>();
  /**
   * Listeners are added once each through addMembersUpdateListener. They are called from the last
   * to the first when a members update ends.
   */
  public ArrayList<MembersUpdateListener> membersUpdateListeners = new ArrayList<>();
  /**
   * Subscriptions to TypedEvents made in onCreate. onDestroy disposes each one and empties the
   * list.
   */
  public final ArrayList<Disposable> disposables = new ArrayList<>();
  /**
   * The registration is released after every update. Only a complete load starts geofencing and
   * pushes the member's shop to listeners; a Toggle event is posted either way.
   */
  public ShopCache.ShopDataListener shopDataListener = new ShopCache.ShopDataListener() {
    @Override
    public void onShopDataLoaded(boolean isComplete) {
      n.a.a.a("shopDataController onUpdate isComplete=%b", isComplete);
      n.a.a.a("GEO-DBG onUpdated : %b", isComplete);
      // The cache's single listener is this one; it is dropped after every update.
      ShopCache.getInstance().listener = null;
      if (isComplete) {
        n.a.a.a("GEO-DBG DEBUG_NEAR_BY_SHOP_EVENT : %b", Boolean.FALSE);
        RenteNorActivity.this.startGeofencing();
        RenteNorActivity.this.updateShop();
      }
      Toggle event = new Toggle(isComplete);
      TypedEvents.subject.onNext(event);
    }
  };
  /**
   * The data listener that loadFavoriteGoods installs on GoodsFavoriteManager. Each result is
   * passed on to that manager's own callback lists. A completed delete or insert first announces
   * its update type through notifyUpdate. After that, every registered callback gets the result,
   * whether it completed or not.
   */
  public GoodsFavoriteManager.DataListener favoriteGoodsListener = new GoodsFavoriteManager.DataListener() {
    public void onDelete(boolean isComplete, String updateType) {
      String message = "FavoriteGoods-DBG getFavoriteGoodsDataList#favoriteGoodsDataController onDelete isComplete="
          + isComplete;
      int i = 0;
      n.a.a.a(message);
      GoodsFavoriteManager manager = GoodsFavoriteManager.getInstance();
      if (isComplete) {
        manager.notifyUpdate("UPDATE_TYPE_DELETE");
      }
      int size = manager.resultCallbacks.size();
      for (; i < size; i++) {
        manager.resultCallbacks.get(i).onResult(isComplete, updateType);
      }
    }

    public void onInsert(boolean isComplete) {
      String message = "FavoriteGoods-DBG getFavoriteGoodsDataList#favoriteGoodsDataController onInsert isComplete="
          + isComplete;
      int i = 0;
      n.a.a.a(message);
      GoodsFavoriteManager manager = GoodsFavoriteManager.getInstance();
      if (isComplete) {
        manager.notifyUpdate("UPDATE_TYPE_INSERT");
      }
      for (; i < manager.insertCallbacks.size(); i++) {
        manager.insertCallbacks.get(i).onInserted(isComplete);
      }
    }

    public void onQuery(boolean isComplete, String updateType) {
      String message = "FavoriteGoods-DBG favoriteGoodsDataController onQuery isComplete=" + isComplete
          + " updateType=" + updateType;
      int i = 0;
      n.a.a.a(message);
      // An incomplete query and a query that leaves the goods cache empty both end in
      // onQueryEmpty. queryCallbacks hear about a query only when the cache holds at least one
      // SkuDetail.
      if (!isComplete) {
        GoodsFavoriteManager.getInstance().onQueryEmpty();
        return;
      }
      GoodsFavoriteManager manager = GoodsFavoriteManager.getInstance();
      HashMap favoriteGoods = GoodsFavoriteManager.goodsCache;
      if (favoriteGoods.isEmpty()) {
        n.a.a.a("FavoriteGoods-DBG FavoriteGoods empty");
        manager.onQueryEmpty();
        return;
      }
      ArrayList list = new ArrayList<>(favoriteGoods.entrySet());
      int size = list.size();
      for (int index = 0; index < size; index++) {
        n.a.a.a("FavoriteGoods-DBG FavoriteGoods [" + index + "]"
            + ((SkuDetail) ((Map.Entry) list.get(index)).getValue()).toString());
      }
      int callbackCount = manager.queryCallbacks.size();
      for (; i < callbackCount; i++) {
        manager.queryCallbacks.get(i).onFavoriteChanged(isComplete, updateType);
      }
    }
  };

  /**
   * Hands the photo (or null while the old one is being recycled) to those children of the current
   * tab's top fragment that implement BitmapListener. The top fragment itself must also implement
   * BitmapListener, otherwise no child is told.
   */
  public static void notifyPhotoChanged(RenteNorActivity activity, Bitmap bitmap) {
    Fragment fragment = activity.currentFragment();
    if (fragment instanceof BitmapListener) {
      for (Fragment child : ((BaseFragment) fragment).getChildManager().getFragments()) {
        if (child instanceof BitmapListener) {
          ((BitmapListener) child).onBitmapReady(bitmap);
        }
      }
    }
  }

  /**
   * Makes the toast panel transparent and removes its container from the window manager, where
   * showToast added it. The removal happens only while the container still has a parent, so a
   * later call from another animation callback does nothing more.
   */
  public static void removeToast(RenteNorActivity activity) {
    activity.toastView.setAlpha(0.0F);
    if (activity.toastContainer.getParent() != null) {
      ((WindowManager) activity.getSystemService("window")).removeView(activity.toastContainer);
      ViewParent parent = activity.toastContainer.getParent();
      if (parent instanceof ViewGroup) {
        ((ViewGroup) parent).removeView(activity.toastContainer);
      }
    }
  }

  /**
   * Returns true only when dialog 8 is shown. That needs the STORE tab, a StoreFragment on top
   * and type 1. A failed check-in (type 2) only reloads the stamps and returns false.
   */
  @Override
  public boolean showBannerAndDialog(int type, String point, String stamp, String stampKind, String message) {
    String log = "showBannerAndDialog(" + type + "," + point + "," + stamp + "," + stampKind + "," + message + ")";
    boolean shown = false;
    n.a.a.a(log);
    if (globalNavi.getCurrentItem() != GlobalNavi.Tab.STORE) {
      return false;
    }
    BaseFragment store = this.storeContainer;
    if (store == null) {
      return false;
    }
    RenteNorFragment fragment = (RenteNorFragment) store.getTopFragment();
    if (fragment instanceof StoreFragment) {
      // The store screen shows the check-in in its own stamp card, which is reloaded here.
      StoreFragment storeFragment = (StoreFragment) fragment;
      storeFragment.refreshStampList();
      if (type == 1) {
        showDialog(8);
        shown = true;
      }
    }
    return shown;
  }

  /**
   * Click handler for the deny button of dialog 16. It stores the DENIED code under
   * "background_location_status". On API 29 and above, startGeofencing then returns without asking
   * for location permission again.
   */
  public void onBackgroundLocationDenied(AlertDialog dialog, View view) {
    dialog.dismiss();
    Context applicationContext = getApplicationContext();
    CommonUtils.PermissionState status = CommonUtils.PermissionState.DENIED;
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
    editor.putString("background_location_status", status.code);
    editor.apply();
  }

  /**
   * pendingCallback is stored first because the coupon result reaches it through the field, not
   * through the argument. A second call before the first result arrives replaces the callback, so
   * only the latest caller is answered.
   */
  public void loadMembersCard(ContentRepository.ResultCallback2 callback) {
    this.pendingCallback = callback;
    // With no member loaded there is no referral code to ask coupons for, so a members update is
    // started instead. When that update succeeds, setMembersCardData calls this method again with
    // pendingCallback.
    if (StoreHolder.getStore() == null) {
      startMembersCardUpdate();
      return;
    }
    ContentRepository repository = ContentRepository.getInstance();
    RequestQueue requestQueue = ((RenteNorApplication) getApplication()).getRequestQueue();
    String membersNumber = StoreHolder.getStore().referralCode;
    String accessToken = AppPreferences.getAccessToken(this);
    String expires = PreferenceManager.getDefaultSharedPreferences(this).getString("expires", null);
    ContentRepository.ResultCallback2 couponCallback = new ContentRepository.ResultCallback2() {
      @Override
      public void onError() {
        RenteNorActivity.this.couponView.setErrorVisible(true);
        RenteNorActivity.this.couponListLayout.setErrorVisible(true);
        ContentRepository.ResultCallback2 pending = RenteNorActivity.this.pendingCallback;
        if (pending != null) {
          pending.onError();
        }
        RenteNorActivity activity = RenteNorActivity.this;
        activity.pendingCallback = null;
        activity.updateMyPageCoupons();
      }

      @Override
      public void onComplete(Object result) {
        RenteNorActivity.this.couponView.refresh();
        RenteNorActivity.this.couponListLayout.refresh();
        ContentRepository.ResultCallback2 pending = RenteNorActivity.this.pendingCallback;
        if (pending != null) {
          pending.onComplete(result);
        }
        RenteNorActivity.this.pendingCallback = null;
        CouponList summary = repository.listApi;
        View badge;
        int visibility;
        // The MyPage tab badge follows the latest coupon list. For example, three coupons make it
        // visible (0), and an empty or missing list hides it (8). Both cases then refresh the link
        // view through updateMyPageCoupons.
        if (summary != null && !summary.coupons.isEmpty()) {
          GlobalNavi navi = RenteNorActivity.this.globalNavi;
          if (navi != null) {
            badge = navi.myPageBadge;
            if (badge != null) {
              visibility = 0;
              badge.setVisibility(visibility);
            }
          }
        } else {
          GlobalNavi navi = RenteNorActivity.this.globalNavi;
          if (navi != null) {
            badge = navi.myPageBadge;
            if (badge != null) {
              visibility = 8;
              badge.setVisibility(visibility);
            }
          }
        }
        RenteNorActivity.this.updateMyPageCoupons();
      }
    };
    // Coupons are requested only when the referral code, access token and "expires" value are all
    // non-empty. If any is missing, nothing is sent and pendingCallback stays set until a later
    // call answers it.
    if (!TextUtils.isEmpty(membersNumber)) {
      CouponListRequest2 couponRequester = repository.couponRequester;
      couponRequester.listener = repository;
      if (!TextUtils.isEmpty(membersNumber) && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)) {
        // The request runs on the io scheduler and its result or error is delivered on the main
        // thread. That lets the callbacks touch couponView, couponListLayout and the navigation
        // badge directly.
        Observable.create(emitter -> couponRequester.request(membersNumber, accessToken, expires, requestQueue, emitter))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> couponRequester.deliverResult(couponCallback, result),
                error -> couponRequester.deliverError(couponCallback, error),
                CouponListRequest2::onComplete, CouponListRequest2::onSubscribe);
      }
    }
  }

  /**
   * Shows the coupon count of the last coupon load on My Page (in its link view), once that view
   * and the member data exist.
   */
  public final void updateMyPageCoupons() {
    MemberInfo member = StoreHolder.getStore();
    if (linkView != null && member != null) {
      linkView.setupLinkView(member);
    }
  }

  /**
   * Signs the member out by clearing every cookie, stopping monitoring when it was on, cancelling
   * alarms, deleting the saved photo and clearing stored member data. It then restarts
   * StartupActivity with "startByLogout" and sends a login event with status false. Dialog 3's OK
   * button and notifyResult's token or credential errors both lead here.
   */
  public final void logout() {
    getApplicationContext();
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.removeAllCookies(null);
    cookieManager.flush();
    if (AppPreferences.isMonitoringEnabled(getApplicationContext())) {
      AppPreferences.setMonitoringFlag(getApplicationContext(), false);
      // Stops the beacon monitoring (the controller's stop request).
      ((RenteNorApplication) getApplication()).getCheckInController().loadCheckInCampaign();
    }
    RenteNorApplication.setCheckIn5minutesFlag(false);
    AlarmCanceller.cancelAll(this);
    // The photo path must be read before resetKeepingSettings clears it. Only its file name is
    // kept and looked up under the app's own files/photo folder. For example, a stored
    // "/any/dir/me.jpg" deletes dataDir + "/files/photo/me.jpg".
    String photoPath = PreferenceManager.getDefaultSharedPreferences(this).getString("PHOTO_FILEPATH", null);
    File file;
    if (photoPath != null) {
      file = new File(getApplicationInfo().dataDir + "/files/photo/" + new File(photoPath).getName());
    } else {
      file = null;
    }
    if (file != null && file.exists()) {
      file.delete();
    }
    // The member's stored data (access token, ids, photo path) is cleared once the photo path has
    // been read; first-run and coach-mark settings are kept.
    AppPreferences.resetKeepingSettings(getApplicationContext(), true);
    AppPreferences.setNotLoginFlag(this, true);
    if (CookieManager.getInstance().getCookie("https://crew.shop.example/ja/members") != null) {
      CookieManager.getInstance().removeAllCookies(null);
    }
    Intent intent = new Intent(this, StartupActivity.class);
    intent.setPackage(getPackageName());
    intent.addFlags(67108864);
    intent.putExtra("startByLogout", true);
    startActivity(intent);
    KarteManager karteManager = KarteManager.instance;
    KarteManager.ScreenEvent event = KarteManager.ScreenEvent.EVENT_LOGIN;
    // The login event carries {"status": false}. A JSONException from put is passed to the error
    // handler, and the event is still sent with whatever the object holds.
    JSONObject object = new JSONObject();
    try {
      object.put("status", false);
    } catch (JSONException e) {
      n.a.a.c(e);
    }
    karteManager.sendEvent(event, null, object);
    g.a.a.e.w karteTracker = g.a.a.a.r.g_3;
    if (karteTracker != null) {
      karteTracker.b();
    }
  }

  public final void hideFragmentPanel(Fragment fragment) {
    if (fragment instanceof ScreenStateListener) {
      ((ScreenStateListener) fragment).setPanelVisible(false);
    }
  }

  /**
   * Ordinals 0 to 3 map to the home, search, favorite and store containers, the same order
   * fragmentFor uses. The chosen container is refreshed or popped to its root. Ordinal 4 (my page)
   * also moves the shared history list back into the MyPage root. Any other ordinal, such as the
   * cart, does nothing.
   */
  public final void selectTab(GlobalNavi.Tab tab) {
    int ordinal = tab.ordinal();
    BaseContainerFragment container;
    if (ordinal != 0) {
      if (ordinal != 1) {
        if (ordinal != 2) {
          if (ordinal != 3) {
            if (ordinal != 4) {
              return;
            }
            refreshContainer(mypageContainer);
            setHistoryFragment((RenteNorFragment) mypageContainer.rootFragment);
            return;
          }
          container = this.storeContainer;
        } else {
          container = favoriteContainer;
        }
      } else {
        container = searchContainer;
      }
    } else {
      container = homeContainer;
    }
    refreshContainer(container);
  }

  /**
   * Called for each BooleanState event. The store info view always shows the current staff item,
   * and a members update is started only when the event is enabled.
   */
  public final void onBannerEvent(BooleanState event) {
    storeInfoView.showStoreInfo(StaffListManager.getInstance().currentStaffItem);
    if (event.enabled) {
      startMembersCardUpdate();
    }
  }

  /**
   * Session cookies are removed before the new session is loaded, and sessionChanged tells the
   * next openCartFragment to run the web login again.
   */
  public void openCartSession(String url) {
    CartSession session = CartSession.getInstance();
    CookieManager.getInstance().removeSessionCookies(null);
    session.loadSession(this, url);
    session.sessionChanged = true;
    BaseFragment fragment = fragmentFor(GlobalNavi.Tab.CART);
    if (fragment != null) {
      // Resetting loginStep to 0 lets the next openCartFragment build the target URL for the new
      // session. While loginStep is not 0, openCartFragment skips its URL handling.
      CartWebViewFragment cartFragment = (CartWebViewFragment) fragment.getTopFragment();
      if (cartFragment != null) {
        cartFragment.loginStep = 0;
      }
    }
  }

  /**
   * A visible coach-mark overlay is closed on any back press, and the press then carries on with
   * normal back handling.
   */
  public final void handleBackPress() {
    n.a.a.a("backStack");
    ViewGroup overlay = coachOverlay;
    Fragment lastFragment = null;
    if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
      coachOverlay.removeAllViews();
      coachCouponView = null;
      coachFavoriteView = null;
      coachChatView = null;
      coachOverlay.setVisibility(View.GONE);
    }
    // When fragmentManager.getBackStackEntryCount() is positive, the current top fragment gets the
    // press first. fragmentManager.popBackStack() runs only when that fragment returns false.
    if (fragmentManager.getBackStackEntryCount() > 0) {
      Fragment current = currentFragment();
      if (current instanceof BackPressListener && ((BackPressListener) current).onBackPressed()) {
        n.a.a.a("IBackKeyView.onBackPressed() return true. fragment=" + current);
        return;
      }
      fragmentManager.popBackStack();
    } else {
      // With an empty back stack, the current tab's container decides. Before asking it, the
      // search tab resets its filter and the my page tab takes back the shared history list. If
      // the container does not handle the press, the activity finishes.
      GlobalNavi.Tab currentItem = globalNavi.getCurrentItem();
      RenteNorFragment mainFragment = fragmentFor(currentItem);
      n.a.a.a("backStack getMainFragment=" + mainFragment);
      if (mainFragment instanceof BackPressListener) {
        if (currentItem == GlobalNavi.Tab.SEARCH) {
          if (mainFragment.isAdded()) {
            List<Fragment> list = mainFragment.getChildFragmentManager().getFragments();
            int size = list.size();
            boolean resetFilter = true;
            // previousFragment ends as the second-to-last child before any null entry. For
            // example, children [SearchTopFragment, results] give SearchTopFragment, so the search
            // text is cleared and the filter is rebuilt from scratch. A SearchSubcategoryFragment
            // instead gets a new filter that keeps the old category. Any other fragment leaves the
            // filter as it is.
            if (1 < size) {
              Fragment previousFragment = null;
              for (Fragment child : list) {
                if (child == null) {
                  break;
                }
                if (lastFragment != null) {
                  previousFragment = lastFragment;
                }
                lastFragment = child;
              }
              if (previousFragment != null) {
                boolean keepCategory;
                if (previousFragment instanceof SearchTopFragment) {
                  SearchTopFragment searchTop = (SearchTopFragment) previousFragment;
                  searchTop.searchEditText.clearComposingText();
                  searchTop.searchEditText.setText("");
                  keepCategory = false;
                } else {
                  keepCategory = previousFragment instanceof SearchSubcategoryFragment;
                  resetFilter = false;
                }
                if (resetFilter) {
                  ColorSettings holder = ColorSettings.instance;
                  holder.filter = holder.buildFilter();
                } else if (keepCategory) {
                  ColorSettings holder = ColorSettings.instance;
                  GoodsListRequest.CategoryType category = holder.filter.category;
                  GoodsListRequest filter = holder.buildFilter();
                  filter.category = category;
                  holder.filter = filter;
                }
              }
            }
          }
        } else if (currentItem == GlobalNavi.Tab.MYPAGE && mainFragment.isAdded()) {
          List<Fragment> list = mainFragment.getChildFragmentManager().getFragments();
          for (Fragment child : list) {
            if (child == null) {
              break;
            }
            lastFragment = child;
          }
          // When a HistoryFragment is on top, the shared history list is moved back into the
          // MyPage root before the back press pops it, so the root shows the list again.
          if (lastFragment instanceof HistoryFragment) {
            setHistoryFragment((RenteNorFragment) list.get(0));
          }
        }
        if (mainFragment.onBackPressed()) {
          n.a.a.a("IBackKeyView.onBackPressed() return true. getMainFragment=" + mainFragment);
          return;
        }
      }
      finish();
    }
  }

  /**
   * Switches the visible tab. It does nothing when isChanged is false. It also does nothing while
   * the current tab has a cart web view on top, so the cart page can't be hidden from here.
   * Otherwise it hides the old container, shows the new one, and applies the rules for the tab
   * being entered.
   */
  public final void changeMainView(GlobalNavi.Tab tab, boolean isChanged) {
    GlobalNavi.Tab myPageTab = GlobalNavi.Tab.MYPAGE;
    String log = "changeMainView : " + tab + " isChanged=" + isChanged;
    int dialogId = 0;
    n.a.a.a(log);
    if (!isChanged) {
      return;
    }
    com.google.android.youtube.player.YouTubePlayer client = playServicesClient;
    // An IllegalStateException from playServicesClient (a released player) is ignored so the tab
    // change still goes ahead.
    if (client != null) {
      try {
        client.pause();
      } catch (IllegalStateException e) {}
    }
    GlobalNavi.Tab currentItem = globalNavi.getCurrentItem();
    FragmentManager manager = (FragmentManager) this.fragmentManager;
    FragmentTransaction transaction = manager.beginTransaction();
    BaseFragment fragment = fragmentFor(currentItem);
    if (fragment != null) {
      if (fragment.getTopFragment() instanceof CartWebViewFragment) {
        return;
      }
      transaction.hide(fragment);
      // Leaving the cart tab refreshes both toolbar badges, since the cart page may have changed
      // the cart or fitting cart.
      if (currentItem == GlobalNavi.Tab.CART) {
        n.a.a.a("loadCartList call");
        refreshCartBadge();
        refreshCartFittingBadge();
      }
    }
    boolean notLogin = startByNotLogin;
    int overlayVisibility = 8;
    if (notLogin) {
      bottomPanel.setVisibility(View.GONE);
    }
    // Leaving MYPAGE is the point where a sign-up start's ban on geofencing ends: the flag is
    // cleared and geofencing starts.
    if (currentItem == myPageTab && geofenceForbidden) {
      geofenceForbidden = false;
      startGeofencing();
    }
    globalNavi.setCurrentItem(tab);
    BaseFragment newFragment = fragmentFor(tab);
    ViewGroup overlay = coachOverlay;
    // Coach marks belong to the home screen. A filled overlay is shown (0) only when entering HOME
    // and hidden (8) for every other tab, with its coach views kept.
    if (overlay != null && overlay.getChildCount() > 0) {
      ViewGroup target;
      if (tab == GlobalNavi.Tab.HOME) {
        target = coachOverlay;
        overlayVisibility = 0;
      } else {
        target = coachOverlay;
      }
      target.setVisibility(overlayVisibility);
    }
    // Entry rules by tab. For HOME and SEARCH, the not-logged-in prompt comes back with a close
    // button only when it was left open. FAVORITE, STORE and MYPAGE show the prompt without a
    // close button when not logged in. Logged in, STORE checks location and MYPAGE reloads
    // messages. The cart ordinal has no rule.
    int ordinal = tab.ordinal();
    if (ordinal != 0) {
      if (ordinal != 1) {
        if (ordinal != 2) {
          if (ordinal != 3) {
            if (ordinal == 4) {
              if (!startByNotLogin) {
                MessageListManager.getInstance().update();
                // A MyPage tab code equal to the store-location button id is a one-shot request to
                // open the store-location screen when MYPAGE is entered. The screen is shown
                // unless it is already on top, and the request is consumed by setting code back to
                // -1.
                if (myPageTab.code == R.id.my_store_location_button) {
                  if (!(mypageContainer.getTopFragment() instanceof MypageStoreLocationFragment)) {
                    ((MyPageFragment) mypageContainer.rootFragment).showStoreLocation(false);
                  }
                  myPageTab.code = -1;
                }
              } else {
                showBottomSheet(false);
              }
            }
          } else if (startByNotLogin) {
            showBottomSheet(false);
          } else {
            // The location-off dialog 13 takes priority over the permission dialog 14. For
            // example, with permission missing and location off, dialogId becomes 14 and then 13,
            // so only 13 is shown.
            if (CommonUtils.isRuntimePermissionRequired()
                && (!permissionRequester.hasPermission("android.permission.ACCESS_COARSE_LOCATION")
                    || !permissionRequester.hasPermission("android.permission.ACCESS_FINE_LOCATION"))) {
              dialogId = 14;
            }
            if (!CommonUtils.isLocationEnabled(getApplicationContext())) {
              dialogId = 13;
            }
            if (dialogId > 0) {
              showDialog(dialogId);
            }
          }
        } else if (startByNotLogin) {
          showBottomSheet(false);
        }
      } else if (startByNotLogin && scanSheetShown) {
        showBottomSheet(true);
      }
    } else if (startByNotLogin && cartSheetShown) {
      showBottomSheet(true);
    }
    transaction.show(newFragment);
    transaction.commit();
    // The new tab's top fragment is told to hide its panel after the commit, through
    // ScreenStateListener.
    hideFragmentPanel(newFragment.getTopFragment());
  }

  /**
   * Starts geofencing once location permission is in place, asking for it first if needed. The
   * permission result (code 16) and dialog 16's allow button both call this method again, so it
   * goes through the same checks each time.
   */
  public final void startGeofencing() {
    if (geofenceForbidden) {
      n.a.a.a("Now Geofencing forbidden");
      return;
    }
    boolean permissionCheck = CommonUtils.isRuntimePermissionRequired();
    boolean permitted = true;
    if (permissionCheck && (!permissionRequester.hasPermission("android.permission.ACCESS_COARSE_LOCATION")
        || !permissionRequester.hasPermission("android.permission.ACCESS_FINE_LOCATION"))) {
      // On API 29 and above, dialog 16 first explains background location when no decision has
      // been stored. A stored DENIED stops here without requesting anything.
      if (Build.VERSION.SDK_INT >= 29) {
        if (AppPreferences.getBackgroundLocationStatus(getApplicationContext())
            == CommonUtils.PermissionState.UNKNOWN) {
          showDialog(16);
          return;
        }
        if (AppPreferences.getBackgroundLocationStatus(getApplicationContext())
            == CommonUtils.PermissionState.DENIED) {
          return;
        }
      }
      // Coarse and fine location are requested together under code 16, and background location is
      // added on API 29 and above. permitted becomes false so nothing more runs until the result
      // arrives.
      ArrayList<String> list = new ArrayList<>();
      list.add("android.permission.ACCESS_COARSE_LOCATION");
      list.add("android.permission.ACCESS_FINE_LOCATION");
      if (Build.VERSION.SDK_INT >= 29) {
        list.add("android.permission.ACCESS_BACKGROUND_LOCATION");
      }
      String[] permissions = list.toArray(new String[0]);
      permissionRequester.requestPermissions(16, permissions);
      permitted = false;
    }
    if (permitted) {
      // Geofences on API 29 and above also need background location, which can still be missing
      // after coarse and fine were granted.
      if (Build.VERSION.SDK_INT >= 29 && !permissionRequester.hasPermission("android.permission.ACCESS_BACKGROUND_LOCATION")) {
        n.a.a.b("No Background permission");
        return;
      }
      Context applicationContext = getApplicationContext();
      if (GeofenceManager.instance == null) {
        GeofenceManager.instance = new GeofenceManager(applicationContext);
      }
      GeofenceManager geofenceManager = GeofenceManager.instance;
      LocationUpdater updater = this.locationUpdater;
      if (updater != null) {
        double latitude = LocationUpdater.latitude;
        double previousLatitude = LocationUpdater.previousLatitude;
        // LocationUpdater's static coordinates hold -1.0 until a fix exists. A known latitude or
        // longitude lets geofences be added from the last location at once. With neither known, a
        // new updater is started so its "GeoFence" listener can add them when a location arrives.
        if (latitude != -1.0) {
          geofenceManager.addGeofences(this, LocationUpdater.lastLocation);
          return;
        }
        double longitude = LocationUpdater.longitude;
        double previousLongitude = LocationUpdater.previousLongitude;
        if (longitude != -1.0) {
          geofenceManager.addGeofences(this, LocationUpdater.lastLocation);
          return;
        }
      }
      LocationUpdater newUpdater = new LocationUpdater(this);
      LocationUpdateListener listener = new LocationUpdateListener(geofenceManager, newUpdater, this);
      if (newUpdater.listeners == null) {
        newUpdater.listeners = new HashMap<>();
      }
      // The listener is stored under the "GeoFence" key only if that key is not already taken, so
      // the updater has at most one geofence listener.
      if (!newUpdater.listeners.containsKey("GeoFence")) {
        newUpdater.listeners.put("GeoFence", listener);
      }
      newUpdater.start();
    }
  }

  /**
   * Returns true whenever the activity's updater has both coordinates (not -1.0). That holds even
   * when a nearby search is already running and no new request is sent. It returns false when
   * there is no updater or no fix yet.
   */
  public boolean searchNearbyShop() {
    boolean requested = false;
    n.a.a.a("FavoriteGoods-DBG");
    LocationUpdater updater = this.locationUpdater;
    if (updater != null) {
      NearbySearchHandler nearbySearch = NearbySearchHandler.getInstance();
      double latitude = LocationUpdater.latitude;
      double longitude = LocationUpdater.longitude;
      if (latitude != -1.0 && longitude != -1.0) {
        Context context = updater.appContext;
        nearbySearch.listener = new SettingsCallback(updater, nearbySearch);
        if (NearbySearchHandler.shop == null) {
          NearbySearchHandler.shop = new ShopInfo();
        }
        if (nearbySearch.requester == null) {
          nearbySearch.requester = new ShopRequestTask(context);
        }
        nearbySearch.requester.listener = nearbySearch;
        String latitudeText = String.valueOf(latitude);
        String longitudeText = String.valueOf(longitude);
        // The handler's search flag lets only one nearby-shop request run at a time. It is raised
        // here before the request is sent.
        if (!nearbySearch.search) {
          nearbySearch.search = true;
          CrmAuthRequest requester = nearbySearch.requester;
          requester.requestWithAuthCheck(false, 2, latitudeText, longitudeText, "1");
        }
        requested = true;
      }
    }
    return requested;
  }

  /**
   * The favorite container is popped to its root first, so the FavoriteFragment cast below finds
   * the root screen on top. Not-logged-in users only get the tab switch and no data refresh.
   */
  public void selectFavoriteTab(FavoriteFragment.ShopTab shopTab) {
    favoriteContainer.popToRoot();
    GlobalNavi.Tab currentItem = globalNavi.getCurrentItem();
    n.a.a.a("category=" + currentItem);
    GlobalNavi.Tab favoriteTab = GlobalNavi.Tab.FAVORITE;
    if (currentItem != favoriteTab) {
      changeMainView(favoriteTab, true);
    }
    if (!startByNotLogin) {
      FavoriteFragment fragment = (FavoriteFragment) favoriteContainer.getTopFragment();
      fragment.currentType = shopTab;
      fragment.updateTabVisibility();
      fragment.refreshData();
    }
  }

  /**
   * Only acts when HomeFragment is the top of the home container. Any other top fragment, or no
   * container yet, leaves the link view alone.
   */
  public final void updateHomeFragment(boolean visible) {
    BaseFragment home = this.homeContainer;
    if (home != null) {
      RenteNorFragment fragment = (RenteNorFragment) home.getTopFragment();
      if (fragment instanceof HomeFragment) {
        HomeFragment homeFragment = (HomeFragment) fragment;
        homeFragment.setLinkVisible(visible);
        homeFragment.refreshLinkView();
      }
    }
  }

  public void startSignUpOnMyPage() {
    n.a.a.a("startSignUpActivityOnMyPage(true)");
    hideLoading();
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.setPackage(getPackageName());
    intent.setComponent(new ComponentName(this, SignUpActivity.class));
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
  }

  /**
   * The member's street field is used as the shop code. Its name comes from ShopCache. The code
   * and name are passed to every ShopSelectListener, shown in the store info view and saved as
   * "select_shop_name" and "select_shop_code". Without a member, nothing changes.
   */
  public final void updateShop() {
    if (StoreHolder.getStore() != null) {
      String shopCode = StoreHolder.getStore().street;
      String log = "MembersData shopCode=" + shopCode;
      int i = 0;
      n.a.a.a(log);
      String shopName = ShopCache.getInstance().getShopName(shopCode);
      n.a.a.a("MembersData shopName=" + shopName);
      if (!shopSelectListeners.isEmpty()) {
        ShopInfo shop = new ShopInfo();
        shop.shopName = shopName;
        shop.shopCode = shopCode;
        for (; i < shopSelectListeners.size(); i++) {
          shopSelectListeners.get(i).onShopSelected(shop);
        }
      }
      storeInfoView.setShop(shopCode);
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
      editor.putString("select_shop_name", shopName);
      editor.apply();
      SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(this).edit();
      editor2.putString("select_shop_code", shopCode);
      editor2.apply();
    }
  }

  /**
   * Starts removing one favorite and shows dialog 2 if the removal fails. Only one removal runs at
   * a time through the deleteCallback field.
   */
  public final void deleteFavoriteGoods(String itemCode, SkuDetail skuDetail) {
    GoodsFavoriteManager manager = GoodsFavoriteManager.getInstance();
    boolean deleteProcessing = manager.deleteInProgress;
    n.a.a.e("FavoriteGoods-DBG isDeleteProcess=" + deleteProcessing);
    // A second delete is ignored while an earlier one is still in progress and its callback is
    // still registered.
    if (deleteCallback != null && deleteProcessing) {
      n.a.a.b("FavoriteGoods-DBG listener no empty isInsertProcess=" + deleteProcessing);
      return;
    }
    // After one result, the callback removes itself from resultCallbacks and clears the field. A
    // failure shows dialog 2 and records it in pendingDialogId so onPause can dismiss it.
    GoodsFavoriteManager.ResultCallback2 callback = deleteCallback = new GoodsFavoriteManager.ResultCallback2() {
      @Override
      public void onResult(boolean isComplete, String updateType) {
        n.a.a.a("FavoriteGoods-DBG isComplete=" + isComplete);
        if (isComplete) {
          GoodsFavoriteManager.getInstance().notifyUpdate("UPDATE_TYPE_DELETE");
        } else {
          RenteNorActivity activity = RenteNorActivity.this;
          activity.pendingDialogId = 2;
          activity.showDialog(2);
        }
        GoodsFavoriteManager favoriteManager = GoodsFavoriteManager.getInstance();
        GoodsFavoriteManager.ResultCallback2 current = RenteNorActivity.this.deleteCallback;
        favoriteManager.resultCallbacks.remove(current);
        RenteNorActivity.this.deleteCallback = null;
      }
    };
    manager.resultCallbacks.add(callback);
    String janCode;
    String builtCode;
    String goodsCode;
    // The removal call gets the item code, a joined code built by CommonUtils.join3 from item,
    // color and JAN codes, and the JAN code. Without a SkuDetail, all three extra values are empty
    // strings and only itemCode identifies the favorite.
    if (skuDetail != null) {
      goodsCode = skuDetail.itemCode;
      builtCode = CommonUtils.join3(goodsCode, skuDetail.colorCode, skuDetail.janCode);
      janCode = skuDetail.janCode;
    } else {
      goodsCode = "";
      builtCode = "";
      janCode = "";
    }
    manager.deleteFavorite(itemCode, goodsCode, builtCode, janCode, false);
  }

  /**
   * Looks up the root and banner containers. The banner container is given to CartSession. It then
   * wires every tab of the global navigation to the navigation itself and sets
   * NavigationClickListener for tab selections.
   */
  public final void initNavigation() {
    rootContainer = (ViewGroup) findViewById(R.id.root_container);
    ViewGroup bannerParent = (ViewGroup) findViewById(R.id.banner_container);
    CartSession.getInstance().container = bannerParent;
    LayoutInflater.from(this);
    // The toast views only exist after this asynchronous inflation finishes. Until then
    // toastContainer, toastView and toastText are null. When they are set, the panel starts out
    // transparent.
    new AsyncLayoutInflater(this).inflate(R.layout.view_toast, null, (view, resId, parent) -> {
      toastContainer = view;
      toastView = view.findViewById(R.id.toast_panel);
      toastText = (TextView) toastContainer.findViewById(R.id.toast_text);
      toastView.setAlpha(0.0F);
    });
    globalNavi = (GlobalNavi) findViewById(R.id.global_navi);
    Point point = new Point();
    getWindowManager().getDefaultDisplay().getSize(point);
    globalNavi.setPosition(point);
    GlobalNavi navi = globalNavi;
    (navi.indicator = navi.findViewById(R.id.global_navi_indicator)).setAlpha(0.0F);
    navi.favoriteIcon = navi.findViewById(R.id.favorite_tab_icon);
    navi.homeIcon = navi.findViewById(R.id.home_tab_icon);
    navi.searchIcon = navi.findViewById(R.id.search_tab_icon);
    navi.storeIcon = navi.findViewById(R.id.store_tab_icon);
    navi.myPageIcon = navi.findViewById(R.id.my_page_tab_icon);
    navi.myPageBadge = navi.findViewById(R.id.my_page_tab_badge);
    (navi.homeTab = navi.findViewById(R.id.navi_tab_home)).setOnClickListener(navi);
    (navi.searchTab = navi.findViewById(R.id.navi_tab_search)).setOnClickListener(navi);
    (navi.favoriteTab = navi.findViewById(R.id.navi_tab_favorite)).setOnClickListener(navi);
    (navi.storeTab = navi.findViewById(R.id.navi_tab_store)).setOnClickListener(navi);
    (navi.myPageTab = navi.findViewById(R.id.navi_tab_my_page)).setOnClickListener(navi);
    globalNavi.setOnListener(new NavigationClickListener(this));
  }

  /**
   * Shows the current photo at once, then loads the stored photo off the main thread. When it
   * arrives, the old bitmap is recycled and the new one is turned into a circle for the card and
   * for BitmapListener fragments.
   */
  public final void displayPhoto(View cardView) {
    n.a.a.a("displayPhoto()");
    membersCardView.setPhoto(photoBitmap);
    if (photoTask == null) {
      photoTask = new PhotoTask();
    }
    photoTask.listener = new PhotoListener() {
      public void onPhotoLoaded(Bitmap bitmap) {
        n.a.a.a("displayPhoto().onLoadPhotoBitmap(" + bitmap + ")");
        if (RenteNorActivity.this.isFinishing()) {
          n.a.a.a("app finishing. no process");
          return;
        }
        ImageView photoView = (ImageView) cardView.findViewById(R.id.photo);
        RenteNorActivity activity = RenteNorActivity.this;
        // The old bitmap is detached from listeners and the image view before it is recycled, so
        // no view draws a recycled bitmap.
        if (activity.photoBitmap != null) {
          RenteNorActivity.notifyPhotoChanged(activity, null);
          photoView.setImageDrawable(null);
          RenteNorActivity.this.photoBitmap.recycle();
          RenteNorActivity.this.photoBitmap = null;
        }
        if (bitmap != null) {
          // The photo is drawn as a circle on a transparent ARGB bitmap of the same size, with a
          // radius of half the shorter side. For example, an 800x600 photo gives a circle of
          // radius 300 centred at (400, 300), so the long sides are cut off.
          Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
          Shader.TileMode mode;
          BitmapShader shader = new BitmapShader(bitmap, mode = Shader.TileMode.CLAMP, mode);
          Paint paint = new Paint();
          paint.setAntiAlias(true);
          paint.setShader(shader);
          int centerX = bitmap.getWidth() / 2;
          int centerY = bitmap.getHeight() / 2;
          Canvas canvas = new Canvas(circleBitmap);
          int radius = Math.min(centerX, centerY);
          canvas.drawCircle(centerX, centerY, radius, paint);
          float scale = cardView.findViewById(R.id.photo).getWidth() / radius;
          canvas.scale(scale, scale);
          // The source bitmap is recycled once the circle has been drawn from it. From then on
          // only circleBitmap is referenced.
          bitmap.recycle();
          photoView.setImageBitmap(circleBitmap);
          photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          RenteNorActivity current = RenteNorActivity.this;
          current.photoBitmap = circleBitmap;
          current.membersCardView.setPhoto(circleBitmap);
          RenteNorActivity target = RenteNorActivity.this;
          RenteNorActivity.notifyPhotoChanged(target, target.photoBitmap);
        } else {
          RenteNorActivity current = RenteNorActivity.this;
          current.membersCardView.setPhoto(current.photoBitmap);
        }
      }
    };
    PhotoTask task = photoTask;
    Context applicationContext = getApplicationContext();
    String dataDir = getApplicationInfo().dataDir;
    MemberInfo memberInfo = StoreHolder.getStore();
    // PhotoTask.requesting prevents a second load while one runs. The listener set above still
    // replaces the previous one, so the result goes to the latest card view.
    if (task.requesting) {
      n.a.a.a("Now requesting... ");
    } else {
      task.requesting = true;
      Observable.create(emitter -> PhotoTask.loadPhoto(applicationContext, dataDir, memberInfo, emitter))
          .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(result -> task.deliverResult(result), error -> task.deliverError(error), () -> task.onComplete(),
              PhotoTask::onSubscribe);
    }
  }

  /**
   * Stores the member in StoreHolder and fills the card, link view, points and cart session from
   * it. It then updates the shop and reloads coupons. A new holder always takes the member, but an
   * existing holder is overwritten only when overwrite is true. The card is filled from the
   * holder, which may still be the older member.
   */
  public final void setMembersCardData(MemberInfo memberInfo, boolean overwrite) {
    n.a.a.a("setMembersCardData(" + memberInfo + ")");
    if (StoreHolder.getStore() != null) {
      String photoUrl = StoreHolder.getStore().lastName;
    }
    StoreHolder holder = StoreHolder.instance;
    if (holder == null) {
      (StoreHolder.instance = new StoreHolder()).store = memberInfo;
      StaffListManager.getInstance().syncCurrentStaff();
    } else if (overwrite) {
      holder.store = memberInfo;
      StaffListManager.getInstance().syncCurrentStaff();
    }
    String name = memberInfo.memberId;
    // The member id is saved under "members_name" only when it is non-null and differs from the
    // stored value, which avoids needless writes.
    if (name != null && !name.equals(AppPreferences.getMembersName(this))) {
      String membersName = memberInfo.memberId;
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
      editor.putString("members_name", membersName);
      editor.apply();
    }
    membersCardView.setupMembersCardView(StoreHolder.getStore());
    ColorSettings filterHolder = ColorSettings.instance;
    // The search filter is built on first use only, so an existing filter chosen by the user
    // survives a members update.
    if (filterHolder.filter == null) {
      filterHolder.filter = filterHolder.buildFilter();
    }
    linkView.setupLinkView(StoreHolder.getStore());
    membersCardView.setPoint(StoreHolder.getStore());
    GoodsFavoriteManager.getInstance();
    CartSession session = CartSession.getInstance();
    String membersNumber = memberInfo.referralCode;
    String membersKey = memberInfo.issueDate;
    // The cart session takes the referral code as the card number and the issue date as the card
    // rank.
    session.membersCardNumber = membersNumber;
    session.membersCardRank = membersKey;
    n.a.a.e("Cart-Session mCartManager=%s", session.toString());
    n.a.a.a("setMembersCardData number=%s", memberInfo.referralCode);
    // A default callback is created only when no caller is waiting. It writes the coupon count
    // into the card, or "0" when there is no list. A pending callback from a caller is kept and
    // used for the coupon load below.
    if (pendingCallback == null) {
      pendingCallback = new ContentRepository.ResultCallback2() {
        @Override
        public void onComplete(Object result) {
          n.a.a.a("setMembersCardData onCompletion");
          RelativeLayout cardView = RenteNorActivity.this.membersCardView;
          CouponList summary = ContentRepository.getInstance().listApi;
          ((TextView) cardView.findViewById(R.id.members_card_coupon_count)).setText(summary != null ? summary.count : "0");
        }

        @Override
        public void onError() {
          n.a.a.a("setMembersCardData onError");
        }
      };
    }
    updateShop();
    loadMembersCard(pendingCallback);
    String shopCode = StoreHolder.getStore().street;
    String key = StoreHolder.getStore().issueDate;
    if (TextUtils.isEmpty(shopCode)) {
      n.a.a.a("MembersData shopCode empty");
    }
  }

  /**
   * Tears down the screen's shared state. It recycles bitmaps, detaches list and request
   * listeners, unregisters receivers, clears view trees and nulls the singletons this activity
   * filled: ShopCache, StoreHolder, CallbackRegistry, NearbySearchHandler, IssueListLoader and the
   * favorite caches. Both onPause while finishing and onDestroy call it, so most steps check for
   * null before acting.
   */
  public final void releaseResources() {
    Bitmap barcode = barcodeBitmap;
    if (barcode != null) {
      barcode.recycle();
    }
    Bitmap photo = photoBitmap;
    if (photo != null) {
      photo.recycle();
    }
    Bitmap banner = bannerBitmap;
    if (banner != null) {
      banner.recycle();
    }
    Bitmap crop = cropBitmap;
    if (crop != null) {
      crop.recycle();
    }
    MembersCardView cardView = membersCardView;
    MessageListLayout myPageList = myPageMessageList;
    if (myPageList != null) {
      myPageList.destroyController(this);
    }
    MessageListLayout allList = allMessageList;
    if (allList != null) {
      allList.destroyController(this);
    }
    // Shared message state is cleared only when neither message list exists. Otherwise each list's
    // destroyController handles its own cleanup.
    if (myPageMessageList == null && allMessageList == null) {
      MessageListManager messageManager = MessageListManager.getInstance();
      messageManager.listeners.clear();
      MessagePushRequest messageRequester = messageManager.messageLoader;
      if (messageRequester != null) {
        messageRequester.resultListener = null;
      }
      messageManager.loading = false;
      ArrayList<ThemeItem> messages = MessageListManager.messages;
      if (messages != null) {
        messages.clear();
      }
      MessageListManager.messages = null;
    }
    HistoryListLayout history = historyList;
    if (history != null) {
      // The history request is created on the list's first load; until then there is none to
      // detach.
      HistoryManager historyLoader = history.historyLoader;
      if (historyLoader != null && historyLoader.request != null) {
        historyLoader.request.callback = null;
      }
      CustomImageView.setFinishMembersCard(true);
      HistoryListLayout.HistoryAdapter adapter = history.adapter;
      if (adapter != null) {
        HistoryListLayout.ImageCache imageCache = adapter.imageCache;
        if (imageCache != null) {
          LruCache<String, Bitmap> cache = imageCache.bitmaps;
          if (cache != null) {
            // A max size of -1 makes the LruCache evict every entry, which frees the history
            // thumbnails.
            cache.trimToSize(-1);
          }
        }
      }
    }
    // The navigation and toolbar lose their click listeners before their view trees are taken
    // apart. This stops taps during teardown from reaching a half-released activity.
    GlobalNavi navi = globalNavi;
    if (navi != null) {
      navi.setOnListener(null);
      releaseViewTree(globalNavi);
      globalNavi = null;
    }
    RenteNorToolbar bar = this.toolbar;
    if (bar != null) {
      bar.setOnToolbarClickListener(null);
      releaseViewTree(this.toolbar);
      RenteNorToolbar t = this.toolbar;
      t.fragment = null;
      t.titleLayout = null;
      t.homeLayout = null;
      t.searchLayout = null;
      t.searchResultLayout = null;
      t.productDetailsLayout = null;
      t.favoriteLayout = null;
      t.storeLayout = null;
      t.myPageLayout = null;
      t.searchFittingBadge = null;
      t.searchCartBadge = null;
      t.homeCartBadge = null;
      t.homeFittingBadge = null;
      t.searchResultCartBadge = null;
      t.searchResultFittingBadge = null;
      t.productDetailsFittingBadge = null;
      t.productDetailsCartBadge = null;
      t.favoriteCartBadge = null;
      t.favoriteFittingBadge = null;
      t.storeCartBadge = null;
      t.storeFittingBadge = null;
      t.myPageCartBadge = null;
      t.myPageFittingBadge = null;
      t.titleBackButton = null;
      t.homeCartButton = null;
      t.homeFittingButton = null;
      t.searchFittingButton = null;
      t.searchCartButton = null;
      t.searchResultBackButton = null;
      t.searchResultFittingButton = null;
      t.searchResultCartButton = null;
      t.productDetailsBackButton = null;
      t.productDetailsFittingButton = null;
      t.productDetailsCartButton = null;
      t.myPageCartButton = null;
      t.myPageFittingButton = null;
      t.storeCartButton = null;
      t.storeFittingButton = null;
      t.menuButton = null;
      t.storeDetailsLayout = null;
      t.storeDetailsBackButton = null;
      t.storeDetailsCartButton = null;
      t.storeDetailsCartBadge = null;
      t.storeDetailsFittingButton = null;
      t.storeDetailsFittingBadge = null;
      t.messageLayout = null;
      t.messageBackButton = null;
      t.messageCartButton = null;
      t.messageCartBadge = null;
      t.messageFittingButton = null;
      t.messageFittingBadge = null;
      t.couponLayout = null;
      t.couponBackButton = null;
      t.couponCartButton = null;
      t.couponCartBadge = null;
      t.couponFittingButton = null;
      t.couponFittingBadge = null;
      t.historyFittingBadge = null;
      t.webLayout = null;
      t.webBackButton = null;
      t.webFittingBadge = null;
      t.webFittingButton = null;
      t.webCartButton = null;
      t.webCartBadge = null;
      t.profileLayout = null;
      t.profileBackButton = null;
      t.profileCartButton = null;
      t.profileCartBadge = null;
      t.profileFittingButton = null;
      t.profileFittingBadge = null;
      t.subcategoryLayout = null;
      t.subcategoryBackButton = null;
      t.subcategoryFittingBadge = null;
      t.subcategoryFittingButton = null;
      t.subcategoryCartButton = null;
      t.subcategoryCartBadge = null;
      t.settingsLayout = null;
      t.settingsBackButton = null;
      t.historyLayout = null;
      t.historyBackButton = null;
      t.historyFittingButton = null;
      t.historyCartButton = null;
      t.historyCartBadge = null;
      t.shopLayout = null;
      t.shopBackButton = null;
      t.shopCartButton = null;
      t.shopCartBadge = null;
      t.shopFittingButton = null;
      t.shopFittingBadge = null;
      t.storeLocationLayout = null;
      t.storeLocationBackButton = null;
      t.storeLocationCartButton = null;
      t.storeLocationCartBadge = null;
      t.storeLocationFittingButton = null;
      t.storeLocationFittingBadge = null;
      t.messageDetailsLayout = null;
      t.messageDetailsBackButton = null;
      t.messageDetailsCartButton = null;
      t.messageDetailsCartBadge = null;
      t.messageDetailsFittingButton = null;
      t.messageDetailsFittingBadge = null;
      t.rankingLayout = null;
      t.rankingBackButton = null;
      t.rankingCartButton = null;
      t.rankingCartBadge = null;
      t.rankingFittingButton = null;
      t.rankingFittingBadge = null;
      this.toolbar = null;
    }
    HomeButtonReceiver receiver = homeButtonReceiver;
    if (receiver != null) {
      unregisterReceiver(receiver);
      homeButtonReceiver = null;
    }
    // Both shop maps are emptied and the cache instance is dropped, so the next getInstance starts
    // with a fresh cache.
    ShopCache shopCache = ShopCache.getInstance();
    shopDataListener = null;
    HashMap<String, Shop> shops = ShopCache.shopsById;
    if (shops != null) {
      shops.clear();
      ShopCache.shopsById = null;
    }
    List<List<Shop>> shopGroups = ShopCache.shopsByStamp;
    if (shopGroups != null) {
      shopGroups.clear();
      ShopCache.shopsByStamp = null;
    }
    shopCache.listener = null;
    ShopCache.instance = null;
    GoodsFavoriteManager favoriteManager = GoodsFavoriteManager.getInstance();
    FavoriteGoodsRequest favoriteRequester = favoriteManager.requester;
    if (favoriteRequester != null) {
      favoriteRequester.listener = null;
      favoriteManager.requester = null;
    }
    // The receiver and the three repository callbacks exist only after loadFavoriteGoods
    // registered them, so they are released together here.
    if (favoriteManager.receiver != null) {
      String log = "context=" + this;
      unregisterReceiver(favoriteManager.receiver);
      favoriteManager.receiver = null;
      ContentRepository repository = ContentRepository.getInstance();
      ContentRepository.ResultCallback2 allCallback = repository.favoriteCallbacks.remove("goods_sku_list_favorite_all");
      ContentRepository.ResultCallback2 myShopCallback =
          repository.favoriteCallbacks.remove("goods_sku_list_favorite_my_shop");
      ContentRepository.ResultCallback2 vicinityCallback =
          repository.favoriteCallbacks.remove("goods_sku_list_favorite_vicinity_shop");
    }
    favoriteGoodsListener = null;
    GoodsFavoriteManager.goodsCache = null;
    GoodsFavoriteManager.goodsList = null;
    ((RenteNorApplication) getApplication()).getCheckInController().sensingStarter = null;
    CommonUtils.releaseImages(rootContainer);
    startByNotLogin = false;
    LocationUpdater updater = this.locationUpdater;
    if (updater != null) {
      updater.finalize();
      this.locationUpdater = null;
    }
    mainHandler = null;
    StoreHolder memberHolder = StoreHolder.instance;
    if (memberHolder != null) {
      memberHolder.store = null;
      StoreHolder.instance = null;
    }
    // A registry is created if needed only so its callbacks can be cleared before the instance is
    // set back to null.
    if (CallbackRegistry.instance == null) {
      CallbackRegistry.instance = new CallbackRegistry();
    }
    CallbackRegistry.instance.callbacks.clear();
    CallbackRegistry.instance = null;
    NearbySearchHandler.getInstance().clearNearbyService();
    NearbySearchHandler.getInstance();
    ShopInfo shop = NearbySearchHandler.shop;
    // The nearby shop's code and name are blanked before it is released, in case another holder
    // still points to the same object.
    if (shop != null) {
      shop.shopCode = "";
      shop.shopName = "";
    }
    NearbySearchHandler.shop = null;
    NearbySearchHandler.instance = null;
    IssueListLoader.getInstance().listeners.clear();
    IssueListLoader.instance = null;
    LocalBroadcastManager.getInstance(this).unregisterReceiver(cartSessionReceiver);
    membersCardTask.listener = null;
    stampTask.listener = null;
    pointTask.listener = null;
    PhotoTask task = photoTask;
    if (task != null) {
      task.listener = null;
    }
    // The cart session loses its session, key and card number. Its web view is destroyed and the
    // banner container reference is dropped, which stops the session from keeping this activity's
    // views alive.
    CartSession session = CartSession.getInstance();
    session.cartSession = null;
    session.cartSessionKey = null;
    session.membersCardNumber = null;
    WebView webView = session.webView;
    if (webView != null) {
      webView.destroy();
      session.webView = null;
    }
    if (session.container != null) {
      session.container = null;
    }
    KarteManager.instance.disposables.dispose();
  }

  /**
   * Loads the category list for the men's and women's codes when their catalogs are missing or
   * empty. Each load registers a callback under its code, and that callback refreshes the search
   * top screen's categories if that screen is the search root. Errors are ignored.
   */
  public void loadBrandList() {
    CommonUtils.ProductCategory womens = CommonUtils.ProductCategory.WOMENS;
    CommonUtils.ProductCategory mens = CommonUtils.ProductCategory.MENS;
    ContentRepository repository = ContentRepository.getInstance();
    GenreCatalog mensCategories = repository.getCoordinateDetail(mens.code);
    if (mensCategories == null || mensCategories.genres.isEmpty()) {
      String mensKey = mens.code;
      ContentRepository.ResultCallback2 mensCallback = new ContentRepository.ResultCallback2() {
        @Override
        public void onComplete(Object result) {
          BaseContainerFragment search = RenteNorActivity.this.searchContainer;
          if (search != null) {
            BaseFragment root = search.rootFragment;
            if (root != null && root instanceof SearchTopFragment) {
              ((SearchTopFragment) root).updateCategories();
            }
          }
        }

        @Override
        public void onError() {}
      };
      repository.categoryCallbacks.put(mensKey, mensCallback);
      repository.loadCategoryList(((RenteNorApplication) getApplication()).getRequestQueue(), mens.code);
    }
    GenreCatalog womensCategories = repository.getCoordinateDetail(womens.code);
    if (womensCategories == null || womensCategories.genres.isEmpty()) {
      String womensKey = womens.code;
      ContentRepository.ResultCallback2 womensCallback = new ContentRepository.ResultCallback2() {
        @Override
        public void onComplete(Object result) {
          BaseContainerFragment search = RenteNorActivity.this.searchContainer;
          if (search != null) {
            BaseFragment root = search.rootFragment;
            if (root != null && root instanceof SearchTopFragment) {
              ((SearchTopFragment) root).updateCategories();
            }
          }
        }

        @Override
        public void onError() {}
      };
      repository.categoryCallbacks.put(womensKey, womensCallback);
      repository.loadCategoryList(((RenteNorApplication) getApplication()).getRequestQueue(), womens.code);
    }
  }

  /**
   * Finds the toolbar and, for each screen's layout, stores its back, cart and fitting buttons and
   * badges. Each button gets the toolbar as its click listener. releaseResources nulls the same
   * fields.
   */
  @SuppressLint("WrongViewCast")
  public final void initToolbar() {
    RenteNorToolbar t = (RenteNorToolbar) findViewById(com.talbeza.android.abfsdk.R.id.toolbar);
    toolbar = t;
    (t.titleBackButton = (t.titleLayout = t.findViewById(R.id.toolbar_title_layout)).findViewById(R.id.nav_back_button))
        .setOnClickListener(t);
    (t.homeCartButton = (t.homeLayout = t.findViewById(R.id.toolbar_home_layout)).findViewById(R.id.toolbar_cart_button))
        .setOnClickListener(t);
    t.homeCartBadge = t.homeLayout.findViewById(R.id.toolbar_cart_badge);
    (t.homeFittingButton = t.homeLayout.findViewById(R.id.toolbar_fitting_button)).setOnClickListener(t);
    t.homeFittingBadge = t.homeLayout.findViewById(R.id.toolbar_fitting_badge);
    (t.searchFittingButton = (t.searchLayout = t.findViewById(R.id.toolbar_search_layout)).findViewById(R.id.toolbar_fitting_button))
        .setOnClickListener(t);
    t.searchFittingBadge = t.searchLayout.findViewById(R.id.toolbar_fitting_badge);
    (t.searchCartButton = t.searchLayout.findViewById(R.id.toolbar_cart_button)).setOnClickListener(t);
    t.searchCartBadge = t.searchLayout.findViewById(R.id.toolbar_cart_badge);
    (t.searchResultBackButton = (t.searchResultLayout = t.findViewById(R.id.toolbar_search_result_layout)).findViewById(R.id.nav_back_button))
        .setOnClickListener(t);
    (t.searchResultCartButton = t.searchResultLayout.findViewById(R.id.toolbar_cart_button)).setOnClickListener(t);
    t.searchResultCartBadge = t.searchResultLayout.findViewById(R.id.toolbar_cart_badge);
    (t.searchResultFittingButton = t.searchResultLayout.findViewById(R.id.toolbar_fitting_button)).setOnClickListener(t);
    t.searchResultFittingBadge = t.searchResultLayout.findViewById(R.id.toolbar_fitting_badge);
    (t.productDetailsBackButton = (t.productDetailsLayout = t.findViewById(R.id.toolbar_product_details_layout)).findViewById(R.id.nav_back_button))
        .setOnClickListener(t);
    (t.productDetailsFittingButton = t.productDetailsLayout.findViewById(R.id.toolbar_fitting_button)).setOnClickListener(t);
    t.productDetailsFittingBadge = t.productDetailsLayout.findViewById(R.id.toolbar_fitting_badge);
    (t.productDetailsCartButton = t.productDetailsLayout.findViewById(R.id.toolbar_cart_button)).setOnClickListener(t);
    t.productDetailsCartBadge = t.productDetailsLayout.findViewById(R.id.toolbar_cart_badge);
    (t.favoriteBackButton = (t.favoriteLayout = t.findViewById(R.id.toolbar_favorite_layout)).findViewById(R.id.nav_back_button))
        .setOnClickListener(t);
    (t.favoriteCartButton = t.favoriteLayout.findViewById(R.id.toolbar_cart_button)).setOnClickListener(t);
    t.favoriteCartBadge = t.favoriteLayout.findViewById(R.id.toolbar_cart_badge);
    (t.favoriteFittingButton = t.favoriteLayout.findViewById(R.id.toolbar_fitting_button)).setOnClickListener(t);
    t.favoriteFittingBadge = t.favoriteLayout.findViewById(R.id.toolbar_fitting_badge);
    (t.storeCartButton = (t.storeLayout = t.findViewById(R.id.toolbar_store_layout)).findViewById(R.id.toolbar_cart_button))
        .setOnClickListener(t);
    t.storeCartBadge = t.storeLayout.findViewById(R.id.toolbar_cart_badge);
    (t.storeFittingButton = t.storeLayout.findViewById(R.id.toolbar_fitting_button)).setOnClickListener(t);
    t.storeFittingBadge = t.storeLayout.findViewById(R.id.toolbar_fitting_badge);
    (t.myPageCartButton = (t.myPageLayout = t.findViewById(R.id.toolbar_my_page_layout)).findViewById(R.id.toolbar_cart_button))
        .setOnClickListener(t);
    t.myPageCartBadge = t.myPageLayout.findViewById(R.id.toolbar_cart_badge);
    (t.myPageFittingButton = t.myPageLayout.findViewById(R.id.toolbar_fitting_button)).setOnClickListener(t);
    t.myPageFittingBadge = t.myPageLayout.findViewById(R.id.toolbar_fitting_badge);
    (t.storeDetailsBackButton = (t.storeDetailsLayout = t.findViewById(R.id.toolbar_store_details_layout)).findViewById(R.id.nav_back_button))
        .setOnClickListener(t);
    (t.storeDetailsCartButton = t.storeDetailsLayout.findViewById(R.id.toolbar_cart_button)).setOnClickListener(t);
    t.storeDetailsCartBadge = t.storeDetailsLayout.findViewById(R.id.toolbar_cart_badge);
    (t.storeDetailsFittingButton = t.storeDetailsLayout.findViewById(R.id.toolbar_fitting_button)).setOnClickListener(t);
    t.storeDetailsFittingBadge = t.storeDetailsLayout.findViewById(R.id.toolbar_fitting_badge);
    (t.messageBackButton = (t.messageLayout = t.findViewById(R.id.toolbar_message_layout)).findViewById(R.id.nav_back_button))
        .setOnClickListener(t);
    (t.messageCartButton = t.messageLayout.findViewById(R.id.toolbar_cart_button)).setOnClickListener(t);
    t.messageCartBadge = t.messageLayout.findViewById(R.id.toolbar_cart_badge);
    (t.messageFittingButton = t.messageLayout.findViewById(R.id.toolbar_fitting_button)).setOnClickListener(t);
    t.messageFittingBadge = t.messageLayout.findViewById(R.id.toolbar_fitting_badge);
    (t.couponBackButton = (t.couponLayout = t.findViewById(R.id.toolbar_coupon_layout)).findViewById(R.id.nav_back_button))
        .setOnClickListener(t);
    (t.couponCartButton = t.couponLayout.findViewById(R.id.toolbar_cart_button)).setOnClickListener(t);
    t.couponCartBadge = t.couponLayout.findViewById(R.id.toolbar_cart_badge);
    (t.couponFittingButton = t.couponLayout.findViewById(R.id.toolbar_fitting_button)).setOnClickListener(t);
    t.couponFittingBadge = t.couponLayout.findViewById(R.id.toolbar_fitting_badge);
    (t.historyBackButton = (t.historyLayout = t.findViewById(R.id.toolbar_history_layout)).findViewById(R.id.nav_back_button))
        .setOnClickListener(t);
    (t.historyFittingButton = t.historyLayout.findViewById(R.id.toolbar_fitting_button)).setOnClickListener(t);
    t.historyFittingBadge = t.historyLayout.findViewById(R.id.toolbar_fitting_badge);
    (t.historyCartButton = t.historyLayout.findViewById(R.id.toolbar_cart_button)).setOnClickListener(t);
    t.historyCartBadge = t.historyLayout.findViewById(R.id.toolbar_cart_badge);
    // The web, store-location, message-details and ranking layouts are wired the same way, with
    // the views stored first and the click listeners set afterwards.
    t.webBackButton = (t.webLayout = t.findViewById(R.id.toolbar_web_layout)).findViewById(R.id.nav_back_button);
    t.webFittingButton = t.webLayout.findViewById(R.id.toolbar_fitting_button);
    t.webFittingBadge = t.webLayout.findViewById(R.id.toolbar_fitting_badge);
    t.webCartButton = t.webLayout.findViewById(R.id.toolbar_cart_button);
    t.webCartBadge = t.webLayout.findViewById(R.id.toolbar_cart_badge);
    t.webBackButton.setOnClickListener(t);
    t.webFittingButton.setOnClickListener(t);
    t.webCartButton.setOnClickListener(t);
    (t.profileBackButton = (t.profileLayout = t.findViewById(R.id.toolbar_profile_layout)).findViewById(R.id.nav_back_button))
        .setOnClickListener(t);
    (t.profileCartButton = t.profileLayout.findViewById(R.id.toolbar_cart_button)).setOnClickListener(t);
    t.profileCartBadge = t.profileLayout.findViewById(R.id.toolbar_cart_badge);
    (t.profileFittingButton = t.profileLayout.findViewById(R.id.toolbar_fitting_button)).setOnClickListener(t);
    t.profileFittingBadge = t.profileLayout.findViewById(R.id.toolbar_fitting_badge);
    (t.subcategoryBackButton = (t.subcategoryLayout = t.findViewById(R.id.toolbar_subcategory_layout)).findViewById(R.id.nav_back_button))
        .setOnClickListener(t);
    (t.subcategoryFittingButton = t.subcategoryLayout.findViewById(R.id.toolbar_fitting_button)).setOnClickListener(t);
    t.subcategoryFittingBadge = t.subcategoryLayout.findViewById(R.id.toolbar_fitting_badge);
    (t.subcategoryCartButton = t.subcategoryLayout.findViewById(R.id.toolbar_cart_button)).setOnClickListener(t);
    t.subcategoryCartBadge = t.subcategoryLayout.findViewById(R.id.toolbar_cart_badge);
    (t.settingsBackButton = (t.settingsLayout = t.findViewById(R.id.toolbar_settings_layout)).findViewById(R.id.nav_back_button))
        .setOnClickListener(t);
    (t.shopBackButton = (t.shopLayout = t.findViewById(R.id.toolbar_shop_layout)).findViewById(R.id.nav_back_button))
        .setOnClickListener(t);
    (t.shopCartButton = t.shopLayout.findViewById(R.id.toolbar_cart_button)).setOnClickListener(t);
    t.shopCartBadge = t.shopLayout.findViewById(R.id.toolbar_cart_badge);
    (t.shopFittingButton = t.shopLayout.findViewById(R.id.toolbar_fitting_button)).setOnClickListener(t);
    t.shopFittingBadge = t.shopLayout.findViewById(R.id.toolbar_fitting_badge);
    t.storeLocationBackButton = (t.storeLocationLayout = t.findViewById(R.id.toolbar_store_location_layout)).findViewById(R.id.nav_back_button);
    t.storeLocationCartButton = t.storeLocationLayout.findViewById(R.id.toolbar_cart_button);
    t.storeLocationCartBadge = t.storeLocationLayout.findViewById(R.id.toolbar_cart_badge);
    t.storeLocationFittingButton = t.storeLocationLayout.findViewById(R.id.toolbar_fitting_button);
    t.storeLocationFittingBadge = t.storeLocationLayout.findViewById(R.id.toolbar_fitting_badge);
    t.storeLocationBackButton.setOnClickListener(t);
    t.storeLocationCartButton.setOnClickListener(t);
    t.storeLocationFittingButton.setOnClickListener(t);
    t.messageDetailsBackButton = (t.messageDetailsLayout = t.findViewById(R.id.toolbar_message_details_layout)).findViewById(R.id.nav_back_button);
    t.messageDetailsCartButton = t.messageDetailsLayout.findViewById(R.id.toolbar_cart_button);
    t.messageDetailsCartBadge = t.messageDetailsLayout.findViewById(R.id.toolbar_cart_badge);
    t.messageDetailsFittingButton = t.messageDetailsLayout.findViewById(R.id.toolbar_fitting_button);
    t.messageDetailsFittingBadge = t.messageDetailsLayout.findViewById(R.id.toolbar_fitting_badge);
    t.messageDetailsBackButton.setOnClickListener(t);
    t.messageDetailsCartButton.setOnClickListener(t);
    t.messageDetailsFittingButton.setOnClickListener(t);
    t.rankingBackButton = (t.rankingLayout = t.findViewById(R.id.toolbar_ranking_layout)).findViewById(R.id.nav_back_button);
    t.rankingCartButton = t.rankingLayout.findViewById(R.id.toolbar_cart_button);
    t.rankingCartBadge = t.rankingLayout.findViewById(R.id.toolbar_cart_badge);
    t.rankingFittingButton = t.rankingLayout.findViewById(R.id.toolbar_fitting_button);
    t.rankingFittingBadge = t.rankingLayout.findViewById(R.id.toolbar_fitting_badge);
    t.rankingBackButton.setOnClickListener(t);
    t.rankingCartButton.setOnClickListener(t);
    t.rankingFittingButton.setOnClickListener(t);
    // Both badges start hidden. refreshCartBadge and refreshCartFittingBadge show them once the
    // cart and fitting cart report items.
    t.setShowBadge(false);
    t.setShowFittingBadge(Boolean.FALSE);
    toolbar.setOnToolbarClickListener(new ToolbarClickHandler(this));
  }

  /**
   * Starts loading favorite goods unless the cache already holds some. The cache and list are
   * emptied or created, the listener and requester are wired, and the query is announced through
   * notifyUpdate with the query update type.
   */
  public final void loadFavoriteGoods() {
    n.a.a.a("FavoriteGoods-DBG getFavoriteGoodsDataList");
    GoodsFavoriteManager manager = GoodsFavoriteManager.getInstance();
    HashMap<String, SkuDetail> favoriteGoods = GoodsFavoriteManager.goodsCache;
    if (favoriteGoods != null && !favoriteGoods.isEmpty()) {
      n.a.a.a("FavoriteGoods-DBG getFavoriteGoodsDataList#favoriteGoodsDataController no init");
    } else {
      n.a.a.a("FavoriteGoods-DBG getFavoriteGoodsDataList#favoriteGoodsDataController init");
      GoodsFavoriteManager.DataListener listener = favoriteGoodsListener;
      String log = "context=" + this;
      HashMap<String, SkuDetail> goods = GoodsFavoriteManager.goodsCache;
      if (goods == null) {
        GoodsFavoriteManager.goodsCache = new HashMap<>();
      } else {
        goods.clear();
      }
      ArrayList<SkuDetail> goodsList = GoodsFavoriteManager.goodsList;
      if (goodsList == null) {
        GoodsFavoriteManager.goodsList = new ArrayList<>();
      } else {
        goodsList.clear();
      }
      manager.listener = listener;
      if (manager.requester == null) {
        manager.requester = new FavoriteGoodsRequest(this);
      }
      manager.requester.listener = manager;
      // The receiver and the three repository callbacks are registered only once. releaseResources
      // clears the receiver, which allows registering again.
      if (manager.receiver == null) {
        manager.receiver = new GoodsReceiver(manager);
        IntentFilter filter = new IntentFilter();
        registerReceiver(manager.receiver, filter);
        manager.allCallback = new FavoriteFirstNotifier(manager);
        manager.myShopCallback = new FavoriteSecondNotifier(manager);
        manager.vicinityCallback = new FavoriteThirdNotifier(manager);
        ContentRepository repository = ContentRepository.getInstance();
        repository.registerCallback("goods_sku_list_favorite_all", manager.allCallback);
        repository.registerCallback("goods_sku_list_favorite_my_shop", manager.myShopCallback);
        repository.registerCallback("goods_sku_list_favorite_vicinity_shop", manager.vicinityCallback);
      }
      manager.notifyUpdate("UPDATE_TYPE_QUERY");
    }
  }

  /**
   * The navigation bar shows or hides with the same value it stores. setToolbarAndNavStateWithFlag
   * is the variant that animates towards one value and stores another.
   */
  public void setToolbarState(RenteNorFragment fragment, RenteNorToolbar.ToolbarState state, boolean isToolbarAnimation,
      boolean isShowGlobalNavi, boolean isGlobalNaviAnimation) {
    n.a.a.a("fragment=" + fragment.fragmentTag + " state=" + state + " isToolbarAnimation=" + isToolbarAnimation
        + " isShowGlobalNavi=" + isShowGlobalNavi + " isGlobalNaviAnimation=" + isGlobalNaviAnimation);
    RenteNorToolbar bar = this.toolbar;
    if (bar != null) {
      bar.setToolbarState(fragment, state, isToolbarAnimation);
    }
    GlobalNavi navi = globalNavi;
    if (navi != null) {
      navi.animatable = isGlobalNaviAnimation;
      navi.animateShow(isShowGlobalNavi, false);
      navi.setShow(isShowGlobalNavi);
    }
  }

  /**
   * animateShow uses isNowGlobalNaviShow while setShow stores isShowGlobalNavi. A caller can
   * therefore keep the bar visible for now and still have it recorded as hidden, or the other way
   * round.
   */
  public void setToolbarAndNavStateWithFlag(RenteNorFragment fragment, RenteNorToolbar.ToolbarState state,
      boolean isToolbarAnimation, boolean isShowGlobalNavi, boolean isGlobalNaviAnimation,
      boolean isNowGlobalNaviShow) {
    n.a.a.a("fragment=" + fragment.fragmentTag + " state=" + state + " isToolbarAnimation=" + isToolbarAnimation
        + " isShowGlobalNavi=" + isShowGlobalNavi + " isGlobalNaviAnimation=" + isGlobalNaviAnimation
        + " isNowGlobalNaviShow=" + isNowGlobalNaviShow);
    RenteNorToolbar bar = this.toolbar;
    if (bar != null) {
      bar.setToolbarState(fragment, state, isToolbarAnimation);
    }
    GlobalNavi navi = globalNavi;
    if (navi != null) {
      navi.animatable = isGlobalNaviAnimation;
      navi.animateShow(isNowGlobalNaviShow, false);
      navi.setShow(isShowGlobalNavi);
    }
  }

  /**
   * Only a failed members update has an effect here. It runs the error path, logs out on a token
   * error or an invalid id or password, and refreshes home. Stamp errors and other actions change
   * nothing.
   */
  @Override
  public void notifyResult(String action, ApiException2 error) {
    n.a.a.b("onError action:%s", action);
    if (action.equals("ACTION_MEMBERS_UPDATE")) {
      onMembersUpdateError();
      if (error != null && (error.isTokenError() || error.code.equals(ApiException2.ErrorCode.INVALID_ID_PASSWORD))) {
        logout();
      }
      refreshHomeFragment();
    } else if (!action.equals("ACTION_UPDATE_STAMP")) {
      action.equals("ACTION_UPDATE_STAMP_EXPIRE");
    }
  }

  /**
   * A non-null listener makes the updater report vicinity shops through a wrapper that fills in
   * the shop name from ShopCache. A null listener removes that wrapper. With no updater, only the
   * field is stored.
   */
  public void setVicinityShopListener(LocationUpdater.ResultCallback2 listener) {
    this.vicinityShopListener = listener;
    LocationUpdater updater;
    LocationUpdater.ResultCallback2 wrapper;
    if (listener == null) {
      updater = this.locationUpdater;
      if (updater == null) {
        return;
      }
      new Throwable();
      wrapper = null;
    } else {
      updater = this.locationUpdater;
      if (updater == null) {
        return;
      }
      wrapper = new LocationUpdater.ResultCallback2() {
        @Override
        public void onVicinityShop(ShopInfo shop) {
          n.a.a.a("mLocationHelper#onVicinityShop shop=" + shop);
          // Results are dropped when the listener has been cleared since or no member is loaded. A
          // null shop is still passed on, so the listener learns that nothing was found.
          if (RenteNorActivity.this.vicinityShopListener == null) {
            n.a.a.e("mLocationHelper#onVicinityShop mRequestVicinityShopListener null");
            return;
          }
          if (StoreHolder.getStore() == null) {
            n.a.a.e("membersCard error");
            return;
          }
          if (shop == null) {
            n.a.a.e("mLocationHelper#onVicinityShop shop empty");
            RenteNorActivity.this.vicinityShopListener.onVicinityShop(shop);
            return;
          }
          RenteNorActivity.this.vicinityShop = shop;
          String shopName = ShopCache.getInstance().getShopName(shop.shopCode);
          RenteNorActivity activity = RenteNorActivity.this;
          activity.vicinityShop.shopName = shopName;
          activity.vicinityShopListener.onVicinityShop(shop);
        }

        @Override
        public void onReady() {}
      };
      String log = "listener=" + wrapper;
      new Throwable();
    }
    updater.callback = wrapper;
  }

  /**
   * MyPage views are inflated asynchronously, and each inflation callback calls this method.
   * onViewsReady runs only once all nine views exist, whatever order the callbacks arrive in.
   */
  public final void updateMyPageViews() {
    if (membersCardView != null && messageLayout != null && allMessageList != null && pointView != null
        && shopLayout != null && historyList != null && linkView != null && couponView != null
        && couponListLayout != null) {
      BaseFragment root = mypageContainer.rootFragment;
      if (root instanceof MyPageFragment) {
        ((MyPageFragment) root).onViewsReady();
      }
    }
  }

  /**
   * With shops already cached, geofencing starts at once. Otherwise shopDataListener is attached
   * and a fetch starts, and that listener starts geofencing and updates the shop when the fetch
   * completes. clear=true empties the cache first so the fetch always happens.
   */
  public void loadShopList(boolean clear) {
    n.a.a.a("getShopDataList");
    ShopCache shopCache = ShopCache.getInstance();
    if (clear) {
      shopCache.clearShops();
    }
    HashMap<String, Shop> shops = ShopCache.shopsById;
    if (shops != null && !shops.isEmpty()) {
      n.a.a.a("shopDataController noinit");
      startGeofencing();
    } else {
      n.a.a.a("shopDataController init");
      shopCache.listener = shopDataListener;
      shopCache.fetchShopData(this);
    }
  }

  /**
   * Shows the cart container over the current tab and remembers the current tab as the cart backup
   * item, so restoreCartBackup can return to it. The target URL and query parameters are then
   * handed to the cart web fragment.
   */
  public void openCartFragment(CartWebViewFragment.ProgressState progressState, Map<String, String> params) {
    GlobalNavi.Tab cartTab = GlobalNavi.Tab.CART;
    FragmentManager manager = (FragmentManager) this.fragmentManager;
    FragmentTransaction transaction = manager.beginTransaction();
    GlobalNavi.Tab currentItem = globalNavi.getCurrentItem();
    RenteNorFragment fragment = fragmentFor(currentItem);
    if (fragment != null) {
      transaction.hide(fragment);
    }
    globalNavi.setCurrentItem(cartTab);
    globalNavi.setCartBackupItem(currentItem);
    RenteNorFragment cartFragment = fragmentFor(cartTab);
    transaction.show(cartFragment);
    Slide slide = new Slide();
    slide.setSlideEdge(80);
    cartFragment.setEnterTransition(slide);
    transaction.commit();
    CartWebViewFragment webFragment = (CartWebViewFragment) cartFragment.getTopFragment();
    if (webFragment != null) {
      CartSession session = CartSession.getInstance();
      webFragment.progressState = progressState;
      webFragment.valueMap = params;
      boolean sessionChanged = session.sessionChanged;
      // A login already running (loginStep not 0) keeps its own target. Only the progress state
      // and parameters are stored for it.
      if (webFragment.loginStep != 0) {
        n.a.a.d("Cart now login loading. return");
      } else {
        // Ordinal 0 targets the cart page and 1 the fitting cart. Other values keep the previous
        // target URL (initialUrl, which the web view loads once its login sequence is done).
        int ordinal = progressState.ordinal();
        String url;
        if (ordinal != 0) {
          if (ordinal == 1) {
            url = "https://store.shop.example/jp/fitting_cart/cart.aspx";
            webFragment.initialUrl = url;
          }
        } else {
          url = "https://store.shop.example/jp/cart/cart.aspx";
          webFragment.initialUrl = url;
        }
        // Parameters are joined as key=value pairs separated by "&" and added after "?". For
        // example, {a=1, b=2} turns ".../cart.aspx" into ".../cart.aspx?a=1&b=2" (the pair order
        // follows the map).
        Map<String, String> queryParams = webFragment.valueMap;
        if (queryParams != null && queryParams.size() > 0) {
          StringBuilder builder = new StringBuilder();
          for (Map.Entry<String, String> entry : webFragment.valueMap.entrySet()) {
            if (builder.length() > 0) {
              builder.append("&");
            }
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
          }
          webFragment.initialUrl = webFragment.initialUrl + "?" + builder.toString();
        }
        n.a.a.a("loadCookie mRedirectUrl: %s", webFragment.initialUrl);
        // A changed session restarts the web login at step 1, so the new cookies are used before
        // the target is loaded.
        if (sessionChanged) {
          webFragment.loginStep = 1;
        }
        // With the web view already built and its login done, it goes straight to the target
        // URL; while that login is still running, the login sequence loads the target itself when
        // it ends. With no web view yet, one is built on the sign-in page and the login starts.
        if (webFragment.toolbarLayout != null) {
          if (webFragment.loginCompleted) {
            webFragment.webView.loadUrl(webFragment.initialUrl);
          }
        } else {
          webFragment.initWebView("https://crew.shop.example/app/sessions/sign_in");
          webFragment.loginCompleted = false;
        }
      }
      // The session change has now been handled, so the next openCartFragment with the same
      // session goes straight to its target.
      session.sessionChanged = false;
      hideFragmentPanel(webFragment);
    }
  }

  /**
   * Reverses openCartFragment. The cart slides out and the tab saved as the cart backup item is
   * shown again, with its panel hidden.
   */
  public void restoreCartBackup() {
    FragmentManager manager = (FragmentManager) this.fragmentManager;
    FragmentTransaction transaction = manager.beginTransaction();
    Fragment fragment = fragmentFor(globalNavi.getCurrentItem());
    if (fragment != null) {
      Slide slide = new Slide();
      slide.setSlideEdge(80);
      fragment.setExitTransition(slide);
      transaction.hide(fragment);
    }
    GlobalNavi.Tab cartBackupItem = globalNavi.getCartBackupItem();
    globalNavi.setCurrentItem(cartBackupItem);
    BaseFragment backupFragment = fragmentFor(cartBackupItem);
    transaction.show(backupFragment);
    transaction.commit();
    hideFragmentPanel(backupFragment.getTopFragment());
  }

  /**
   * Clears the update lock so a new request can start, and shows error states on the card and the
   * coupon views. Outside a resume-time load, the stored member is dropped and the card is redrawn
   * from the saved members number through updateActivity(false).
   */
  public final void onMembersUpdateError() {
    membersUpdating = false;
    if (!membersLoading) {
      StoreHolder holder = StoreHolder.instance;
      if (holder != null) {
        holder.store = null;
        StoreHolder.instance = null;
      }
      updateActivity(false);
    }
    membersCardView.findViewById(R.id.members_card_error_view).setVisibility(View.VISIBLE);
    couponView.setErrorVisible(true);
    couponListLayout.setErrorVisible(true);
    ContentRepository.ResultCallback2 pending = this.pendingCallback;
    if (pending != null) {
      pending.onError();
    }
    this.pendingCallback = null;
    // Listeners are called from the last to the first, so one that removes itself while being
    // called does not make the loop skip another.
    for (int i = membersUpdateListeners.size() - 1; i >= 0; i--) {
      membersUpdateListeners.get(i).onMembersUpdateFailed();
    }
    membersLoading = false;
  }

  /**
   * The member's shop code is passed along only when a member is loaded. The result comes back to
   * onActivityResult as request 13.
   */
  public final void startCartSelectActivity(String goodsId, Boolean cartState) {
    n.a.a.a("Cart-DBG startCartSelectActivity");
    Intent intent = new Intent(this, CartActivity.class);
    intent.putExtra("BUNDLE_CART_GOODS_ID", goodsId);
    intent.putExtra("BUNDLE_CART_STATE", cartState);
    if (StoreHolder.getStore() != null) {
      intent.putExtra("BUNDLE_CART_SHOP_CODE", StoreHolder.getStore().street);
    }
    startActivityForResult(intent, 13);
  }

  /**
   * True only when the navigation is displayed and its shown flag is set.
   */
  public boolean isGlobalNaviShown() {
    GlobalNavi navi = globalNavi;
    return !navi.isDisplayed() ? false : navi.shown;
  }

  /**
   * With no member loaded, dialog 11 is shown. A member without a referral code gets nothing.
   * Otherwise the chat opens with the customer id, access token and product, and a chosen product
   * comes back as request 17.
   */
  public void startChatWebView(String productId, String productName) {
    if (StoreHolder.getStore() == null) {
      n.a.a.a("MembersCard data is null");
      showDialog(11);
      return;
    }
    String customerId = StoreHolder.getStore().referralCode;
    if (!TextUtils.isEmpty(customerId)) {
      String accessToken = AppPreferences.getAccessToken(getApplicationContext());
      Intent intent = new Intent("android.intent.action.MAIN");
      intent.setPackage(getPackageName());
      intent.putExtra(ChatWebViewActivity.WebParamKey.CUSTOMER_ID.key, customerId);
      intent.putExtra(ChatWebViewActivity.WebParamKey.ACCESS_TOKEN.key, accessToken);
      intent.putExtra(ChatWebViewActivity.WebParamKey.PRODUCT_ID.key, productId);
      intent.putExtra(ChatWebViewActivity.WebParamKey.PRODUCT_NAME.key, productName);
      intent.setComponent(new ComponentName(this, ChatWebViewActivity.class));
      startActivityForResult(intent, 17);
      overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    n.a.a.a("onActivityResult(" + requestCode + "," + resultCode + "," + intent + ")");
    // Marks the return so the next onResume does not reload member data as it would after a plain
    // pause.
    returningFromActivity = true;
    int skuState = -1;
    switch (requestCode) {
      // A successful login with "key_login" restarts from StartupActivity with "startByLogin" and
      // finishes this screen, after removing web cookies when a members cookie exists. Any other
      // login result returns early, so recoverCartSession is not read.
      case 10:
        if (resultCode == -1 && intent != null) {
          if (intent.getBooleanExtra("key_login", false)) {
            if (CookieManager.getInstance().getCookie("https://crew.shop.example/ja/members") != null) {
              CookieManager.getInstance().removeAllCookies(null);
            }
            Intent startupIntent = new Intent(this, StartupActivity.class);
            startupIntent.setPackage(getPackageName());
            startupIntent.addFlags(67108864);
            startupIntent.putExtra("startByLogin", true);
            startActivity(startupIntent);
            finish();
          }
          break;
        }
        return;
      case 11:
        n.a.a.a(resultCode == -1 ? "bluetooth enable" : "bluetooth not enable");
        break;
      case 12:
        {
          Object[] args = new Object[0];
          if (resultCode == -1) {
            n.a.a.a("favorite save enable", args);
            GoodsFavoriteManager manager = GoodsFavoriteManager.getInstance();
            boolean insertProcessing = manager.insertInProgress;
            String skuCode = intent.getStringExtra("RESULT_SAVE_ITEM_SKU_CODE");
            String goodsCode = intent.getStringExtra("RESULT_SAVE_ITEM_GOODS_CODE");
            String colorCode = intent.getStringExtra("RESULT_SAVE_ITEM_GOODS_COLOR_CODE");
            String sizeCode = intent.getStringExtra("RESULT_SAVE_ITEM_GOODS_SIZE_CODE");
            intent.getStringExtra("RESULT_SAVE_ITEM_ID");
            n.a.a.a("resultFavoriteSave janCode=" + skuCode);
            n.a.a.e("isInsertProcess=" + insertProcessing);
            // Saves are not allowed to overlap: with an insert in progress and its callback still
            // set, this result is ignored.
            if (insertCallback != null && insertProcessing) {
              n.a.a.b("listener no empty isInsertProcess=" + insertProcessing);
              break;
            }
            // The saved item is rebuilt from the result extras: goods code as item code, plus
            // size, color and SKU code (stored as janCode).
            SkuDetail item = new SkuDetail();
            item.itemCode = goodsCode;
            item.sizeCode = sizeCode;
            item.colorCode = colorCode;
            item.janCode = skuCode;
            n.a.a.a("resultFavoriteSave goodsId=" + goodsCode);
            ItemResultCallback callback = new ItemResultCallback(this);
            insertCallback = callback;
            manager.insertCallbacks.add(callback);
            if (!manager.insertInProgress) {
              n.a.a.a("FavoriteGoods-DBG START_INSERT_FAVORITE_GOODS itemCode=" + item.itemCode);
              // The new favourite is placed after the last entry of goodsList.
              // insertInProgress is raised once the request is sent, so the check above rejects
              // overlapping saves.
              item.position = GoodsFavoriteManager.goodsList.size();
              CrmAuthRequest requester = manager.requester;
              requester.requestWithAuthCheck(false, 1, item);
              manager.insertInProgress = true;
            }
            break;
          }
          n.a.a.a("favorite not enable", args);
          break;
        }
      case 13:
        {
          Object[] args = new Object[0];
          if (resultCode == -1) {
            n.a.a.a("Cart-Session cart enable", args);
            n.a.a.a("Cart-DBG resultCartSelect");
            String skuCode;
            if (intent != null) {
              if (intent.getExtras() != null) {
                for (String key : intent.getExtras().keySet()) {
                  try {
                    n.a.a.a("Cart-DBG extra key: " + key + " value: " + intent.getStringExtra(key));
                  } catch (Exception e) {
                    n.a.a.a("Cart-DBG Not a string" + e);
                  }
                }
              }
              skuCode = intent.getStringExtra("RESULT_SKU_CODE");
            } else {
              n.a.a.a("Cart-DBG data = null");
              skuCode = "";
            }
            n.a.a.a("Cart-DBG loadCartList call");
            // "100" refreshes the fitting cart badge. Every other code, including an empty one,
            // refreshes the cart badge.
            if ("100".equals(skuCode)) {
              refreshCartFittingBadge();
            } else {
              refreshCartBadge();
            }
            if (TextUtils.isEmpty(skuCode)) {
              break;
            }
            n.a.a.a("Cart-DBG skuState=%s", skuCode);
            // This is a switch on strings written as hash codes. "10", "20", "30", "40" and "100"
            // hash to 1567, 1598, 1629, 1660 and 48625; for example '1'*31 + '0' = 49*31 + 48 =
            // 1567. equals then confirms each match. "20" becomes state 0, "10" state 1, "40"
            // state 2, "30" state 3, "100" state 4, and anything else stays -1.
            int hashCode = skuCode.hashCode();
            if (hashCode != 1567) {
              if (hashCode != 1598) {
                if (hashCode != 1629) {
                  if (hashCode != 1660) {
                    if (hashCode == 48625 && skuCode.equals("100")) {
                      skuState = 4;
                    }
                  } else if (skuCode.equals("40")) {
                    skuState = 2;
                  }
                } else if (skuCode.equals("30")) {
                  skuState = 3;
                }
              } else if (skuCode.equals("20")) {
                skuState = 0;
              }
            } else if (skuCode.equals("10")) {
              skuState = 1;
            }
            // States 0 and 1 play the cart animation, 3 shows the arrival-notice toast and 4 plays
            // the fitting animation. State 2 opens the members sign-in web view on a product
            // details screen with the result's cancel URL. State -1 does nothing.
            if (skuState != 0 && skuState != 1) {
              if (skuState != 2) {
                if (skuState != 3) {
                  if (skuState != 4) {
                    break;
                  }
                  RenteNorToolbar bar = this.toolbar;
                  if (bar != null) {
                    bar.animateSelectFitting();
                  }
                  break;
                }
                showToast(R.string.arrival_notice_toast);
                break;
              }
              RenteNorFragment fragment = currentNanoFragment();
              if (fragment != null && fragment instanceof ProductDetailsFragment) {
                ProductDetailsFragment detailsFragment = (ProductDetailsFragment) fragment;
                if (intent != null && intent.getStringExtra("RESULT_SKU_CODE").equals("40")) {
                  String cancelUrl = intent.getStringExtra("RESULT_WAIT_CANCEL_URL");
                  detailsFragment.showWebViewDefault(detailsFragment.getString(R.string.web_tag_crew_members_sign_in),
                      "https://crew.shop.example/app/sessions/sign_in", cancelUrl, false);
                }
              }
              break;
            }
            RenteNorToolbar bar = this.toolbar;
            if (bar != null) {
              bar.animateSelectCart();
            }
            break;
          }
          n.a.a.a("Cart-Session cart not enable", args);
          break;
        }
      // A scanned goods id opens product details in the search container. An empty id or a
      // cancelled scan changes nothing.
      case 15:
        if (resultCode == -1 && intent != null) {
          ScanResultData scanResult = (ScanResultData) intent.getSerializableExtra("RESULT_BARCODE_DATA");
          n.a.a.a("resultSearchScan()");
          String goodsId = scanResult.goodsId;
          n.a.a.a("goodsId=" + goodsId);
          if (TextUtils.isEmpty(goodsId)) {
            n.a.a.f("resultSearchScan goodsId empty");
            break;
          }
          RenteNorFragment search = this.searchContainer;
          if (search != null) {
            search.showProductDetails(goodsId);
          }
        }
        break;
      // A goods id chosen in the chat opens product details in whatever tab is current.
      case 17:
        if (resultCode == -1 && intent != null) {
          String goodsId = intent.getStringExtra("result_goods_id");
          n.a.a.a("CODE_FROM_CHAT_WEB goodsId=" + goodsId);
          n.a.a.a("goodsId=" + goodsId);
          if (TextUtils.isEmpty(goodsId)) {
            break;
          }
          GlobalNavi.Tab currentItem = globalNavi.getCurrentItem();
          n.a.a.a("category=" + currentItem);
          fragmentFor(currentItem).showProductDetails(goodsId);
        }
        break;
      // The file chooser result goes to whichever screen asked for it: the cart web view if the
      // cart is showing, otherwise the top MyPage web view or profile edit screen.
      case 18:
        {
          if (isCartShowing()) {
            CartWebViewFragment fragment = (CartWebViewFragment) fragmentFor(globalNavi.getCurrentItem()).getTopFragment();
            CommonUtils.handleFileChooserResult(intent, resultCode, fragment.filePathCallback, fragment.cameraImageUri);
            fragment.filePathCallback = null;
            break;
          }
          BaseFragment myPage = this.mypageContainer;
          if (myPage != null && myPage.getTopFragment() != null) {
            if (this.mypageContainer.getTopFragment() instanceof WebViewFragment) {
              WebViewFragment fragment = (WebViewFragment) this.mypageContainer.getTopFragment();
              CommonUtils.handleFileChooserResult(intent, resultCode, fragment.filePathCallback, fragment.cameraImageUri);
              fragment.filePathCallback = null;
              break;
            }
            if (this.mypageContainer.getTopFragment() instanceof ProfileEditFragment) {
              ProfileEditFragment fragment = (ProfileEditFragment) this.mypageContainer.getTopFragment();
              Uri data;
              // A camera capture returns no data URI, so the profile screen's own cameraUri is
              // used when the intent has none. Any non-OK result leaves data null and nothing
              // changes.
              if (-1 == resultCode) {
                if (intent != null && intent.getData() != null) {
                  data = intent.getData();
                } else {
                  data = fragment.cameraUri;
                }
              } else {
                data = null;
              }
              if (data != null) {
                try {
                  // The previous crop and circle bitmaps are detached and recycled before new ones
                  // are made, so the profile photo view never draws a recycled bitmap.
                  if (fragment.getNanoActivity().cropBitmap != null) {
                    fragment.photoView.setImageDrawable(null);
                    fragment.getNanoActivity().cropBitmap.recycle();
                    fragment.getNanoActivity().bannerBitmap.recycle();
                    fragment.getNanoActivity().cropBitmap = null;
                    fragment.getNanoActivity().bannerBitmap = null;
                  }
                  Bitmap bitmap = MediaStore.Images.Media.getBitmap(fragment.getNanoActivity().getContentResolver(),
                      data);
                  // The picture is turned upright from its EXIF orientation: 3 rotates by 180, 6
                  // by 90, 8 by 270, and any other value or a missing stream by 0, always around
                  // the centre. For example, a 4000x3000 photo tagged 6 becomes 3000x4000.
                  InputStream stream = fragment.getNanoActivity().getContentResolver().openInputStream(data);
                  int orientation;
                  if (stream != null) {
                    try {
                      ExifInterface exif = new ExifInterface(stream);
                      orientation = exif.getAttributeInt("Orientation", 0);
                    } finally {
                      stream.close();
                    }
                  } else {
                    orientation = 0;
                  }
                  Matrix matrix = new Matrix();
                  float degrees;
                  int pivotX;
                  if (orientation != 3) {
                    if (orientation != 6) {
                      if (orientation != 8) {
                        degrees = 0.0F;
                        pivotX = bitmap.getWidth() / 2;
                      } else {
                        degrees = 270.0F;
                        pivotX = bitmap.getWidth() / 2;
                      }
                    } else {
                      degrees = 90.0F;
                      pivotX = bitmap.getWidth() / 2;
                    }
                  } else {
                    degrees = 180.0F;
                    pivotX = bitmap.getWidth() / 2;
                  }
                  matrix.setRotate(degrees, pivotX, bitmap.getHeight() / 2);
                  Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                      matrix, true);
                  // The circle copy uses a radius of half the shorter side of the rotated image.
                  // For example, 3000x4000 gives radius 1500 centred at (1500, 2000).
                  Bitmap circleBitmap = Bitmap.createBitmap(rotatedBitmap.getWidth(), rotatedBitmap.getHeight(),
                      Bitmap.Config.ARGB_8888);
                  BitmapShader shader = new BitmapShader(rotatedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                  Paint paint = new Paint();
                  paint.setAntiAlias(true);
                  paint.setShader(shader);
                  int centerX = rotatedBitmap.getWidth() / 2;
                  int centerY = rotatedBitmap.getHeight() / 2;
                  Canvas canvas = new Canvas(circleBitmap);
                  int radius = Math.min(centerX, centerY);
                  canvas.drawCircle(centerX, centerY, radius, paint);
                  float scale = fragment.photoView.getWidth() / radius;
                  canvas.scale(scale, scale);
                  fragment.photoView.setImageBitmap(circleBitmap);
                  // The picked URI is stored on the profile data, and newsletterAgreed is set to
                  // false. The rotated image and its circle are kept on the activity, where the
                  // next pick recycles them.
                  fragment.profileData.lastName = data.toString();
                  fragment.profileData.newsletterAgreed = false;
                  fragment.getNanoActivity().cropBitmap = rotatedBitmap;
                  fragment.getNanoActivity().bannerBitmap = circleBitmap;
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            }
          }
          break;
        }
      default:
        break;
    }
    // Every result that reaches this point resets recoverCartSession from its extra, which
    // defaults to false.
    if (intent != null) {
      recoverCartSession = intent.getBooleanExtra("KEY_RECOVERY_CART_SESSION", false);
    }
  }

  @Override
  public void onBackPressed() {
    com.google.android.youtube.player.YouTubePlayer client = playServicesClient;
    if (client != null && backInterceptEnabled) {
      client.setFullscreen(false);
    } else {
      handleBackPress();
    }
  }

  /**
   * Builds the whole screen. It reads the start intent, registers the cart-session and
   * system-dialog receivers, measures the display and creates the tab containers. When logged in,
   * it also starts shop, favorite, message and MyPage loads. It then shows the home tab and
   * subscribes to banner and fitting events.
   */
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    n.a.a.a("onCreate(" + bundle + ")");
    // The first-run flag is only ever set to true here and never read, and the write is skipped
    // once the flag is already set.
    if (!getSharedPreferences("first_exec_flag_pref", 0).getBoolean("first_exec_flag", false)) {
      SharedPreferences.Editor editor = getSharedPreferences("first_exec_flag_pref", 0).edit();
      editor.putBoolean("first_exec_flag", true);
      editor.apply();
    }
    (membersCardTask = new MembersCardTask(getApplicationContext())).listener = this;
    (stampTask = new StampTask(getApplicationContext())).listener = this;
    (pointTask = new CurrentPointRequest(this)).listener = this;
    Intent intent = getIntent();
    checkStartByCheckIn(intent);
    checkStartByRemotePush(intent);
    checkStartByRemotePushBDash(intent);
    n.a.a.a("checkStartByNotLogin(" + intent + ")");
    if (intent != null) {
      startByNotLogin = intent.getBooleanExtra("startByNotLogin", false);
    }
    // intent is not null-checked in this line. A sign-up start, outside not-logged-in mode, bans
    // geofencing until onStart has moved to MYPAGE and the user has left it.
    if (!startByNotLogin && (signUpRequested = intent.getBooleanExtra("key_sing_up", false))) {
      geofenceForbidden = true;
    }
    checkStartByNotLoginIntent(intent);
    if (intent != null) {
      appType = intent.getStringExtra("app_type");
      parameter = intent.getStringExtra("parameter");
    }
    n.a.a.a("mIsNotificationStartByRemotePush=%b mNotificationStartByRemotePushMessageId=%s", startByRemotePush,
        remotePushMessageId);
    WindowManager windowManager = (WindowManager) getSystemService("window");
    permissionRequester = new PermissionRequester(this);
    Display defaultDisplay = windowManager.getDefaultDisplay();
    cartSessionReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent receivedIntent) {
        if (TextUtils.equals(receivedIntent.getAction(), "GET_CART_SESSION")) {
          String cartSession = receivedIntent.getStringExtra("EXTRA_CART_SESSION");
          String cartSessionKey = receivedIntent.getStringExtra("EXTRA_CART_SESSION_KEY");
          CartSession session = CartSession.getInstance();
          // An empty or missing value never replaces a stored one. sessionChanged is raised only
          // when a stored value is replaced by a different one. For example, a first session "A"
          // is stored without raising it, a later "B" raises it, and a repeated "A" after "B"
          // raises it again.
          if (cartSession != null && cartSession.length() > 0) {
            String current = session.cartSession;
            if (current != null) {
              if (!current.equals(cartSession)) {
                session.cartSession = cartSession;
                session.sessionChanged = true;
              }
            } else {
              session.cartSession = cartSession;
            }
          }
          if (cartSessionKey != null && cartSessionKey.length() > 0) {
            String currentKey = session.cartSessionKey;
            if (currentKey != null) {
              if (!currentKey.equals(cartSessionKey)) {
                session.cartSessionKey = cartSessionKey;
                session.sessionChanged = true;
              }
            } else {
              session.cartSessionKey = cartSessionKey;
            }
          }
          n.a.a.e("Cart-Session mCartManager=%s", session.toString());
          n.a.a.a("loadCartList call");
          RenteNorActivity.this.refreshCartBadge();
          RenteNorActivity.this.refreshCartFittingBadge();
        }
      }
    };
    IntentFilter filter = new IntentFilter();
    filter.addAction("GET_CART_SESSION");
    LocalBroadcastManager.getInstance(this).registerReceiver(cartSessionReceiver, filter);
    getWindow().setFlags(16777216, 16777216);
    screenWidth = defaultDisplay.getWidth();
    int displayHeight = screenHeight = defaultDisplay.getHeight();
    n.a.a.a("getStatusbarHeight()");
    // When the platform's "status_bar_height" dimen is not found, a fallback of 25 dp rounded up
    // is used. At density 2.75 that is ceil(68.75) = 69 px, so a 2400 px display leaves
    // screenHeight at 2331.
    int defaultStatusBarHeight = (int) Math.ceil(getResources().getDisplayMetrics().density * 25.0F);
    int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
    screenHeight = displayHeight
        - (identifier > 0 ? getResources().getDimensionPixelSize(identifier) : defaultStatusBarHeight);
    getLayoutInflater();
    homeButtonReceiver = new HomeButtonReceiver();
    IntentFilter homeFilter = new IntentFilter();
    homeFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    registerReceiver(homeButtonReceiver, homeFilter);
    mainHandler = new NavigationHandler(this);
    BaseFragment home = this.homeContainer;
    if (home != null) {
      home.popToRoot();
      this.homeContainer.clearStack();
    }
    BaseFragment search = this.searchContainer;
    if (search != null) {
      search.popToRoot();
      this.searchContainer.clearStack();
    }
    BaseFragment favorite = this.favoriteContainer;
    if (favorite != null) {
      favorite.popToRoot();
      this.favoriteContainer.clearStack();
    }
    BaseFragment store = this.storeContainer;
    if (store != null) {
      store.popToRoot();
      this.storeContainer.clearStack();
    }
    BaseFragment myPage = this.mypageContainer;
    if (myPage != null) {
      myPage.popToRoot();
      this.mypageContainer.clearStack();
    }
    BaseFragment cart = this.cartContainer;
    if (cart != null) {
      cart.popToRoot();
      this.cartContainer.clearStack();
    }
    // Cached goods details are dropped only on a fresh start. A restore with a saved bundle keeps
    // them.
    if (bundle == null) {
      n.a.a.a("RenteNorGoodsServiceManager.getInterface().clear()");
      ContentRepository.getInstance().goodsDetails.clear();
    }
    GoodsFavoriteManager.getInstance().clearCallbacks();
    hideLoading();
    this.homeContainer = null;
    this.searchContainer = null;
    this.favoriteContainer = null;
    this.storeContainer = null;
    this.mypageContainer = null;
    // The cart, favorite, MyPage and search containers are added hidden. The home and store
    // containers are created later by fragmentFor when first needed.
    FragmentManager manager = (FragmentManager) this.fragmentManager;
    FragmentTransaction transaction = manager.beginTransaction();
    addContainerFragment(this.cartContainer = BaseContainerFragment.newInstance(CartWebViewFragment.class),
        CartWebViewFragment.class.getName());
    addContainerFragment(this.favoriteContainer = BaseContainerFragment.newInstance(FavoriteFragment.class),
        FavoriteFragment.class.getName());
    addContainerFragment(this.mypageContainer = BaseContainerFragment.newInstance(MyPageFragment.class),
        MyPageFragment.class.getName());
    addContainerFragment(this.searchContainer = BaseContainerFragment.newInstance(SearchTopFragment.class),
        SearchTopFragment.class.getName());
    transaction.hide(this.cartContainer);
    transaction.hide(this.favoriteContainer);
    transaction.hide(this.mypageContainer);
    transaction.hide(this.searchContainer);
    transaction.commit();
    loadBrandList();
    ContentRepository repository = ContentRepository.getInstance();
    app.coordinate.model.GenreHashtag genreCatalog = repository.issueApi;
    // Hashtags are loaded only when the repository has none. SearchRefreshCallback is set first so
    // it receives the result.
    if (genreCatalog == null || genreCatalog.genres.isEmpty()) {
      repository.searchRefreshCallback = new SearchRefreshCallback(this);
      RequestQueue requestQueue = ((RenteNorApplication) getApplication()).getRequestQueue();
      HashtagApi hashtagRequester = repository.hashtagRequester;
      hashtagRequester.listener = repository;
      Observable.create(emitter -> hashtagRequester.request(requestQueue, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(result -> hashtagRequester.deliverResult(result), error -> hashtagRequester.deliverError(error),
              HashtagApi::onComplete, HashtagApi::onSubscribe);
    }
    if (!startByNotLogin) {
      if (locationUpdater == null) {
        locationUpdater = new LocationUpdater(this);
      }
      loadShopList(false);
      loadFavoriteGoods();
      // Each MyPage view is inflated in the background and stored by its callback, and each
      // callback ends in updateMyPageViews. view_history_list is requested after
      // view_mypage_history on the same inflater, and onHistoryInflated needs the historyContainer
      // set by that earlier callback.
      new AsyncLayoutInflater(this).inflate(R.layout.view_members_card, null, this::onMembersCardInflated);
      AsyncLayoutInflater messageInflater = new AsyncLayoutInflater(this);
      messageInflater.inflate(R.layout.view_mypage_message, null, (view, resId, parent) -> {
        (myPageMessageList = (MessageListLayout) (messageLayout = (RelativeLayout) view).findViewById(R.id.message_list_layout)).initMessageList();
        myPageMessageList.setupMessageView(MessageListLayout.DisplayMode.MYPAGE);
        messageHeader = (LinearLayout) messageLayout.findViewById(R.id.empty_message_layout);
        updateMyPageViews();
      });
      messageInflater.inflate(R.layout.view_message_list, null, this::onMessageListInflated);
      AsyncLayoutInflater myPageInflater = new AsyncLayoutInflater(this);
      myPageInflater.inflate(R.layout.view_point, null, (view, resId, parent) -> {
        pointView = (PointView) view;
        updateMyPageViews();
      });
      storeInfoView = new StoreInfoView(this);
      // the stores' directory of the traffic analytics, which the store charts look their stores up in
      StoreDataManager.getInstance().loadLocations(this);
      myPageInflater.inflate(R.layout.view_mypage_history, null, (view, resId, parent) -> {
        historyContainer = (FrameLayout) (shopLayout = (RelativeLayout) view).findViewById(R.id.history_container);
        updateMyPageViews();
      });
      myPageInflater.inflate(R.layout.view_link, null, (view, resId, parent) -> {
        linkView = (LinkView) view;
        updateMyPageViews();
      });
      myPageInflater.inflate(R.layout.view_history_list, null, this::onHistoryInflated);
      myPageInflater.inflate(R.layout.view_coupon, null, (view, resId, parent) -> {
        (couponView = (CouponView) view).setView(this);
        updateMyPageViews();
      });
      myPageInflater.inflate(R.layout.view_coupon_list, null, (view, resId, parent) -> {
        (couponListLayout = (CouponListLayout) view).initialize(CouponListLayout.LayoutMode.ALL, this);
        updateMyPageViews();
      });
      n.a.a.a("initViews()");
      setContentView(R.layout.activity_main);
      initNavigation();
      initToolbar();
      initBottomButtons();
      setTitleViewVisibility(true);
      BdashEventSender bdashTracker = BdashEventSender.instance;
      Context applicationContext = getApplicationContext();
      String userId = AppPreferences.getLoginId(getApplicationContext());
      // The tracker's context and login id are set and the notification registration, login user,
      // screen view and sync are done while holding the tracker's lock. A failed notification
      // registration is caught so the rest still runs.
      synchronized (bdashTracker.lock) {
        bdashTracker.context = applicationContext;
        bdashTracker.loginId = userId;
        try {
          Tracker.getInstance(applicationContext).getNotification().registerNotification();
        } catch (Exception e) {
          n.a.a.b(e.toString());
        }
        Tracker tracker = Tracker.getInstance(applicationContext);
        tracker.setLoginUser(bdashTracker.loginId);
        tracker.send(new ScreenViewBuilder().build());
        tracker.sync();
      }
      ((RenteNorApplication) getApplication()).getCheckInController().sensingStarter = this::startSensing;
    } else {
      n.a.a.a("initViews()");
      new LinearLayout.LayoutParams(screenWidth, screenHeight);
      setContentView(R.layout.activity_main);
      initNavigation();
      initToolbar();
      initBottomButtons();
      setTitleViewVisibility(true);
    }
    (coachOverlay = (ViewGroup) findViewById(R.id.coach_overlay)).setVisibility(View.GONE);
    // The home tab is installed only while the root container is hidden. Making it visible
    // afterwards is what lets onKeyDown send the back key to onBackPressed.
    if (rootContainer.getVisibility() != View.VISIBLE) {
      n.a.a.a("setMainView");
      FragmentManager mainManager = (FragmentManager) this.fragmentManager;
      FragmentTransaction mainTransaction = mainManager.beginTransaction();
      GlobalNavi.Tab homeTab = GlobalNavi.Tab.HOME;
      globalNavi.setCurrentItem(homeTab);
      BaseFragment fragment = fragmentFor(homeTab);
      if (fragment instanceof HomeFragment) {
        ((HomeFragment) fragment).refresh();
      }
      if (startByNotLogin && cartSheetShown) {
        showBottomSheet(true);
      }
      mainTransaction.show(fragment);
      mainTransaction.commit();
      hideFragmentPanel(fragment.getTopFragment());
      rootContainer.setVisibility(View.VISIBLE);
    }
    // The staff banner is fetched and TypedEvents are subscribed to on every create, whether
    // logged in or not.
    refreshStaffBanner();
    ActivityTracker.getInstance().setActivity(this);
    disposables.add(TypedEvents.filterByType(BooleanState.class, this::onBannerEvent));
    disposables.add(TypedEvents.filterByType(ModelHolder.class, this::onFittingEvent));
  }

  /**
   * Builds the dialog for each id that showDialog is called with, mostly from the shared message
   * layout. Most are not cancelable. Ids 15 and 16 use their own layouts and share the click
   * wiring after the switch. Unknown ids return null.
   */
  @Override
  public Dialog onCreateDialog(int id) {
    n.a.a.a("onCreateDialog(" + id + ")");
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
    View view = inflater.inflate(R.layout.dialog_message, null);
    TextView messageView = (TextView) view.findViewById(R.id.message);
    AlertDialog dialog;
    View clickTarget;
    View.OnClickListener listener;
    switch (id) {
      case 1:
        {
          messageView.setText(R.string.string_dialog_error_message);
          builder.setView(view);
          builder.setPositiveButton(R.string.string_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              n.a.a.a("onCreateDialog().builder.onClick(" + dialogInterface + "," + which + ")");
            }
          });
          AlertDialog created = builder.create();
          created.setCancelable(false);
          created.setCanceledOnTouchOutside(false);
          return created;
        }
      case 2:
        {
          n.a.a.a("connect error");
          messageView.setText(R.string.string_connect_error_message);
          builder.setView(view);
          builder.setPositiveButton(R.string.string_dialog_ok, null);
          AlertDialog created = builder.create();
          created.setCancelable(false);
          created.setCanceledOnTouchOutside(false);
          return created;
        }
      case 3:
        {
          AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(this);
          View logoutView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.dialog_message, null);
          ((TextView) logoutView.findViewById(R.id.message)).setText(R.string.string_logout_confirm_message);
          logoutBuilder.setView(logoutView);
          logoutBuilder.setNegativeButton(R.string.string_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {}
          });
          logoutBuilder.setPositiveButton(R.string.string_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              RenteNorActivity.this.logout();
            }
          });
          AlertDialog created = logoutBuilder.create();
          created.setCancelable(false);
          created.setCanceledOnTouchOutside(false);
          return created;
        }
      // Item 0 of the menu removes every web cookie when a members cookie exists. The other items
      // have no action here.
      case 4:
        {
          builder.setItems(new String[]{getResources().getString(R.string.string_menu_clear_web_login),
              getResources().getString(R.string.string_menu_option_2), getResources().getString(R.string.string_menu_option_3),
              getResources().getString(R.string.string_menu_option_4), getResources().getString(R.string.string_menu_close)},
              new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              if (which == 0 && CookieManager.getInstance()
                  .getCookie("https://crew.shop.example/ja/members") != null) {
                CookieManager.getInstance().removeAllCookies(null);
              }
            }
          });
          builder.setView(view);
          AlertDialog created = builder.create();
          created.setCancelable(false);
          created.setCanceledOnTouchOutside(false);
          return created;
        }
      case 5:
        {
          n.a.a.a("location enable");
          messageView.setText(R.string.string_location_enable_message);
          builder.setView(view);
          builder.setCancelable(false);
          builder.setNegativeButton(R.string.string_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {}
          });
          builder.setPositiveButton(R.string.string_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              if (!CommonUtils.isLocationEnabled(RenteNorActivity.this.getApplicationContext())) {
                n.a.a.a("not gpsEnable, startActivity");
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                RenteNorActivity.this.startActivity(intent);
              } else {
                n.a.a.a("gpsEnabled");
              }
            }
          });
          return builder.create();
        }
      // OK asks the system to turn Bluetooth on only when the adapter is missing or off. The
      // answer comes back as request 11.
      case 6:
        {
          messageView.setText(R.string.string_bluetooth_enable_message);
          builder.setView(view);
          builder.setCancelable(false);
          builder.setNegativeButton(R.string.string_dialog_cancel, null);
          builder.setPositiveButton(R.string.string_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              BluetoothAdapter adapter = ((BluetoothManager) RenteNorActivity.this.getSystemService("bluetooth"))
                  .getAdapter();
              if (adapter != null && adapter.isEnabled()) {
                n.a.a.a("bluetooth Enabled");
              } else {
                n.a.a.a("not bluetooth Enabled");
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                RenteNorActivity.this.startActivityForResult(intent, 11);
              }
            }
          });
          return builder.create();
        }
      // Devices with Bluetooth LE show the configured Bluetooth message, or the default check-in
      // error when it is null or empty, followed by the device model in brackets. Devices without
      // LE get the unsupported message.
      case 7:
        {
          String message;
          if (getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            AppSettingsHolder settings = AppSettingsHolder.INSTANCE;
            String bluetoothMessage = settings.settings.bluetoothMessage;
            message = (bluetoothMessage == null || bluetoothMessage.equals("") ? getString(R.string.string_check_in_error_message) : bluetoothMessage)
                + " ("
                + Build.MODEL
                + ")";
          } else {
            message = getString(R.string.string_bluetooth_le_unsupported);
          }
          messageView.setText(message);
          builder.setView(view);
          builder.setCancelable(false);
          builder.setPositiveButton(R.string.string_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {}
          });
          return builder.create();
        }
      // Text comes from the app settings' check-in message, with a default string when it is null
      // or empty. showBannerAndDialog opens this dialog after a check-in.
      case 8:
        {
          AppSettingsHolder settings = AppSettingsHolder.INSTANCE;
          String checkInText = settings.settings.checkInMessage;
          messageView.setText(checkInText == null || checkInText.equals("") ? getString(R.string.string_check_in_default_message) : checkInText);
          builder.setView(view);
          builder.setCancelable(false);
          builder.setPositiveButton(R.string.string_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {}
          });
          return builder.create();
        }
      case 10:
        {
          messageView.setText(R.string.string_app_not_found_message);
          builder.setView(view);
          builder.setCancelable(false);
          builder.setPositiveButton(R.string.string_dialog_ok, null);
          return builder.create();
        }
      // Id 11 says member info is missing and id 12 says chat is unavailable. Everything else
      // about the two dialogs is the same.
      case 11:
      case 12:
        {
          int textId;
          if (id == 11) {
            textId = R.string.string_chat_member_info_missing;
            messageView.setText(textId);
          } else if (id == 12) {
            textId = R.string.string_chat_unavailable;
            messageView.setText(textId);
          }
          builder.setView(view);
          builder.setCancelable(false);
          builder.setPositiveButton(R.string.string_dialog_ok, null);
          return builder.create();
        }
      case 13:
      case 14:
        {
          n.a.a.a("location enable");
          messageView.setText(id == 13 ? R.string.string_location_off_message : R.string.string_location_permission_message);
          builder.setView(view);
          builder.setCancelable(false);
          builder.setNegativeButton(R.string.string_dialog_cancel, (dialogInterface, which) -> {});
          builder.setPositiveButton(R.string.string_dialog_ok, (dialogInterface, which) -> {
            if (!CommonUtils.isLocationEnabled(getApplicationContext())) {
              n.a.a.a("not gpsEnable, startActivity");
              startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            } else {
              // With location already on but permission missing, OK opens this app's details
              // settings page. With location off, it opens the location settings.
              if (CommonUtils.isRuntimePermissionRequired()
                  && (!permissionRequester.hasPermission("android.permission.ACCESS_COARSE_LOCATION")
                      || !permissionRequester.hasPermission("android.permission.ACCESS_FINE_LOCATION"))) {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + getPackageName())));
              }
              n.a.a.a("gpsEnabled");
            }
          });
          return builder.create();
        }
      // An info dialog that can be cancelled, closed by its close button through the click wiring
      // after the switch.
      case 15:
        {
          View contentView = inflater.inflate(R.layout.dialog_stylist_info, null);
          builder.setView(contentView).setCancelable(true);
          dialog = builder.create();
          clickTarget = contentView.findViewById(R.id.stylist_info_close_button);
          AlertDialog created = dialog;
          listener = clicked -> created.dismiss();
          break;
        }
      // Background-location explainer. Deny stores DENIED through onBackgroundLocationDenied.
      // Allow stores ALLOWED and calls startGeofencing again, which then requests the permissions.
      case 16:
        {
          View contentView = inflater.inflate(R.layout.dialog_background_location, null);
          builder.setView(contentView).setCancelable(false);
          dialog = builder.create();
          Integer imageResource = R.drawable.img_background_location_dialog;
          Glide.with(dialog.getContext()).load(imageResource).into((ImageView) contentView.findViewById(R.id.background_location_image));
          AlertDialog created = dialog;
          contentView.findViewById(R.id.background_location_deny_button).setOnClickListener(clicked -> onBackgroundLocationDenied(created, clicked));
          clickTarget = contentView.findViewById(R.id.background_location_allow_button);
          listener = clicked -> {
            created.dismiss();
            AppPreferences.setBackgroundLocationStatus(getApplicationContext(),
                CommonUtils.PermissionState.ALLOWED);
            startGeofencing();
          };
          break;
        }
      default:
        return null;
    }
    // Only ids 15 and 16 reach this point. Every other id has already returned from inside the
    // switch.
    clickTarget.setOnClickListener(listener);
    return dialog;
  }

  /**
   * keyCode 4 goes to onBackPressed only while rootContainer's visibility is 0, which onCreate
   * sets after installing home. Before that, and for other keys, the event goes to super.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    String log = "onKeyDown(" + keyCode + "," + event + ")";
    boolean handled = false;
    n.a.a.a(log);
    if (keyCode != 4) {
      return super.onKeyDown(keyCode, event);
    }
    n.a.a.a("finishFuction(false)");
    if (rootContainer.getVisibility() == View.VISIBLE) {
      n.a.a.a("finishFunction() mNewView");
      onBackPressed();
      handled = true;
    }
    if (handled) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * A new launch intent replaces the start flags, deep-link type and parameter. The next onResume
   * acts on them.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    n.a.a.a("onNewIntent(" + intent + ")");
    if (intent != null) {
      checkStartByCheckIn(intent);
      checkStartByRemotePush(intent);
      checkStartByRemotePushBDash(intent);
      checkStartByNotLoginIntent(intent);
      appType = intent.getStringExtra("app_type");
      parameter = intent.getStringExtra("parameter");
      n.a.a.a("mIsNotificationStartByRemotePush=" + startByRemotePush
          + " mIsNotificationStartByNearbyShop=" + startByNearbyShop);
    }
  }

  /**
   * Stops location updates and dismisses a pending callback dialog (ids 1 to 3). When the activity
   * is finishing, it also empties every container, detaches all repository requesters and
   * callbacks, and calls releaseResources.
   */
  @Override
  public void onPause() {
    super.onPause();
    n.a.a.a("onPause()");
    // Setting firstResume back to true makes the next onResume reload member data, unless an
    // activity result arrives first.
    firstResume = true;
    membersLoading = false;
    LocationUpdater updater = this.locationUpdater;
    if (updater != null) {
      updater.stopUpdatesIfGranted();
    }
    int dialogId = pendingDialogId;
    if (dialogId >= 1 && dialogId <= 3) {
      dismissDialog(dialogId);
    }
    if (isFinishing()) {
      n.a.a.a("Memory finishing");
      BaseFragment home = this.homeContainer;
      if (home != null) {
        home.popToRoot();
        this.homeContainer.clearStack();
      }
      BaseFragment search = this.searchContainer;
      if (search != null) {
        search.popToRoot();
        this.searchContainer.clearStack();
      }
      BaseFragment favorite = this.favoriteContainer;
      if (favorite != null) {
        favorite.popToRoot();
        this.favoriteContainer.clearStack();
      }
      BaseFragment store = this.storeContainer;
      if (store != null) {
        store.popToRoot();
        this.storeContainer.clearStack();
      }
      BaseFragment myPage = this.mypageContainer;
      if (myPage != null) {
        myPage.popToRoot();
        this.mypageContainer.clearStack();
      }
      BaseFragment cart = this.cartContainer;
      if (cart != null) {
        cart.popToRoot();
        this.cartContainer.clearStack();
      }
      GoodsFavoriteManager.getInstance().clearCallbacks();
      hideLoading();
      this.homeContainer = null;
      this.searchContainer = null;
      this.favoriteContainer = null;
      this.storeContainer = null;
      this.mypageContainer = null;
      FrameLayout history = historyContainer;
      if (history != null) {
        history.removeAllViews();
      }
      ViewGroup overlay = coachOverlay;
      if (overlay != null) {
        overlay.removeAllViews();
      }
      // Requesters outlive this activity inside the repository singleton. Their listeners are
      // nulled so late responses don't reach this screen.
      ContentRepository repository = ContentRepository.getInstance();
      GoodsRequestManager goodsRequester = repository.goodsRequester;
      if (goodsRequester != null) {
        goodsRequester.presenter = null;
      }
      IssueRequester issueRequester = repository.issueRequester;
      if (issueRequester != null) {
        issueRequester.listener = null;
      }
      CategoryRequest2 categoryRequester = repository.categoryRequester;
      if (categoryRequester != null) {
        categoryRequester.listener = null;
      }
      SuggestRequester suggestRequester = repository.suggestRequester;
      if (suggestRequester != null) {
        suggestRequester.listener = null;
      }
      Placeholder placeholderRequester = repository.placeholderRequester;
      CouponListRequest2 couponRequester = repository.couponRequester;
      if (couponRequester != null) {
        couponRequester.listener = null;
      }
      CartRequester cartRequester = repository.cartRequester;
      if (cartRequester != null) {
        cartRequester.listener = null;
      }
      FittingCartApi fittingRequester = repository.fittingCartApi;
      if (fittingRequester != null) {
        fittingRequester.listener = null;
      }
      ShopStockApi shopStockRequester = repository.shopStockApi;
      if (shopStockRequester != null) {
        shopStockRequester.listener = null;
      }
      HashtagApi hashtagRequester = repository.hashtagRequester;
      if (hashtagRequester != null) {
        hashtagRequester.listener = null;
      }
      StaffRequests staffRequester = repository.staffRequests;
      if (staffRequester != null) {
        staffRequester.listener = null;
      }
      RankingListRequester rankingRequester = repository.rankingRequester;
      if (rankingRequester != null) {
        rankingRequester.listener = null;
      }
      CoordinateDetailsRequest2 coordinateRequester = repository.coordinateRequester;
      if (coordinateRequester != null) {
        coordinateRequester.listener = null;
      }
      repository.goodsDetailCallbacks.clear();
      repository.issueDetailCallbacks.clear();
      repository.issueListCallbacks.clear();
      repository.goodsListCallbacks.clear();
      repository.categoryCallbacks.clear();
      repository.favoriteCallbacks.clear();
      repository.goodsDetails.clear();
      repository.shopStockCallbacks.clear();
      repository.searchRefreshCallback = null;
      repository.staffListCallbacks.clear();
      repository.rankingCallbacks.clear();
      repository.detailCallbacks.clear();
      repository.staffDetailCallbacks.clear();
      releaseResources();
    }
  }

  /**
   * Handles permission results only on API 23 and above while the requester is in the middle of a
   * request. Code 19 serves the camera for file choosers, and code 16 serves location for
   * geofencing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    n.a.a.a("onRequestPermissionsResult requestCode=" + requestCode);
    if (Build.VERSION.SDK_INT >= 23 && permissionRequester.state == PermissionRequester.PermissionState.REQUESTING) {
      permissionRequester.updateGrantState(permissions, grantResults);
      if (permissionRequester.isDenied()) {
        n.a.a.b("Permission denied by user");
        // A denied camera permission answers the waiting file chooser with null, which ends its
        // pending request, and then forgets the callback.
        if (requestCode == 19) {
          if (isCartShowing()) {
            CartWebViewFragment fragment = (CartWebViewFragment) fragmentFor(globalNavi.getCurrentItem()).getTopFragment();
            ValueCallback callback = fragment.filePathCallback;
            if (callback != null) {
              callback.onReceiveValue(null);
              fragment.filePathCallback = null;
            }
          } else {
            BaseFragment myPage = this.mypageContainer;
            if (myPage != null && myPage.getTopFragment() != null
                && this.mypageContainer.getTopFragment() instanceof WebViewFragment) {
              WebViewFragment fragment = (WebViewFragment) this.mypageContainer.getTopFragment();
              ValueCallback callback = fragment.filePathCallback;
              if (callback != null) {
                callback.onReceiveValue(null);
                fragment.filePathCallback = null;
              }
            }
          }
        }
      } else if (requestCode == 19) {
        if (isCartShowing()) {
          CartWebViewFragment fragment = (CartWebViewFragment) fragmentFor(globalNavi.getCurrentItem()).getTopFragment();
          fragment.cameraImageUri = CommonUtils.launchImageCapture(fragment.getNanoActivity());
        } else {
          BaseFragment myPage = this.mypageContainer;
          if (myPage != null && myPage.getTopFragment() != null) {
            if (this.mypageContainer.getTopFragment() instanceof WebViewFragment) {
              WebViewFragment fragment = (WebViewFragment) this.mypageContainer.getTopFragment();
              fragment.cameraImageUri = CommonUtils.launchImageCapture(fragment.getActivity());
            } else if (this.mypageContainer.getTopFragment() instanceof ProfileEditFragment) {
              ProfileEditFragment fragment = (ProfileEditFragment) this.mypageContainer.getTopFragment();
              fragment.cameraUri = CommonUtils.launchImageCapture(fragment.getNanoActivity());
            }
          }
        }
      } else if (requestCode == 16) {
        startGeofencing();
      } else if (requestCode == 19) {
        startScanActivity();
      }
    }
  }

  /**
   * Starts location updates when allowed. On a fresh resume it reloads member data, stamps,
   * messages and the cart session. It then handles push starts and deep links once each.
   */
  @Override
  public void onResume() {
    super.onResume();
    n.a.a.a("onResume()");
    n.a.a.a("Cart-Session cartmanager=%s", CartSession.getInstance().toString());
    LocationUpdater updater;
    // Location updates restart only with both coarse and fine permission, unless runtime
    // permission is not required. After the user has denied, no restart is attempted.
    if (CommonUtils.isRuntimePermissionRequired()) {
      if (permissionRequester.isDenied()) {
        n.a.a.a("deniedByUser");
      } else if (permissionRequester.hasPermission("android.permission.ACCESS_COARSE_LOCATION")
          && permissionRequester.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
        n.a.a.a("ACCESS_COARSE_LOCATION & ACCESS_FINE_LOCATION permitted");
        updater = this.locationUpdater;
        if (updater != null) {
          updater.start();
        }
      }
    } else {
      updater = this.locationUpdater;
      if (updater != null) {
        updater.start();
      }
    }
    if (!startByNotLogin) {
      CartSession session = CartSession.getInstance();
      // Only a fresh resume reloads everything. Stamps are requested only when there is no banner
      // data, and membersLoading keeps the stored member if this members update fails.
      if (firstResume && !returningFromActivity) {
        startMembersCardUpdate();
        if (((RenteNorApplication) getApplication()).getBannerData() == null) {
          n.a.a.a("startUpdateStamp()");
          stampTask.updateStamp();
        }
        MessageListManager messageManager = MessageListManager.getInstance();
        messageManager.clearMessages();
        messageManager.update();
        membersLoading = true;
        session.loadSession(this, "https://store.shop.example/jp/cart/cart.aspx");
      } else if (recoverCartSession) {
        openCartSession("https://store.shop.example/jp/cart/cart.aspx");
        if (!loginHandled) {
          refreshHomeFragment();
          loginHandled = true;
        }
      }
      recoverCartSession = false;
      returningFromActivity = false;
      n.a.a.a("mIsNotificationStartByRemotePush=" + startByRemotePush);
    } else if (!loginHandled) {
      refreshHomeFragment();
      loginHandled = true;
    }
    n.a.a.a("mIsNotificationStartByRemotePush=" + startByRemotePush
        + " mNotificationStartByRemotePushMessageId=" + remotePushMessageId);
    n.a.a.a("mIsNotificationStartByNearbyShop=" + startByNearbyShop);
    // At most one start reason is handled per resume, in this order: remote push, the second push
    // channel, then nearby shop. The push starts open their message on MyPage, and the nearby-shop
    // start opens the vicinity favorites.
    if (startByRemotePush) {
      openPendingMessage();
      startByRemotePush = false;
      remotePushMessageId = null;
    } else if (startByRemotePushBDash) {
      openPendingMessage();
      startByRemotePushBDash = false;
      bdashMessageId = null;
    } else if (startByNearbyShop) {
      selectFavoriteTab(FavoriteFragment.ShopTab.VICINITY);
      startByNearbyShop = false;
    }
    String type = appType;
    String param = parameter;
    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(param)) {
      // A deep link to any target other than the cart first closes a cart that is showing.
      if (!type.equals("cart") && isCartShowing()) {
        restoreCartBackup();
      }
      Message message = Message.obtain();
      message.obj = param;
      int typeIndex = -1;
      switch (type) {
        case "mypage":
          typeIndex = 4;
          break;
        case "feature":
          typeIndex = 1;
          break;
        case "search":
          typeIndex = 2;
          break;
        case "cart":
          typeIndex = 5;
          break;
        case "goods":
          typeIndex = 0;
          break;
        case "video":
          typeIndex = 3;
          break;
        default:
          break;
      }
      // The link type becomes a handler message code: goods 804, feature 802, search 901, video
      // 803, mypage 805, cart 503. The parameter is sent as the message object. An unknown type
      // leaves what at the value Message.obtain gave it, and the message is still sent.
      int what;
      if (typeIndex != 0) {
        if (typeIndex != 1) {
          if (typeIndex != 2) {
            if (typeIndex != 3) {
              if (typeIndex != 4) {
                if (typeIndex == 5) {
                  what = 503;
                  message.what = what;
                }
              } else {
                what = 805;
                message.what = what;
              }
            } else {
              what = 803;
              message.what = what;
            }
          } else {
            what = 901;
            message.what = what;
          }
        } else {
          what = 802;
          message.what = what;
        }
      } else {
        what = 804;
        message.what = what;
      }
      mainHandler.sendMessage(message);
    }
    // The deep link is cleared so it is handled only once, and the following resumes count as not
    // fresh.
    appType = "";
    parameter = "";
    firstResume = false;
  }

  /**
   * A fitting event opens the cart in its fitting state, with parameters built from the event's
   * staff.
   */
  public void onFittingEvent(ModelHolder event) {
    Staff staff = event.model;
    openCartFragment(CartWebViewFragment.ProgressState.fitting, new StaffParamsMap(this, staff));
  }

  /**
   * The header is measured so the background image can take its measured height. The card stays
   * disabled until member data fills it.
   */
  public void onMembersCardInflated(View view, int resId, ViewGroup parent) {
    MembersCardView cardView = (MembersCardView) view;
    membersCardView = cardView;
    View header = cardView.findViewById(R.id.members_card_header);
    ImageView background = (ImageView) cardView.findViewById(R.id.members_card_background);
    header.measure(-2, -1);
    background.getLayoutParams().height = header.getMeasuredHeight();
    membersCardView.setEnabled(false);
    updateMyPageViews();
  }

  /**
   * membersUpdating prevents overlapping requests. notifyValue and onMembersUpdateError clear it.
   */
  public void startMembersCardUpdate() {
    if (!membersUpdating) {
      n.a.a.a("startMembersCardUpdate()");
      CrmAuthRequest requester = membersCardTask;
      requester.requestWithAuthCheck(false, 0);
      pointTask.refresh();
      membersUpdating = true;
    } else {
      n.a.a.a("MembersCardUpdate now processing");
    }
  }

  /**
   * A check-in reloads member data and the store's stamp list. When showStore is set, it switches
   * to the store tab if the screen is in the foreground. The banner data is then cleared.
   */
  @Override
  public void onCheckInUpdated(boolean showStore) {
    startMembersCardUpdate();
    BaseContainerFragment store = this.storeContainer;
    if (store != null) {
      BaseFragment root = store.rootFragment;
      if (root instanceof StoreFragment) {
        ((StoreFragment) root).refreshStampList();
      }
    }
    if (isForeground && showStore) {
      changeMainView(GlobalNavi.Tab.STORE, true);
    }
    ((RenteNorApplication) getApplication()).setBannerData(null);
  }

  /**
   * The static message list is replaced with a new empty list. The loader is created if needed and
   * a MyPageStateListener is added. Messages are then cleared and requested again.
   */
  public void onMessageListInflated(View view, int resId, ViewGroup parent) {
    (allMessageList = (MessageListLayout) view).initMessageList();
    allMessageList.setupMessageView(MessageListLayout.DisplayMode.ALL);
    MessageListManager messageManager = MessageListManager.getInstance();
    ArrayList<ThemeItem> messages = MessageListManager.messages;
    ArrayList<ThemeItem> list;
    if (messages == null) {
      list = new ArrayList<>();
    } else {
      messages.clear();
      list = new ArrayList<>();
    }
    MessageListManager.messages = list;
    if (messageManager.messageLoader == null) {
      messageManager.messageLoader = new MessagePushRequest(this);
    }
    messageManager.messageLoader.resultListener = messageManager;
    MyPageStateListener callback = new MyPageStateListener(this);
    messageManager.listeners.add(callback);
    messageManager.clearMessages();
    messageManager.update();
    updateMyPageViews();
  }

  /**
   * A members number that is empty or not a number is sent as 0. For example, "00123" becomes 123
   * and "abc" becomes 0.
   */
  public final void startSensing() {
    String membersNumberText = AppPreferences.getMembersNumber(this);
    long membersNumber = 0L;
    try {
      if (!TextUtils.isEmpty(membersNumberText)) {
        membersNumber = Long.parseLong(membersNumberText);
      }
    } catch (NumberFormatException e) {}
    n.a.a.a("startSensing: membersNumber=%d", membersNumber);
    app.beacon.ScanSetupTask sensingTask = new app.beacon.ScanSetupTask(this);
    sensingTask.listener = new app.beacon.ScanSetupTask.ResultListener() {
      @Override
      public void onResult(Integer result) {
        n.a.a.a("startSensingCallback: result=%d", result);
      }
    };
    sensingTask.execute(new Long[]{Long.valueOf(membersNumber)});
  }

  /**
   * When isDuplicate is false, the tab's container is refreshed or popped to its root. When it is
   * true, the current top fragment's button lock throttles the tap, then the favorite tab opens
   * its favorites list (logged in) or the view changes to the tab.
   */
  public void onNaviSelected(GlobalNavi.Tab tab, boolean isDuplicate) {
    if (!isDuplicate) {
      selectTab(tab);
      return;
    }
    BaseFragment fragment = (BaseFragment) fragmentFor(currentTab()).getTopFragment();
    if (fragment != null) {
      if (fragment.buttonClickLocked) {
        n.a.a.f("click wait");
        return;
      }
      fragment.lockButtonClick();
    } else {
      n.a.a.a("topfragment emtpy category=" + tab);
    }
    if (!startByNotLogin && GlobalNavi.Tab.FAVORITE == tab) {
      selectFavoriteTab(FavoriteFragment.ShopTab.FAVORITE);
    } else {
      changeMainView(tab, isDuplicate);
    }
  }

  /**
   * The home root is cast to HomeFragment, so it must be the root of the home container. Before
   * that container exists, nothing happens.
   */
  public final void refreshHomeFragment() {
    BaseContainerFragment home = this.homeContainer;
    if (home == null) {
      return;
    }
    ((HomeFragment) home.rootFragment).refresh();
  }

  /**
   * The list gets the history loader singleton and an inflater, and is placed in the MyPage
   * history container and handed to the MyPage root.
   */
  public void onHistoryInflated(View view, int resId, ViewGroup parent) {
    HistoryListLayout layout = (HistoryListLayout) view;
    historyList = layout;
    layout.historyLoader = HistoryManager.getInstance();
    layout.inflater = (LayoutInflater) layout.context.getSystemService("layout_inflater");
    historyContainer.addView(historyList);
    ((MyPageFragment) mypageContainer.rootFragment).setHistoryLayout(historyList);
    updateMyPageViews();
  }

  /**
   * Logged in, the card is drawn from the loaded member, and with no member nothing happens.
   * Logged out, it uses the saved members number and the message list gets a null number.
   */
  public final void updateActivity(boolean loggedIn) {
    n.a.a.a("updateActivity(" + loggedIn + ")");
    MessageListLayout layout;
    String membersNumber;
    if (loggedIn) {
      if (StoreHolder.getStore() == null) {
        return;
      }
      displayBarcode(StoreHolder.getStore().referralCode);
      displayPhoto(membersCardView);
      layout = myPageMessageList;
      membersNumber = StoreHolder.getStore().referralCode;
    } else {
      displayPhoto(membersCardView);
      displayBarcode(AppPreferences.getMembersNumber(this));
      layout = myPageMessageList;
      membersNumber = null;
    }
    layout.setMembersNumber(membersNumber);
  }

  /**
   * A successful members update releases the update lock and stores the member, then redraws the
   * card, photo and barcode. It tells listeners from the last to the first, fills points and
   * links, and refreshes home once. A current-points result replaces the shared point items, and
   * stamp results change nothing.
   */
  @Override
  public void notifyValue(String action, Object result) {
    n.a.a.a("onCompletion action:%s", action);
    if (action.equals("ACTION_MEMBERS_UPDATE")) {
      MemberInfo memberInfo = (MemberInfo) result;
      membersUpdating = false;
      setMembersCardData(memberInfo, true);
      // The history list is not reloaded here: HistoryListLayout pages its history itself, and
      // MyPageFragment reloads it after a pull-to-refresh once this update has completed.
      updateActivity(true);
      for (int i = membersUpdateListeners.size() - 1; i >= 0; i--) {
        membersUpdateListeners.get(i).onMembersUpdated();
      }
      membersLoading = false;
      pointView.setupPointView(memberInfo);
      pointView.playAnimations();
      linkView.setupLinkView(memberInfo);
      if (!loginHandled) {
        refreshHomeFragment();
        loginHandled = true;
      }
    } else if (!action.equals("ACTION_UPDATE_STAMP") && !action.equals("ACTION_UPDATE_STAMP_EXPIRE")
        && action.equals("ACTION_CURRENT_POINT")) {
      ArrayList list = (ArrayList) result;
      PointSummary.instance.pointItems = list;
    }
  }

  /**
   * The cart badge is shown when the cart summary has at least one item. Errors leave the badge as
   * it is.
   */
  public final void refreshCartBadge() {
    CartSession.getInstance().requestCartSummary(((RenteNorApplication) getApplication()).getRequestQueue(),
        new ContentRepository.ResultCallback2() {
      @Override
      public void onComplete(Object result) {
        ListResponse cartList = (ListResponse) result;
        RenteNorActivity activity = RenteNorActivity.this;
        boolean hasItems = !cartList.items.isEmpty();
        RenteNorToolbar bar = activity.toolbar;
        if (bar != null) {
          bar.setShowBadge(hasItems);
        }
      }

      @Override
      public void onError() {}
    });
  }

  /**
   * Same as refreshCartBadge but for the fitting cart badge, driven by the membership list.
   */
  public final void refreshCartFittingBadge() {
    CartSession.getInstance().requestMembership(((RenteNorApplication) getApplication()).getRequestQueue(),
        new ContentRepository.ResultCallback2() {
      @Override
      public void onComplete(Object result) {
        StatusListResponse fittingList = (StatusListResponse) result;
        RenteNorActivity activity = RenteNorActivity.this;
        boolean hasItems = !fittingList.items.isEmpty();
        RenteNorToolbar bar = activity.toolbar;
        if (bar != null) {
          bar.setShowFittingBadge(hasItems);
        }
      }

      @Override
      public void onError() {}
    });
  }

  /**
   * Adding the same listener again does nothing, so it is never called twice.
   */
  public void addMembersUpdateListener(MembersUpdateListener listener) {
    if (!membersUpdateListeners.contains(listener)) {
      membersUpdateListeners.add(listener);
    }
  }

  /**
   * Detaches the group from its parent, then goes down its children. Image views lose their
   * drawable, nested groups are handled the same way, and the group's background is cleared.
   */
  public void releaseViewTree(ViewGroup group) {
    if (group != null) {
      if (group.getParent() != null) {
        ((ViewGroup) group.getParent()).removeView(group);
      }
      int childCount = group.getChildCount();
      for (int i = 0; i < childCount; i++) {
        if (group.getChildAt(i) instanceof ViewGroup) {
          releaseViewTree((ViewGroup) group.getChildAt(i));
        } else if (group.getChildAt(i) instanceof ImageView) {
          ((ImageView) group.getChildAt(i)).setImageDrawable(null);
        }
        group.setBackground(null);
      }
    }
  }

  /**
   * Only one coupon coach mark can be shown at a time. Tapping it removes it, hides the overlay,
   * saves "coach_coupon_done" and calls the callback.
   */
  public void showCoachCoupon(CoachCallback callback) {
    if (coachCouponView != null) {
      return;
    }
    (coachCouponView = LayoutInflater.from(this).inflate(R.layout.view_coach_coupon, null)).findViewById(R.id.coach_mark_root)
        .setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        RenteNorActivity activity = RenteNorActivity.this;
        activity.coachOverlay.removeView(activity.coachCouponView);
        activity.coachCouponView = null;
        activity.coachOverlay.setVisibility(View.GONE);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RenteNorActivity.this)
            .edit();
        editor.putBoolean("coach_coupon_done", true);
        editor.apply();
        if (callback != null) {
          callback.onDismiss();
        }
      }
    });
    View coachImage = coachCouponView.findViewById(R.id.coach_coupon_image);
    coachImage.setX(getResources().getDimension(R.dimen.coach_coupon_image_x));
    coachImage.setY(getResources().getDimension(R.dimen.coach_coupon_image_y));
    coachOverlay.addView(coachCouponView);
    coachOverlay.setVisibility(View.VISIBLE);
  }

  public void showCoachGoodsChat(CoachCallback callback) {
    if (coachChatView != null) {
      return;
    }
    (coachChatView = LayoutInflater.from(this).inflate(R.layout.view_coach_goods_chat, null)).findViewById(R.id.coach_mark_root)
        .setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        RenteNorActivity activity = RenteNorActivity.this;
        activity.coachOverlay.removeView(activity.coachChatView);
        activity.coachChatView = null;
        activity.coachOverlay.setVisibility(View.GONE);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RenteNorActivity.this)
            .edit();
        editor.putBoolean("coach_goods_details_chat", true);
        editor.apply();
        if (callback != null) {
          callback.onDismiss();
        }
      }
    });
    // The icon is placed at 1.3 times the screen width from the top. For example, 1080 px wide
    // gives y = 1404.
    coachChatView.findViewById(com.talbeza.android.abfsdk.R.id.icon).setY(displayMetrics.widthPixels * 1.3F);
    coachOverlay.addView(coachChatView);
    coachOverlay.setVisibility(View.VISIBLE);
  }

  /**
   * Same pattern as the chat coach mark, saving "coach_goods_details_favorite" when dismissed.
   */
  public void showCoachGoodsFavorite(CoachCallback callback) {
    if (coachFavoriteView != null) {
      return;
    }
    (coachFavoriteView = LayoutInflater.from(this).inflate(R.layout.view_coach_goods_favorite, null)).findViewById(R.id.coach_mark_root)
        .setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        RenteNorActivity activity = RenteNorActivity.this;
        activity.coachOverlay.removeView(activity.coachFavoriteView);
        activity.coachFavoriteView = null;
        activity.coachOverlay.setVisibility(View.GONE);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RenteNorActivity.this)
            .edit();
        editor.putBoolean("coach_goods_details_favorite", true);
        editor.apply();
        if (callback != null) {
          callback.onDismiss();
        }
      }
    });
    coachFavoriteView.findViewById(com.talbeza.android.abfsdk.R.id.icon).setY(displayMetrics.widthPixels * 1.3F);
    coachOverlay.addView(coachFavoriteView);
    coachOverlay.setVisibility(View.VISIBLE);
  }

  /**
   * Copies the check-in extras. A check-in push start cancels notification 1. The result is the
   * check-in flag, which stays as it was when intent is null.
   */
  public final boolean checkStartByCheckIn(Intent intent) {
    n.a.a.a("checkStartByCheckIn(" + intent + ")");
    if (intent != null) {
      startByCheckInPush = intent.getBooleanExtra("startByCheckInPush", false);
      checkInPoint = intent.getStringExtra("check_in_point");
      checkInStamp = intent.getStringExtra("check_in_stamp");
      checkInStampKind = intent.getStringExtra("check_in_stamp_kind");
      checkInMessage = intent.getStringExtra("check_in_message");
      checkInShopName = intent.getStringExtra("check_in_shop_name");
      if (startByCheckInPush) {
        ((NotificationManager) getSystemService("notification")).cancel(1);
      }
    }
    return startByCheckInPush;
  }

  /**
   * Moves to MYPAGE, then opens the message unless a message details screen is already on top, the
   * user is not logged in, or the id is empty.
   */
  public final void openMessageDetails(String messageId, String messageIdKey) {
    n.a.a.a("");
    GlobalNavi.Tab currentItem = globalNavi.getCurrentItem();
    n.a.a.a("category=" + currentItem);
    GlobalNavi.Tab myPageTab = GlobalNavi.Tab.MYPAGE;
    if (currentItem != myPageTab) {
      changeMainView(myPageTab, true);
    }
    if (mypageContainer.getTopFragment() instanceof MessageDetailsFragment) {
      n.a.a.a("now MyPage and show MessageDetailsFragment");
      return;
    }
    if (startByNotLogin) {
      n.a.a.a("now Start By Not Login");
      return;
    }
    if (!TextUtils.isEmpty(messageId)) {
      mypageContainer.showMessageDetails(null, messageId, messageIdKey, false);
    }
  }

  /**
   * The nearby-shop start depends only on the "startByNearShopCode" extra being present, and
   * notification 5 is cancelled for every non-null intent.
   */
  public final void checkStartByNotLoginIntent(Intent intent) {
    n.a.a.a("checkStartByNotLogin(" + intent + ")");
    if (intent != null) {
      startByNearbyShop = intent.hasExtra("startByNearShopCode");
      ((NotificationManager) getSystemService("notification")).cancel(5);
    }
  }

  /**
   * A remote push start cancels notification 2 and keeps its message id. Without the flag, the id
   * keeps its old value.
   */
  public final boolean checkStartByRemotePush(Intent intent) {
    n.a.a.a("checkStartByRemotePush(" + intent + ")");
    if (intent != null && (startByRemotePush = intent.getBooleanExtra("startByRemotePush", false))) {
      ((NotificationManager) getSystemService("notification")).cancel(2);
      remotePushMessageId = intent.getStringExtra("startByRemotePushMessageId");
    }
    return startByRemotePush;
  }

  /**
   * Passes the value to the container's top fragment when it implements ToggleListener.
   */
  public final void notifyToggle(RenteNorFragment container, boolean enabled) {
    if (container != null) {
      RenteNorFragment fragment = (RenteNorFragment) container.getTopFragment();
      if (fragment instanceof ToggleListener) {
        ((ToggleListener) fragment).onToggled(enabled);
      }
    }
  }

  public final boolean checkStartByRemotePushBDash(Intent intent) {
    n.a.a.a("checkStartByRemotePushBDash(" + intent + ")");
    if (intent != null && (startByRemotePushBDash = intent.getBooleanExtra("startByRemotePushBDash", false))) {
      ((NotificationManager) getSystemService("notification")).cancel(6);
      bdashMessageId = intent.getStringExtra("startByRemotePushBDashMessageId");
    }
    return startByRemotePushBDash;
  }

  /**
   * Reaches the five tab containers but not the cart container.
   */
  public final void propagateToggle(boolean enabled) {
    notifyToggle(homeContainer, enabled);
    notifyToggle(searchContainer, enabled);
    notifyToggle(favoriteContainer, enabled);
    notifyToggle(storeContainer, enabled);
    notifyToggle(mypageContainer, enabled);
  }

  /**
   * A remote-push message id wins over the other channel's id. Nothing opens when neither flag has
   * a non-empty id.
   */
  public final void openPendingMessage() {
    String messageId;
    String messageIdKey;
    if (startByRemotePush && !TextUtils.isEmpty(remotePushMessageId)) {
      messageId = remotePushMessageId;
      messageIdKey = "startByRemotePushMessageId";
    } else {
      if (!startByRemotePushBDash || TextUtils.isEmpty(bdashMessageId)) {
        return;
      }
      messageId = bdashMessageId;
      messageIdKey = "startByRemotePushBDashMessageId";
    }
    openMessageDetails(messageId, messageIdKey);
  }

  /**
   * Builds an EAN-13 barcode from the members number in the background, saves it as "mycode.png"
   * in app storage, reads it back and shows it on the card.
   */
  public final void displayBarcode(String membersNumber) {
    n.a.a.a("displayBarcode(" + membersNumber + ")");
    new AsyncTask<Void, Void, Bitmap>() {
      @Override
      protected Bitmap doInBackground(Void... voids) {
        n.a.a.a("displayBarcode().doInBackground(" + voids + ")");
        Context context = RenteNorActivity.this;
        String code = membersNumber;
        String barcodeSource;
        if (code != null) {
          // An 8-digit number gets the prefix "2877". A 9-digit number gets "280" when it starts
          // with "1" and "289" when it starts with "5". Either way the source is 12 digits, for
          // example "12345678" becomes "287712345678". Any other number, or null, gives "".
          if (code.length() == 8) {
            barcodeSource = "2877" + code;
          } else if (code.length() != 9) {
            barcodeSource = "";
          } else {
            String prefix = code.substring(0, 1);
            if (prefix.equals("1")) {
              barcodeSource = "280" + code;
            } else if (!prefix.equals("5")) {
              barcodeSource = "";
            } else {
              barcodeSource = "289" + code;
            }
          }
        } else {
          barcodeSource = "";
        }
        // When no check digit can be added, the old file is deleted, the read below fails and the
        // card gets a null barcode.
        String janCode = CommonUtils.appendCheckDigit(barcodeSource);
        if (janCode == null) {
          context.deleteFile("mycode.png");
        } else {
          BitMatrix matrix = new EAN13Writer().encode(janCode, BarcodeFormat.EAN_13, 570, 60);
          Bitmap bitmap = Bitmap.createBitmap(570, 60, Bitmap.Config.RGB_565);
          for (int x = 0; x < 570; x++) {
            for (int y = 0; y < 60; y++) {
              // The matrix is copied into a 570x60 bitmap pixel by pixel, with set bits black
              // (-16777216, opaque 0xFF000000) and clear bits white (-1).
              bitmap.setPixel(x, y, matrix.get(x, y) ? -16777216 : -1);
            }
          }
          if (bitmap != null) {
            try {
              FileOutputStream stream = context.openFileOutput("mycode.png", 0);
              bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
              stream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
            bitmap.recycle();
          }
        }
        // The bitmap is always read back from the file. If writing failed earlier, a barcode from
        // an earlier run may still be shown.
        Bitmap result = null;
        try {
          InputStream stream = RenteNorActivity.this.openFileInput("mycode.png");
          result = BitmapFactory.decodeStream(stream);
          stream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        return result;
      }

      @Override
      protected void onPostExecute(Bitmap bitmap) {
        n.a.a.a("displayBarcode().onPostExecute(" + bitmap + ")");
        Bitmap previous = RenteNorActivity.this.barcodeBitmap;
        if (previous != null) {
          previous.recycle();
          RenteNorActivity.this.barcodeBitmap = null;
        }
        RenteNorActivity.this.membersCardView.setBarcode(bitmap);
        RenteNorActivity.this.barcodeBitmap = bitmap;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  /**
   * A RefreshListener on top refreshes itself. Any other top fragment makes the container pop to
   * its root.
   */
  public final void refreshContainer(BaseContainerFragment container) {
    if (container == null) {
      return;
    }
    Fragment fragment = container.getTopFragment();
    if (fragment instanceof RefreshListener) {
      ((RefreshListener) fragment).onRefresh();
    } else {
      container.popToRoot();
    }
  }

  /**
   * The login prompt panel starts hidden. Each button first checks and sets the top fragment's
   * button lock, so quick repeated taps are ignored.
   */
  public final void initBottomButtons() {
    (bottomPanel = findViewById(R.id.login_prompt_panel)).setVisibility(View.GONE);
    bottomPanel.findViewById(R.id.login_prompt_login_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        RenteNorActivity activity = RenteNorActivity.this;
        BaseFragment fragment = (BaseFragment) activity.fragmentFor(activity.currentTab()).getTopFragment();
        if (fragment.buttonClickLocked) {
          n.a.a.f("click wait");
          return;
        }
        fragment.lockButtonClick();
        RenteNorActivity.this.startLoginOnMyPage(true);
      }
    });
    bottomPanel.findViewById(R.id.login_prompt_sign_up_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        RenteNorActivity activity = RenteNorActivity.this;
        BaseFragment fragment = (BaseFragment) activity.fragmentFor(activity.currentTab()).getTopFragment();
        if (fragment.buttonClickLocked) {
          n.a.a.f("click wait");
          return;
        }
        fragment.lockButtonClick();
        RenteNorActivity.this.startSignUpOnMyPage();
      }
    });
    (bottomCloseView = bottomPanel.findViewById(R.id.login_prompt_close_button)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        RenteNorActivity activity = RenteNorActivity.this;
        BaseFragment fragment = (BaseFragment) activity.fragmentFor(activity.currentTab()).getTopFragment();
        if (fragment.buttonClickLocked) {
          n.a.a.f("click wait");
          return;
        }
        fragment.lockButtonClick();
        // Closing the panel clears both sheet flags, so changeMainView stops showing it again on
        // HOME or SEARCH.
        RenteNorActivity.this.bottomPanel.setVisibility(View.GONE);
        RenteNorActivity current = RenteNorActivity.this;
        current.cartSheetShown = false;
        current.scanSheetShown = false;
      }
    });
  }

  public void setTitleViewVisibility(boolean visible) {
    n.a.a.a("setTitleViewVisblity(" + visible + ")");
  }

  /**
   * Null before initNavigation has set the navigation.
   */
  public RenteNorFragment currentNanoFragment() {
    GlobalNavi navi = globalNavi;
    if (navi == null) {
      return null;
    }
    return (RenteNorFragment) fragmentFor(navi.getCurrentItem()).getTopFragment();
  }

  public GlobalNavi.Tab currentTab() {
    return globalNavi.getCurrentItem();
  }

  public void setToolbarAndNavState(RenteNorFragment fragment, RenteNorToolbar.ToolbarState state,
      boolean isAnimation, boolean isShowGlobalNavi) {
    setToolbarState(fragment, state, isAnimation, isShowGlobalNavi, isAnimation);
  }

  /**
   * Creates the home, search and store containers the first time they are asked for. Favorite,
   * MyPage and cart come back as they are, possibly null. Ordinals 0 to 5 are home, search,
   * favorite, store, MyPage and cart.
   */
  public final RenteNorFragment fragmentFor(GlobalNavi.Tab tab) {
    int ordinal = tab.ordinal();
    BaseContainerFragment fragment;
    if (ordinal != 0) {
      if (ordinal != 1) {
        if (ordinal != 2) {
          if (ordinal != 3) {
            fragment = ordinal != 4 ? ordinal != 5 ? null : cartContainer : mypageContainer;
          } else {
            if (storeContainer == null) {
              addContainerFragment(storeContainer = BaseContainerFragment.newInstance(StoreFragment.class),
                  StoreFragment.class.getName());
            }
            fragment = storeContainer;
          }
        } else {
          fragment = favoriteContainer;
        }
      } else {
        if (searchContainer == null) {
          addContainerFragment(searchContainer = BaseContainerFragment.newInstance(SearchTopFragment.class),
              SearchTopFragment.class.getName());
        }
        fragment = searchContainer;
      }
    } else {
      if (homeContainer == null) {
        addContainerFragment(homeContainer = BaseContainerFragment.newInstance(HomeFragment.class),
            HomeFragment.class.getName());
      }
      fragment = homeContainer;
    }
    return fragment;
  }

  @Override
  public void finalize() throws Throwable {
    n.a.a.a("leakChk class=" + RenteNorActivity.class.getSimpleName() + " finalize:" + hashCode());
    super.finalize();
  }

  public int getNextCounter() {
    return counter++;
  }

  public void refreshStaffBanner() {
    StaffListManager.getInstance().fetchStaffList((RenteNorApplication) getApplication(), "personal_staff_banner_key",
        new ContentRepository.ResultCallback2() {
      @Override
      public void onError() {}

      @Override
      public void onComplete(Object result) {
        RenteNorFragment fragment = RenteNorActivity.this.currentNanoFragment();
        if (fragment instanceof StaffBannerListener) {
          ((StaffBannerListener) fragment).onStaffBannerUpdated();
        }
      }
    });
  }

  public final void setHistoryFragment(RenteNorFragment fragment) {
    if (historyContainer != null) {
      LinearLayout layout = historyList;
      if (layout != null && layout.getParent() != null) {
        ((ViewGroup) historyList.getParent()).removeView(historyList);
        historyContainer.removeAllViews();
        historyContainer.addView(historyList);
        ((MyPageFragment) fragment).setHistoryLayout(historyList);
      }
    }
  }

  public PointView getPointView() {
    if (!startByNotLogin) {
      return pointView;
    }
    return null;
  }

  /**
   * Unlike fragmentFor, this creates nothing and has no cart case, so on the cart tab or before a
   * container exists it returns null.
   */
  public final Fragment currentFragment() {
    int ordinal = globalNavi.getCurrentItem().ordinal();
    Fragment fragment = null;
    BaseFragment container;
    if (ordinal != 0) {
      if (ordinal != 1) {
        if (ordinal != 2) {
          if (ordinal != 3) {
            if (ordinal != 4) {
              container = null;
            } else {
              container = mypageContainer;
            }
          } else {
            container = storeContainer;
          }
        } else {
          container = favoriteContainer;
        }
      } else {
        container = searchContainer;
      }
    } else {
      container = homeContainer;
    }
    return container != null ? container.getTopFragment() : fragment;
  }

  /**
   * Adds the toast container to the window the first time, then slides the panel up 60 dp while
   * fading it in over 300 ms. After a 700 ms pause it fades out over 1000 ms and is removed. For
   * example, at 1920 px height and density 3 it moves from y 1050 to 870.
   */
  public final void showToast(int textId) {
    WindowManager windowManager = (WindowManager) getSystemService("window");
    if (toastContainer.getParent() == null) {
      WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2, 1000, 56, -3);
      windowManager.addView(toastContainer, params);
    }
    DisplayMetrics metrics = this.displayMetrics;
    int heightPixels = metrics.heightPixels;
    float center = heightPixels / 2;
    float density = metrics.density;
    float targetY = heightPixels / 2 - density * 30.0F;
    toastText.setText(textId);
    toastView.setY(density * 30.0F + center);
    toastView.setAlpha(0.0F);
    toastView.animate().y(targetY).alpha(1.0F).setDuration(300L).setListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationEnd(Animator animator) {
        RenteNorActivity.this.toastView.animate().alpha(0.0F).setStartDelay(700L).setDuration(1000L)
            .setListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationCancel(Animator animator) {
            RenteNorActivity.removeToast(RenteNorActivity.this);
          }

          @Override
          public void onAnimationEnd(Animator animator) {
            RenteNorActivity.removeToast(RenteNorActivity.this);
          }

          @Override
          public void onAnimationRepeat(Animator animator) {}

          @Override
          public void onAnimationStart(Animator animator) {}
        }).start();
      }

      @Override
      public void onAnimationCancel(Animator animator) {
        RenteNorActivity.removeToast(RenteNorActivity.this);
      }

      @Override
      public void onAnimationRepeat(Animator animator) {}

      @Override
      public void onAnimationStart(Animator animator) {}
    }).start();
  }

  /**
   * showClose decides whether the close button is visible (0) or gone (8).
   */
  public void showBottomSheet(boolean showClose) {
    bottomPanel.setVisibility(View.VISIBLE);
    bottomCloseView.setVisibility(!showClose ? 8 : 0);
  }

  /**
   * Opens a geo URI built from the coordinates and query in the Maps app. For example, 35.0, 139.0
   * and "shop" give "geo:35.0,139.0?q=shop".
   */
  public void openMap(Double latitude, Double longitude, String query) {
    String geoUri = "geo:" + latitude + "," + longitude + "?q=" + query;
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
    intent.setData(Uri.parse(geoUri));
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // Fall back to the browser when the Maps app is not installed
      n.a.a.f("GoogleMap App not found");
      if (!CommonUtils.openUrl(this, "https://www.google.com/maps/search/?api=1&query=" + query)) {
        n.a.a.f("map not found");
        showDialog(10);
      }
    }
  }

  /**
   * True only when the current tab's top fragment is the cart web view.
   */
  public final Boolean isCartShowing() {
    BaseFragment fragment = fragmentFor(globalNavi.getCurrentItem());
    if (fragment != null && fragment.getTopFragment() instanceof CartWebViewFragment) {
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }

  /**
   * releaseResources runs here after super.onDestroy, then every event subscription is disposed
   * and the list emptied.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    releaseResources();
    for (Disposable disposable : disposables) {
      disposable.dispose();
    }
    disposables.clear();
    n.a.a.a("onDestroy()");
  }

  /**
   * A sign-up start switches to MYPAGE once, on the first start after onCreate.
   */
  @Override
  public void onStart() {
    super.onStart();
    n.a.a.a("onStart()");
    if (signUpRequested) {
      changeMainView(GlobalNavi.Tab.MYPAGE, true);
      signUpRequested = false;
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    n.a.a.a("onStop()");
  }

  /**
   * The check-in banner waits for window focus so it appears over a visible screen. It shows only
   * when banner data exists, and that data is cleared afterwards.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    n.a.a.a("onWindowFocusChanged(" + hasFocus + ")");
    if (hasFocus && startByCheckInPush) {
      startByCheckInPush = false;
      if (((RenteNorApplication) getApplication()).getBannerData() != null) {
        showCheckInBanner(checkInPoint, checkInStamp, checkInStampKind, checkInMessage, checkInShopName);
        ((RenteNorApplication) getApplication()).setBannerData(null);
      }
    }
  }

  /**
   * The login result comes back as request 10, which restarts the app through StartupActivity
   * after a successful login.
   */
  public final void startLoginOnMyPage(boolean animate) {
    n.a.a.a("startLoginActivityOnMyPage(" + animate + ")");
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.setPackage(getPackageName());
    intent.setComponent(new ComponentName(this, LoginActivity.class));
    intent.putExtra("startFromMypage", true);
    startActivityForResult(intent, 10);
    if (animate) {
      overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
    }
  }

  @Override
  public void setMembersLoading(boolean membersLoading) {
    this.membersLoading = membersLoading;
  }

  /**
   * A logged-in member goes to the save screen, whose result comes back as request 12. Otherwise
   * the login screen opens instead.
   */
  public final void startSaveActivity(String goodsId) {
    n.a.a.a("startSaveActivity");
    if (!startByNotLogin && StoreHolder.getStore() != null) {
      Intent intent = new Intent(this, ProductDetailsSaveActivity.class);
      intent.putExtra("BUNDLE_SAVE_GOODS_ID", goodsId);
      intent.putExtra("BUNDLE_SAVE_SHOP_CODE", (String) null);
      startActivityForResult(intent, 12);
      return;
    }
    startLoginOnMyPage(true);
  }

  /**
   * Not-logged-in users get the login prompt with its close button shown. A denied camera
   * permission blocks scanning, and a missing one is requested under code 19. Otherwise the
   * scanner opens for item barcodes, with its result as request 15.
   */
  public void startScanActivity() {
    n.a.a.a("startScanActivity()");
    if (startByNotLogin) {
      scanSheetShown = true;
      showBottomSheet(true);
      return;
    }
    if (CommonUtils.isRuntimePermissionRequired()) {
      if (permissionRequester.isDenied()) {
        return;
      }
      if (!permissionRequester.hasPermission("android.permission.CAMERA")) {
        permissionRequester.requestPermissions(19, new String[]{"android.permission.CAMERA"});
        return;
      }
    }
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.setComponent(new ComponentName(this, ScanActivity.class));
    intent.putExtra("scan_type", "item_barcode");
    startActivityForResult(intent, 15);
    overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
  }

  @Override
  public void selectFavorite() {
    n.a.a.a("selectFavorite");
    selectFavoriteTab(FavoriteFragment.ShopTab.VICINITY);
  }

  /**
   * Registered in onCreate for the system-dialogs-closed broadcast and unregistered in
   * releaseResources. The receiver takes no action.
   */
  public class HomeButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      n.a.a.a("HomeButtonReceiver.onReceive: Home button pressed.");
    }
  }

  /**
   * The listener initNavigation sets on the global navigation: while one is set, GlobalNavi hands
   * its tab taps to this activity (onNaviSelected).
   */
  public static class NavigationClickListener implements GlobalNavi.OnNavigationListener {
    public final RenteNorActivity activity;

    public NavigationClickListener(RenteNorActivity activity) {
      this.activity = activity;
    }
  }

  /**
   * The listener initToolbar sets on the toolbar: while one is set, the toolbar's back, cart and
   * fitting buttons act on this activity.
   */
  public static class ToolbarClickHandler implements RenteNorToolbar.OnToolbarClickListener {
    public final RenteNorActivity activity;

    public ToolbarClickHandler(RenteNorActivity activity) {
      this.activity = activity;
    }
  }

  /**
   * Called when the user taps a coach mark away.
   */
  public interface CoachCallback {
    void onDismiss();
  }

  public interface ShopSelectListener {
    void onShopSelected(ShopInfo shop);
  }

  /**
   * Told the outcome of each members update, failure or success.
   */
  public interface MembersUpdateListener {
    void onMembersUpdateFailed();

    void onMembersUpdated();
  }
}
