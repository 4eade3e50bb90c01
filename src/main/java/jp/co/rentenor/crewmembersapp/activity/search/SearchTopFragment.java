/*
 * Drives the search landing screen: a RecyclerView backed by ProductListAdapter2 shows gender,
 * category, hashtag and search condition rows, each wired through a callback stored in the
 * adapter's valuesByType. Typing into the search field sends one suggestion request per text
 * change, and SearchDataCallback then fills the suggestion ListView from
 * ContentRepository.suggestResponse. Submitting a word or picking a tag writes into the shared
 * ColorSettings.instance.filter and opens results, while picking a category pushes
 * SearchSubcategoryFragment with its arguments. The chosen gender is kept in the gender field, in
 * AppPreferences and in the static genderCode. Taps are guarded by the inherited buttonClickLocked
 * and lockButtonClick.
 */
package jp.co.rentenor.crewmembersapp.activity.search;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.home.adapter.ProductListAdapter2;
import app.home.adapter.SearchItemAdapter;
import app.data.AnalyticsTracker;
import app.data.ColorSettings;
import app.data.ContentRepository;
import app.data.KarteManager;
import app.coordinate.model.CategoryType;
import app.coordinate.model.GenreCatalog;
import app.coordinate.model.GenreHashtag;
import app.coordinate.model.GoodsListRequest;
import app.coordinate.model.KeywordSuggestResponse;
import app.storage.AppPreferences;
import app.callback.NavigationHandler;
import app.callback.search.SearchTopItemClickListener;
import app.util.CommonUtils;
import util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BaseChildRootFragment;
import jp.co.rentenor.crewmembersapp.activity.BaseFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class SearchTopFragment extends BaseChildRootFragment
        implements View.OnClickListener {

    public static final String TAG = SearchTopFragment.class.getSimpleName();

    public Context context;
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    public ProductListAdapter2 adapter;
    /**
     * The constructor defaults this to MEN, and onCreateView replaces it with the saved
     * preference. It picks the category catalog shown and the category written into the filter.
     */
    public ProductListAdapter2.Gender gender;
    /**
     * Filled by updateCategories and read by setGender; before it is filled, get returns null, and
     * that null is passed to the adapter.
     */
    public HashMap<ProductListAdapter2.Gender, GenreCatalog> categoriesByGender;
    public ListView suggestionList;
    public SearchItemAdapter suggestionAdapter;
    /**
     * Holds the overlay state that setLoadingState compares against, so it shows or removes the
     * overlay only when the state changes.
     */
    public boolean isSuggestionsShown;

    public View suggestionContainer;
    public View suggestionListContainer;
    public View resultsContainer;
    public View searchBar;
    public EditText searchEditText;
    public SearchDataCallback searchDataCallback;

    /**
     * Static, so it is shared by every instance. It is set from the saved preference in
     * syncGenderSelection, cleared in onDetach and read by SearchSubcategoryFragment.
     */
    public static String genderCode;

    public SearchTopFragment() {
        super();
        categoriesByGender = new HashMap<>();
        gender = ProductListAdapter2.Gender.MEN;
        isSuggestionsShown = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        new ArrayList<>();
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();

        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // Created before the text watcher below, which passes it with each suggestion request.
        searchDataCallback = new SearchDataCallback();

        suggestionContainer = rootView.findViewById(R.id.search_suggestions_container);

        View searchButton = suggestionContainer.findViewById(R.id.btn_search_detail);
        searchButton.setOnClickListener(this);

        searchBar = rootView.findViewById(R.id.rl_search_text);

        suggestionListContainer = rootView.findViewById(R.id.search_list_container);
        suggestionList = (ListView)suggestionListContainer.findViewById(R.id.search_suggestion_list);

        resultsContainer = rootView.findViewById(R.id.search_results_list_container);

        searchEditText = (EditText) rootView.findViewById(R.id.et_search_word);
        searchEditText.setTypeface(RenteNorApplication.sGothic, Typeface.NORMAL);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AnalyticsTracker.instance.track("search_word", null);
                    KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_SEARCH_WORD, null, null);
                    submitSearchWord(SearchTopFragment.this, textView.getEditableText().toString());
                    return true;
                }
                return false;
            }
        });

        View backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared click lock makes a quick double tap send only one back message.
                if (!buttonClickLocked) {
                    lockButtonClick();
                    Message backMessage = Message.obtain();
                    backMessage.what = 601;
                    sendToHandler(backMessage);
                }
            }
        });

        // The keyboard starts hidden until the user focuses the search field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        adapter = new ProductListAdapter2(this);

        // Only a saved WOMEN preference selects women; MEN, NONE or any other value falls back to
        // MEN.
        gender = (CommonUtils.Gender.WOMEN == AppPreferences.getSelectGenre(context)) ? ProductListAdapter2.Gender.WOMEN : ProductListAdapter2.Gender.MEN;
        adapter.setGender(gender);

        adapter.valuesByType.put(ProductListAdapter2.ItemType.GENDER, new ProductListAdapter2.GenderCallback() {
            @Override
            public void onGenderPicked(ProductListAdapter2.Gender gender) {
                // updateGender stores the new gender first. A gender that is neither MEN nor WOMEN
                // is sent to the handler as NONE, and no view event goes out for it.
                if (!buttonClickLocked) {
                    lockButtonClick();
                    updateGender(SearchTopFragment.this, gender);
                    CommonUtils.Gender sendGender = CommonUtils.Gender.NONE;
                    if (gender == ProductListAdapter2.Gender.MEN) {
                        sendGender = CommonUtils.Gender.MEN;
                    } else if (gender == ProductListAdapter2.Gender.WOMEN) {
                        sendGender = CommonUtils.Gender.WOMEN;
                    }
                    Message genderMessage = NavigationHandler.createMessage(sendGender, 602);
                    sendToHandler(genderMessage);

                    if (gender == ProductListAdapter2.Gender.MEN) {
                        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SEARCH_MEN, null, null);
                    } else if (gender == ProductListAdapter2.Gender.WOMEN) {
                        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SEARCH_WOMEN, null, null);
                    }
                }
            }
        });

        adapter.valuesByType.put(ProductListAdapter2.ItemType.CATEGORY, new ProductListAdapter2.CategoryCallback() {
            @Override
            public void onCategoryPicked(String code, String name, String feedName) {
                if (!buttonClickLocked) {
                    lockButtonClick();
                    // The click lock is taken even when there is no activity and no fragment is
                    // shown.
                    if (getNanoActivity() != null) {
                        String.valueOf(getNanoActivity().currentTab());
                        BaseFragment frag = new SearchSubcategoryFragment();
                        Bundle data = new Bundle();
                        data.putString("BUNDLE_ID_TAG", SearchSubcategoryFragment.class.getSimpleName());
                        data.putString("BUNDLE_CATEGORY_CODE", code);
                        data.putString("BUNDLE_CATEGORY_CENRE", name);
                        data.putString("BUNDLE_CATEGORY_NAME", feedName);
                        frag.setArguments(data);
                        // The animation flag is added to the same bundle after the other arguments
                        // have been attached.
                        data = frag.getArguments();
                        data.putInt("BUNDLE_ID_ANIMATION", 1);
                        frag.setArguments(data);
                        showFragment(frag, true);
                    }
                }
            }
        });

        adapter.valuesByType.put(ProductListAdapter2.ItemType.HASHTAG, new ProductListAdapter2.HashtagCallback() {
            @Override
            public void onHashtagPicked(GenreHashtag.GenreEntry entry) {
                // The analytics event is sent before the lock check, so it also fires for taps
                // that the lock drops.
                AnalyticsTracker.instance.track("search_tag", null);
                if (!buttonClickLocked) {
                    KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_SEARCH_TAG, null, null);
                    lockButtonClick();
                    submitTagSearch(SearchTopFragment.this, entry);
                }
            }
        });

        adapter.valuesByType.put(ProductListAdapter2.ItemType.CONDITIONS, new ProductListAdapter2.ActionCallback() {
            @Override
            public void onAction() {
                if (!buttonClickLocked) {
                    lockButtonClick();
                    // Putting null under this key clears any cached search goods list before the
                    // results view opens.
                    ContentRepository.getInstance().putGoodsList("goods_list_search", null);
                    showSearchResults(true);
                }
            }
        });

        // A staggered grid with one span lays the rows out as a plain vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        RecyclerView listView = (RecyclerView)rootView.findViewById(R.id.source_view);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.setAnimation(null);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final boolean showResults;

                // Empty text hides the suggestion list and turns the bar white; any text shows the
                // list and switches the bar to the results color.
                String userInput = searchEditText.getEditableText().toString();
                if (TextUtils.isEmpty(userInput)) {
                    showResults = false;
                } else {
                    showResults = true;
                }

                suggestionListContainer.setVisibility(showResults ? View.VISIBLE : View.GONE);
                int resultsBackgroundColor = getResources().getColor(showResults ? R.color.search_bar_background_results : R.color.background_white);
                searchBar.setBackgroundColor(resultsBackgroundColor);

                String searchWord = s.toString();
                if (!TextUtils.isEmpty(searchWord)) {
                    RenteNorApplication app = (RenteNorApplication)getNanoActivity().getApplication();
                    // One request goes out per text change. The result is read from
                    // ContentRepository.suggestResponse in updateSuggestionList, not from the callback
                    // argument.
                    ContentRepository.getInstance().requestStyling(app.getRequestQueue(), searchWord, searchDataCallback);
                }
            }
        });

        // Runs after adapter and searchBar are assigned, because updateCategories uses both;
        // applyHashtagFilter then adds its row to the same adapter.
        updateCategories();

        applyHashtagFilter();

        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.SEARCH, false, true);
        return rootView;
    }

    @Override
    public void setPanelVisible(boolean becomingVisible) {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.SEARCH, false, true);
        if (isCurrentFragment()) {
            syncGenderSelection();
        }
        if (gender == ProductListAdapter2.Gender.MEN) {
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SEARCH_MEN, null, null);
        } else if (gender == ProductListAdapter2.Gender.WOMEN) {
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SEARCH_WOMEN, null, null);
        }
    }

    @Override
    public void reload() {
        ColorSettings colorSettings = ColorSettings.instance;
        // Rebuilding the filter drops any words and tags set by earlier searches.
        colorSettings.filter = colorSettings.buildFilter();

        searchEditText.clearComposingText();
        // Clearing the text runs afterTextChanged, which hides the suggestions and sends no
        // request because the text is empty.
        searchEditText.setText("");

        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.SEARCH, false, true);

        if (isCurrentFragment()) {
            syncGenderSelection();
        }
        if (gender == ProductListAdapter2.Gender.MEN) {
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SEARCH_MEN, null, null);
        } else if (gender == ProductListAdapter2.Gender.WOMEN) {
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SEARCH_WOMEN, null, null);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_search_top;
    }

    @Override
    public void showBannerView() {
        // Scrolls the screen back to its top.
        NestedScrollView scrollView = (NestedScrollView)rootView.findViewById(R.id.search_scroll_view);
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onDestroy() {
        // The cached catalogs are refilled by updateCategories on the next onCreateView.
        categoriesByGender.clear();

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the static code so another screen does not read a stale gender after this
        // fragment leaves.
        genderCode = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Guards against running before onCreateView has set these fields; the keyboard is hidden
        // on both hide and show.
        if (context != null && searchEditText != null) {
            CommonUtils.hideKeyboard(context, searchEditText);
            if (!hidden && isCurrentFragment()) {
                syncGenderSelection();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        searchEditText.clearFocus();
        CommonUtils.hideKeyboard(context, searchEditText);
    }

    @Override
    public void registerBanner(Context context) {
        // Replaces any earlier arguments with a bundle that holds only this class's tag.
        Bundle data = new Bundle();
        data.putString("BUNDLE_ID_TAG", SearchTopFragment.class.getSimpleName());
        setArguments(data);
    }

    @Override
    public void onClick(View v) {
        if (!isCurrentFragment()) {
            return;
        }

        // Only the search detail button is handled, and it does the same as the conditions row
        // callback.
        switch (v.getId()) {
            case R.id.btn_search_detail: {
                if (buttonClickLocked) {
                    return;
                }
                lockButtonClick();
                ContentRepository.getInstance().putGoodsList("goods_list_search", null);
                showSearchResults(true);
            }
            break;
        }
    }

    @Override
    public void loadPage(String cetegoryCode, String subCategoryGenre) {
    }

    @Override
    public void onAction() {
    }

    /**
     * Acts only when the given fragment is the current one. It expects
     * ColorSettings.instance.filter to be non-null, which syncGenderSelection makes sure of.
     */
    public static void submitSearchWord(SearchTopFragment browser, String word) {
        if (browser.getCurrentFragment() != browser) {
            return;
        }

        CommonUtils.hideKeyboard(browser.context, browser.searchEditText);

        // The shared filter is changed in place, so the submitted word replaces the words
        // already in brands.
        GoodsListRequest request = ColorSettings.instance.filter;
        // For example, with gender WOMEN and the word "coat", the filter becomes category WOMENS
        // and brands holds only "coat".
        request.category = (browser.gender == ProductListAdapter2.Gender.MEN) ? GoodsListRequest.CategoryType.MENS : GoodsListRequest.CategoryType.WOMENS;
        request.brands.clear();
        request.brands.add(word);
        ColorSettings.instance.filter = request;

        browser.showSearchResults(false);
    }

    public static void submitTagSearch(SearchTopFragment browser, GenreHashtag.GenreEntry entry) {
        if (browser.getCurrentFragment() != browser) {
            return;
        }

        CommonUtils.hideKeyboard(browser.context, browser.searchEditText);

        ColorSettings colorSettings = ColorSettings.instance;
        GoodsListRequest request = colorSettings.filter;
        request.category = (browser.gender == ProductListAdapter2.Gender.MEN) ? GoodsListRequest.CategoryType.MENS : GoodsListRequest.CategoryType.WOMENS;
        // The picked tag replaces the tags in categories the same way words do in brands.
        request.categories.clear();
        request.categories.add(entry);
        colorSettings.filter = request;

        browser.showSearchResults(false);
    }

    /**
     * Both the men's and the women's catalog must be cached and non-empty. Otherwise the
     * suggestion container is shown, the search bar is hidden, and nothing is put in the map.
     */
    public void updateCategories() {
        final ContentRepository repository = ContentRepository.getInstance();

        GenreCatalog menList = repository.getCoordinateDetail(CommonUtils.ProductCategory.MENS.code);
        GenreCatalog womenList = repository.getCoordinateDetail(CommonUtils.ProductCategory.WOMENS.code);

        if (menList == null || menList.genres.isEmpty()
                || womenList == null || womenList.genres.isEmpty()) {
            setLoadingState(false, true);
            searchBar.setVisibility(View.GONE);
            return;
        }

        categoriesByGender.put(ProductListAdapter2.Gender.MEN, menList);
        categoriesByGender.put(ProductListAdapter2.Gender.WOMEN, womenList);

        // Only the catalog for the current gender is sent to the adapter; the other stays in the
        // map for setGender.
        adapter.setCategoryResults(gender, categoriesByGender.get(gender));
        setLoadingState(false, false);
        searchBar.setVisibility(View.VISIBLE);
    }

    /**
     * The preference is written before syncGenderSelection, because that method reads it to set
     * genderCode. Any gender other than MEN is stored as WOMEN.
     */
    public final void setGender(ProductListAdapter2.Gender newGender) {
        gender = newGender;
        adapter.setGender(gender);
        adapter.setCategoryResults(gender, categoriesByGender.get(gender));
        CommonUtils.Gender sendGender = (gender == ProductListAdapter2.Gender.MEN) ? CommonUtils.Gender.MEN : CommonUtils.Gender.WOMEN;
        AppPreferences.setSelectGenre(context, sendGender);
        syncGenderSelection();
    }


    /**
     * genderCode follows the saved preference, while the filter's category follows the gender
     * field. A missing filter is created here so later searches can change it in place.
     */
    public final void syncGenderSelection() {
        CommonUtils.Gender savedGender = AppPreferences.getSelectGenre(context);
        if (savedGender == CommonUtils.Gender.MEN) {
            genderCode = CategoryType.MENS.code;
        } else if (savedGender == CommonUtils.Gender.WOMEN) {
            genderCode = CategoryType.WOMENS.code;
        } else {
            genderCode = null;
        }

        ColorSettings colorSettings = ColorSettings.instance;
        GoodsListRequest request = colorSettings.filter;
        if (request == null) {
            request = colorSettings.buildFilter();
            colorSettings.filter = request;
        }
        request.category = (gender == ProductListAdapter2.Gender.MEN) ? GoodsListRequest.CategoryType.MENS : GoodsListRequest.CategoryType.WOMENS;
    }

    /**
     * Adds or refreshes the hashtag row from ContentRepository.issueApi. Nothing happens when
     * there is no tag data or its genre list is empty.
     */
    public void applyHashtagFilter() {
        GenreHashtag tagList = ContentRepository.getInstance().issueApi;
        if (tagList != null) {
            ProductListAdapter2 listAdapter = adapter;
            ProductListAdapter2.ItemType type = ProductListAdapter2.ItemType.HASHTAG;
            Logger.log("p4", "");
            if (!tagList.genres.isEmpty()) {
                // Reuse the existing hashtag row, or insert a new one at its slot
                int position = listAdapter.indexOf(type);
                ProductListAdapter2.HashtagViewHolder.HashtagViewData hashtagData;
                // Integer.MAX_VALUE is the not-found result of indexOf.
                if (position != Integer.MAX_VALUE) {
                    hashtagData = (ProductListAdapter2.HashtagViewHolder.HashtagViewData) listAdapter.items.get(position).data;
                } else {
                    ProductListAdapter2.ListItem item = listAdapter.new ListItem<>();
                    hashtagData = new ProductListAdapter2.HashtagViewHolder.HashtagViewData();
                    item.data = hashtagData;
                    item.type = type;
                    // offsetOf gives the slot where a hashtag row belongs, and the new row is
                    // inserted there.
                    position = listAdapter.offsetOf(type);
                    listAdapter.items.add(position, item);
                }
                hashtagData.group = tagList;
                listAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Container visibility is updated on every call, before the early return. For example, if the
     * overlay is hidden, a call with true shows it, and a second call with true only updates
     * visibility.
     */
    public final void setLoadingState(boolean isLoading, boolean hasCategories) {
        suggestionContainer.setVisibility(hasCategories ? View.VISIBLE : View.GONE);
        if (isSuggestionsShown == isLoading) {
            return;
        }

        if (isLoading) {
            showOverlay();
        } else {
            removeOverlay();
        }
        isSuggestionsShown = isLoading;
    }

    /**
     * Static entry point used by the gender callback; it delegates to setGender.
     */
    public static void updateGender(SearchTopFragment browser, ProductListAdapter2.Gender gender) {
        browser.setGender(gender);
    }

    /**
     * Reads the response last stored in ContentRepository. A non-empty list gets a new adapter and
     * click listener on each call, while a null or empty response hides the list and drops the
     * adapter.
     */
    public static void updateSuggestionList(final SearchTopFragment browser) {
        KeywordSuggestResponse response = ContentRepository.getInstance().suggestResponse;

        if (response != null && !response.list.isEmpty()) {
            browser.suggestionAdapter = new SearchItemAdapter(browser.getContext(), response);
            browser.suggestionList.setAdapter(browser.suggestionAdapter);
            browser.suggestionList.setVisibility(View.VISIBLE);
            browser.suggestionList.setOnItemClickListener(new SearchTopItemClickListener(browser));
        } else {
            browser.suggestionAdapter = null;
            browser.suggestionList.setVisibility(View.GONE);
        }
    }

    /**
     * onError leaves the suggestion list as it was; onComplete ignores its argument and reloads
     * from the shared response.
     */
    public class SearchDataCallback implements ContentRepository.ResultCallback2 {
        @Override
        public void onError() {
        }

        @Override
        public void onComplete(Object object) {
            updateSuggestionList(SearchTopFragment.this);
        }
    }
}
