/*
 * Base screen fragment that inflates a subclass-supplied layout, lets vertical drags on an
 * optional scroll view hide or show the host activity's chrome, and manages a reusable overlay
 * view. It intercepts taps on links in text and routes store URLs to native screens, posts
 * messages to the host activity's handler, or falls back to an in-app web view. Many show* helpers
 * build an argument Bundle with a tag and an animation code and hand the new fragment to
 * showFragment. On detach it unhooks the root view and clears image references. Most navigation
 * needs a RenteNorActivity host, reached through getNanoActivity.
 */
package jp.co.rentenor.crewmembersapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talbeza.android.abfsdk.R;

import util.log.Logger;

import app.callback.ActionListener;
import app.callback.ScreenStateListener;
import app.coordinate.model.GoodsDetail;
import app.data.ShopCache;
import app.data.StoreHolder;
import app.member.MemberInfo;
import app.shop.Shop;
import app.theme.ThemeItem;
import app.util.CommonUtils;
import app.util.UrlUtils;
import app.util.UrlUtils.UrlType;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.rentenor.crewmembersapp.activity.home.CartWebViewFragment;
import jp.co.rentenor.crewmembersapp.activity.home.CoordinateDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.home.GoodsMeasureFragment;
import jp.co.rentenor.crewmembersapp.activity.home.IssueFragment;
import jp.co.rentenor.crewmembersapp.activity.home.IssueListFragment;
import jp.co.rentenor.crewmembersapp.activity.home.IssueWebViewFragment;
import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.home.SceneDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.home.StaffDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.home.StylingDetailFragment;
import jp.co.rentenor.crewmembersapp.activity.home.VideoDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.CouponFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.MessageDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.MypageStoreLocationFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.MypageStoreLocationListFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.PasswordChangeFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.PersonalStylistFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.PointFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.ProfileFragment;
import jp.co.rentenor.crewmembersapp.activity.mypage.RankDetailFragment;
import jp.co.rentenor.crewmembersapp.activity.search.SearchRefineFragment;
import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;
import jp.co.rentenor.crewmembersapp.activity.web.WebViewFragment;
import jp.co.rentenor.crewmembersapp.widget.ObservableScrollView;

/**
 * Subclasses supply the layout through getLayoutResId and implement loadPage; the hooks below
 * assume the host activity is a RenteNorActivity.
 */
public abstract class RenteNorFragment
                                            extends
                                            BaseFragment
                                            implements
                                            ScreenStateListener,
                                            ActionListener {

    public View           rootView;
    public LayoutInflater layoutInflater;
    public ObservableScrollView scrollView;
    public View                 overlayView;
    /**
     * Y coordinate where the current drag is measured from; -1 means no anchor, and the next
     * qualifying move event sets one.
     */
    public int scrollAnchor = -1;
    /**
     * True after a gesture ends or the chrome is toggled; it lets the next ACTION_MOVE with no
     * anchor adopt its own Y as a fresh anchor.
     */
    public boolean swipeArmed = false;

    /**
     * Captured in onAttach; null when the host is not a RenteNorActivity.
     */
    public RenteNorActivity activity;
    /**
     * Optional container found in the layout by id; null when the layout has none, and the overlay
     * methods then do nothing.
     */
    public ViewGroup            overlayContainer;
    public KeyValuePair         stateHolder;

    public static class KeyValuePair {
        public String key;
        public String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * The scroll view's listener: ObservableScrollView reads the fragment from it to show or hide
     * the toolbar and navigation as the user drags.
     */
    public static class ScrollHandler implements ObservableScrollView.ScrollViewListener {
        public final RenteNorFragment fragment;

        public ScrollHandler(RenteNorFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Link handler for TextViews whose URLSpan taps go through routeUrl instead of the default
     * handling, so store links can open native screens.
     */
    public class UrlLinkMovementMethod
                                extends
                                LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch point into text-layout coordinates by removing padding and
                // adding the view's scroll offset, so it matches the Layout's own coordinates.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                // A zero-width range at the touched offset returns the spans that cover that
                // character.
                ClickableSpan[] link = buffer.getSpans(offset, offset, ClickableSpan.class);

                if (link.length != 0) {
                    // The action fires on release; the press only highlights the span, so a tap
                    // shows feedback before navigating.
                    if (action == MotionEvent.ACTION_UP) {
                        if (link[0] instanceof URLSpan) {
                            String url = ((URLSpan) link[0]).getURL();
                            routeUrl(RenteNorFragment.this, url);
                        } else {
                            link[0].onClick(widget);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    // Returning true consumes the event whenever a link is under the finger, so
                    // super never handles that link's down or up.
                    return true;
                } else {
                    // Touches off any link clear a previous highlight and then fall through to the
                    // default movement handling.
                    Selection.removeSelection(buffer);
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }

    /** 縦方向のスワイプ量に応じてツールバーの表示を切り替える */
    public boolean onScrollTouch(final MotionEvent motionEvent) {
        // Drag threshold in pixels: the finger must move more than this far from the anchor before
        // the chrome changes.
        final int imageScrollY = 50;

        // Always returns false below, so the event still reaches the scroll view. Example: anchor
        // 300; a move to 360 calls setChromeVisible(false), a move to 240 calls
        // setChromeVisible(true), a move to 320 does nothing.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swipeArmed = false;
                scrollAnchor = (int) motionEvent.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (scrollAnchor == -1) {
                    // After a toggle or finished gesture the anchor is cleared, so the first
                    // following move re-anchors here and another 50-pixel drag is needed before
                    // the next toggle.
                    if (swipeArmed) scrollAnchor = (int) motionEvent.getY();
                }
                swipeArmed = false;
                if (scrollAnchor != -1) {
                    if ((int) motionEvent.getY() > (scrollAnchor + imageScrollY)) {
                        setChromeVisible(false);
                    } else if ((int) motionEvent.getY() < (scrollAnchor - imageScrollY)) {
                        setChromeVisible(true);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // A release with no active anchor leaves the armed flag as it is.
                if (scrollAnchor == -1) break;
                swipeArmed = true;
                scrollAnchor = -1;
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel always resets, even when no anchor was set.
                swipeArmed = true;
                scrollAnchor = -1;
                break;
        }
        return false;
    }

    /** スクロールタッチをツールバーの表示に反映する。 */
    public final void setChromeVisible(final boolean isShow) {
        // Requires a RenteNorActivity host, since the result of getNanoActivity is used without a
        // null check. True passes false to setTitleViewVisibility and to both setAnimation calls;
        // false passes true.
        if (isShow) {
            RenteNorActivity activity = getNanoActivity();
            activity.setTitleViewVisibility(false);
            if (activity.toolbar != null) {
                activity.toolbar.setAnimation(false);
            }
            if (activity.globalNavi != null) {
                activity.globalNavi.setAnimation(false);
            }
        } else {
            RenteNorActivity activity = getNanoActivity();
            activity.setTitleViewVisibility(true);
            if (activity.toolbar != null) {
                activity.toolbar.setAnimation(true);
            }
            if (activity.globalNavi != null) {
                activity.globalNavi.setAnimation(true);
            }
        }
        // Clearing the anchor and arming the flag make the next move event start a new
        // measurement, so a drag that keeps going does not fire this method again on every move.
        swipeArmed = true;
        scrollAnchor = -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Cached here so subclasses can use the host after attach; it is null if the host is a
        // different activity.
        activity = getNanoActivity();
    }

    /** レイアウトリソースを返す。 */
    public abstract int getLayoutResId();

    /** 'Back'キーが押されたときに呼ばれます。 */
    @Override
    public boolean onBackPressed() {
        Logger.log("this=" + this);
        // When the current fragment is the cart web view, back is consumed and message code 502 is
        // sent to the host handler instead of the default back handling.
        Fragment f = getCurrentFragment();
        Logger.log("fragment=" + f);
        if(f != null && f instanceof CartWebViewFragment){ // current fragment is cart view
            Message msg = Message.obtain();
            msg.what = 502;
            Logger.log("RenteNorMessageHandler.SELECT_CART_CLOSE send");
            sendToHandler(msg);

            return true;
        }
        return super.onBackPressed();
    }

    public RenteNorActivity getNanoActivity() {
        // Also returns null before attach or after detach, because getActivity is then null and
        // null is never an instance of any type.
        if (getActivity() instanceof RenteNorActivity) {
            return (RenteNorActivity) getActivity();
        }
        return null;
    }

    /**
     * Activityにメッセージを送る
     */
    public void sendToHandler(Message msg){
        // Without a RenteNorActivity host, the message is silently dropped.
        if(getNanoActivity() != null){
            getNanoActivity().mainHandler.sendMessage(msg);
        }
    }

    /**
     * ViewGroupにあるImageViewをレシクル（参照をクリア）する
     */
    public void clearImageViews(ViewGroup parent) {
        // Walks the tree depth first: nested ViewGroups are recursed into and ImageViews have
        // their drawables removed. The parent's background is cleared inside the loop, so a group
        // with no children keeps its background.
        if(parent == null) return;

        int count = parent.getChildCount();

        for (int i = 0; i < count; i++) {
            if(parent.getChildAt(i) instanceof ViewGroup){
                clearImageViews((ViewGroup) parent.getChildAt(i));
            }else{
                if(parent.getChildAt(i) instanceof ImageView){
                    ((ImageView) parent.getChildAt(i)).setImageDrawable(null);
                }
            }

            parent.setBackground(null);
        }

    }

    /**
     * オーバーレイ表示をする
     */
    public void showOverlay() {
        if (overlayContainer == null) {
            return;
        }
        // Emptying the container first keeps overlayView from being added twice; adding a view
        // that already has a parent throws IllegalStateException.
        overlayContainer.removeAllViews();
        // Raises the container above its siblings so the overlay draws on top of the page.
        overlayContainer.bringToFront();
        overlayContainer.addView(overlayView);
    }

    /**
     * オーバーレイを消去する
     */
    public void removeOverlay() {
        if (overlayContainer == null) {
            return;
        }
        // Removes only the overlay view and leaves the container in place for the next
        // showOverlay.
        overlayContainer.removeView(overlayView);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Logger.log("Memory onDetach this=" + this);

        // Takes the root out of its parent and then clears its images, so the detached view tree
        // holds no drawables. onCreateView casts the root to ViewGroup, so layouts must have a
        // ViewGroup root.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }

            clearImageViews((ViewGroup) rootView);
        }
    }

    /**
     * コーディネートの詳細画面へ移動
     */
    public void showCoordinateDetails(String coodinateId) {
        Fragment f = new CoordinateDetailsFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_COORDINATE_ID", coodinateId);
        f.setArguments(arg);
        // setArguments keeps this same Bundle, so getArguments returns it and the animation code
        // is added to the arguments already set. The show* helpers below repeat this pattern.
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }


    /**
     * クーポン詳細画面へ移動
     */
    public void showCoupon(boolean isCheck) {
        // Without a RenteNorActivity host the request is ignored and nothing is shown.
        if (getNanoActivity() == null) {
            return;
        }

        Fragment f = new CouponFragment();

        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", CouponFragment.class.getSimpleName());
        arg.putBoolean("BUNDLE_ID_UPDATE_DATA", isCheck);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }


    /**
     * 商品詳細のサイズ切り替え画面へ移動
     */
    public void showGoodsMeasure(String goodsId) {
        Fragment f = new GoodsMeasureFragment();
        ((GoodsMeasureFragment) f).goodsId = goodsId;
        Bundle arg = new Bundle();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }

    /**
     * イシュー画面へ移動
     */
    public void showIssueList(boolean isMen) {
        Fragment f = new IssueListFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", IssueListFragment.class.getSimpleName());
        arg.putBoolean("BUNDLE_MEN", isMen);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }


    /**
     * WEBイシューを表示させる
     */
    public void showIssueWebView(String from, String targetUrl) {

        // The tag joins the class name and the caller's name, e.g.
        // "IssueWebViewFragment:HomeFragment", so web views opened from different screens get
        // different tags.
        String tag = IssueWebViewFragment.class.getSimpleName() + ":" + from;

        Fragment f = new IssueWebViewFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", tag);
        arg.putString("BUNDLE_URL", targetUrl);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 2);
        f.setArguments(arg);
        showFragment(f, true);
    }


    /**
     * メッセージ詳細画面を表示する
     */
    public void showMessageDetails(ThemeItem in, String fRflash, String keyFrom, boolean checkFragment) {
        Fragment f = new MessageDetailsFragment();
        Bundle arg = new Bundle();

        arg.putString("BUNDLE_ID_TAG", MessageDetailsFragment.class.getSimpleName());
        arg.putSerializable("list_position_data", in);
        arg.putBoolean("EXTRA_ENABLE_BACK_BUTTON", checkFragment);
        // The caller picks the key under which fRflash is stored, so the target screen finds the
        // value under whatever key the caller used.
        arg.putString(keyFrom, fRflash);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }

    /**
     * Point画面を表示する
     */
    public void showPoints(boolean isCheck) {
        if (getNanoActivity() == null) {
            return;
        }

        Fragment f = new PointFragment();

        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", PointFragment.class.getSimpleName());
        arg.putBoolean("BUNDLE_ID_UPDATE_DATA", isCheck);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }


    /**
     * 色を指定して商品詳細画面を表示する
     */
    public void showProductDetailsWithColor(String goodsId, String colorNum) {
        if (getNanoActivity() == null) {
            return;
        }
        // The tag includes the goods id and the ordinal of the current tab; goods "123" on tab
        // ordinal 2 gives "ProductDetailsFragment:123:2", so the same product opened on another
        // tab gets a different tag.
        int tab = getNanoActivity().currentTab().ordinal();
        String tag = ProductDetailsFragment.class.getSimpleName() + ":" + goodsId + ":" + String.valueOf(tab);

        Fragment f = new ProductDetailsFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", tag);
        arg.putString("BUNDLE_GOODS_ID", goodsId);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        // The color code goes into the same arguments Bundle, so it reaches the fragment without
        // another setArguments call.
        arg.putString("selected_color_code", colorNum);
        showFragment(f, true);
    }

    /**
     * プロフィール画面へ移動
     */
    public void showProfile(boolean isCheck) {
        if (getNanoActivity() == null) {
            return;
        }

        Fragment f = new ProfileFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", ProfileFragment.class.getSimpleName());
        arg.putBoolean("BUNDLE_ID_UPDATE_DATA", isCheck);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }


    /**
     * 会員ランク詳細を表示する
     */
    public void showRankDetail(boolean isCheck) {
        if (getNanoActivity() == null) {
            return;
        }

        Fragment f = new RankDetailFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", RankDetailFragment.class.getSimpleName());
        arg.putBoolean("BUNDLE_ID_UPDATE_DATA", isCheck);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }
    /**
     * 店舗位置画面を表示する
     */
    public void showStoreLocation(boolean isCheck) {
        if (getNanoActivity() == null) {
            return;
        }

        // Looks up the member's store id in the cached shop map to get a display name before
        // opening the screen.
        MemberInfo memberInfo = StoreHolder.getStore();
        String storeName = "";
        String id;

        // Outcomes passed to saveShop: no member gives ("", ""); a null street gives ("", null); a
        // null shop map keeps the id with an empty name; an id missing from the map gives ("",
        // ""); a found shop gives its name and the id.
        if (memberInfo != null) {
            id = memberInfo.street;
            if (id != null) {
                HashMap<String, Shop> shops = ShopCache.shopsById;
                if (shops != null) {
                    Shop shop = shops.get(id);
                    if (shop != null) {
                        storeName = shop.name;
                    } else {
                        id = "";
                    }
                }
            }
        } else {
            id = "";
        }
        // Stored through the fragment's static saveShop before the fragment is created, so the
        // values are set before it is shown.
        MypageStoreLocationFragment.saveShop(storeName, id);

        Fragment f = new MypageStoreLocationFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", MypageStoreLocationFragment.class.getSimpleName());
        arg.putBoolean("BUNDLE_ID_UPDATE_DATA", isCheck);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }
    /**
     * 店舗一覧画面を表示する
     */
    public void showStoreLocationList(boolean isCheck) {
        if (getNanoActivity() == null) {
            return;
        }

        Fragment f = new MypageStoreLocationListFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", MypageStoreLocationListFragment.class.getSimpleName());
        f.setArguments(arg);
        arg = f.getArguments();
        // Unlike the other my-page screens, isCheck is stored under BUNDLE_SHOW_SUBMIT, not
        // BUNDLE_ID_UPDATE_DATA.
        arg.putBoolean("BUNDLE_SHOW_SUBMIT", isCheck);
        arg.putInt("BUNDLE_ID_ANIMATION", 2);
        f.setArguments(arg);
        showFragment(f, true);
    }

    /**
     * パスワード変更画面を表示する
     */
    public void showPasswordChange() {
        if (getNanoActivity() == null) {
            return;
        }
        Fragment f = new PasswordChangeFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", PasswordChangeFragment.class.getSimpleName());
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }

    /**
     * パーソナルスタイリスト画面を表示する
     */
    public void showPersonalStylist() {
        if (getNanoActivity() == null) {
            return;
        }

        Fragment f = new PersonalStylistFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", PersonalStylistFragment.class.getSimpleName());
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }







    /**
     * 商品詳細画面へ移動
     */
    public void showProductDetails(String goodsId) {
        if (getNanoActivity() == null) {
            return;
        }
        // Same tag scheme as showProductDetailsWithColor, without a selected color.
        int tab = getNanoActivity().currentTab().ordinal();
        String tag = ProductDetailsFragment.class.getSimpleName() + ":" + goodsId + ":" + String.valueOf(tab);
        Fragment f = new ProductDetailsFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", tag);
        arg.putString("BUNDLE_GOODS_ID", goodsId);
        f.setArguments(arg);
        f.getArguments().putInt("BUNDLE_ID_ANIMATION", 1);
        showFragment(f, true);
    }

    /**
     * シーン詳細画面へ移動
     */
    public void showSceneDetails(String sceneId) {
        Fragment f = new SceneDetailsFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_SCENE_ID", sceneId);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }

    /**
     * 絞り込み画面へ移動
     */
    public void showSearchRefine(boolean isDrawer) {
        if (getNanoActivity() == null) {
            return;
        }

        int tab = getNanoActivity().currentTab().ordinal();
        // The tag holds only the tab ordinal, so each tab has one refine-screen tag, e.g.
        // "SearchRefineFragment:0".
        String tag = SearchRefineFragment.class.getSimpleName() + ":" + String.valueOf(tab);

        Fragment f = new SearchRefineFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", tag);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putBoolean("BUNDLE_ID_REFINE_ON_TOP", isDrawer);
        arg.putInt("BUNDLE_ID_ANIMATION", 2);
        f.setArguments(arg);
        showFragment(f, true);
    }

    /**
     * 検索結果画面へ移動
     */
    public void showSearchResults(boolean isDrawer) {
        if (getNanoActivity() == null) {
            return;
        }

        int tab = getNanoActivity().currentTab().ordinal();
        String tag = SearchResultFragment.class.getSimpleName() + ":" + String.valueOf(tab);

        Fragment f = new SearchResultFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", tag);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putBoolean("BUNDLE_ID_REFINE_ON_TOP", isDrawer);
        // Opened from the drawer the results use animation code 3; otherwise code 1.
        if (isDrawer) {
            arg.putInt("BUNDLE_ID_ANIMATION", 3);
        } else {
            arg.putInt("BUNDLE_ID_ANIMATION", 1);
        }
        f.setArguments(arg);
        showFragment(f, true);
    }

    /**
     * スタッフ詳細画面へ移動
     */
    public void showStaffDetails(String staffId) {
        Fragment f = new StaffDetailsFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_STAFF_ID", staffId);
        // Always marks the screen as not opened from the personal stylist screen; use
        // showStaffDetailsFrom to set that flag.
        arg.putBoolean("BUNDLE_FROM_PERSONAL_STYLIST", false);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }
    public void showStaffDetailsFrom(String staffId, boolean isStylist) {
        Fragment f = new StaffDetailsFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_STAFF_ID", staffId);
        arg.putBoolean("BUNDLE_FROM_PERSONAL_STYLIST", isStylist);
        f.setArguments(arg);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }

    /**
     * スタイリングの詳細画面へ移動
     */
    public void showStylingDetail(List<GoodsDetail.Styling> stylings) {
        Fragment f = new StylingDetailFragment();
        ((StylingDetailFragment) f).stylings = stylings;
        Bundle arg = new Bundle();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }

    /**
     * イシュー詳細画面へ移動
     */
    public void showIssue(String eventId) {
        if (getNanoActivity() == null) {
            return;
        }
        int tab = getNanoActivity().currentTab().ordinal();
        // Tag is class name, event id and tab ordinal, the same scheme used for product details.
        String tag = IssueFragment.class.getSimpleName() + ":" + eventId + ":" + String.valueOf(tab);

        Fragment f = new IssueFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_ID_TAG", tag);
        arg.putString("BUNDLE_EVENT", eventId);
        f.setArguments(arg);
        f.getArguments().putInt("BUNDLE_ID_ANIMATION", 1);
        showFragment(f, true);
    }

    /**
     * 動画の詳細画面へ移動
     */
    public void showVideoDetails(String videoId) {
        Fragment f = new VideoDetailsFragment();
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_VIDEO_ID", videoId);
        f.setArguments(arg);
        Logger.log("videoId=" + videoId);
        arg = f.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", 1);
        f.setArguments(arg);
        showFragment(f, true);
    }

    /** WebViewを表示させる */
    public final void showWebView(final String fromTag, final String url, final String title, final boolean enableBack,
                             final int animation, final boolean isFullScreen) {
        // newInstance must return a fragment with arguments already set, because the Bundle is
        // used directly to add the animation code.
        final Fragment fragment = WebViewFragment.newInstance(
                WebViewFragment.class.getSimpleName() + ":" + fromTag, url, title, enableBack, isFullScreen);
        Bundle arg = fragment.getArguments();
        arg.putInt("BUNDLE_ID_ANIMATION", animation);
        fragment.setArguments(arg);
        showFragment(fragment, true);
    }

    /** デフォルトパラメータでWEBビューを表示させる。 */
    public void showWebViewDefault(final String fromTag, final String url, final String title,
                                      final boolean enableBack) {
        // Uses animation code 2 and a non-fullscreen page.
        this.showWebView(fromTag, url, title, enableBack, 2, false);
    }

    /** URLに応じて遷移先の画面を振り分ける */
    public static void routeUrl(RenteNorFragment thiz, String url) {
        {
            UrlType urlType = UrlType.NONE;
            Logger.log("url=" + url);
            // Empty URLs and URLs that UrlUtils.isStoreUrl rejects skip every native route and end
            // in the issue web view at the end of this method.
            if (!TextUtils.isEmpty(url) && UrlUtils.isStoreUrl(url)) {
                Message msg;
                // Category URLs are not parsed here; they go to the host handler as message code
                // 901 with the URL as the payload.
                if (UrlUtils.isCategoryUrl(url)) {
                    msg = Message.obtain();
                    msg.what = 901;
                    msg.obj = url;
                    thiz.sendToHandler(msg);
                    return;
                }

                // 前方一致する既知のURL種別を探す
                if (!TextUtils.isEmpty(url)) {
                    // Takes the first UrlType, in enum declaration order, whose prefix begins the
                    // URL; with no match the type stays NONE and only the fixed-address checks
                    // further down can apply.
                    for (UrlType type : UrlType.values()) {
                        if (url.startsWith(type.url)) {
                            urlType = type;
                            break;
                        }
                    }
                }
                if (urlType != UrlType.NONE) {
                    // "empty" is a marker meaning no id was found. An empty remainder yields "",
                    // which still differs from the marker and is routed.
                    String result = "empty";

                    // 商品詳細ページ
                    if (urlType.url.endsWith("/jp/g/g")) {
                        int urlLength = urlType.url.length();
                        if (url.length() >= urlLength) {
                            // Keeps what follows the matched prefix, then cuts at the first "/"
                            // and then at the first "_"; a remainder "12345_01/" gives goods id
                            // "12345".
                            result = url.substring(urlLength); // 抜き出し
                            if (result.contains("/")) {
                                result = result.substring(0, result.indexOf("/")); // "/"以降を除去
                            }
                            if (result.contains("_")) {
                                result = result.substring(0, result.indexOf("_")); // "_"以降を除去
                            }
                            Logger.log("FIND_WEBVIEW_GOODS_DETAIL_URLgoodsId=" + result);
                        }
                    }

                    if (!TextUtils.equals(result, "empty")) {
                        thiz.showProductDetails(result);
                        return;
                    }

                    // イシュー詳細ページ
                    result = "empty";
                    if (urlType.url.endsWith("/jp/i/")) {
                        int urlLength = urlType.url.length();
                        String parameter;
                        if (url.length() >= urlLength) {
                            parameter = url.substring(urlLength); // 抜き出し
                            // Drops any query string and then only the first "/"; a remainder
                            // "abc/?x=1" becomes "abc/" and then "abc".
                            int indexQuestion = parameter.indexOf("?");
                            if (indexQuestion >= 0) parameter = parameter.substring(0, indexQuestion);

                            Pattern p = Pattern.compile("/");
                            Matcher m = p.matcher(parameter);
                            result = m.replaceFirst("");
                            Logger.log("FIND_WEBVIEW_GOODS_ISSUE_DETAILS_URL eventId=" + result);
                        }
                    }

                    if (!TextUtils.equals(result, "empty")) {
                        thiz.showIssue(result);
                        return;
                    }

                    // イシュー一覧ページ
                    result = "empty";
                    if (urlType.url.endsWith("/jp/issue/issuelist.aspx?class=")) {
                        int urlLength = urlType.url.length();
                        String eventId;
                        if (url.length() >= urlLength) {
                            eventId = url.substring(urlLength); // 抜き出し
                            Pattern p = Pattern.compile("/");
                            Matcher m = p.matcher(eventId);
                            // Only the first "/" is removed from the class value, e.g. "1/"
                            // becomes "1".
                            result = m.replaceFirst("");
                            Logger.log("FIND_WEBVIEW_GOODS_ISSUE_LIST_URL parameter=" + result);
                        }
                    }

                    // 出力先判断
                    if (TextUtils.equals(result, "1")) {
                        thiz.showIssueList(true);
                        return;
                    } else if (TextUtils.equals(result, "2")) {
                        thiz.showIssueList(false);
                        return;
                    }
                }

                String checkUrl;

                // クーポンページ
                checkUrl = "https://shop.example/jp/customer/coupon.aspx";
                // The fixed address is passed through UrlUtils.toHttpIfNotSecure together with the
                // tapped URL, and the URL must equal the result exactly; query strings or trailing
                // text prevent a match.
                if (TextUtils.equals(url, UrlUtils.toHttpIfNotSecure(checkUrl, url))) {
                    thiz.showCoupon(false);
                    Logger.log("FIND_WEBVIEW_COUPON_URL isCheck=true");
                    return;
                }

                // お知らせ一覧ページ
                checkUrl = "https://shop.example/jp/topic/topiclist.aspx";
                if (TextUtils.equals(url, UrlUtils.toHttpIfNotSecure(checkUrl, url))) {
                    Logger.log("FIND_WEBVIEW_NEWS_LIST_URL isCheck=true");
                    msg = Message.obtain();
                    // The news list, news detail and home pages all go to the host handler as
                    // message code 401 with the URL as the payload.
                    msg.what = 401;
                    msg.obj = url;
                    thiz.sendToHandler(msg);

                    return;
                }

                // お知らせ詳細ページ
                boolean left = (url.length() >= UrlUtils.toHttpIfNotSecure("https://shop.example/jp/t/", url).length());
                if (left) {
                    checkUrl = "https://shop.example/jp/t/";
                    boolean isCheck = url.startsWith(UrlUtils.toHttpIfNotSecure(checkUrl, url));
                    Logger.log("FIND_WEBVIEW_NEWS_URL isCheck=" + isCheck);
                    if (isCheck) {
                        msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = url;
                        thiz.sendToHandler(msg);

                        return;
                    }
                }

                // ホーム
                checkUrl = "https://shop.example/jp/";
                // Exact match only; any longer path under the home address has already missed
                // every route above and ends in the web view.
                if (TextUtils.equals(url, UrlUtils.toHttpIfNotSecure(checkUrl, url))) {
                    Logger.log("FIND_WEBVIEW_HOME_URL isCheck=true");
                    msg = Message.obtain();
                    msg.what = 401;
                    msg.obj = url;
                    thiz.sendToHandler(msg);

                    return;
                }
            }
        }
        {
            // Reached when no branch above returned; the calling fragment's class name becomes
            // part of the web view's tag.
            thiz.showIssueWebView(thiz.getClass().getSimpleName(), url);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.layoutInflater = inflater;

        // The inflated root must be a ViewGroup because of this cast; it is attached to the
        // container later by the fragment system, not here.
        rootView = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
        // The scroll view, overlay container and title are optional; each lookup returns null when
        // the layout lacks that id, and the code after skips them.
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView);

        // Inflated without a parent so showOverlay can add it to the overlay container later.
        overlayView = this.layoutInflater.inflate(R.layout.fragment_store_location_open_look, null);
        overlayContainer = (ViewGroup) rootView.findViewById(R.id.overlay_container);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        if (title != null) title.setText(fragmentTitle);

        // Drags on the scroll view are reported through ScrollHandler, which holds a reference to
        // this fragment.
        if (scrollView != null) scrollView.setOnScrollViewListener(new ScrollHandler(this));
        return rootView;
    }

    /**
     * @return 現在表示されているFragmentが自身か判別する
     */
    public boolean isCurrentFragment() {
        // Compares references, so only this exact instance counts, not another instance of the
        // same class.
        return this == getCurrentFragment();
    }

    public abstract void loadPage(String url, String title);

    /**
     * Returns true when the URL was handled natively, so the caller can fall back to loading it
     * itself when false is returned.
     */
    public boolean handleUrl(String url) {
        Logger.log("url=" + url);
        if (!TextUtils.isEmpty(url)) {
            if (UrlUtils.isCategoryUrl(url)) {//カテゴリーを抽出
                Message msg = Message.obtain();
                msg.what = 901;
                msg.obj = url;
                sendToHandler(msg);
                return true;
            }

            // URLs shorter than 36 characters are never checked for an item id; longer ones open
            // product details only when CommonUtils.extractItemId returns an id.
            if (url.length() >= 36) {
                String itemId = CommonUtils.extractItemId(url);
                if (itemId != null) {
                    showProductDetails(itemId);
                    return true;
                }
            }
        }
        return false;
    }

}
