/*
 * Lets the user tick hashtags from the repository's list and saves the ticked ones into the shared
 * filter's categories. onCreateView copies the filter's categories into selectedHashtags and
 * builds one HashtagItem per repository entry. An item starts checked when a selected hashtag has
 * the same genre and name. Each row tap flips the item and adds it to or removes it from
 * selectedHashtags, matching by genre and name. OK replaces the filter's categories with that
 * list; close leaves them as they were.
 */
package jp.co.rentenor.crewmembersapp.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.coordinate.model.GenreHashtag;
import app.coordinate.model.GoodsListRequest;
import app.data.ColorSettings;
import app.data.ContentRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class SearchHashtagFragment extends RenteNorFragment implements View.OnClickListener {
    public static final String TAG = SearchHashtagFragment.class.getSimpleName();

    /**
     * 選択されたハッシュタグを保持する
     */
    public ArrayList<GenreHashtag.GenreEntry> selectedHashtags = new ArrayList<>();

    @Override
    public void setPanelVisible(boolean isVisible) {
        // isVisible is ignored; the toolbar and navigation are always set to NONE with both flags
        // false.
        getNanoActivity().setToolbarAndNavState(this,RenteNorToolbar.ToolbarState.NONE, false, false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.search_hashtag;
    }

    @Override
    public void loadPage(String s1, String s2) {

    }

    @Override
    public void onAction() {

    }

    @Override
    public void reload() {
        getNanoActivity().setToolbarAndNavState(this,RenteNorToolbar.ToolbarState.NONE, false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ContentRepository repository = ContentRepository.getInstance();
        ColorSettings settings = ColorSettings.instance;
        GoodsListRequest state = settings.filter;
        GenreHashtag issueApi = repository.issueApi;

        ListView listView = (ListView)rootView.findViewById(R.id.list);
        ArrayList<HashtagItem> list = new ArrayList<HashtagItem>();
        // This map is keyed by genre and name, so a row counts as checked only when a selected
        // hashtag has the same genre and the same name.
        HashMap<List<String>, GenreHashtag.GenreEntry> selectedHashtagMap = new HashMap<>();

        // 閉じるボタンの登録
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);

        // 完了ボタンの登録
        rootView.findViewById(R.id.ok_btn).setOnClickListener(this);

        // 選択ずみハッシュタグをすべて下記のマップに登録する(リスト作成の時にチェックを入れるため)
        selectedHashtags.clear();
        // The list is cleared first, so building the view again on the same fragment does not add
        // the filter's hashtags a second time.
        selectedHashtags.addAll(state.categories);
        for(GenreHashtag.GenreEntry hashtag : selectedHashtags){
            // Lists made by Arrays.asList compare by their elements, so a new [genre, name] list
            // built in the loop below finds this key. If two selections share genre and name, the
            // later one replaces the earlier in the map, which only affects this lookup.
            selectedHashtagMap.put(Arrays.asList(hashtag.genre, hashtag.name), hashtag);
        }

        // リストを作成
        for(GenreHashtag.GenreEntry entry : issueApi.genres){
            HashtagItem item = new HashtagItem();
            // Each item gets its own entry with the name and genre copied in, so a tick adds this
            // new object to selectedHashtags rather than the repository's entry.
            item.entry.name = entry.name;
            item.entry.genre = entry.genre;
            if(selectedHashtagMap.containsKey(Arrays.asList(entry.genre, entry.name))){
                item.checked = true;
            }else{
                item.checked = false;
            }
            list.add(item);
        }

        // アダプターの設定
        final HashtagAdapter adapter = new HashtagAdapter(getActivity(),list);
        listView.setAdapter(adapter);

        // タッチイベント
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashtagItem hashtagItem = (HashtagItem) parent.getAdapter().getItem(position);
                if (null != hashtagItem) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                    // The assignment inside the call flips the stored state first and then shows
                    // the new value on the tapped row's checkbox, so the item and the row agree
                    // without a full redraw.
                    checkBox.setChecked(hashtagItem.checked = !hashtagItem.checked);
                    if (hashtagItem.checked) {
                        // リストに追加
                        boolean addItem = true;
                        // Matching by genre and name keeps one selected entry per hashtag, even
                        // when an equal entry object came from the filter.
                        for (GenreHashtag.GenreEntry entry : selectedHashtags) {
                            if (TextUtils.equals(entry.genre, hashtagItem.entry.genre) && TextUtils.equals(entry.name, hashtagItem.entry.name)) {
                                addItem = false;
                                break;
                            }
                        }
                        if (addItem) {
                            selectedHashtags.add(hashtagItem.entry);
                        }
                    } else {
                        // リストから削除
                        Iterator<GenreHashtag.GenreEntry> ite = selectedHashtags.iterator();
                        // Every matching entry is removed, including one that came from the
                        // filter, and removal goes through the iterator so the list can change
                        // during the walk.
                        while (ite.hasNext()) {
                            GenreHashtag.GenreEntry entry = ite.next();
                            if (TextUtils.equals(entry.genre, hashtagItem.entry.genre) && TextUtils.equals(entry.name, hashtagItem.entry.name)) {
                                ite.remove();
                            }
                        }
                    }
                }
            }
        });

        // The toolbar state is set again after the list is bound.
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
                // Clearing before addAll replaces the filter's hashtags wholesale, so hashtags
                // unticked here are dropped.
                request.categories.clear();
                request.categories.addAll(selectedHashtags);
                getNanoActivity().onBackPressed();
                break;

            default:
                break;
        }
    }


    /**
     * ハッシュタグ選択の状態を保持する
     */
    public class HashtagItem{
        /**
         * A fresh entry for each item; onCreateView fills in its name and genre.
         */
        public GenreHashtag.GenreEntry entry = new GenreHashtag.GenreEntry(); // ハッシュタグエントリ
        public boolean checked;    // 選択状態
    }

    /**
     * ハッシュタグ用Adapter
     */
    public class HashtagAdapter extends ArrayAdapter<HashtagItem>{

        public HashtagAdapter(Context context,ArrayList<HashtagItem> list) {
            // The layout given to the base adapter is the same one getView inflates itself.
            super(context, R.layout.search_hashtag_item, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashtagItem hashtagItem = getItem(position);
            View view = convertView;
            if (view == null) {
                // A new row is inflated with the fragment's inflater only when no recycled view is
                // passed in.
                LayoutInflater inflater = getInflater(SearchHashtagFragment.this);
                view = inflater.inflate(R.layout.search_hashtag_item, parent, false);
            }
            ((TextView) view.findViewById(com.talbeza.android.abfsdk.R.id.text)).setText(hashtagItem.entry.name);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            // The checkbox is set from checked on every bind, so a recycled row shows its new
            // item's state.
            checkBox.setChecked(hashtagItem.checked);
            return view;
        }
    }

    /**
     * Returns the fragment's layoutInflater field for the adapter, which inflates its rows with
     * it.
     */
    public static LayoutInflater getInflater(SearchHashtagFragment f) {
        return f.layoutInflater;
    }}
