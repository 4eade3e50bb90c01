/*
 * Drives the detailed goods-search refine screen around one shared request object,
 * ColorSettings.instance.filter. onCreateView reads that request and the "goods_list_search"
 * service info from ContentRepository, then builds check rows for sale type, stock, goods state
 * and colour, plus a price slider. applySelectedFilters copies the rows and slider back into the
 * same request; the close and category buttons call it before leaving. refreshFilterViews rebuilds
 * the summary texts for categories, facet keywords and hashtags, and may clear the keyword and
 * selected genres when they no longer fit the category. reload compares the category list saved
 * before navigating away with the current one, then either starts a new goods request behind the
 * banner overlay or only refreshes the summaries.
 */
package jp.co.rentenor.crewmembersapp.activity.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callback.search.SearchRangeListener;
import app.callback.search.SearchRequestCallback;
import app.data.AnalyticsTracker;
import app.data.ContentRepository;
import app.data.ColorSettings;
import app.data.KarteManager;
import app.coordinate.model.CategoryType;
import app.coordinate.model.ColorMap;
import app.coordinate.model.GenreSelection;
import app.coordinate.model.GenreHashtag;
import app.coordinate.model.CategoryList;
import app.coordinate.model.GoodsListRequest;
import app.coordinate.model.FlagSet;
import app.coordinate.model.SearchResponse;
import app.util.CommonUtils;
import app.util.AppConstants;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.view.RangeSeekBar;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;
import jp.co.rentenor.crewmembersapp.widget.SearchRefineCheckLayout;

/**
 * その他の絞り込みリスト
 */
public class SearchRefineFragment
        extends RenteNorFragment
        implements View.OnClickListener {

    public static final String TAG = SearchRefineFragment.class.getSimpleName();


    //「在庫ステータス」のリスト項目
    public static final List<AppConstants.SearchFilterType> stockStatusOptions = Arrays.asList(
            AppConstants.SearchFilterType.OUTLET,
            AppConstants.SearchFilterType.NO_STOCK);
    //「商品状態」のリスト項目
    public static final List<AppConstants.SearchFilterType> goodsStateOptions = Arrays.asList(
            AppConstants.SearchFilterType.GOODS_STAE_RELEASE,
            AppConstants.SearchFilterType.GOODS_STAE_N_RESERVE,
            AppConstants.SearchFilterType.GOODS_STAE_RESERVE,
            AppConstants.SearchFilterType.GOODS_STAE_RESTOCK,
            AppConstants.SearchFilterType.GOODS_STAE_LIMIT_QTY,
            AppConstants.SearchFilterType.GOODS_STAE_BACK_ORDER);

    /**
     * 絞り込みが先頭に表示されているか
     */
    public boolean refineOnTop;

    /**
     * 読み込み中に表示するビュー
     */
    public View bannerView;

    /**
     * 通常商品のチェック
     */
    public CheckBox normalCheckBox;
    /**
     * セール商品のチェック
     */
    public CheckBox saleCheckBox;
    /**
     * ナノユニセール商品のチェック
     */
    public CheckBox nanoSaleCheckBox;

    /**
     * Inflater handed to onCreateView and kept for later row inflation. populateColorOptions and
     * populateStateOptions both use it, so neither may run before onCreateView has stored it.
     */
    public LayoutInflater layoutInflater3;
    /**
     * Filled from the default display in onCreateView; nothing else in this class reads it.
     */
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Shows the formatted price range for the slider's two indices. It is set on creation and
     * again by the reset button, which writes the full range.
     */
    public TextView priceRangeText;
    /**
     * Comma-joined category names that refreshFilterViews builds from the request's filter list;
     * hidden when that list is empty.
     */
    public TextView categoryText;
    /**
     * Comma-joined selectedGenres of the request. It is visible only when a category filter exists
     * and at least one genre is selected.
     */
    public TextView keywordsText;
    /**
     * Names of selectedHashtags joined with ", ", hidden when no hashtag is selected.
     */
    public TextView hashtagsText;
    /**
     * Hashtag button and its divider are always shown or hidden together by refreshFilterViews.
     */
    public View hashtagButton;
    public View hashtagDivider;
    /**
     * Facet button and divider are hidden together whenever refreshFilterViews decides the current
     * keyword or category gives no facets.
     */
    public View facetButton;
    public View facetDivider;
    /**
     * Goods-state header and container are hidden together when searchCondition has no filters.
     */
    public View stateHeader;
    public View stateContainer;
    /**
     * Colour header and container follow the same rule as the state section: both are gone when
     * searchCondition has no filters.
     */
    public View colorHeader;
    public View colorContainer;
    /**
     * Slider values are indices into AppConstants.priceSteps, from 0 to priceSteps.length - 1, not
     * prices. applySelectedFilters turns them into prices.
     */
    public RangeSeekBar<Integer> priceSlider;

    /**
     * Server description of the available filters, taken from ContentRepository under
     * "goods_list_search". It may be null; a null or empty filters list makes every option visible
     * and hides the colour and state sections.
     */
    public SearchResponse searchCondition;

    //前回のカテゴリ指定を保持
    public CategoryList savedCondition = new CategoryList();
    //表示開始時のハッシュタグ一覧を保持
    public final ArrayList<GenreHashtag.GenreEntry> initialFacets = new ArrayList<>();

    //選択中のハッシュタグ
    public ArrayList<GenreHashtag.GenreEntry> selectedHashtags = new ArrayList<>();


    /**
     * 色設定
     */
    public final void populateColorOptions() {
        // Checked state is read from the shared request's colors map, keyed by colour code.
        final GoodsListRequest goodsRequest = ColorSettings.instance.filter;

        // Rows are removed first so that a repeated call rebuilds the list instead of appending
        // duplicates.
        final ViewGroup viewGroup = rootView.findViewById(R.id.layout_refine_color);
        viewGroup.removeAllViews();

        // Without server filters there are no colours to offer, so the whole colour section is
        // hidden, header included.
        if (searchCondition == null
                || searchCondition.filters == null
                || searchCondition.filters.isEmpty() == true) {
            //色がなければ要素を出さない
            colorContainer.setVisibility(View.GONE);
            colorHeader.setVisibility(View.GONE);
        } else {
            colorContainer.setVisibility(View.VISIBLE);
            colorHeader.setVisibility(View.VISIBLE);

            // 色の決め打ちの表示順で並べる
            final ColorMap colorMap = searchCondition.filters.get(0).searchColorMap;
            // Rows follow the fixed order of ColorMap.CODES and keep only codes the server's first
            // filter also lists. For example, if CODES is a, b, c and the server map holds c and
            // a, the rows are a then c; codes the server sends but CODES lacks are dropped.
            final ArrayList<ColorMap.ColorEntry> orderedColors = new ArrayList<>();
            for (String code : ColorMap.CODES) {
                if (colorMap.colors.containsKey(code)) {
                    orderedColors.add(colorMap.new ColorEntry(code, colorMap.colors.get(code)));
                }
            }

            for (ColorMap.ColorEntry colorEntry : orderedColors) {
                // A colour counts as selected only when the request maps its code to a non-empty
                // string; a code mapped to an empty string shows unchecked.
                final boolean checked
                        = TextUtils.isEmpty(goodsRequest.request.colors.get(colorEntry.code)) == false;

                // Inflated with no parent; addView below attaches the row to the colour container.
                final SearchRefineCheckLayout checkView
                        = (SearchRefineCheckLayout) layoutInflater3
                        .inflate(R.layout.layout_search_refine_check, null);
                // The colour code is stored as the row's value and the display name as its name.
                // applySelectedFilters later reads both back into the request's colors map.
                checkView.bind(
                        AppConstants.SearchFilterType.COLOR,
                        colorEntry.code,
                        colorEntry.name,
                        checked);
                viewGroup.addView(checkView);
            }
        }
    }

    /**
     * 商品状態の表示設定
     */
    public final void populateStateOptions() {
        // Same guard as the colour section: without server filters the state rows cannot be
        // judged, so the section is hidden.
        if (searchCondition == null
                || searchCondition.filters == null
                || searchCondition.filters.isEmpty() == true) {
            stateContainer.setVisibility(View.GONE);
            stateHeader.setVisibility(View.GONE);
        } else {
            stateContainer.setVisibility(View.VISIBLE);
            stateHeader.setVisibility(View.VISIBLE);

            final GoodsListRequest goodsRequest
                    = ColorSettings.instance.filter;

            final ViewGroup viewGroup = rootView.findViewById(R.id.layout_refine_state);
            // Cleared before rebuilding so repeated calls do not duplicate rows.
            viewGroup.removeAllViews();

            for (AppConstants.SearchFilterType refineOptionKey : goodsStateOptions) {
                // Hidden options get no row. applySelectedFilters therefore never touches their
                // request fields, and those keep whatever value they already held.
                final boolean visible = isRefineOptionVisible(refineOptionKey);
                final String refineOptionName
                        = getResources().getString(refineOptionKey.labelResId);

                final String logMessage = "key=" + refineOptionKey
                        + " name=" + refineOptionName
                        + " isVisible=" + visible;

                if (visible == true) {
                    // Initial check state comes from the matching request field through
                    // isRefineOptionChecked.
                    final boolean checked = isRefineOptionChecked(goodsRequest, refineOptionKey);
                    final SearchRefineCheckLayout checkView
                            = (SearchRefineCheckLayout) layoutInflater3
                            .inflate(R.layout.layout_search_refine_check, null);
                    // State rows carry no value string; the filter type alone identifies them when
                    // applied.
                    checkView.bind(
                            refineOptionKey,
                            null,
                            refineOptionName,
                            checked);
                    viewGroup.addView(checkView);
                }
            }
        }
    }


    /**
     * チェック項目をリクエストに適用する
     */
    public final void applySelectedFilters() {
        // Writes every row and the slider into the shared request in four container passes plus a
        // price step. It reads rows from rootView, so it must run after onCreateView and before
        // the view is destroyed.
        final GoodsListRequest goodsRequest
                = ColorSettings.instance.filter;

        // 商品タイプ設定
        {
            final ViewGroup viewGroup
                    = rootView.findViewById(R.id.layout_refine_type);
            // Sale-type rows use applyRefineOption's cases that assign only when checked. The last
            // checked row in child order therefore decides the sale type.
            final int count = viewGroup.getChildCount();
            boolean isNoneChecked = true;
            for (int i = 0; i < count; i++) {
                final View view = viewGroup.getChildAt(i);
                if (view instanceof SearchRefineCheckLayout) {
                    final SearchRefineCheckLayout check = (SearchRefineCheckLayout) view;
                    final boolean checked = check.isChecked();
                    if (checked == true) {
                        isNoneChecked = false;
                    }
                    applyRefineOption(goodsRequest, check.getType(), checked);
                }
            }
            // Unchecked sale-type rows leave the request untouched. With no row checked,
            // REFINE_NONE is applied once so the result does not depend on whichever value was set
            // before.
            if (isNoneChecked == true) {
                applyRefineOption(goodsRequest,
                        AppConstants.SearchFilterType.REFINE_NONE, false);
            }
        }

        // 在庫設定
        {
            // Each stock row copies its checked state straight into its request field through
            // applyRefineOption.
            final ViewGroup viewGroup
                    = rootView.findViewById(R.id.layout_refine_stock);
            final int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                final View view = viewGroup.getChildAt(i);
                if (view instanceof SearchRefineCheckLayout) {
                    final SearchRefineCheckLayout check = (SearchRefineCheckLayout) view;
                    final boolean checked = check.isChecked();
                    applyRefineOption(goodsRequest, check.getType(), checked);
                }
            }
        }

        // 商品状態設定
        {
            // State rows exist only for visible options; fields of hidden options stay as they
            // were.
            final ViewGroup viewGroup
                    = rootView.findViewById(R.id.layout_refine_state);
            final int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                final View view = viewGroup.getChildAt(i);
                if (view instanceof SearchRefineCheckLayout) {
                    final SearchRefineCheckLayout check = (SearchRefineCheckLayout) view;
                    final boolean checked = check.isChecked();
                    applyRefineOption(goodsRequest, check.getType(), checked);
                }
            }
        }

        // 色設定
        {
            final ViewGroup viewGroup
                    = rootView.findViewById(R.id.layout_refine_color);
            // The colour map is cleared only when colour rows exist. If the section is hidden and
            // empty, earlier colour choices in the request survive untouched.
            final int count = viewGroup.getChildCount();
            if (count > 0) {
                goodsRequest.request.colors.clear();

                for (int i = 0; i < count; i++) {
                    final View view = viewGroup.getChildAt(i);
                    if (view instanceof SearchRefineCheckLayout) {
                        final SearchRefineCheckLayout check = (SearchRefineCheckLayout) view;
                        final boolean checked = check.isChecked();
                        final String value = check.getValue();
                        final String name = check.getName();
                        if (checked == true) {
                            // Only checked colours are put back, keyed by code with the display
                            // name as value; unchecked ones stay removed by the clear above.
                            goodsRequest.request.colors.put(value, name);
                        }
                    }
                }
            }
        }

        // 希望小売価格（値段）設定
        {
            // Slider indices map to prices through priceSteps. For example, selections 2 and 5 set
            // offset to priceSteps[2] and maxPrice to priceSteps[5]. The slider's absolute bounds
            // keep both indices inside the array.
            final int selectedMin = priceSlider.getSelectedMinValue();
            final int selectedMax = priceSlider.getSelectedMaxValue();
            goodsRequest.offset = AppConstants.priceSteps[selectedMin];
            goodsRequest.maxPrice = AppConstants.priceSteps[selectedMax];
        }
    }

    /**
     * Recomputes visibility and text of the hashtag, category, facet and hashtag summary rows from
     * the shared request. It may also clear the request's keyword and selected genres, and each
     * such clear happens only while sortKey is empty.
     */
    public void refreshFilterViews() {
        final ContentRepository contentRepository
                = ContentRepository.getInstance();
        final GoodsListRequest goodsRequest
                = ColorSettings.instance.filter;
        // The genre and hashtag data here is used only to decide whether the hashtag button is
        // offered.
        final GenreHashtag genreAndHashtag = contentRepository.issueApi;

        // The hashtag entry is hidden while the refine screen sits on top, and also when no genre
        // data is available.
        if (refineOnTop == false
                && genreAndHashtag != null
                && genreAndHashtag.genres.isEmpty() == false) {

            hashtagButton.setVisibility(View.VISIBLE);
            hashtagDivider.setVisibility(View.VISIBLE);
        } else {
            hashtagButton.setVisibility(View.GONE);
            hashtagDivider.setVisibility(View.GONE);
        }

        boolean hasCategory = false;
        boolean hasKeyword = false;
        String baseCategory = null;

        // With no category filter there is no base for facets. The facet row is hidden, and
        // keyword and genres are dropped unless a sort key is set.
        if (goodsRequest.filter.isEmpty() == true) {
            facetButton.setVisibility(View.GONE);
            facetDivider.setVisibility(View.GONE);
            if (TextUtils.isEmpty(goodsRequest.sortKey) == true) {
                goodsRequest.keyword = null;
                goodsRequest.selectedGenres.clear();
            }
        } else {
            final GenreSelection genre0
                    = goodsRequest.filter.get(0);
            // The first filter's main name serves as the base category for the keyword comparison
            // and for facet lookup below.
            baseCategory = genre0.mainName;

            String categoryNames = "";
            // カテゴリ指定
            for (int i = 0; i < goodsRequest.filter.size(); i++) {
                // Separator is added before every name except the first, giving "A, B, C".
                if (TextUtils.isEmpty(categoryNames) == false) {
                    categoryNames = categoryNames + ", ";
                }

                final GenreSelection genre = goodsRequest.filter.get(i);
                // カテゴリ名選択
                if (genre != null
                        && TextUtils.equals(genre.mainGenre, genre.subGenre) == true) {
                    categoryNames = new StringBuilder(categoryNames).append(genre.mainName).toString();
                } else {
                    categoryNames = new StringBuilder(categoryNames).append(genre.subName).toString();
                }
            }
            categoryText.setText(categoryNames);

            // A keyword that differs from the base category name did not come from the category
            // choice, so facets do not apply to it. A keyword equal to the base category, or no
            // keyword, keeps the facet row.
            if (TextUtils.isEmpty(goodsRequest.keyword) == false
                    && TextUtils.equals(goodsRequest.keyword, baseCategory) == false) {
                facetButton.setVisibility(View.GONE);
                facetDivider.setVisibility(View.GONE);
                if (TextUtils.isEmpty(goodsRequest.sortKey) == true) {
                    goodsRequest.keyword = null;
                    goodsRequest.selectedGenres.clear();
                }
            } else {
                facetButton.setVisibility(View.VISIBLE);
                facetDivider.setVisibility(View.VISIBLE);
            }
            // Both flags become true whenever any category filter exists, whether or not a keyword
            // was kept.
            hasKeyword = true;
            hasCategory = true;
        }

        categoryText.setVisibility(hasCategory ? View.VISIBLE : View.GONE);

        // テキストの再構築
        if (TextUtils.isEmpty(baseCategory) == false) {
            // Facet tabs are rebuilt for the base category from the current selected genres. If
            // none result, the facet row is hidden and the keyword and genres are cleared under
            // the same sortKey rule.
            final ArrayList<Map<String, String>> tabMaps
                    = new ArrayList<>();

            SearchFacetFragment.populateFacets(
                    tabMaps, goodsRequest.selectedGenres, baseCategory);

            if (tabMaps.isEmpty() == true) {
                facetButton.setVisibility(View.GONE);
                facetDivider.setVisibility(View.GONE);
                if (TextUtils.isEmpty(goodsRequest.sortKey) == true) {
                    goodsRequest.keyword = null;
                    goodsRequest.selectedGenres.clear();
                }
            }
        }

        // Checked after the clearing steps above, so a cleared genre list hides the keyword
        // summary.
        final boolean hasFacet = goodsRequest.selectedGenres.isEmpty() == false;
        if (hasFacet == true) {
            // ファセット設定
            String facetText = "";
            for (int i = 0; i < goodsRequest.selectedGenres.size(); i++) {
                if (TextUtils.isEmpty(facetText) == false) {
                    facetText = facetText + ", ";
                }
                facetText = facetText + goodsRequest.selectedGenres.get(i);
            }
            keywordsText.setText(facetText);
        }
        // The facet summary needs both a category filter and at least one selected genre.
        if (hasKeyword == true) {
            keywordsText.setVisibility(hasFacet ? View.VISIBLE : View.GONE);
        } else {
            keywordsText.setVisibility(View.GONE);
        }

        // テキストの再構築
        boolean hasHashtag = selectedHashtags.isEmpty() == false;
        // Hashtag summary comes from this fragment's selectedHashtags, not from the request's
        // categories.
        if (hasHashtag == true) {
            // ハッシュタグ設定
            String facetText = "";
            for (GenreHashtag.GenreEntry category
                    : selectedHashtags) {
                if (TextUtils.isEmpty(facetText) == false) {
                    facetText = facetText + ", ";
                }
                facetText = new StringBuilder(facetText).append(category.name).toString();
            }
            hashtagsText.setText(facetText);
        }
        // Visibility is set every time, so emptying selectedHashtags hides the row on the next
        // refresh.
        hashtagsText.setVisibility(hasHashtag ? View.VISIBLE : View.GONE);
    }

    /**
     * 表示されたときにツールバーと絞り込み表示を更新する
     */
    @Override
    public void setPanelVisible(boolean visible) {
        // Whatever the visible argument, each call resets the toolbar to the NONE state, refreshes
        // the summaries and sends the view event.
        final RenteNorToolbar.ToolbarState state = RenteNorToolbar.ToolbarState.NONE;
        getNanoActivity().setToolbarAndNavState(this, state, false, false);
        refreshFilterViews();
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SEARCH_DETAIL, null, null);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless this fragment is the current one, so taps landing during a
        // transition do nothing.
        if (isCurrentFragment() == false) {
            return;
        }

        switch (view.getId()) {
            case R.id.button_search_refine_specify: {
                // Each button checks the shared click lock first and takes it with
                // lockButtonClick, blocking double taps from opening two screens.
                if (buttonClickLocked == true) {
                    break;
                }
                lockButtonClick();

                // Gender code for the category screen: the men's code when
                // SearchTopFragment.genderCode is the men's category, the women's code in every
                // other case.
                final String genderCode;
                if (TextUtils.equals(SearchTopFragment.genderCode, CategoryType.MENS.code) == true) {
                    genderCode = CommonUtils.ProductCategory.MENS.code;
                } else {
                    genderCode = CommonUtils.ProductCategory.WOMENS.code;
                }

                final GoodsListRequest searchRequest = ColorSettings.instance.filter;
                // The category list is saved before the checks are applied. reload later compares
                // against this copy to tell whether the category screen changed it.
                savedCondition.replaceAll(searchRequest.filter);
                applySelectedFilters();

                if (getNanoActivity() == null) {
                    break;
                }
                String.valueOf(getNanoActivity().currentTab());
                // Opens the category screen with the gender code and the id tag. The same Bundle
                // instance is fetched back and given the animation flag before the fragment is
                // shown.
                final Fragment fragment = new SearchCategoryFragment();
                final Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_ID_TAG",
                        SearchCategoryFragment.class.getSimpleName());
                bundle.putString(
                        "BUNDLE_CATEGORY_CODE", genderCode);
                bundle.putString(
                        "BUNDLE_CATEGORY_CENRE",
                        "\u3059\u3079\u3066\u3092\u898b\u308b");
                fragment.setArguments(bundle);
                final Bundle arguments = fragment.getArguments();
                arguments.putInt("BUNDLE_ID_ANIMATION", 1);
                fragment.setArguments(arguments);
                showFragment(fragment, true);
            }
            break;

            // Not guarded by the click lock's take. When the screen is on top, the last fragment
            // is removed and the back stack is popped up to and including its first entry; the
            // flag 1 is POP_BACK_STACK_INCLUSIVE.
            case R.id.button_search_on_refine_close:
                if (buttonClickLocked == true) {
                    break;
                }

                if (refineOnTop == true) {
                    refineOnTop = false;
                    final FragmentManager fragmentManager = getFragmentManager();
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // バックスタックの先頭を取得
                    final FragmentManager.BackStackEntry firstEntry = fragmentManager.getBackStackEntryAt(0);
                    final int id = firstEntry.getId();
                    final int index = getFragmentManager().getBackStackEntryCount() - 1;
                    transaction.remove(fragmentManager.getFragments().get(index));
                    transaction.commit();
                    fragmentManager.popBackStack(id, 1);
                } else {
                    // In the normal case the button simply goes back, locking clicks first.
                    lockButtonClick();
                    getNanoActivity().onBackPressed();
                }
                break;
            case R.id.button_search_refine_reset: {

                if (buttonClickLocked == true) {
                    break;
                }
                lockButtonClick();

                // Reset unchecks every row in all four containers but writes nothing into the
                // request's type, stock, state or colour fields. Those change only if close later
                // runs applySelectedFilters.
                ViewGroup viewGroup
                        = rootView.findViewById(R.id.layout_refine_type);
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = viewGroup.getChildAt(i);
                    if (child instanceof SearchRefineCheckLayout) {
                        SearchRefineCheckLayout check = (SearchRefineCheckLayout) child;
                        check.setChecked(false);
                    }
                }
                viewGroup = rootView.findViewById(R.id.layout_refine_stock);
                count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = viewGroup.getChildAt(i);
                    if (child instanceof SearchRefineCheckLayout) {
                        SearchRefineCheckLayout check = (SearchRefineCheckLayout) child;
                        check.setChecked(false);
                    }
                }
                viewGroup = rootView.findViewById(R.id.layout_refine_state);
                count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = viewGroup.getChildAt(i);
                    if (child instanceof SearchRefineCheckLayout) {
                        SearchRefineCheckLayout check = (SearchRefineCheckLayout) child;
                        check.setChecked(false);
                    }
                }
                viewGroup = rootView.findViewById(R.id.layout_refine_color);
                count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    final View child = viewGroup.getChildAt(i);
                    if (child instanceof SearchRefineCheckLayout) {
                        final SearchRefineCheckLayout check = (SearchRefineCheckLayout) child;
                        check.setChecked(false);
                    }
                }

                // Hashtags are reset immediately: the selection is emptied and the request's
                // categories go back to the list captured when the screen opened.
                final GoodsListRequest searchRequest = ColorSettings.instance.filter;
                selectedHashtags.clear();
                searchRequest.categories.clear();
                searchRequest.categories.addAll(initialFacets);
                hashtagsText.setVisibility(View.GONE);

                // Full price range is index 0 to priceSteps.length - 1; the text and both slider
                // thumbs are set to it.
                final String priceText
                        = CommonUtils.formatPriceRange(
                        0, AppConstants.priceSteps.length - 1);
                priceRangeText.setText(priceText);
                priceSlider.setSelectedMinValue(0);
                priceSlider.setSelectedMaxValue(
                        AppConstants.priceSteps.length - 1);
            }
            break;
            case R.id.button_search_refine_close: {
                // refineOnTop is cleared before the lock check, so even a blocked click leaves the
                // screen no longer marked as on top.
                refineOnTop = false;

                if (buttonClickLocked == true) {
                    break;
                }
                // Current hashtag selection is written into the request before the events are sent
                // and the checks applied.
                setConditionFacets(selectedHashtags);

                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_SEARCH_DETAIL, null, null);

                AnalyticsTracker.instance.track("search_detail", null);

                lockButtonClick();
                // Rows and slider are copied into the shared request before going back, so the
                // previous screen sees the new conditions.
                applySelectedFilters();
                getNanoActivity().onBackPressed();
            }
            break;
            case R.id.button_search_refine_hashtag: {
                if (buttonClickLocked == true) {
                    break;
                }
                lockButtonClick();
                // The request receives the current hashtag selection before the hashtag screen
                // opens, so that screen starts from it.
                setConditionFacets(selectedHashtags);

                if (getNanoActivity() != null) {
                    final Fragment fragment = new SearchHashtagFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_ID_TAG",
                            SearchHashtagFragment.class.getSimpleName());
                    fragment.setArguments(bundle);
                    final Bundle arguments = fragment.getArguments();
                    arguments.putInt("BUNDLE_ID_ANIMATION", 1);
                    fragment.setArguments(arguments);
                    showFragment(fragment, true);
                }
            }
            // break なしで次のケースへ進む
            case R.id.button_search_refine_facet: {

                if (buttonClickLocked == true) {
                    break;
                }
                lockButtonClick();

                ContentRepository.getInstance();
                // Opens the facet screen with the same tag and animation bundle pattern as the
                // other navigation buttons.
                final Fragment fragment = new SearchFacetFragment();
                final Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_ID_TAG",
                        SearchFacetFragment.class.getSimpleName());
                fragment.setArguments(bundle);
                final Bundle arguments = fragment.getArguments();
                arguments.putInt("BUNDLE_ID_ANIMATION", 1);
                fragment.setArguments(arguments);
                showFragment(fragment, true);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every later findViewById call uses rootView, so it must already be set once this call
        // returns.
        super.onCreateView(inflater, container, savedInstanceState);

        // Arguments must be present. A missing on-top key reads as false.
        refineOnTop = getArguments().getBoolean("BUNDLE_ID_REFINE_ON_TOP");

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        layoutInflater3 = inflater;

        // 現在の設定をロードする
        searchCondition
                = ContentRepository.getInstance().serviceInfos.get("goods_list_search");

        final GoodsListRequest searchRequest
                = ColorSettings.instance.filter;
        // Snapshots the request's hashtags. Reset restores from initialFacets and reload writes it
        // back into the request, while selectedHashtags starts as a working copy of it.
        initialFacets.addAll(searchRequest.categories);
        selectedHashtags.addAll(initialFacets);
        // Initial category list for reload's change detection.
        savedCondition.replaceAll(searchRequest.filter);

        // Overlay shown while goods are loading; showOverlay and removeOverlay toggle it.
        bannerView = rootView.findViewById(R.id.layout_sbm_combi_banner);

        rootView.findViewById(R.id.button_search_on_refine_close).setOnClickListener(this);
        rootView.findViewById(R.id.button_search_refine_reset).setOnClickListener(this);
        rootView.findViewById(R.id.button_search_refine_close).setOnClickListener(this);
        rootView.findViewById(R.id.button_search_refine_specify).setOnClickListener(this);

        hashtagButton = rootView.findViewById(R.id.button_search_refine_hashtag);
        hashtagButton.setOnClickListener(this);
        hashtagDivider = rootView.findViewById(R.id.view_search_refine_hashtag_divider);

        facetButton = rootView.findViewById(R.id.button_search_refine_facet);
        facetButton.setOnClickListener(this);
        facetDivider = rootView.findViewById(R.id.view_search_refine_facet_divider);

        stateHeader = rootView.findViewById(R.id.row_refine_state);
        stateContainer = rootView.findViewById(R.id.layout_search_refine_state_header);

        colorHeader = rootView.findViewById(R.id.row_refine_color);
        colorContainer = rootView.findViewById(R.id.layout_search_refine_color_header);

        priceRangeText = rootView.findViewById(R.id.text_search_refine_price);
        categoryText = rootView.findViewById(R.id.text_search_refine_specify);
        keywordsText = rootView.findViewById(R.id.text_search_refine_facet);
        hashtagsText = rootView.findViewById(R.id.text_search_refine_hashtag);

        {
            final GoodsListRequest searchRequest1
                    = ColorSettings.instance.filter;

            // 商品タイプ設定
            {
                // Sale-type rows are built in a fixed order: normal, sale, nano sale. A row is
                // added, and its CheckBox field set, only when the option is visible; otherwise
                // the field stays null, which setCheckBoxChecked tolerates.
                final ViewGroup viewGroup2
                        = rootView.findViewById(R.id.layout_refine_type);
                viewGroup2.removeAllViews();

                {
                    final AppConstants.SearchFilterType refineOptionKey
                            = AppConstants.SearchFilterType.REFINE_NORMAL;
                    if (isRefineOptionVisible(refineOptionKey) == true) {
                        final boolean checked = isRefineOptionChecked(searchRequest1, refineOptionKey);
                        final String refineOptionName
                                = getResources().getString(refineOptionKey.labelResId);
                        final SearchRefineCheckLayout checkView
                                = (SearchRefineCheckLayout) layoutInflater3
                                .inflate(R.layout.layout_search_refine_check, null);
                        // If the normal box reads checked at click time it is unchecked; otherwise
                        // it becomes checked and the sale and nano sale boxes are cleared. This
                        // keeps at most one of the three checked.
                        checkView.bindWithClickListener(refineOptionKey, refineOptionName, checked, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lockButtonClick();
                                CheckBox nextSelect;
                                if (normalCheckBox.isChecked() == true) {
                                    nextSelect = normalCheckBox;
                                } else {
                                    setCheckBoxChecked(normalCheckBox, true);
                                    setCheckBoxChecked(saleCheckBox, false);
                                    nextSelect = nanoSaleCheckBox;
                                }
                                setCheckBoxChecked(nextSelect, false);
                            }
                        });
                        // The CheckBox is kept so the other two rows' listeners can clear it.
                        normalCheckBox = checkView.getCheckBox();

                        viewGroup2.addView(checkView);
                    }
                }
                {
                    final AppConstants.SearchFilterType refineOptionKey
                            = AppConstants.SearchFilterType.REFINE_SALE;
                    if (isRefineOptionVisible(refineOptionKey) == true) {
                        final boolean checked = isRefineOptionChecked(searchRequest1, refineOptionKey);
                        final String refineOptionName
                                = getResources().getString(refineOptionKey.labelResId);
                        final SearchRefineCheckLayout checkView
                                = (SearchRefineCheckLayout) layoutInflater3
                                .inflate(R.layout.layout_search_refine_check, null);
                        // Mirrors the normal row: a checked sale box is unchecked, otherwise it
                        // becomes checked and the normal and nano sale boxes are cleared.
                        checkView.bindWithClickListener(refineOptionKey, refineOptionName, checked, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lockButtonClick();
                                CheckBox nextSelect;
                                if (saleCheckBox.isChecked() == true) {
                                    nextSelect = saleCheckBox;
                                } else {
                                    setCheckBoxChecked(normalCheckBox, false);
                                    setCheckBoxChecked(saleCheckBox, true);
                                    nextSelect = nanoSaleCheckBox;
                                }
                                setCheckBoxChecked(nextSelect, false);
                            }
                        });
                        saleCheckBox = checkView.getCheckBox();
                        viewGroup2.addView(checkView);
                    }
                }
                {
                    final AppConstants.SearchFilterType refineOptionKey
                            = AppConstants.SearchFilterType.REFINE_NANO_SALE;
                    if (isRefineOptionVisible(refineOptionKey) == true) {
                        final boolean checked = isRefineOptionChecked(searchRequest1, refineOptionKey);
                        final String refineOptionName
                                = getResources().getString(refineOptionKey.labelResId);
                        final SearchRefineCheckLayout checkView
                                = (SearchRefineCheckLayout) layoutInflater3
                                .inflate(R.layout.layout_search_refine_check, null);
                        checkView.bindWithClickListener(refineOptionKey, refineOptionName, checked, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lockButtonClick();
                                CheckBox nextSelect;
                                // Unlike the other two rows, the unchecked case sets the box on
                                // explicitly through nextChecked after clearing normal and sale.
                                boolean nextChecked = false;
                                if (nanoSaleCheckBox.isChecked() == true) {
                                    nextSelect = nanoSaleCheckBox;
                                } else {
                                    setCheckBoxChecked(normalCheckBox, false);
                                    setCheckBoxChecked(saleCheckBox, false);
                                    nextSelect = nanoSaleCheckBox;
                                    nextChecked = true;
                                }
                                setCheckBoxChecked(nextSelect, nextChecked);
                            }
                        });
                        nanoSaleCheckBox = checkView.getCheckBox();
                        viewGroup2.addView(checkView);
                    }
                }
            }

            // Same shared request object as searchRequest1 above; both names read
            // ColorSettings.instance.filter.
            final GoodsListRequest goodsRequest
                    = ColorSettings.instance.filter;

            // 在庫状態設定
            {
                final ViewGroup viewGroup
                        = rootView.findViewById(R.id.layout_refine_stock);
                // Rows are cleared before rebuilding so a recreated view does not keep old stock
                // rows.
                viewGroup.removeAllViews();

                for (AppConstants.SearchFilterType refineOptionKey : stockStatusOptions) {
                    final boolean visible = isRefineOptionVisible(refineOptionKey);
                    final String refineOptionName
                            = getResources().getString(refineOptionKey.labelResId);

                    final String logMessage = "key=" + refineOptionKey
                            + " name=" + refineOptionName
                            + " isVisible=" + visible;

                    if (visible == true) {
                        // Initial state comes from the request, for example the stock status field
                        // for the option mapped to case 17 in isRefineOptionChecked.
                        final boolean checked = isRefineOptionChecked(goodsRequest, refineOptionKey);
                        final SearchRefineCheckLayout checkView
                                = (SearchRefineCheckLayout) layoutInflater3.inflate(R.layout.layout_search_refine_check, null);
                        checkView.bind(
                                refineOptionKey,
                                null,
                                refineOptionName,
                                checked);
                        viewGroup.addView(checkView);
                    }
                }
            }

            // 商品状態設定
            populateStateOptions();


            // 色設定
            populateColorOptions();
        }

        // 希望小売価格（値段）設定
        priceSlider = rootView.findViewById(R.id.slider_search_refine_price);
        // Slider bounds are array indices, so the thumbs can never point outside priceSteps.
        priceSlider.absoluteMinValue = 0;
        priceSlider.absoluteMaxValue = AppConstants.priceSteps.length - 1;
        // Called after both bounds are assigned, so the slider works from the new range.
        priceSlider.updateValueRange();
        // Range changes go to SearchRangeListener, which receives this fragment;
        // notify-while-dragging reports changes during the drag as well as at its end.
        priceSlider.setOnRangeSeekBarChangeListener(new SearchRangeListener(this));
        priceSlider.setNotifyWhileDragging(true);

        {
            // The stored offset and maxPrice are turned back into slider indices, the reverse of
            // the priceSteps lookup in applySelectedFilters, and the text shows that range.
            int startIndex = CommonUtils.findRangeIndex(searchRequest.offset, true);
            int endIndex = CommonUtils.findRangeIndex(searchRequest.maxPrice, false);
            priceSlider.setSelectedMinValue(startIndex);
            priceSlider.setSelectedMaxValue(endIndex);

            String priceText = CommonUtils.formatPriceRange(startIndex, endIndex);
            priceRangeText.setText(priceText);
        }

        // Runs after every view field is assigned, since refreshFilterViews touches the buttons
        // and text views found above.
        refreshFilterViews();
        final RenteNorToolbar.ToolbarState state = RenteNorToolbar.ToolbarState.NONE;
        getNanoActivity().setToolbarAndNavState(this, state, false, false);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SEARCH_DETAIL, null, null);

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only when the screen was on top does it remove the fragment at the index equal to the
        // back stack count. Any exception from that lookup or the commit is swallowed, so view
        // destruction still completes.
        if (refineOnTop == true) {
            final FragmentManager fragmentManager = getFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            // バックスタックの先頭を取得
            final FragmentManager.BackStackEntry firstEntry = fragmentManager.getBackStackEntryAt(0);
            final int count = getFragmentManager().getBackStackEntryCount();
            final List<Fragment> fragments = fragmentManager.getFragments();

            try {
                transaction.remove(fragments.get(count));
                transaction.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * カテゴリ指定が変わっていれば再検索し、変わっていなければ表示を更新する
     */
    @Override
    public void reload() {
        // Runs when returning to this screen: the toolbar is reset, and then the category filter
        // is compared with the copy saved before navigating away.
        final RenteNorToolbar.ToolbarState state = RenteNorToolbar.ToolbarState.NONE;
        getNanoActivity().setToolbarAndNavState(this, state, false, false);

        final GoodsListRequest searchRequest = ColorSettings.instance.filter;
        final CategoryList currentFilter = searchRequest.filter;
        // Lists match only with equal size and equal main and sub names at every position, in
        // order. For example, saved [A/x] against current [A/x, B/y] differ in size, so goods are
        // fetched again.
        boolean isSameFilter = false;
        if (savedCondition.size() == currentFilter.size()) {
            isSameFilter = true;
            for (int i = 0; i < savedCondition.size(); i++) {
                if (TextUtils.equals(savedCondition.get(i).mainName, currentFilter.get(i).mainName) == false
                        || TextUtils.equals(savedCondition.get(i).subName, currentFilter.get(i).subName) == false) {
                    isSameFilter = false;
                    break;
                }
            }
        }

        isCurrentFragment();
        // Takes the hashtags chosen on the hashtag screen as the working selection, then puts the
        // request's categories back to the list captured at screen open.
        selectedHashtags.clear();
        selectedHashtags.addAll(searchRequest.categories);
        setConditionFacets(initialFacets);


        // A changed category list triggers a new goods request. refineOnTop is cleared first, so
        // the close button takes its normal back path afterwards.
        if (isSameFilter == false) {
            refineOnTop = false;

            // 先頭のカテゴリが変わったかを判定する
            if (savedCondition.size() > 0
                    && searchRequest.filter.size() > 0
                    && TextUtils.equals(
                    savedCondition.get(0).mainName,
                    searchRequest.filter.get(0).mainName) == false) {

                ContentRepository.getInstance();
                final ColorSettings holder = ColorSettings.instance;
                GoodsListRequest nextRequest = holder.buildFilter();
                GoodsListRequest prevRequest = holder.filter;
                holder.filter = nextRequest;

                if (TextUtils.equals(SearchTopFragment.genderCode, CategoryType.MENS.code) == true) {
                    nextRequest.category = GoodsListRequest.CategoryType.MENS;
                } else {
                    nextRequest.category = GoodsListRequest.CategoryType.WOMENS;
                }

                // 値段など以前の設定からコピーする
                if (prevRequest != null) {
                    nextRequest.filter.replaceAll(prevRequest.filter);
                    nextRequest.saleType = prevRequest.saleType;
                    nextRequest.offset = prevRequest.offset;
                    nextRequest.maxPrice = prevRequest.maxPrice;
                    nextRequest.brands.addAll(prevRequest.brands);
                }

                // Saved copy now matches the new request, so the next reload compares against it.
                savedCondition.replaceAll(nextRequest.filter);
            }

            final ContentRepository repository
                    = ContentRepository.getInstance();
            // Listener is registered before the request is sent, so the response for
            // "goods_list_search" reaches SearchRequestCallback for this fragment.
            repository.setGoodsListener(
                    "goods_list_search",
                    new SearchRequestCallback(this));
            final GoodsListRequest settingRequest
                    = ColorSettings.instance.filter;
            repository.requestGoodsList((
                            (RenteNorApplication)
                                    getNanoActivity().getApplication()).getRequestQueue(),
                    "goods_list_search", settingRequest);
            // Banner overlay stays visible until removeOverlay hides it.
            showOverlay();
        } else {
            refreshFilterViews();
        }
    }

    /**
     * ハッシュタグ一覧をリクエストに設定する
     */
    public final void setConditionFacets(ArrayList<GenreHashtag.GenreEntry> categories) {
        // Replaces, not merges, the request's hashtag list with the given entries; passing an
        // empty list clears it.
        final GoodsListRequest searchRequest
                = ColorSettings.instance.filter;
        searchRequest.categories.clear();
        searchRequest.categories.addAll(categories);
    }

    /**
     * チェックボックスがあればチェック状態を設定する
     */
    public final void setCheckBoxChecked(CheckBox checkBox, boolean checked) {
        // Rows for hidden sale types are never created, so their CheckBox fields can be null here.
        if (checkBox == null) {
            return;
        }
        checkBox.setChecked(checked);
    }

    /**
     * 項目を出すかを絞り込み項目の並び順の番号で判定する
     */
    public final boolean isRefineOptionVisible(AppConstants.SearchFilterType type) {
        // With no server filter description every option is visible, matching how the colour and
        // state sections then stay hidden.
        if (searchCondition == null || searchCondition.filters == null) {
            return true;
        }
        if (searchCondition.filters.isEmpty() == true) {
            return true;
        }
        // Decided by enum ordinal. Ordinals 3 to 5, 16 and 17 are always shown, and 6 to 11 read
        // the matching FlagSet from the first server filter; for example, ordinal 8 shows only
        // when reserveFlag.hasFlag() is true. Any other ordinal is hidden.
        final int ordinal = type.ordinal();
        if (ordinal == 16 || ordinal == 17) {
            return true;
        }
        final FlagSet flag;
        switch (ordinal) {
            case 3:
            case 4:
            case 5:
                return true;
            case 6:
                flag = searchCondition.filters.get(0).releaseFlag;
                break;
            case 7:
                flag = searchCondition.filters.get(0).nReserveFlag;
                break;
            case 8:
                flag = searchCondition.filters.get(0).reserveFlag;
                break;
            case 9:
                flag = searchCondition.filters.get(0).restockFlag;
                break;
            case 10:
                flag = searchCondition.filters.get(0).limitQty;
                break;
            case 11:
                flag = searchCondition.filters.get(0).backorderFlag;
                break;
            default:
                return false;
        }
        return flag.hasFlag();
    }

    /**
     * 絞り込み項目の並び順の番号に応じてリクエストに設定する
     */
    public final void applyRefineOption(final GoodsListRequest request,
                                        final AppConstants.SearchFilterType type,
                                        final boolean checked) {
        // Ordinals 3 to 5 assign the sale type only when checked, so an unchecked row never resets
        // it. Ordinal 2 sets NONE whatever checked is, ordinals 6 to 11 and 16 copy checked into a
        // boolean field, and ordinal 17 maps checked to NO_EXIST and unchecked to EXIST.
        switch (type.ordinal()) {
            case 2:
                request.saleType = GoodsListRequest.SaleType.NONE;
                break;
            case 3:
                if (checked == true) {
                    request.saleType = GoodsListRequest.SaleType.NORMAL;
                }
                break;
            case 4:
                if (checked == true) {
                    request.saleType = GoodsListRequest.SaleType.SALE;
                }
                break;
            case 5:
                if (checked == true) {
                    request.saleType = GoodsListRequest.SaleType.NANO_SALE;
                }
                break;
            case 6:
                request.isNew = checked;
                break;
            case 7:
                request.isSale = checked;
                break;
            case 8:
                request.isRecommend = checked;
                break;
            case 9:
                request.isPriceCut = checked;
                break;
            case 10:
                request.isStock = checked;
                break;
            case 11:
                request.isOnlyAvailable = checked;
                break;
            case 16:
                request.isFitting = checked;
                break;
            case 17:
                request.stockStatus = checked ?
                        GoodsListRequest.StockStatus.NO_EXIST :
                        GoodsListRequest.StockStatus.EXIST;
                break;
            default:
                break;
        }
    }

    /**
     * 絞り込み項目の並び順の番号に応じてリクエストのチェック状態を返す
     */
    public final boolean isRefineOptionChecked(GoodsListRequest request, AppConstants.SearchFilterType type) {
        // Reverse of applyRefineOption for the same ordinals, so a row built from the request and
        // applied unchanged leaves that field as it was. Unknown ordinals read as unchecked.
        switch (type.ordinal()) {
            case 2:
                return request.saleType == GoodsListRequest.SaleType.NONE;
            case 3:
                return request.saleType == GoodsListRequest.SaleType.NORMAL;
            case 4:
                return request.saleType == GoodsListRequest.SaleType.SALE;
            case 5:
                return request.saleType == GoodsListRequest.SaleType.NANO_SALE;
            case 6:
                return request.isNew;
            case 7:
                return request.isSale;
            case 8:
                return request.isRecommend;
            case 9:
                return request.isPriceCut;
            case 10:
                return request.isStock;
            case 11:
                return request.isOnlyAvailable;
            case 16:
                return request.isFitting;
            case 17:
                return request.stockStatus == GoodsListRequest.StockStatus.NO_EXIST;
            default:
                return false;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_toolbar_refine;
    }

    @Override
    public void onAction() {

    }

    @Override
    public void loadPage(String url, String title) {

    }

    @Override
    public void removeOverlay() {
        // Hides the loading banner; the null check lets it be called before onCreateView has found
        // the view.
        final View v
                = bannerView;
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the on-top mark so a later onDestroyView on this instance does not run the back
        // stack removal.
        refineOnTop = false;
    }

    @Override
    public void showOverlay() {
        // Shows the loading banner while reload's goods request is pending; does nothing before
        // the view is found.
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
        }
    }
}
