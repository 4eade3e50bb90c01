/*
 * Lets the user pick subcategories of one category from a two-level expandable list, and writes
 * the picks into the shared search filter when the OK button is pressed. onCreateView seeds a
 * working CategoryList from the filter's current selections and builds one group map per category
 * and one child map per subcategory from the repository's catalog. Children that are already
 * selected get CHECK "1", and their group and child indices are stored on the matching selection.
 * The group of the first selection is then expanded. The close button leaves the shared filter as
 * it was; only OK copies the working list into it.
 */
package jp.co.rentenor.crewmembersapp.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.search.ChildClickHandler;
import app.callback.search.GroupClickHandler;
import app.coordinate.model.CategoryList;
import app.coordinate.model.GenreCatalog;
import app.coordinate.model.GenreSelection;
import app.coordinate.model.GoodsListRequest;
import app.data.AnalyticsTracker;
import app.data.ColorSettings;
import app.data.ContentRepository;
import app.data.KarteManager;
import app.home.adapter.ExpandableBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class SearchCategoryFragment extends RenteNorFragment implements View.OnClickListener {

    public static final String TAG = SearchCategoryFragment.class.getSimpleName();
    /**
     * Shared filter request taken from ColorSettings.instance in onCreateView; the OK button
     * writes the working selections back into its filter list.
     */
    public GoodsListRequest state;

    public Context context;
    public String categoryCode;
    public String genre;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Working selections for this screen; they reach the shared filter only when OK is pressed.
     */
    public CategoryList categories = new CategoryList();

    @Override
    public void setPanelVisible(boolean isVisible) {
        // isVisible is ignored: the toolbar and navigation are set to NONE with both flags false
        // whether the panel is shown or hidden, the same call reload makes.
        getNanoActivity().setToolbarAndNavState(this,RenteNorToolbar.ToolbarState.NONE, false, false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.search_category;
    }

    @Override
    public void loadPage(String s1, String s2) {

    }

    @Override
    public void onAction() {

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
    public void reload() {
        getNanoActivity().setToolbarAndNavState(this,RenteNorToolbar.ToolbarState.NONE, false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ColorSettings settings = ColorSettings.instance;
        state = settings.filter;
        // Seeds the working list from the filter's current selections so subcategories chosen
        // earlier appear checked.
        categories.replaceAll(state.filter);

        Bundle bundle = getArguments();
        // getArguments() returns null when no arguments were set, and the bundle is used directly,
        // so this fragment must be created with arguments holding both keys.
        categoryCode = bundle.getString("BUNDLE_CATEGORY_CODE");
        genre = bundle.getString("BUNDLE_CATEGORY_CENRE");

        context = getActivity();

        // ディスプレイの解像度を取得
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // タイトルの設定
        ((TextView)rootView.findViewById(R.id.title)).setText(fragmentTitle);

        // クローズボタンの設置
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);

        // groupData holds one map per category (NAME, GENRE); childData holds, at the same index,
        // that category's list of subcategory maps, which also carry CHECK.
        List<Map<String, String>> groupData = new ArrayList<>();
        List<List<Map<String, String>>> childData = new ArrayList<>();

        // カテゴリ一覧を作成
        ContentRepository repository = ContentRepository.getInstance();
        GenreCatalog catalog = repository.getCoordinateDetail(this.categoryCode);
        // Rows are built only when the catalog exists and the genre argument equals the literal
        // compared here; otherwise both lists stay empty and the list shows no rows.
        if(catalog != null && TextUtils.equals(genre, "すべてを見る")){
            for (int i=0; i<catalog.genres.size(); i++) {
                GenreCatalog.GenreCategory category = catalog.genres.get(i);

                // メインカテゴリ部
                Map<String, String> cMap = new HashMap<String, String>();
                cMap.put("NAME", category.name);
                cMap.put("GENRE", category.genre);
                groupData.add(cMap);

                // サブカテゴリ部
                List<Map<String, String>> subCatList = new ArrayList<Map<String, String>>();
                for(int ii=0; ii<category.subGenres.size(); ii++){
                    Map<String, String> subMap = new HashMap<String, String>();
                    subMap.put("NAME", category.subGenres.get(ii).name);
                    subMap.put("GENRE", category.subGenres.get(ii).genre);
                    // A subcategory counts as selected only when all four values (category name
                    // and genre, subcategory name and genre) match a working selection; otherwise
                    // indexOf gives -1.
                    int pos = this.categories.indexOf(category.name, category.genre, category.subGenres.get(ii).name, category.subGenres.get(ii).genre);
                    String check = "";
                    if (pos != -1) {
                        GenreSelection gs = this.categories.get(pos);
                        // These indices let the expand step below find the group of the first
                        // selection; a selection that matches no row keeps the positions it
                        // already had.
                        gs.mainPosition = i;
                        gs.subPosition = ii;
                        // Example: if the second subcategory of the first category is selected,
                        // that selection gets mainPosition 0 and subPosition 1, and the child map
                        // gets CHECK "1".
                        check = "1";
                    }
                    subMap.put("CHECK", check);
                    subCatList.add(subMap);
                }
                childData.add(subCatList);
            }
        }

        // Both levels bind only NAME to android.R.id.text1; the checkbox state and the group
        // indicator are applied in the overridden getChildView and getGroupView.
        final CategoryAdapter adapter
            = new CategoryAdapter(this.getContext(), groupData, R.layout.search_genre_list_parent,
            new String[] {"NAME"}, new int[] { android.R.id.text1 },
            childData, R.layout.search_genre_list_child,
            new String[] {"NAME"}, new int[] { android.R.id.text1 });

        // 完了ボタンの登録
        rootView.findViewById(R.id.ok_btn).setOnClickListener(this);

        ExpandableListView listView = (ExpandableListView)rootView.findViewById(R.id.expand);
        listView.setAdapter(adapter);
        // The default indicator is removed because getGroupView draws its own open or closed
        // image.
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(new ChildClickHandler(this));
        listView.setOnGroupClickListener(new GroupClickHandler(this));

        // 選択済みカテゴリのグループを展開して表示
        if (! categories.isEmpty()) {
            int groupId = -1;
            if (categories.size() > 0) {
                String ret = categories.get(0).toString();
                // mainPosition is meaningful only if the loop above matched this selection to a
                // row; a value of -1 means no group is expanded.
                groupId = categories.get(0).mainPosition;
            }
            if (groupId != -1) {
                listView.expandGroup(groupId);
                // Only this group is expanded and the groups before it are collapsed, so the flat
                // list position passed to setSelection equals the group index.
                listView.setSelection(groupId);
            }
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while this fragment is not the current one, and both buttons also do
        // nothing while buttonClickLocked is set.
        if (!isCurrentFragment()) return;
        switch (v.getId()) {
            case R.id.close_btn:
                // 閉じるボタン
                if (buttonClickLocked) return;
                lockButtonClick();
                getNanoActivity().onBackPressed();
                break;

            case R.id.ok_btn:
                // 完了ボタン
                if (buttonClickLocked) return;
                AnalyticsTracker tracker = AnalyticsTracker.instance;
                // Analytics and the screen event are sent after the lock check, so a tap while
                // clicks are locked sends nothing.
                tracker.track("search_category", null);

                KarteManager debugTracker = KarteManager.instance;
                debugTracker.sendEvent(KarteManager.ScreenEvent.EVENT_SEARCH_CATEGORY, null, null);

                lockButtonClick();

                String catDebug = "mCategories=" + this.categories.toString();
                // The only point where the working selections reach the shared filter; afterwards
                // the screen closes through the activity's back handling.
                this.state.filter.replaceAll(this.categories);

                getNanoActivity().onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Unchecks every child of the group at position by setting CHECK to "" in the adapter's own
     * row maps. No redraw happens here, so the caller must notify the adapter (its handler does
     * that) before the boxes change on screen.
     */
    public final void clearGroupChecks(ExpandableListView view, int position) {
        CategoryAdapter ad = (CategoryAdapter) view.getExpandableListAdapter();
        int childCount = ad.getChildrenCount(position);
        for (int i = 0; i < childCount; i++) {
            Map<String, String> m = (Map<String, String>) ad.getChild(position, i);
            // Removing and then putting leaves the key present with "", which getChildView reads
            // as unchecked.
            m.remove("CHECK");
            m.put("CHECK", "");
        }
    }

    /**
     * Adds a per-row checkbox and an expand indicator to the base adapter's NAME text binding.
     */
    public class CategoryAdapter extends ExpandableBaseAdapter implements ExpandableListAdapter {

        public CategoryAdapter(
                Context context,
                List<? extends Map<String, ?>> groupData,
                int groupLayout, String[] groupFrom, int[] groupTo,
                List<? extends List<? extends Map<String, ?>>> childData,
                int childLayout, String[] childFrom, int[] childTo) {
            super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // These are the same map objects built in onCreateView, so a CHECK change made through
            // clearGroupChecks shows on the next redraw; any non-empty value checks the box.
            Map<String, String> item = (Map<String, String>) getChild(groupPosition, childPosition);
            String check = item.get("CHECK");
            ((CheckBox)view.findViewById(R.id.checkBox)).setChecked(! TextUtils.isEmpty(check)? true : false);
            return view;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
            ImageView imageView = (ImageView) view.findViewById(R.id.indicator);
            // The indicator image follows isExpanded on every bind, so it stays correct when group
            // views are recycled.
            imageView.setImageResource(isExpanded ? R.drawable.card_image_toggle_open : R.drawable.card_image_toggle_close);
            return view;
        }

        /**
         * A Handler built without a Looper binds to the looper of the thread that creates the
         * adapter, which is the thread running onCreateView. Any message sent to it calls
         * notifyDataSetChanged, which redraws the rows after their CHECK values change.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String s = TAG;
                CategoryAdapter.this.notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };

    }
}
