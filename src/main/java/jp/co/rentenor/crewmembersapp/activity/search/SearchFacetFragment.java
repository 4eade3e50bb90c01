/*
 * Shows the facet values for the genre currently being searched as a checkbox list, and saves the
 * checked values into the shared search filter. populateFacets walks the facet tree of the
 * "goods_list_search" response, starting from the child whose key is the genre name. It takes one
 * of two paths depending on whether the first filter selection's main and sub genre are equal, and
 * it adds one NAME/CHECK row per facet value. onCreateView seeds selectedFacets from the filter's
 * selectedGenres, builds the rows with those values as the prior selection and binds FacetAdapter.
 * OK replaces selectedGenres with selectedFacets and sets or clears the keyword; close leaves the
 * filter unchanged.
 */
package jp.co.rentenor.crewmembersapp.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.search.FacetClickListener;
import app.coordinate.model.GenreSelection;
import app.coordinate.model.GoodsListRequest;
import app.coordinate.model.SearchResponse;
import app.data.ColorSettings;
import app.data.ContentRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class SearchFacetFragment extends RenteNorFragment implements View.OnClickListener {

    public static final String TAG = SearchFacetFragment.class.getSimpleName();

    // ユーザ画面で選択された"条件"を集約。
    public ArrayList<String> selectedFacets = new ArrayList<String>();

    public Context context;
    /**
     * Set from the first filter selection's mainName; it picks the facet subtree and becomes the
     * search keyword on OK.
     */
    public String currentGenre; // 現在のジャンル
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    // genreNameで指定された名前の関連ファセット値のリストをrowsに構築して返す。
    // priorSelectedGenresに含まれるファセット値は、チェック済み状態にする。
    public static void populateFacets(List<Map<String, String>> rows, ArrayList<String> priorSelectedGenres, String genreName) {
        // Rows are only appended, never cleared, so the caller passes an empty list; nothing is
        // added when the filter has no selections or no facet key matches genreName.
        ContentRepository respository = ContentRepository.getInstance();
        GoodsListRequest request = ColorSettings.instance.filter;
        SearchResponse searchResp = respository.serviceInfos.get("goods_list_search");
        if (request.filter.isEmpty()){
            return;
        }
        GenreSelection genreCur = request.filter.get(0);
        // Each level of the tree is a Facet with a key and a childMap; the entries named "child"
        // and "facets" lead down to the next level.
        SearchResponse.Facet facet = searchResp.facet;
        SearchResponse.Facet facetCur = null;
        if (facet.childMap.isEmpty() == false) {
            SearchResponse.Facet faceFacet = facet.childMap.get("child");
            if (faceFacet != null && faceFacet.childMap.isEmpty() == false) {
                if (faceFacet.childMap.isEmpty() == false) {
                    Collection<Map.Entry<String, SearchResponse.Facet>> faces = faceFacet.childMap.entrySet();
                    Iterator<Map.Entry<String, SearchResponse.Facet>> iFace = faces.iterator();
                    // The loop does not stop at a match, so if several children share genreName as
                    // key, the last one iterated is used.
                    while (iFace.hasNext()) {
                        Map.Entry<String, SearchResponse.Facet> item = iFace.next();
                        if (item.getValue() != null) {
                            SearchResponse.Facet f = item.getValue();
                            if (TextUtils.equals(genreName, f.key)) {
                                facetCur = f;
                            }
                        }
                    }
                }
            } else {
                String debug = facet.childMap.toString();
            }
        }
        // With no facet for this genre, rows stays empty and the screen shows no values.
        if (facetCur == null) {
            String debug = genreCur.mainName;
            return;
        }
        // Equal main and sub genre on the first selection takes this path: every value under
        // "facets", then each group's "child", is listed. There is no check for duplicates here,
        // so a name found in two groups appears twice.
        if (TextUtils.equals(genreCur.mainGenre, genreCur.subGenre)) {
            SearchResponse.Facet entry = facetCur.childMap.get("facets");
            if (entry != null && entry.childMap.isEmpty() == false) {
                Collection<Map.Entry<String, SearchResponse.Facet>> entries = entry.childMap.entrySet();
                Iterator<Map.Entry<String, SearchResponse.Facet>> iEntry = entries.iterator();
                while (iEntry.hasNext()) {
                    Map.Entry<String, SearchResponse.Facet> entryItem = iEntry.next();
                    SearchResponse.Facet facesOf = entryItem.getValue().childMap.get("child");
                    if (facesOf != null && facesOf.childMap.isEmpty()==false) {
                        Collection<Map.Entry<String, SearchResponse.Facet>> detailFacets = facesOf.childMap.entrySet();
                        Iterator<Map.Entry<String, SearchResponse.Facet>> ite = detailFacets.iterator();
                        while (ite.hasNext()) {
                            Map.Entry<String, SearchResponse.Facet> item2 = ite.next();
                            Map<String, String> map = new HashMap<String, String>();
                            String facesOfName = item2.getValue().key;
                            map.put("NAME", facesOfName);
                            boolean isChecked = false;
                            for (int ic=0; ic<priorSelectedGenres.size(); ic++) { // チェック済み状態の項目はチェック済み反映
                                if (TextUtils.equals(priorSelectedGenres.get(ic), facesOfName)) {
                                    isChecked = true;
                                    break;
                                }
                            }
                            // Example: with prior selection ["Red"] and leaf keys Red and Blue,
                            // the rows are {NAME Red, CHECK "1"} and {NAME Blue, CHECK ""}.
                            map.put("CHECK", isChecked ? "1" : ""); // UIの初期チェック状態を反映
                            rows.add(map);
                        }
                    }
                }
            }
        } else {
            // Other path: for each filter selection, find the child whose key equals its subName,
            // then go down two more "child" levels and list the leaf keys.
            GoodsListRequest req = ColorSettings.instance.filter;
            SearchResponse.Facet facets = facetCur.childMap.get("child");
            if (facets == null || facets.childMap.isEmpty()) return;
            // Walking every selection merges the values of several chosen subgenres into one list.
            for (int i = 0; i < req.filter.size(); i++) {
                GenreSelection gs = req.filter.get(i);
                Collection<Map.Entry<String, SearchResponse.Facet>> childFacets = facets.childMap.entrySet();
                Iterator<Map.Entry<String, SearchResponse.Facet>> ite = childFacets.iterator();
                while (ite.hasNext()) {
                    Map.Entry<String, SearchResponse.Facet> ite2 = ite.next();
                    if (! TextUtils.equals(gs.subName, ite2.getValue().key)) {
                        continue;
                    }
                    SearchResponse.Facet facets2 = ite2.getValue().childMap.get("child");
                    if (facets2 == null || facets2.childMap.isEmpty()) continue;
                    Collection<Map.Entry<String, SearchResponse.Facet>> childFacets2 = facets2.childMap.entrySet();
                    Iterator<Map.Entry<String, SearchResponse.Facet>> ite3 = childFacets2.iterator();
                    while (ite3.hasNext()) {
                        Map.Entry<String, SearchResponse.Facet> ite4 = ite3.next();
                        SearchResponse.Facet facets3 = ite4.getValue().childMap.get("child");
                        // A branch that lacks a "child" level or has an empty map is skipped and
                        // the walk continues with the next branch.
                        if (facets3 == null || facets3.childMap.isEmpty()) continue;
                        Collection<Map.Entry<String, SearchResponse.Facet>> childFacets3 = facets3.childMap.entrySet();
                        Iterator<Map.Entry<String, SearchResponse.Facet>> ite5 = childFacets3.iterator();
                        while (ite5.hasNext()) {
                            Map.Entry<String, SearchResponse.Facet> ite6 = ite5.next();
                            String detailName = ite6.getValue().key;
                            boolean detailNameFind = false;
                            // Linear search over the rows keeps each leaf name once: if two
                            // selected subgenres both contain "M", only the first adds a row, and
                            // its CHECK is decided there.
                            for (int j = 0; j < rows.size(); j++) {
                                if (TextUtils.equals(detailName, rows.get(j).get("NAME"))) {
                                    detailNameFind = true;
                                    break;
                                }
                            }
                            if (!detailNameFind) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("NAME", detailName);
                                boolean isChecked = false;
                                for (int ic=0; ic<priorSelectedGenres.size(); ic++) { // チェック済み状態の項目はチェック済み反映
                                    if (TextUtils.equals(priorSelectedGenres.get(ic), detailName)) {
                                        isChecked = true;
                                        break;
                                    }
                                }
                                map.put("CHECK", isChecked ? "1" : ""); // UIの初期チェック状態を反映
                                rows.add(map);
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    public void setPanelVisible(boolean isVisible) {
        // isVisible is ignored; the toolbar and navigation are always set to NONE with both flags
        // false.
        getNanoActivity().setToolbarAndNavState(this,RenteNorToolbar.ToolbarState.NONE, false, false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.search_facet;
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
        GoodsListRequest state = settings.filter;

        context = getActivity();

        // ディスプレイの解像度を取得
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // タイトルの設定
        ((TextView) rootView.findViewById(R.id.title)).setText(fragmentTitle);

        // selectedFacets is appended to, so these values are added after whatever the field
        // already holds.
        selectedFacets.addAll(state.selectedGenres);

        // クローズボタンの設置
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);

        // 完了ボタンの登録
        rootView.findViewById(R.id.ok_btn).setOnClickListener(this);

        List<Map<String, String>> groupData = new ArrayList<>();

        // ジャンル一覧を作成
        GoodsListRequest req = ColorSettings.instance.filter;
        // With no filter selection, no adapter is set and the list stays empty; currentGenre is
        // then left unset, so OK stores a null keyword.
        if (! req.filter.isEmpty()){
            this.currentGenre = req.filter.get(0).mainName;
            // Every row is created as a HashMap, which FacetAdapter.getView relies on when it
            // casts each item.
            populateFacets(groupData, this.selectedFacets, this.currentGenre);

            FacetAdapter adapter = new FacetAdapter(context, R.layout.search_facet_checkbox_item, groupData);

            ListView listView = (ListView)rootView.findViewById(R.id.list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new FacetClickListener(this, listView));
        }
        // The toolbar state is set again after the view is built, the same state setPanelVisible
        // and reload apply.
        getNanoActivity().setToolbarAndNavState(this,RenteNorToolbar.ToolbarState.NONE, false, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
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
                lockButtonClick();

                GoodsListRequest request = ColorSettings.instance.filter;

                // ファセット値の変更リストを構築
                String debug_log0 = selectedFacets.size() + " facet len";
                for (int i1=0; i1 < selectedFacets.size(); i1++) {
                    String debug_log1 = selectedFacets.get(i1);
                }

                // ファセット値の選択登録
                request.selectedGenres.clear();
                request.selectedGenres.addAll(selectedFacets);
                // The keyword follows the selection: with at least one facet it becomes
                // currentGenre, and with none it is cleared to null.
                request.keyword = request.selectedGenres.isEmpty() ? null : currentGenre;

                getNanoActivity().onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Binds each row map to a text view and a checkbox; layoutResId keeps the resource so getView
     * can inflate rows itself.
     */
    public class FacetAdapter extends ArrayAdapter<Map<String, String>>{

        public int layoutResId = 0;

        public FacetAdapter(Context context, int resource, List<Map<String, String>> objects) {
            super(context, resource, objects);
            layoutResId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // A new row is inflated with the fragment's inflater only when the list has no
                // recycled view to reuse.
                LayoutInflater inflater = getInflater(SearchFacetFragment.this);
                v = inflater.inflate(layoutResId, parent, false);
            }
            // The cast holds because populateFacets creates every row as a HashMap. The box is
            // checked only when CHECK is exactly "1", while the category screen treats any
            // non-empty value as checked.
            HashMap<String, String> map = (HashMap<String, String>) getItem(position);
            // A null row returns the view unchanged, without setting its text or checkbox.
            if (map == null) {
                String debugStr = TAG;
                return v;
            }
            ((TextView)v.findViewById(android.R.id.text1)).setText(map.get("NAME"));
            ((CheckBox)v.findViewById(R.id.checkBox)).setChecked((TextUtils.equals(map.get("CHECK"), "1") ? true : false));
            return v;
        }
    }

    /**
     * Returns the fragment's layoutInflater field for the adapter, which inflates its rows with
     * it.
     */
    public static LayoutInflater getInflater(SearchFacetFragment f) {
        return f.layoutInflater;
    }
}
