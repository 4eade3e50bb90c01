/*
 * Stacks the app's screen toolbars as child layouts of one FrameLayout and shows one at a time,
 * chosen by a ToolbarState. onFinishInflate binds each state's layout, buttons and badges, and
 * many states share one layout, so several fields point at the same views. setToolbarState hides
 * every child, records the state and fitting flag, then slides the chosen child in. slideToolbar
 * and ToolbarAnimationListener share animationState and shown, which updateClickableState reads to
 * turn the buttons on or off. onClick sends back, cart and fitting clicks to the host activity,
 * and animateSelectCart and animateSelectFitting play a press effect on the current state's
 * button.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BaseFragment;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.activity.home.CartFragment;
import jp.co.rentenor.crewmembersapp.activity.home.CartWebViewFragment;

import n.a.a;

/**
 * Every View field holds a child of this layout or null. The state field decides which of them the
 * lookups, the slide and the press animations act on. onFinishInflate must have run before
 * setShowBadge or setShowFittingBadge, because both dereference the badge fields without null
 * checks.
 */
public class RenteNorToolbar extends FrameLayout implements View.OnClickListener {
    /**
     * Fields that onFinishInflate does not assign stay null unless something outside this class
     * sets them. Examples are shopStockCartButton, shopStockFittingButton, shopStockBadge,
     * homeSearchButton and the three NavBadge fields. updateClickableState checks every field for
     * null before use, so it skips them.
     */
    public View storeBadge;
    public View coordinateStaffListFittingBadge;
    public View storeFittingBadge;
    public View coordinateStaffListCartButton;
    public View searchBadge;
    public View coordinateStaffListBadge;
    public View searchFittingBadge;
    public View totalRankingListToolbar;
    public View videoListBadge;
    public View shopStockCartButton;
    public View videoListFittingBadge;
    public View totalRankingListCartButton;
    public View sceneListBadge;
    public View totalRankingListBadge;
    public View sceneListFittingBadge;
    public View totalRankingListFittingButton;
    public View sceneDetailsBadge;
    public View totalRankingListFittingBadge;
    public View sceneDetailsFittingBadge;
    public View staffDetailsToolbar;
    public View coordinateDetailsFittingBadge;
    public View shopStockFittingButton;
    public View coordinateDetailsBadge;
    public View staffDetailsFittingButton;
    public View staffDetailsFittingBadge;
    public View backButton;
    public View staffDetailsCartButton;
    public View favoriteCartButton;
    public View staffDetailsBadge;
    public View favoriteFittingButton;
    public View staffDetailsFromPersonalStylistToolbar;
    public View homeFittingButton;
    public View sceneDetailsBackButton;
    public View homeCartButton;
    public View coordinateRankingListToolbar;
    public View favoriteNavButton;
    public View favoriteNavBadge;
    public View issueDetailsFittingButton;
    public View coordinateRankingListCartButton;
    public View issueDetailsCartButton;
    public View coordinateRankingListBadge;
    public View homeNavButton;
    public View coordinateRankingListFittingButton;
    public View homeNavBadge;
    public View coordinateRankingListFittingBadge;
    public View stylingDetailToolbar;
    public View stylingDetailNavButton;
    public View stylingDetailCartButton;
    public View productDetailsFittingButton;
    public View stylingDetailBadge;
    public View backToolbar;
    public View productDetailsCartButton;
    public View stylingDetailFittingButton;
    public View favoriteToolbar;
    public View videoDetailsCartButton;
    public View stylingDetailFittingBadge;
    public View homeToolbar;
    public View videoDetailsFittingButton;
    public View goodsDescriptionToolbar;
    public View issueDetailsToolbar;
    public View searchCartButton;
    public View shopStockBadge;
    public View productDetailsToolbar;
    public View searchFittingButton;
    public View goodsDescriptionCartButton;
    public View videoDetailsToolbar;
    public View storeCartButton;
    public View goodsDescriptionBadge;
    public View storeToolbar;
    public View storeFittingButton;
    public View goodsDescriptionFittingButton;
    public View searchToolbar;
    public View videoListToolbar;
    public View goodsDescriptionFittingBadge;
    public View coordinateDetailsToolbar;
    public View issueDetailsNavButton;
    public View goodsMeasureToolbar;
    /**
     * onClick tests only whether this is null before acting; the object itself receives no calls.
     * Clearing it to null turns every toolbar click into a no-op.
     */
    public OnToolbarClickListener toolbarClickListener;
    public View videoListCartButton;
    public View goodsMeasureNavButton;
    public View videoListFittingButton;
    public View goodsMeasureCartButton;
    /**
     * The fragment passed to the latest setToolbarState call, stored before the toolbars change.
     * onClick does not read it; it finds its fragment through the host activity's current tab
     * instead.
     */
    public RenteNorFragment fragment;
    public View sceneListToolbar;
    public View goodsMeasureBadge;
    public View sceneListNavButton;
    public View goodsMeasureFittingButton;
    public View sceneListCartButton;
    public View goodsMeasureFittingBadge;
    public View sceneListFittingButton;
    public View homeFittingBadge;
    public View sceneDetailsToolbar;
    public View homeBadge;
    public View homeSearchButton;
    public View favoriteBadge;
    public View sceneDetailsCartButton;
    public View favoriteFittingBadge;
    public View sceneDetailsFittingButton;
    public View issueDetailsBadge;
    public View issueDetailsNavBadge;
    public View issueDetailsFittingBadge;
    public View coordinateDetailsFittingButton;
    public View productDetailsFittingBadge;
    public View coordinateDetailsCartButton;
    public View productDetailsBadge;
    public View coordinateStaffListToolbar;
    public View videoDetailsBadge;
    public View videoDetailsNavButton;
    public View videoDetailsFittingBadge;
    public View coordinateStaffListFittingButton;
    /*
     * The child layouts of activity_main's toolbar (toolbar_<name>_layout) and their back, cart and
     * fitting buttons and badges, as RenteNorActivity.initToolbar binds them (the few already
     * declared above, such as homeCartButton, are shared). The ToolbarState fields above are bound
     * to the same layouts in onFinishInflate.
     */
    public View titleLayout, titleBackButton;
    public View homeLayout, homeCartBadge;
    public View searchLayout, searchCartBadge;
    public View searchResultLayout, searchResultBackButton, searchResultCartButton, searchResultCartBadge, searchResultFittingButton, searchResultFittingBadge;
    public View productDetailsLayout, productDetailsBackButton, productDetailsCartBadge;
    public View favoriteLayout, favoriteBackButton, favoriteCartBadge;
    public View storeLayout, storeCartBadge;
    public View myPageLayout, myPageCartButton, myPageCartBadge, myPageFittingButton, myPageFittingBadge;
    public View storeDetailsLayout, storeDetailsBackButton, storeDetailsCartButton, storeDetailsCartBadge, storeDetailsFittingButton, storeDetailsFittingBadge;
    public View messageLayout, messageBackButton, messageCartButton, messageCartBadge, messageFittingButton, messageFittingBadge;
    public View couponLayout, couponBackButton, couponCartButton, couponCartBadge, couponFittingButton, couponFittingBadge;
    public View historyLayout, historyBackButton, historyCartButton, historyCartBadge, historyFittingButton, historyFittingBadge;
    public View webLayout, webBackButton, webCartButton, webCartBadge, webFittingButton, webFittingBadge;
    public View profileLayout, profileBackButton, profileCartButton, profileCartBadge, profileFittingButton, profileFittingBadge;
    public View subcategoryLayout, subcategoryBackButton, subcategoryCartButton, subcategoryCartBadge, subcategoryFittingButton, subcategoryFittingBadge;
    public View settingsLayout, settingsBackButton;
    public View shopLayout, shopBackButton, shopCartButton, shopCartBadge, shopFittingButton, shopFittingBadge;
    public View storeLocationLayout, storeLocationBackButton, storeLocationCartButton, storeLocationCartBadge, storeLocationFittingButton, storeLocationFittingBadge;
    public View messageDetailsLayout, messageDetailsBackButton, messageDetailsCartButton, messageDetailsCartBadge, messageDetailsFittingButton, messageDetailsFittingBadge;
    public View rankingLayout, rankingBackButton, rankingCartButton, rankingCartBadge, rankingFittingButton, rankingFittingBadge;
    /** Cleared with the other views on release; no current layout has a menu button. */
    public View menuButton;
    // 0: idle, 1: animation requested, 2: animation running
    public int animationState = 0;
    /**
     * Direction of the latest slideToolbar call: true slid in, false slid out. setAnimation reads
     * it to skip repeated requests, the animation listener reads it to decide whether to hide the
     * children, and updateClickableState requires it to be true.
     */
    public boolean shown = true;
    /**
     * Current screen kind. getToolbar and the four getSelect lookups switch on it. setToolbarState
     * assigns it before calling slideToolbar, because slideToolbar reads it through getToolbar.
     */
    public ToolbarState state = ToolbarState.NONE;
    /**
     * Set by every setToolbarState call. While it is false, setAnimation returns at once, so only
     * the 1 ms slide-in from setToolbarState moves the bar.
     */
    public boolean fittingEnabled = false;
    /**
     * A single listener instance is attached to every slide animation. It writes animationState
     * and shown back into this toolbar, which works because it is an inner class.
     */
    public ToolbarAnimationListener animationListener = new ToolbarAnimationListener();

    /**
     * Two-argument form used when the view is inflated from XML; it passes 0 as the default style
     * attribute.
     */
    public RenteNorToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only forwards to FrameLayout; the child views are looked up later, in onFinishInflate, once
     * the XML children exist.
     */
    public RenteNorToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Simple class name, read only into unused locals in ToolbarAnimationListener.
     */
    public static final String TAG = RenteNorToolbar.class.getSimpleName();

    /**
     * Binds the child toolbar of each ToolbarState, with its back (nav), cart and fitting buttons
     * and badges, to the child layouts of activity_main's toolbar. States without a layout of their
     * own share one: list screens the search result bar, detail screens the product details bar,
     * both rankings the ranking bar, and the plain back bars the title bar. Runs at inflation, so
     * the badges exist before RenteNorActivity.initToolbar calls setShowBadge.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // BACK uses the title layout and its back button only; its layout has no cart or fitting
        // lookups here. STAFF_DETAILS_FROM_PERSONAL_STYLIST, further down, binds the same layout
        // object.
        backToolbar = findViewById(R.id.toolbar_title_layout);
        backButton = backToolbar.findViewById(R.id.nav_back_button);
        favoriteToolbar = findViewById(R.id.toolbar_favorite_layout);
        favoriteNavButton = favoriteToolbar.findViewById(R.id.nav_back_button);
        favoriteCartButton = favoriteToolbar.findViewById(R.id.toolbar_cart_button);
        favoriteBadge = favoriteToolbar.findViewById(R.id.toolbar_cart_badge);
        favoriteFittingButton = favoriteToolbar.findViewById(R.id.toolbar_fitting_button);
        favoriteFittingBadge = favoriteToolbar.findViewById(R.id.toolbar_fitting_badge);
        homeToolbar = findViewById(R.id.toolbar_home_layout);
        homeNavButton = homeToolbar.findViewById(R.id.nav_back_button);
        homeCartButton = homeToolbar.findViewById(R.id.toolbar_cart_button);
        homeBadge = homeToolbar.findViewById(R.id.toolbar_cart_badge);
        homeFittingButton = homeToolbar.findViewById(R.id.toolbar_fitting_button);
        homeFittingBadge = homeToolbar.findViewById(R.id.toolbar_fitting_badge);
        // ISSUE_DETAILS, VIDEO_LIST, SCENE_LIST and COORDINATE_STAFF_LIST all resolve to this one
        // search result layout. Their button and badge fields therefore hold identical View
        // objects, and changing one state's views changes the others.
        issueDetailsToolbar = findViewById(R.id.toolbar_search_result_layout);
        issueDetailsNavButton = issueDetailsToolbar.findViewById(R.id.nav_back_button);
        issueDetailsCartButton = issueDetailsToolbar.findViewById(R.id.toolbar_cart_button);
        issueDetailsBadge = issueDetailsToolbar.findViewById(R.id.toolbar_cart_badge);
        issueDetailsFittingButton = issueDetailsToolbar.findViewById(R.id.toolbar_fitting_button);
        issueDetailsFittingBadge = issueDetailsToolbar.findViewById(R.id.toolbar_fitting_badge);
        // This group binds no nav button for VIDEO_LIST, although it shares the layout whose back
        // button issueDetailsNavButton already holds.
        videoListToolbar = findViewById(R.id.toolbar_search_result_layout);
        videoListCartButton = videoListToolbar.findViewById(R.id.toolbar_cart_button);
        videoListBadge = videoListToolbar.findViewById(R.id.toolbar_cart_badge);
        videoListFittingButton = videoListToolbar.findViewById(R.id.toolbar_fitting_button);
        videoListFittingBadge = videoListToolbar.findViewById(R.id.toolbar_fitting_badge);
        // PRODUCT_DETAILS shares this layout with the VIDEO_DETAILS, SCENE_DETAILS, STAFF_DETAILS,
        // COORDINATE_DETAILS, STYLING_DETAIL, GOODS_DESCRIPTION and GOODS_MEASURE groups below, so
        // all eight states show the same bar. Some of these groups bind the nav button and some do
        // not.
        productDetailsToolbar = findViewById(R.id.toolbar_product_details_layout);
        productDetailsCartButton = productDetailsToolbar.findViewById(R.id.toolbar_cart_button);
        productDetailsBadge = productDetailsToolbar.findViewById(R.id.toolbar_cart_badge);
        productDetailsFittingButton = productDetailsToolbar.findViewById(R.id.toolbar_fitting_button);
        productDetailsFittingBadge = productDetailsToolbar.findViewById(R.id.toolbar_fitting_badge);
        videoDetailsToolbar = findViewById(R.id.toolbar_product_details_layout);
        videoDetailsNavButton = videoDetailsToolbar.findViewById(R.id.nav_back_button);
        videoDetailsCartButton = videoDetailsToolbar.findViewById(R.id.toolbar_cart_button);
        videoDetailsBadge = videoDetailsToolbar.findViewById(R.id.toolbar_cart_badge);
        videoDetailsFittingButton = videoDetailsToolbar.findViewById(R.id.toolbar_fitting_button);
        videoDetailsFittingBadge = videoDetailsToolbar.findViewById(R.id.toolbar_fitting_badge);
        storeToolbar = findViewById(R.id.toolbar_store_layout);
        storeCartButton = storeToolbar.findViewById(R.id.toolbar_cart_button);
        storeBadge = storeToolbar.findViewById(R.id.toolbar_cart_badge);
        storeFittingButton = storeToolbar.findViewById(R.id.toolbar_fitting_button);
        storeFittingBadge = storeToolbar.findViewById(R.id.toolbar_fitting_badge);
        searchToolbar = findViewById(R.id.toolbar_search_layout);
        searchCartButton = searchToolbar.findViewById(R.id.toolbar_cart_button);
        searchBadge = searchToolbar.findViewById(R.id.toolbar_cart_badge);
        searchFittingButton = searchToolbar.findViewById(R.id.toolbar_fitting_button);
        searchFittingBadge = searchToolbar.findViewById(R.id.toolbar_fitting_badge);
        sceneListToolbar = findViewById(R.id.toolbar_search_result_layout);
        sceneListNavButton = sceneListToolbar.findViewById(R.id.nav_back_button);
        sceneListCartButton = sceneListToolbar.findViewById(R.id.toolbar_cart_button);
        sceneListBadge = sceneListToolbar.findViewById(R.id.toolbar_cart_badge);
        sceneListFittingButton = sceneListToolbar.findViewById(R.id.toolbar_fitting_button);
        sceneListFittingBadge = sceneListToolbar.findViewById(R.id.toolbar_fitting_badge);
        sceneDetailsToolbar = findViewById(R.id.toolbar_product_details_layout);
        sceneDetailsBackButton = sceneDetailsToolbar.findViewById(R.id.nav_back_button);
        sceneDetailsCartButton = sceneDetailsToolbar.findViewById(R.id.toolbar_cart_button);
        sceneDetailsBadge = sceneDetailsToolbar.findViewById(R.id.toolbar_cart_badge);
        sceneDetailsFittingButton = sceneDetailsToolbar.findViewById(R.id.toolbar_fitting_button);
        sceneDetailsFittingBadge = sceneDetailsToolbar.findViewById(R.id.toolbar_fitting_badge);
        coordinateStaffListToolbar = findViewById(R.id.toolbar_search_result_layout);
        coordinateStaffListCartButton = coordinateStaffListToolbar.findViewById(R.id.toolbar_cart_button);
        coordinateStaffListBadge = coordinateStaffListToolbar.findViewById(R.id.toolbar_cart_badge);
        coordinateStaffListFittingButton = coordinateStaffListToolbar.findViewById(R.id.toolbar_fitting_button);
        coordinateStaffListFittingBadge = coordinateStaffListToolbar.findViewById(R.id.toolbar_fitting_badge);
        // Both ranking states resolve to the ranking layout, so the total and coordinate ranking
        // fields are the same views.
        totalRankingListToolbar = findViewById(R.id.toolbar_ranking_layout);
        totalRankingListCartButton = totalRankingListToolbar.findViewById(R.id.toolbar_cart_button);
        totalRankingListBadge = totalRankingListToolbar.findViewById(R.id.toolbar_cart_badge);
        totalRankingListFittingButton = totalRankingListToolbar.findViewById(R.id.toolbar_fitting_button);
        totalRankingListFittingBadge = totalRankingListToolbar.findViewById(R.id.toolbar_fitting_badge);
        coordinateRankingListToolbar = findViewById(R.id.toolbar_ranking_layout);
        coordinateRankingListCartButton = coordinateRankingListToolbar.findViewById(R.id.toolbar_cart_button);
        coordinateRankingListBadge = coordinateRankingListToolbar.findViewById(R.id.toolbar_cart_badge);
        coordinateRankingListFittingButton = coordinateRankingListToolbar.findViewById(R.id.toolbar_fitting_button);
        coordinateRankingListFittingBadge = coordinateRankingListToolbar.findViewById(R.id.toolbar_fitting_badge);
        staffDetailsToolbar = findViewById(R.id.toolbar_product_details_layout);
        staffDetailsCartButton = staffDetailsToolbar.findViewById(R.id.toolbar_cart_button);
        staffDetailsBadge = staffDetailsToolbar.findViewById(R.id.toolbar_cart_badge);
        staffDetailsFittingButton = staffDetailsToolbar.findViewById(R.id.toolbar_fitting_button);
        staffDetailsFittingBadge = staffDetailsToolbar.findViewById(R.id.toolbar_fitting_badge);
        // Only the layout is bound for this state, with no buttons or badges. The cart and fitting
        // lookups therefore return null for it, and the press animations do nothing.
        staffDetailsFromPersonalStylistToolbar = findViewById(R.id.toolbar_title_layout);
        coordinateDetailsToolbar = findViewById(R.id.toolbar_product_details_layout);
        coordinateDetailsCartButton = coordinateDetailsToolbar.findViewById(R.id.toolbar_cart_button);
        coordinateDetailsBadge = coordinateDetailsToolbar.findViewById(R.id.toolbar_cart_badge);
        coordinateDetailsFittingButton = coordinateDetailsToolbar.findViewById(R.id.toolbar_fitting_button);
        coordinateDetailsFittingBadge = coordinateDetailsToolbar.findViewById(R.id.toolbar_fitting_badge);
        stylingDetailToolbar = findViewById(R.id.toolbar_product_details_layout);
        stylingDetailNavButton = stylingDetailToolbar.findViewById(R.id.nav_back_button);
        stylingDetailCartButton = stylingDetailToolbar.findViewById(R.id.toolbar_cart_button);
        stylingDetailBadge = stylingDetailToolbar.findViewById(R.id.toolbar_cart_badge);
        stylingDetailFittingButton = stylingDetailToolbar.findViewById(R.id.toolbar_fitting_button);
        stylingDetailFittingBadge = stylingDetailToolbar.findViewById(R.id.toolbar_fitting_badge);
        goodsDescriptionToolbar = findViewById(R.id.toolbar_product_details_layout);
        goodsDescriptionCartButton = goodsDescriptionToolbar.findViewById(R.id.toolbar_cart_button);
        goodsDescriptionBadge = goodsDescriptionToolbar.findViewById(R.id.toolbar_cart_badge);
        goodsDescriptionFittingButton = goodsDescriptionToolbar.findViewById(R.id.toolbar_fitting_button);
        goodsDescriptionFittingBadge = goodsDescriptionToolbar.findViewById(R.id.toolbar_fitting_badge);
        goodsMeasureToolbar = findViewById(R.id.toolbar_product_details_layout);
        goodsMeasureNavButton = goodsMeasureToolbar.findViewById(R.id.nav_back_button);
        goodsMeasureCartButton = goodsMeasureToolbar.findViewById(R.id.toolbar_cart_button);
        goodsMeasureBadge = goodsMeasureToolbar.findViewById(R.id.toolbar_cart_badge);
        goodsMeasureFittingButton = goodsMeasureToolbar.findViewById(R.id.toolbar_fitting_button);
        goodsMeasureFittingBadge = goodsMeasureToolbar.findViewById(R.id.toolbar_fitting_badge);
    }

    /**
     * Syncs every bound button and toolbar layout with one flag. Called at the end of each slide
     * and when setToolbarState shows nothing, so clicks stay off while a slide is pending or
     * running.
     */
    public final void updateClickableState() {
        // getVisibility here is this FrameLayout's own, not a child's. Example: during a slide-in,
        // animationState is 1 or 2, so the flag is false. After onAnimationEnd resets it to 0 with
        // shown true and the layout VISIBLE, the flag becomes true.
        boolean clickable = getVisibility() == VISIBLE && shown && animationState == 0;
        if (null != backButton) {
            backButton.setClickable(clickable);
        }
        if (null != favoriteCartButton) {
            favoriteCartButton.setClickable(clickable);
        }
        if (null != favoriteFittingButton) {
            favoriteFittingButton.setClickable(clickable);
        }
        if (null != homeCartButton) {
            homeCartButton.setClickable(clickable);
        }
        if (null != homeFittingButton) {
            homeFittingButton.setClickable(clickable);
        }
        if (null != favoriteNavButton) {
            favoriteNavButton.setClickable(clickable);
        }
        if (null != issueDetailsFittingButton) {
            issueDetailsFittingButton.setClickable(clickable);
        }
        if (null != issueDetailsCartButton) {
            issueDetailsCartButton.setClickable(clickable);
        }
        if (null != homeNavButton) {
            homeNavButton.setClickable(clickable);
        }
        if (null != productDetailsCartButton) {
            productDetailsCartButton.setClickable(clickable);
        }
        if (null != homeNavBadge) {
            homeNavBadge.setClickable(clickable);
        }
        if (null != videoDetailsCartButton) {
            videoDetailsCartButton.setClickable(clickable);
        }
        if (null != videoDetailsFittingButton) {
            videoDetailsFittingButton.setClickable(clickable);
        }
        if (null != storeCartButton) {
            storeCartButton.setClickable(clickable);
        }
        if (null != storeFittingButton) {
            storeFittingButton.setClickable(clickable);
        }
        if (null != searchCartButton) {
            searchCartButton.setClickable(clickable);
        }
        if (null != searchFittingButton) {
            searchFittingButton.setClickable(clickable);
        }
        // The toolbar layouts get the flag too, not just their buttons. A clickable layout
        // consumes the touches that reach it; a non-clickable one lets them go to the views
        // beneath. Because of the shared layouts, some views are set several times, always to the
        // same value.
        if (null != backToolbar) {
            backToolbar.setClickable(clickable);
        }
        if (null != favoriteToolbar) {
            favoriteToolbar.setClickable(clickable);
        }
        if (null != homeToolbar) {
            homeToolbar.setClickable(clickable);
        }
        if (null != issueDetailsToolbar) {
            issueDetailsToolbar.setClickable(clickable);
        }
        if (null != productDetailsToolbar) {
            productDetailsToolbar.setClickable(clickable);
        }
        if (null != videoDetailsToolbar) {
            videoDetailsToolbar.setClickable(clickable);
        }
        if (null != storeToolbar) {
            storeToolbar.setClickable(clickable);
        }
        if (null != searchToolbar) {
            searchToolbar.setClickable(clickable);
        }
        if (null != issueDetailsNavButton) {
            issueDetailsNavButton.setClickable(clickable);
        }
        if (null != videoListCartButton) {
            videoListCartButton.setClickable(clickable);
        }
        if (null != videoListFittingButton) {
            videoListFittingButton.setClickable(clickable);
        }
        if (null != sceneListNavButton) {
            sceneListNavButton.setClickable(clickable);
        }
        if (null != sceneListCartButton) {
            sceneListCartButton.setClickable(clickable);
        }
        if (null != sceneListFittingButton) {
            sceneListFittingButton.setClickable(clickable);
        }
        if (null != homeSearchButton) {
            homeSearchButton.setClickable(clickable);
        }
        if (null != sceneDetailsCartButton) {
            sceneDetailsCartButton.setClickable(clickable);
        }
        if (null != sceneDetailsFittingButton) {
            sceneDetailsFittingButton.setClickable(clickable);
        }
        if (null != videoDetailsNavButton) {
            videoDetailsNavButton.setClickable(clickable);
        }
        if (null != coordinateStaffListCartButton) {
            coordinateStaffListCartButton.setClickable(clickable);
        }
        if (null != shopStockCartButton) {
            shopStockCartButton.setClickable(clickable);
        }
        if (null != totalRankingListCartButton) {
            totalRankingListCartButton.setClickable(clickable);
        }
        if (null != totalRankingListFittingButton) {
            totalRankingListFittingButton.setClickable(clickable);
        }
        if (null != favoriteNavBadge) {
            favoriteNavBadge.setClickable(clickable);
        }
        if (null != coordinateRankingListCartButton) {
            coordinateRankingListCartButton.setClickable(clickable);
        }
        if (null != coordinateRankingListFittingButton) {
            coordinateRankingListFittingButton.setClickable(clickable);
        }
        if (null != shopStockFittingButton) {
            shopStockFittingButton.setClickable(clickable);
        }
        if (null != staffDetailsCartButton) {
            staffDetailsCartButton.setClickable(clickable);
        }
        if (null != sceneDetailsBackButton) {
            sceneDetailsBackButton.setClickable(clickable);
        }
        if (null != coordinateDetailsToolbar) {
            coordinateDetailsToolbar.setClickable(clickable);
        }
        if (null != issueDetailsNavBadge) {
            issueDetailsNavBadge.setClickable(clickable);
        }
        if (null != coordinateDetailsCartButton) {
            coordinateDetailsCartButton.setClickable(clickable);
        }
        if (null != stylingDetailNavButton) {
            stylingDetailNavButton.setClickable(clickable);
        }
        if (null != stylingDetailCartButton) {
            stylingDetailCartButton.setClickable(clickable);
        }
        if (null != stylingDetailFittingButton) {
            stylingDetailFittingButton.setClickable(clickable);
        }
        if (null != shopStockBadge) {
            shopStockBadge.setClickable(clickable);
        }
        if (null != goodsDescriptionCartButton) {
            goodsDescriptionCartButton.setClickable(clickable);
        }
        if (null != goodsDescriptionFittingButton) {
            goodsDescriptionFittingButton.setClickable(clickable);
        }
        if (null != goodsMeasureNavButton) {
            goodsMeasureNavButton.setClickable(clickable);
        }
        if (null != goodsMeasureCartButton) {
            goodsMeasureCartButton.setClickable(clickable);
        }
        if (null != goodsMeasureFittingButton) {
            goodsMeasureFittingButton.setClickable(clickable);
        }
    }

    /**
     * Does nothing when no listener is set. The clicks act on the activity this toolbar is shown
     * in: back, cart and fitting buttons of every child toolbar.
     */
    @Override
    public void onClick(View v) {
        // Dispatch is by view id, not by field. A back, cart or fitting button in any child layout
        // reaches the same case, because every child uses the same ids.
        int id = v.getId();
        OnToolbarClickListener listener = toolbarClickListener;
        if (null != listener) {
            // Resolved only when a listener is set. hostActivity throws ClassCastException if the
            // context chain ends in something other than a RenteNorActivity.
            RenteNorActivity activity = hostActivity();
            // Every handled id first checks buttonClickLocked on the current tab's current fragment and
            // drops the click while it is set. Otherwise it calls lockButtonClick before acting.
            // That fragment must be a BaseFragment, or the cast throws. Ids not listed here are
            // ignored.
            boolean fitting;
            switch (id) {
                case R.id.nav_back_button: {
                    // The lock is per fragment: it is read and set on the top fragment of the tab
                    // the activity reports as current, not on the fragment stored in the fragment
                    // field.
                    BaseFragment currentFragment = currentFragment(activity);
                    if (currentFragment.buttonClickLocked) {
                        a.f("click wait");
                        return;
                    }
                    // The lock is set before onBackPressed runs, so a second tap landing while the
                    // back navigation is in progress is dropped by the check above.
                    currentFragment.lockButtonClick();
                    activity.onBackPressed();
                    return;
                }
                case R.id.toolbar_cart_button: {
                    BaseFragment currentFragment = currentFragment(activity);
                    if (currentFragment.buttonClickLocked) {
                        a.f("click wait");
                        return;
                    }
                    currentFragment.lockButtonClick();
                    // When the cart does not live in a tab, a new CartFragment is created on every
                    // click and placed by a fragment transaction. The method returns here and
                    // never reaches openCartFragment.
                    if (!cartInTab) {
                        // The activity's fragmentManager field is cast to the AndroidX
                        // FragmentManager, so it must hold one; the cart container id must exist
                        // in the activity's layout for replace to succeed.
                        FragmentManager fragmentManager = (FragmentManager) activity.fragmentManager;
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        Fragment cartFragment = new CartFragment();
                        Bundle bundle = new Bundle();
                        // Key_Fitting false tells CartFragment to open as the purchase cart; the
                        // fitting case below passes true with the same key.
                        bundle.putBoolean("Key_Fitting", false);
                        cartFragment.setArguments(bundle);
                        transaction.setTransition(4097);
                        // The cart button replaces whatever fragment sits in the cart container.
                        // The fitting button below adds its fragment on top instead, so repeated
                        // fitting taps can stack fragments in the container.
                        transaction.replace(R.id.cart_fragment_container, cartFragment, CartFragment.class.getName());
                        // Putting the transaction on the back stack lets the back button pop the
                        // cart fragment and restore the container's previous content.
                        transaction.addToBackStack(null);
                        transaction.commit();
                        return;
                    }
                    // Only tab ordinals 0 and 1 (HOME, SEARCH) can open the cart. From any other
                    // tab the click is dropped after lockButtonClick has already run.
                    int ordinal = activity.globalNavi.getCurrentItem().ordinal();
                    if (ordinal != 0 && ordinal != 1) {
                        return;
                    }
                    fitting = false;
                    break;
                }
                case R.id.toolbar_fitting_button: {
                    BaseFragment currentFragment = currentFragment(activity);
                    if (currentFragment.buttonClickLocked) {
                        a.f("click wait");
                        return;
                    }
                    currentFragment.lockButtonClick();
                    if (!cartInTab) {
                        FragmentManager fragmentManager = (FragmentManager) activity.fragmentManager;
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        Fragment cartFragment = new CartFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Key_Fitting", true);
                        cartFragment.setArguments(bundle);
                        transaction.setTransition(4097);
                        // add instead of replace: an earlier fragment in the cart container stays
                        // underneath the new fitting list.
                        transaction.add(R.id.cart_fragment_container, cartFragment, CartFragment.class.getName());
                        transaction.addToBackStack(null);
                        transaction.commit();
                        return;
                    }
                    // Same tab restriction as the cart case: only tab ordinals 0 and 1 continue,
                    // and any other tab returns after the fragment has already been locked.
                    int ordinal = activity.globalNavi.getCurrentItem().ordinal();
                    if (ordinal != 0 && ordinal != 1) {
                        return;
                    }
                    // The flag carries the chosen button past the switch; it is read only by the
                    // openCartFragment call below.
                    fitting = true;
                    break;
                }
                // Ids other than the three button ids return before any fragment is looked up or
                // locked.
                default:
                    return;
            }
            // Reached only by the two cart cases when the cart lives in a tab: the activity
            // switches to its CART tab and remembers the tab to return to.
            activity.openCartFragment(fitting ? CartWebViewFragment.ProgressState.fitting
                    : CartWebViewFragment.ProgressState.purchase, null);
        }
    }

    /**
     * Whether the cart is a tab of the global navigation (GlobalNavi.Tab.CART, opened through
     * RenteNorActivity.openCartFragment). Nothing sets it: the cart buttons place a CartFragment
     * (the cart or the fitting-cart list) over the screen, and its checkout opens the cart tab.
     */
    public static boolean cartInTab;

    /**
     * The activity this toolbar is shown in. Its context may be wrapped (a theme wrapper), so the
     * wrappers are unwound.
     */
    private RenteNorActivity hostActivity() {
        Context context = getContext();
        // Unwraps one ContextWrapper layer per pass until an activity appears. Example: a
        // ContextThemeWrapper around the activity takes one pass. If getBaseContext returns null,
        // the loop stops and null is returned.
        while (!(context instanceof RenteNorActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // If the chain ends in a context that is neither the activity nor a wrapper, this cast
        // throws.
        return (RenteNorActivity) context;
    }

    /** The fragment on top of the current tab. It must be a BaseFragment, or the cast throws. */
    private static BaseFragment currentFragment(RenteNorActivity activity) {
        // Needs currentTab to have a registered fragment holder with a top fragment; a null holder
        // or top fragment leads to a NullPointerException in onClick.
        return (BaseFragment) activity.fragmentFor(activity.currentTab()).getTopFragment();
    }

    /**
     * Selects which child layout, cart button, fitting button and badges the toolbar uses. NONE
     * and SHOP_STOCK map to no layout anywhere in this class; BACK and
     * STAFF_DETAILS_FROM_PERSONAL_STYLIST have a layout but no cart or fitting views.
     */
    public enum ToolbarState {
        NONE,
        BACK,
        FAVORITE,
        HOME,
        ISSUE_DETAILS,
        VIDEO_LIST,
        PRODUCT_DETAILS,
        VIDEO_DETAILS,
        STORE,
        SEARCH,
        /**
         * No shop stock layout is bound in onFinishInflate, so this state hides every toolbar and
         * shows none.
         */
        SHOP_STOCK,
        SCENE_LIST,
        SCENE_DETAILS,
        COORDINATE_STAFF_LIST,
        TOTAL_RANKING_LIST,
        COORDINATE_RANKING_LIST,
        STAFF_DETAILS,
        STAFF_DETAILS_FROM_PERSONAL_STYLIST,
        COORDINATE_DETAILS,
        STYLING_DETAIL,
        GOODS_DESCRIPTION,
        GOODS_MEASURE
    }

    /**
     * Declares no methods. While one is set, onClick acts on the activity hosting the toolbar.
     */
    public interface OnToolbarClickListener {
    }

    /**
     * Returns the child layout of the current state, or null for NONE and SHOP_STOCK. Several
     * states return the same layout object, such as all eight detail states returning the product
     * details bar.
     */
    private View getToolbar() {
        new StringBuilder("mState=").append(state).toString();
        View toolbar = null;
        switch (state) {
            case NONE:
                break;
            case BACK:
                toolbar = backToolbar;
                break;
            case FAVORITE:
                toolbar = favoriteToolbar;
                break;
            case HOME:
                toolbar = homeToolbar;
                break;
            case ISSUE_DETAILS:
                toolbar = issueDetailsToolbar;
                break;
            case VIDEO_LIST:
                toolbar = videoListToolbar;
                break;
            case PRODUCT_DETAILS:
                toolbar = productDetailsToolbar;
                break;
            case VIDEO_DETAILS:
                toolbar = videoDetailsToolbar;
                break;
            case STORE:
                toolbar = storeToolbar;
                break;
            case SEARCH:
                toolbar = searchToolbar;
                break;
            case SHOP_STOCK:
                break;
            case SCENE_LIST:
                toolbar = sceneListToolbar;
                break;
            case SCENE_DETAILS:
                toolbar = sceneDetailsToolbar;
                break;
            case COORDINATE_STAFF_LIST:
                toolbar = coordinateStaffListToolbar;
                break;
            case TOTAL_RANKING_LIST:
                toolbar = totalRankingListToolbar;
                break;
            case COORDINATE_RANKING_LIST:
                toolbar = coordinateRankingListToolbar;
                break;
            case STAFF_DETAILS:
                toolbar = staffDetailsToolbar;
                break;
            case STAFF_DETAILS_FROM_PERSONAL_STYLIST:
                toolbar = staffDetailsFromPersonalStylistToolbar;
                break;
            case COORDINATE_DETAILS:
                toolbar = coordinateDetailsToolbar;
                break;
            case STYLING_DETAIL:
                toolbar = stylingDetailToolbar;
                break;
            case GOODS_DESCRIPTION:
                toolbar = goodsDescriptionToolbar;
                break;
            case GOODS_MEASURE:
                toolbar = goodsMeasureToolbar;
                break;
            default:
                break;
        }

        // slideToolbar relies on a null result to skip making a child visible while still
        // animating this FrameLayout itself.
        return toolbar;
    }

    /**
     * isShow picks the direction; hasDuration picks 100 ms or 1 ms. The FrameLayout itself is
     * animated, not the child, so all children move together.
     */
    public void slideToolbar(boolean isShow, boolean hasDuration) {
        View toolbar = getToolbar();
        if (null != toolbar) {
            // The child must be visible before a slide-in starts, or the bar would slide in empty.
            // For a slide-out it is already visible, and it is set GONE only when the animation
            // ends.
            toolbar.setVisibility(VISIBLE);
        }

        Animation animation;
        // Recorded before the animation starts so that onAnimationEnd can tell a slide-out from a
        // slide-in.
        shown = isShow;
        // Y offsets are fractions of this view's own height. Example: at a height of 56 px,
        // showing moves from -56 to 0 and hiding moves from 0 to -56; X stays 0 throughout.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, isShow ? -1 : 0,
                Animation.RELATIVE_TO_SELF, isShow ? 0 : -1
        );
        // The 1 ms case still runs a real animation, so onAnimationEnd's hide and clickable update
        // happen through the same path as the animated case.
        animation.setDuration(hasDuration ? 100 : 1);
        // fillAfter keeps the end transform after the animation finishes, so a hidden bar stays
        // drawn above its bounds. A view animation moves only the drawing, not the touch area,
        // which is why the children are also hidden and made unclickable.
        animation.setFillAfter(true);
        animation.setAnimationListener(animationListener);
        // Drops any slide still in progress, so the new slide starts from its own first frame.
        clearAnimation();
        // Set to 1 before starting, so any updateClickableState call between now and
        // onAnimationStart already sees a busy state.
        animationState = 1;
        startAnimation(animation);
    }

    public void animateSelectCart() {
        // Null for the states without a cart button, in which case nothing animates.
        View selectedCartButton = getSelectCartView();
        if (null != selectedCartButton) {
            // The cart button must contain the bar_standard and bar_convergence views; a missing
            // convergence view throws when the first phase ends.
            animateBadgeSelection(
                    selectedCartButton.findViewById(R.id.bar_standard), selectedCartButton.findViewById(R.id.bar_convergence),
                    getSelectBadgeAnimationView(), selectedCartButton);
        }
    }

    public void animateSelectFitting() {
        // Same scheme as animateSelectCart, but the two bars come from the fitting button's own
        // ids.
        View selectedFittingButton = getSelectFittingView();
        if (null != selectedFittingButton) {
            // The badge comes from the fitting lookup; it is non-null in exactly the states where
            // the fitting button is.
            animateBadgeSelection(
                    selectedFittingButton.findViewById(R.id.Normal_FittingBar), selectedFittingButton.findViewById(R.id.Normal_FittingBarSelect),
                    getSelectFittingBadgeAnimationView(), selectedFittingButton);
        }
    }

    /**
     * A press effect in three 300 ms phases, about 900 ms in total. The parent shrinks to 0.9. The
     * convergence bar then fades in while growing from 0.9 to 1.2, replacing the standard bar.
     * Finally the parent returns to 1 while the badge pops from 0.2 to 1.
     */
    public final void animateBadgeSelection(final View standardView, final View convergenceView, final View badgeView, final View parent) {
        // Stops any property animation still running on this button before restarting from scale
        // 1, alpha 1.
        parent.animate().cancel();
        parent.setAlpha(1);
        // animate returns the same animator object for a view, so each setListener call below
        // replaces the listener of the previous phase on that view.
        parent.animate()
                .scaleX(0.9f)
                .scaleY(0.9f)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The convergence bar starts hidden and at 0.9 so that its fade and growth
                        // to 1.2 are visible. This also overwrites whatever scale an earlier
                        // cancel left on it.
                        convergenceView.setAlpha(0);
                        convergenceView.setScaleX(0.9f);
                        convergenceView.setScaleY(0.9f);
                        convergenceView
                                .animate()
                                .scaleX(1.2f)
                                .scaleY(1.2f)
                                .alpha(1)
                                .setDuration(300)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        // Hides the standard bar as the convergence bar begins to
                                        // fade in, so the two are never shown together at full
                                        // alpha.
                                        standardView.setAlpha(0);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The badge jumps to 0.2 just before its grow animation
                                        // below, giving the pop effect.
                                        badgeView.setScaleX(0.2f);
                                        badgeView.setScaleY(0.2f);
                                        // The parent and the badge animate in parallel for the
                                        // same 300 ms. Both end listeners reset the convergence
                                        // bar, so the reset happens whichever ends first.
                                        parent.animate()
                                                .scaleX(1f)
                                                .scaleY(1f)
                                                .alpha(1f)
                                                .setDuration(300)
                                                .setListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        // Restores the resting look for the next press:
                                                        // convergence hidden at 0.9 and standard bar at full
                                                        // alpha.
                                                        convergenceView.setAlpha(0);
                                                        convergenceView.setScaleX(0.9f);
                                                        convergenceView.setScaleY(0.9f);
                                                        standardView.setAlpha(1);
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {
                                                        // A cancel in the final parent phase snaps every
                                                        // view to its resting values instead of leaving it
                                                        // mid-scale.
                                                        standardView.setAlpha(1);
                                                        convergenceView.setAlpha(0);
                                                        convergenceView.setScaleX(0.9f);
                                                        convergenceView.setScaleY(0.9f);
                                                        parent.setScaleX(1);
                                                        parent.setScaleY(1);
                                                        badgeView.setScaleX(1);
                                                        badgeView.setScaleY(1);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {
                                                    }
                                                })
                                                .start();
                                        // Grows the badge from 0.2 back to 1 in step with the
                                        // parent's return to 1.
                                        badgeView.animate()
                                                .scaleX(1)
                                                .scaleY(1)
                                                .setDuration(300)
                                                .setListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        // Ends with the badge at exactly 1 even if the
                                                        // animator stopped short of its target.
                                                        convergenceView.setAlpha(0);
                                                        convergenceView.setScaleX(0.9f);
                                                        convergenceView.setScaleY(0.9f);
                                                        badgeView.setScaleX(1);
                                                        badgeView.setScaleY(1);
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {
                                                        // Resets the parent's scale and alpha too, since
                                                        // this cancel can happen while the parent is still
                                                        // shrunk.
                                                        convergenceView.setAlpha(0);
                                                        convergenceView.setScaleX(0.9f);
                                                        convergenceView.setScaleY(0.9f);
                                                        badgeView.setScaleX(1);
                                                        badgeView.setScaleY(1);
                                                        parent.setScaleX(1);
                                                        parent.setScaleY(1);
                                                        parent.setAlpha(1);
                                                        badgeView.setScaleX(1);
                                                        badgeView.setScaleY(1);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {
                                                    }
                                                })
                                                .start();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        // Cancelling during the convergence phase restores the
                                        // standard bar and all scales. The convergence bar is left
                                        // hidden at 1.1, and the next run sets it back to 0.9
                                        // before it becomes visible.
                                        standardView.setAlpha(1);
                                        convergenceView.setAlpha(0);
                                        convergenceView.setScaleX(1.1f);
                                        convergenceView.setScaleY(1.1f);
                                        parent.setScaleX(1);
                                        parent.setScaleY(1);
                                        badgeView.setScaleX(1);
                                        badgeView.setScaleY(1);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                })
                                .start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Cancelling during the first shrink phase restores every view. This is
                        // also what a later call's cancel at the start of this method can trigger.
                        standardView.setAlpha(1);
                        convergenceView.setAlpha(0);
                        convergenceView.setScaleX(0.9f);
                        convergenceView.setScaleY(0.9f);
                        parent.setScaleX(1);
                        parent.setScaleY(1);
                        badgeView.setScaleX(1);
                        badgeView.setScaleY(1);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * Slides the current toolbar in or out with the 100 ms duration, subject to the two guards
     * below. Example: shown is true and fittingEnabled is true; setAnimation(false) slides the bar
     * out, and a second setAnimation(false) then returns at the second check.
     */
    public void setAnimation(boolean isShow) {
        if (!fittingEnabled) {
            // 非対応の場合はアニメない
            return;
        }
        if (shown == isShow) {
            // 同じ状態の場合はアニメない
            return;
        }
        // shown changes inside slideToolbar, so the repeat check above takes effect at once,
        // before the slide ends.
        slideToolbar(isShow, true);
    }

    /**
     * Cart button of the current state, or null for NONE, BACK, SHOP_STOCK and
     * STAFF_DETAILS_FROM_PERSONAL_STYLIST. States sharing a layout return the same button object.
     */
    private View getSelectCartView() {
        View selectedCartButton = null;
        switch (state) {
            case NONE:
                break;
            case BACK:
                break;
            case FAVORITE:
                selectedCartButton = favoriteCartButton;
                break;
            case HOME:
                selectedCartButton = homeCartButton;
                break;
            case ISSUE_DETAILS:
                selectedCartButton = issueDetailsCartButton;
                break;
            case VIDEO_LIST:
                selectedCartButton = videoListCartButton;
                break;
            case PRODUCT_DETAILS:
                selectedCartButton = productDetailsCartButton;
                break;
            case VIDEO_DETAILS:
                selectedCartButton = videoDetailsCartButton;
                break;
            case STORE:
                selectedCartButton = storeCartButton;
                break;
            case SEARCH:
                selectedCartButton = searchCartButton;
                break;
            case SHOP_STOCK:
                break;
            case SCENE_LIST:
                selectedCartButton = sceneListCartButton;
                break;
            case SCENE_DETAILS:
                selectedCartButton = sceneDetailsCartButton;
                break;
            case COORDINATE_STAFF_LIST:
                selectedCartButton = coordinateStaffListCartButton;
                break;
            case TOTAL_RANKING_LIST:
                selectedCartButton = totalRankingListCartButton;
                break;
            case COORDINATE_RANKING_LIST:
                selectedCartButton = coordinateRankingListCartButton;
                break;
            case STAFF_DETAILS:
                selectedCartButton = staffDetailsCartButton;
                break;
            case STAFF_DETAILS_FROM_PERSONAL_STYLIST:
                break;
            case COORDINATE_DETAILS:
                selectedCartButton = coordinateDetailsCartButton;
                break;
            case STYLING_DETAIL:
                selectedCartButton = stylingDetailCartButton;
                break;
            case GOODS_DESCRIPTION:
                selectedCartButton = goodsDescriptionCartButton;
                break;
            case GOODS_MEASURE:
                selectedCartButton = goodsMeasureCartButton;
                break;
            default:
                break;
        }
        return selectedCartButton;
    }

    /**
     * Returns the cart badge that pops at the end of the cart press effect. Its null cases match
     * getSelectCartView state for state, so a non-null button always comes with a non-null badge.
     */
    private View getSelectBadgeAnimationView() {
        View badgeAnimationView = null;
        switch (state) {
            case NONE:
                break;
            case BACK:
                break;
            case FAVORITE:
                badgeAnimationView = favoriteBadge;
                break;
            case HOME:
                badgeAnimationView = homeBadge;
                break;
            case ISSUE_DETAILS:
                badgeAnimationView = issueDetailsBadge;
                break;
            case VIDEO_LIST:
                badgeAnimationView = videoListBadge;
                break;
            case PRODUCT_DETAILS:
                badgeAnimationView = productDetailsBadge;
                break;
            case VIDEO_DETAILS:
                badgeAnimationView = videoDetailsBadge;
                break;
            case STORE:
                badgeAnimationView = storeBadge;
                break;
            case SEARCH:
                badgeAnimationView = searchBadge;
                break;
            case SHOP_STOCK:
                break;
            case SCENE_LIST:
                badgeAnimationView = sceneListBadge;
                break;
            case SCENE_DETAILS:
                badgeAnimationView = sceneDetailsBadge;
                break;
            case COORDINATE_STAFF_LIST:
                badgeAnimationView = coordinateStaffListBadge;
                break;
            case TOTAL_RANKING_LIST:
                badgeAnimationView = totalRankingListBadge;
                break;
            case COORDINATE_RANKING_LIST:
                badgeAnimationView = coordinateRankingListBadge;
                break;
            case STAFF_DETAILS:
                badgeAnimationView = staffDetailsBadge;
                break;
            case STAFF_DETAILS_FROM_PERSONAL_STYLIST:
                break;
            case COORDINATE_DETAILS:
                badgeAnimationView = coordinateDetailsBadge;
                break;
            case STYLING_DETAIL:
                badgeAnimationView = stylingDetailBadge;
                break;
            case GOODS_DESCRIPTION:
                badgeAnimationView = goodsDescriptionBadge;
                break;
            case GOODS_MEASURE:
                badgeAnimationView = goodsMeasureBadge;
                break;
            default:
                break;
        }
        return badgeAnimationView;
    }

    /**
     * Fitting button of the current state, with the same four null states as the cart lookup; the
     * result decides whether animateSelectFitting runs at all.
     */
    private View getSelectFittingView() {
        View selectedFittingButton = null;
        switch (state) {
            case NONE:
                break;
            case BACK:
                break;
            case FAVORITE:
                selectedFittingButton = favoriteFittingButton;
                break;
            case HOME:
                selectedFittingButton = homeFittingButton;
                break;
            case ISSUE_DETAILS:
                selectedFittingButton = issueDetailsFittingButton;
                break;
            case VIDEO_LIST:
                selectedFittingButton = videoListFittingButton;
                break;
            case PRODUCT_DETAILS:
                selectedFittingButton = productDetailsFittingButton;
                break;
            case VIDEO_DETAILS:
                selectedFittingButton = videoDetailsFittingButton;
                break;
            case STORE:
                selectedFittingButton = storeFittingButton;
                break;
            case SEARCH:
                selectedFittingButton = searchFittingButton;
                break;
            case SHOP_STOCK:
                break;
            case SCENE_LIST:
                selectedFittingButton = sceneListFittingButton;
                break;
            case SCENE_DETAILS:
                selectedFittingButton = sceneDetailsFittingButton;
                break;
            case COORDINATE_STAFF_LIST:
                selectedFittingButton = coordinateStaffListFittingButton;
                break;
            case TOTAL_RANKING_LIST:
                selectedFittingButton = totalRankingListFittingButton;
                break;
            case COORDINATE_RANKING_LIST:
                selectedFittingButton = coordinateRankingListFittingButton;
                break;
            case STAFF_DETAILS:
                selectedFittingButton = staffDetailsFittingButton;
                break;
            case STAFF_DETAILS_FROM_PERSONAL_STYLIST:
                break;
            case COORDINATE_DETAILS:
                selectedFittingButton = coordinateDetailsFittingButton;
                break;
            case STYLING_DETAIL:
                selectedFittingButton = stylingDetailFittingButton;
                break;
            case GOODS_DESCRIPTION:
                selectedFittingButton = goodsDescriptionFittingButton;
                break;
            case GOODS_MEASURE:
                selectedFittingButton = goodsMeasureFittingButton;
                break;
            default:
                break;
        }
        return selectedFittingButton;
    }

    /**
     * Fitting badge paired with getSelectFittingView, with the same null cases, so
     * animateBadgeSelection never receives a null badge alongside a non-null button.
     */
    private View getSelectFittingBadgeAnimationView() {
        View badgeAnimationView = null;
        switch (state) {
            case NONE:
                break;
            case BACK:
                break;
            case FAVORITE:
                badgeAnimationView = favoriteFittingBadge;
                break;
            case HOME:
                badgeAnimationView = homeFittingBadge;
                break;
            case ISSUE_DETAILS:
                badgeAnimationView = issueDetailsFittingBadge;
                break;
            case VIDEO_LIST:
                badgeAnimationView = videoListFittingBadge;
                break;
            case PRODUCT_DETAILS:
                badgeAnimationView = productDetailsFittingBadge;
                break;
            case VIDEO_DETAILS:
                badgeAnimationView = videoDetailsFittingBadge;
                break;
            case STORE:
                badgeAnimationView = storeFittingBadge;
                break;
            case SEARCH:
                badgeAnimationView = searchFittingBadge;
                break;
            case SHOP_STOCK:
                break;
            case SCENE_LIST:
                badgeAnimationView = sceneListFittingBadge;
                break;
            case SCENE_DETAILS:
                badgeAnimationView = sceneDetailsFittingBadge;
                break;
            case COORDINATE_STAFF_LIST:
                badgeAnimationView = coordinateStaffListFittingBadge;
                break;
            case TOTAL_RANKING_LIST:
                badgeAnimationView = totalRankingListFittingBadge;
                break;
            case COORDINATE_RANKING_LIST:
                badgeAnimationView = coordinateRankingListFittingBadge;
                break;
            case STAFF_DETAILS:
                badgeAnimationView = staffDetailsFittingBadge;
                break;
            case STAFF_DETAILS_FROM_PERSONAL_STYLIST:
                break;
            case COORDINATE_DETAILS:
                badgeAnimationView = coordinateDetailsFittingBadge;
                break;
            case STYLING_DETAIL:
                badgeAnimationView = stylingDetailFittingBadge;
                break;
            case GOODS_DESCRIPTION:
                badgeAnimationView = goodsDescriptionFittingBadge;
                break;
            case GOODS_MEASURE:
                badgeAnimationView = goodsMeasureFittingBadge;
                break;
            default:
                break;
        }
        return badgeAnimationView;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no space in the FrameLayout. Shared
     * layouts are set GONE more than once, with no other effect.
     */
    public final void hideAllToolbars() {
        if (null != backToolbar) {
            backToolbar.setVisibility(GONE);
        }
        if (null != favoriteToolbar) {
            favoriteToolbar.setVisibility(GONE);
        }
        if (null != homeToolbar) {
            homeToolbar.setVisibility(GONE);
        }
        if (null != issueDetailsToolbar) {
            issueDetailsToolbar.setVisibility(GONE);
        }
        if (null != productDetailsToolbar) {
            productDetailsToolbar.setVisibility(GONE);
        }
        if (null != videoDetailsToolbar) {
            videoDetailsToolbar.setVisibility(GONE);
        }
        if (null != storeToolbar) {
            storeToolbar.setVisibility(GONE);
        }
        if (null != searchToolbar) {
            searchToolbar.setVisibility(GONE);
        }
        if (null != videoListToolbar) {
            videoListToolbar.setVisibility(GONE);
        }
        if (null != sceneListToolbar) {
            sceneListToolbar.setVisibility(GONE);
        }
        // The product details layout was already set GONE above through productDetailsToolbar;
        // this and the later detail fields reach the same view again.
        if(null != sceneDetailsToolbar){
            sceneDetailsToolbar.setVisibility(GONE);
        }

        if (null != coordinateStaffListToolbar) {
            coordinateStaffListToolbar.setVisibility(GONE);
        }
        if (null != totalRankingListToolbar) {
            totalRankingListToolbar.setVisibility(GONE);
        }
        if (null != coordinateRankingListToolbar) {
            coordinateRankingListToolbar.setVisibility(GONE);
        }
        if (null != staffDetailsToolbar) {
            staffDetailsToolbar.setVisibility(GONE);
        }
        if (null != staffDetailsFromPersonalStylistToolbar) {
            staffDetailsFromPersonalStylistToolbar.setVisibility(GONE);
        }
        if (null != coordinateDetailsToolbar) {
            coordinateDetailsToolbar.setVisibility(GONE);
        }
        if (null != stylingDetailToolbar) {
            stylingDetailToolbar.setVisibility(GONE);
        }
        if (null != goodsDescriptionToolbar) {
            goodsDescriptionToolbar.setVisibility(GONE);
        }
        if (null != goodsMeasureToolbar) {
            goodsMeasureToolbar.setVisibility(GONE);
        }
    }

    /**
     * Switches to screen kind s for fragment f: it hides every bar, picks s's layout, stores s and
     * the fitting flag, then slides that layout in over 1 ms. Example: s is SHOP_STOCK, so no
     * layout is chosen; all bars stay hidden, clickability is refreshed at once, and no slide
     * runs.
     */
    public void setToolbarState(RenteNorFragment f, ToolbarState s, boolean isFittingEnabled) {
        fragment = f;

        // Everything is hidden first, so only the layout picked below can become visible again
        // through slideToolbar.
        hideAllToolbars();

        View visibleToolbar = null;
        // This switch mirrors getToolbar, but on the new state s rather than the stored one,
        // because state is updated only afterwards.
        switch (s) {
            case NONE:
                break;
            case BACK:
                visibleToolbar = backToolbar;
                break;
            case FAVORITE:
                visibleToolbar = favoriteToolbar;
                break;
            case HOME:
                visibleToolbar = homeToolbar;
                break;
            case ISSUE_DETAILS:
                visibleToolbar = issueDetailsToolbar;
                break;
            case VIDEO_LIST:
                visibleToolbar = videoListToolbar;
                break;
            case PRODUCT_DETAILS:
                visibleToolbar = productDetailsToolbar;
                break;
            case VIDEO_DETAILS:
                visibleToolbar = videoDetailsToolbar;
                break;
            case STORE:
                visibleToolbar = storeToolbar;
                break;
            case SEARCH:
                visibleToolbar = searchToolbar;
                break;
            case SHOP_STOCK:
                break;
            case SCENE_LIST:
                visibleToolbar = sceneListToolbar;
                break;
            case SCENE_DETAILS:
                visibleToolbar = sceneDetailsToolbar;
                break;
            case COORDINATE_STAFF_LIST:
                visibleToolbar = coordinateStaffListToolbar;
                break;
            case TOTAL_RANKING_LIST:
                visibleToolbar = totalRankingListToolbar;
                break;
            case COORDINATE_RANKING_LIST:
                visibleToolbar = coordinateRankingListToolbar;
                break;
            case STAFF_DETAILS:
                visibleToolbar = staffDetailsToolbar;
                break;
            case STAFF_DETAILS_FROM_PERSONAL_STYLIST:
                visibleToolbar = staffDetailsFromPersonalStylistToolbar;
                break;
            case COORDINATE_DETAILS:
                visibleToolbar = coordinateDetailsToolbar;
                break;
            case STYLING_DETAIL:
                visibleToolbar = stylingDetailToolbar;
                break;
            case GOODS_DESCRIPTION:
                visibleToolbar = goodsDescriptionToolbar;
                break;
            case GOODS_MEASURE:
                visibleToolbar = goodsMeasureToolbar;
                break;
            default:
                break;
        }
        // Without a layout no slide runs, so the animation listener will not refresh clickability;
        // it is done here instead. shown keeps its previous value.
        if (null == visibleToolbar) {
            updateClickableState();
        }

        // Must come before slideToolbar, which finds the bar to make visible through getToolbar
        // and the stored state.
        state = s;

        // Stored on every call, so a screen that passes false turns off setAnimation until the
        // next setToolbarState call.
        fittingEnabled = isFittingEnabled;

        // The chosen layout is made visible only inside slideToolbar; its buttons become clickable
        // when this short slide ends.
        if (null != visibleToolbar) {
            slideToolbar(true, false);
        }
    }

    /**
     * Clicks are handled only while a listener is set; RenteNorActivity sets one in initToolbar
     * and clears it on release.
     */
    public void setOnToolbarClickListener(OnToolbarClickListener listener) {
        toolbarClickListener = listener;
    }

    /**
     * Inner class, so it reads and writes the toolbar's animationState and shown. It is the only
     * code here that returns animationState to 0.
     */
    public class ToolbarAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // Marks the slide as running; updateClickableState keeps treating the toolbar as busy
            // until the end callback.
            animationState = 2;
            String tag = TAG;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Must be reset before the updateClickableState call below, which allows clicks only
            // when animationState is 0.
            animationState = 0;
            String tag = TAG;
            // After a slide-out the children become GONE, so the bar stays hidden once the
            // translation is removed. After a slide-in they are left as slideToolbar set them.
            if (!shown) {
                hideAllToolbars();
            }
            // Recomputes clickability for both directions: true after a slide-in onto a visible
            // layout, false after a slide-out because shown is false.
            updateClickableState();
        }
    }

    /**
     * Shows or hides the cart badge on every bound layout. Since several fields share one badge,
     * any single call affects all screens that use that layout.
     */
    public void setShowBadge(boolean isShow) {
        // GONE rather than INVISIBLE, so a hidden badge takes no space in its button's layout.
        int visibility = isShow ? VISIBLE : GONE;
        // No null checks: this needs onFinishInflate to have run and every child layout to contain
        // toolbar_cart_badge, or a NullPointerException follows.
        favoriteBadge.setVisibility(visibility);
        homeBadge.setVisibility(visibility);
        issueDetailsBadge.setVisibility(visibility);
        productDetailsBadge.setVisibility(visibility);
        videoDetailsBadge.setVisibility(visibility);
        storeBadge.setVisibility(visibility);
        searchBadge.setVisibility(visibility);
        videoListBadge.setVisibility(visibility);
        sceneListBadge.setVisibility(visibility);
        sceneDetailsBadge.setVisibility(visibility);
        coordinateStaffListBadge.setVisibility(visibility);
        totalRankingListBadge.setVisibility(visibility);
        coordinateRankingListBadge.setVisibility(visibility);
        staffDetailsBadge.setVisibility(visibility);
        coordinateDetailsBadge.setVisibility(visibility);
        stylingDetailBadge.setVisibility(visibility);
        goodsDescriptionBadge.setVisibility(visibility);
        goodsMeasureBadge.setVisibility(visibility);
    }

    /**
     * Fitting counterpart of setShowBadge, covering the same layouts through their fitting badge
     * fields and with the same dependence on onFinishInflate.
     */
    public void setShowFittingBadge(Boolean isShow) {
        new StringBuilder("isShow=").append(isShow).toString();
        // isShow is a boxed Boolean that this conditional unboxes, so a null argument throws a
        // NullPointerException before any badge changes.
        int visibility = isShow ? VISIBLE : GONE;
        homeFittingBadge.setVisibility(visibility);
        productDetailsFittingBadge.setVisibility(visibility);
        coordinateDetailsFittingBadge.setVisibility(visibility);
        coordinateStaffListFittingBadge.setVisibility(visibility);
        staffDetailsFittingBadge.setVisibility(visibility);
        coordinateRankingListFittingBadge.setVisibility(visibility);
        favoriteFittingBadge.setVisibility(visibility);
        goodsDescriptionFittingBadge.setVisibility(visibility);
        goodsMeasureFittingBadge.setVisibility(visibility);
        issueDetailsFittingBadge.setVisibility(visibility);
        sceneDetailsFittingBadge.setVisibility(visibility);
        sceneListFittingBadge.setVisibility(visibility);
        searchFittingBadge.setVisibility(visibility);
        storeFittingBadge.setVisibility(visibility);
        stylingDetailFittingBadge.setVisibility(visibility);
        totalRankingListFittingBadge.setVisibility(visibility);
        videoDetailsFittingBadge.setVisibility(visibility);
        videoListFittingBadge.setVisibility(visibility);
    }
}
