package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

public class GlobalNavi extends LinearLayout implements View.OnClickListener {
    public static final String TAG = GlobalNavi.class.getSimpleName();

    public enum Tab {
        HOME,
        SEARCH,
        FAVORITE,
        STORE,
        MYPAGE,
        /**
         * CART has no tab view, so setCurrentItem(CART) leaves every tab deactivated.
         */
        CART
        ;

        public int code = -1;
    }

    public interface OnNavigationListener {
    }

    public OnNavigationListener listener;

    public Tab currentItem;
    public Tab cartBackupItem;

    public int positionY = 0;
    public int headerHeight = 0;

    /** 遷移先 */
    public View homeTab;
    public View searchTab;
    public View favoriteTab;
    public View storeTab;
    public View myPageTab;

    /** Viewホルダー */
    public View menuView;
    public View subMenuView;

    /**
     * Bound by RenteNorActivity.initNavigation. The indicator starts transparent; it flashes when
     * an item is added (ItemResultCallback, NaviAnimatorListener).
     */
    public View indicator;
    public View homeIcon;
    public View searchIcon;
    public View favoriteIcon;
    public View storeIcon;
    public View myPageIcon;
    /** Shown while the member holds at least one coupon. */
    public View myPageBadge;

    /**
     * アニメーションの状態遷移管理
     */
    public int animationState = 0;
    /**
     * Tracks the slide position, independent of visibility. A slid-out navi is still VISIBLE.
     */
    public boolean shown = true;
    public boolean animatable = false;

    public Tab getCurrentItem() {
        return currentItem;
    }

    public Tab getCartBackupItem() {
        return cartBackupItem;
    }

    public void setCartBackupItem(Tab tab) {
        cartBackupItem = tab;
    }

    public void setOnListener(OnNavigationListener l) {
        listener = l;
    }

    public GlobalNavi(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public GlobalNavi(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        currentItem = Tab.HOME;
        cartBackupItem = Tab.HOME;

    }


    /**
     * The activity this navi is shown in. Its context may be wrapped (a theme wrapper), so the
     * wrappers are unwound.
     */
    private RenteNorActivity hostActivity() {
        Context context = getContext();
        while (!(context instanceof RenteNorActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (RenteNorActivity) context;
    }

    public boolean isDisplayed() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * 表示状態の設定
     * @param v true で表示, false で非表示
     */
    public void setShow(boolean v) {
        setVisibility(v? VISIBLE: GONE);
        updateClickable();
    }

    /**
     * ナビゲーションの高さと位置の設定
     */
    public void setPosition(Point size) {
        headerHeight = (int) getContext().getResources().getDimension(R.dimen.navi_header_height);
        // The height is the screen height minus the header dimension. For example, size.y 1920
        // with a 150 px dimension gives 1770.
        positionY = size.y - headerHeight;
    }

    /**
     * NavigationAniamtion Listener
     */
    public class AnimationStateListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            animationState = 2;
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            animationState = 0;
            updateClickable();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
    public AnimationStateListener amimationListener = new AnimationStateListener();

    public void animateShow(boolean next, boolean animated) {
        // A request for the current state does nothing, so no animation or listener callback runs.
        if (shown == next) return;
        shown = next;

        // 表示／非表示を切り替えるスライドアニメーション
        Animation a = null;
        // When showing, Y moves from one own height below back to 0; when hiding, it moves the
        // other way.
        a = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, shown ? 1 : 0,
                Animation.RELATIVE_TO_SELF, shown ? 0 : 1);
        // A 1 ms run still fires the listener, so animationState returns to 0 and clickability
        // updates even without animation.
        a.setDuration(animated? 100 : 1);
        a.setFillAfter(true); // アニメーション完了状態を保持する
        a.setAnimationListener(amimationListener);

        clearAnimation();
        // Animation states: 0 is idle, 1 is started here, 2 is running (set by the listener). Only
        // 0 lets the buttons be clicked again.
        animationState = 1;
        startAnimation(a);
    }

    public final void updateClickable() {
        // All three checks are needed. fillAfter leaves a slid-out navi VISIBLE, and taps must
        // also be blocked mid-slide. The five tab views must be assigned before this runs.
        boolean enabled = isDisplayed() && shown && animationState == 0;

        homeTab.setClickable(enabled);
        searchTab.setClickable(enabled);
        favoriteTab.setClickable(enabled);
        storeTab.setClickable(enabled);
        myPageTab.setClickable(enabled);
    }

    public void setCurrentItem(Tab code){

        // The five tab views must be assigned before this is called.
        currentItem = code;

        // Tabの全てにActiveIndicatorを取り除く
        homeTab.setActivated(false);
        searchTab.setActivated(false);
        favoriteTab.setActivated(false);
        storeTab.setActivated(false);
        myPageTab.setActivated(false);

        View target = null;
        switch (currentItem){
            case HOME:
                target = homeTab;
                break;
            case SEARCH:
                target = searchTab;
                break;
            case FAVORITE:
                target = favoriteTab;
                break;
            case STORE:
                target = storeTab;
                break;
            case MYPAGE:
                target = myPageTab;
                break;
            default:
                target = null;
                break;
        }

        if (target != null) {
            target.setActivated(true);
        }
    }

    /**
     * This boolean overload is ignored until animatable is set, when the state already matches, or
     * while the navi is not VISIBLE.
     */
    public void setAnimation(boolean next) {
        if (!animatable) return; // この時点では非アニメーション
        if (shown == next) // 適用不要 同一状態
            return;
        if (!isDisplayed()) // 未表示の場合
            return;

        animateShow(next, true);
    }

    @Override
    public void onClick(View v) {
        Tab next = Tab.HOME;

        // Any id not listed here maps to HOME.
        switch(v.getId()) {
            case R.id.navi_tab_favorite: // Favorite
                next = Tab.FAVORITE;
                break;
            case R.id.navi_tab_store: // Store
                next = Tab.STORE;
                break;
            case R.id.navi_tab_my_page: // My Page
                next = Tab.MYPAGE;
                break;
            case R.id.navi_tab_search: // Search
                next = Tab.SEARCH;
                break;
            default:
                next = Tab.HOME;
                break;
        } // end switch

        boolean changed = false;
        if (currentItem != next) {
            changed = true;
        }

        // リスナを通じて上位に伝達する
        if (listener != null) {
            // The activity this navi is shown in handles the tap: a tab tapped again is refreshed
            // in place; another tab is opened unless the top fragment is busy (its tap guard), in
            // which case the click is dropped and currentItem stays unchanged.
            hostActivity().onNaviSelected(next, changed);
        }

    }

}
