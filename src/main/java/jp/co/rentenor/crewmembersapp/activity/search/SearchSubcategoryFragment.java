/*
 * Shows the subcategory list for one genre of a category catalog. onCreateView reads a category
 * code, genre and display name from the fragment arguments and looks up the cached GenreCatalog in
 * ContentRepository by that code. It takes the first genre entry equal to the genre argument and
 * fills a ListView through TextListAdapter, framed by a header and footer spacer that cannot be
 * picked. Row clicks go to SearchSubcategoryItemClickListener, and the toolbar is set to the
 * ISSUE_DETAILS state on create, on panel visibility and on reload.
 */
package jp.co.rentenor.crewmembersapp.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import app.home.adapter.TextListAdapter;
import app.data.ContentRepository;
import app.coordinate.model.CategoryType;
import app.coordinate.model.GenreCatalog;
import app.callback.search.SearchSubcategoryItemClickListener;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class SearchSubcategoryFragment extends RenteNorFragment implements View.OnClickListener{
    public static final String TAG = SearchSubcategoryFragment.class.getSimpleName();
    public Context context;
    public String feedId;
    public String categoryGenre;
    public String categoryName;
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    @Override
    public void setPanelVisible(boolean visible) {
        // The toolbar state is applied whatever the visible flag is.
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.ISSUE_DETAILS, false, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is read only after this super call.
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must be set before onCreateView, since getString on a null Bundle throws; the
        // keys match those written by SearchTopFragment's category callback.
        Bundle data = getArguments();
        feedId = data.getString("BUNDLE_CATEGORY_CODE");
        categoryGenre = data.getString("BUNDLE_CATEGORY_CENRE");
        categoryName = data.getString("BUNDLE_CATEGORY_NAME");
        context = getActivity();

        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        GenreCatalog genreCatalog = ContentRepository.getInstance().getCoordinateDetail(feedId);
        GenreCatalog.GenreCategory sub = null;

        // With no cached catalog or no matching genre, title and list stay unfilled, but the
        // toolbar is still set and rootView is returned.
        if(genreCatalog != null) {
            // Linear search where the first match wins; TextUtils.equals also treats two nulls as
            // equal, so a missing genre argument matches an entry whose genre is null.
            for(int i = 0; i < genreCatalog.genres.size(); i++) {
                if (TextUtils.equals(genreCatalog.genres.get(i).genre, categoryGenre)) {
                    sub = genreCatalog.genres.get(i);
                    break;
                }
            }

            if (sub != null) {
                TextView title = (TextView)rootView.findViewById(R.id.subcategory_title);
                if (title != null) {
                    title.setText(categoryName);
                }

                TextListAdapter adapter = new TextListAdapter(context, sub);
                ListView listView = (ListView) rootView.findViewById(R.id.subcategory_list_view);

                View header = new View(rootView.getContext());
                // The dimension is in pixels and is rounded to a whole value, so 12.6 becomes 13.
                int headerFooterHeight = Math.round(rootView.getResources().getDimension(R.dimen.search_subcategory_header_footer_height));
                AbsListView.LayoutParams absListLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerFooterHeight);
                header.setLayoutParams(absListLayoutParams);
                header.setBackgroundResource(R.drawable.bg_subcategory_list_edge);
                // The spacer is added as not selectable. Because ListView counts header views in
                // click positions, the first adapter row reaches the item click listener as
                // position 1.
                listView.addHeaderView(header, null, false);


                View footer = new View(rootView.getContext());
                footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerFooterHeight));
                footer.setBackgroundResource(R.drawable.bg_subcategory_list_edge);
                listView.addFooterView(footer, null, false);

                // Header and footer are added before setAdapter, which older platform versions
                // require for ListView.
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new SearchSubcategoryItemClickListener(this));
            }
        }

        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.ISSUE_DETAILS, false, true);

        TextUtils.equals(SearchTopFragment.genderCode, CategoryType.MENS.code);

        return rootView;
    }

    @Override
    public void reload() {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.ISSUE_DETAILS, false, true);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_search_subcategory;
    }

    @Override
    public void loadPage(String categoryCode, String subCategoryGenre) {

    }

    @Override
    public void onAction() {

    }

    @Override
    public void onClick(View v) {
        if (!isCurrentFragment()) {
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
