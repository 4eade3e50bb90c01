/*
 * Applies a tapped search suggestion to the shared filter request held in
 * ColorSettings.instance.filter and reruns the search. When the fragment from the holder's payload
 * is current and not click-locked, it locks clicks and writes the suggestion into the one request
 * field chosen by its type. It then refreshes the shown search keys and requests a new search.
 * Otherwise nothing changes.
 */
package app.home.adapter;

import android.view.View;

import app.callback.search.SearchResultCallback;
import app.coordinate.model.GenreCatalog;
import app.coordinate.model.GenreHashtag;
import app.coordinate.model.GoodsListRequest;
import app.coordinate.model.SearchResponse;
import app.data.ColorSettings;
import app.data.ContentRepository;

import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

import util.log.Logger;

public class SearchFilterClickListener implements View.OnClickListener {

    public final SearchSuggestAdapter.SuggestHolder.SuggestDetail holder;
    public final SearchSuggestAdapter.SuggestHolder.SuggestEntry item;

    public SearchFilterClickListener(SearchSuggestAdapter.SuggestHolder itemHolder,
                                     SearchSuggestAdapter.SuggestHolder.SuggestDetail holder,
                                     SearchSuggestAdapter.SuggestHolder.SuggestEntry item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        SearchSuggestAdapter.SuggestPayload host = holder.payload;
        SearchResponse.Suggest suggest = item.suggestion;

        // The payload must be a SearchResultCallback; any other type fails this cast on the first
        // tap.
        SearchResultCallback ref = (SearchResultCallback) host;
        if (ref.fragment.isCurrentFragment() && !ref.fragment.buttonClickLocked) {
            // Locking before changing the request makes repeated taps fail the buttonClickLocked
            // check, so one suggestion is applied once while the lock holds.
            ref.fragment.lockButtonClick();

            // Query filter request
            GoodsListRequest request = ColorSettings.instance.filter;

            // Set new value to request
            if (suggest.type.equals("genre")) {
                // The genre is looked up in the catalog for the request's current category; a
                // value not found there leaves the filter unchanged.
                GenreCatalog coord = ContentRepository.getInstance().getCoordinateDetail(request.category.code);
                GenreCatalog.SelectedGenre selected = coord.findGenre(suggest.value);
                if (selected != null) request.filter.add(selected.genreName, selected.parentGenre, selected.subGenreName, selected.genreCode);

            } else if (suggest.type.equals("s_fg")) {
                request.saleType = GoodsListRequest.SaleType.fromCode(suggest.value);

            } else if (suggest.type.equals("release_fg")) {
                // Flag types set their field to true only for "1" and to false for any other
                // value, replacing the previous setting; "0" turns the flag off.
                request.isNew = suggest.value.equals("1");

            } else if (suggest.type.equals("n_reserve_fg")) {
                request.isSale = suggest.value.equals("1");

            } else if (suggest.type.equals("reserve_fg")) {
                request.isRecommend = suggest.value.equals("1");

            } else if (suggest.type.equals("restock_fg")) {
                request.isPriceCut = suggest.value.equals("1");

            } else if (suggest.type.equals("limit_qty")) {
                request.isStock = suggest.value.equals("1");

            } else if (suggest.type.equals("backorder_fg")) {
                request.isOnlyAvailable = suggest.value.equals("1");

            } else if (suggest.type.equals("color")) {
                // Colors are keyed by value with the name as label, so tapping the same color
                // twice keeps one entry.
                request.request.colors.put(suggest.value, suggest.name);

            } else if (suggest.type.equals("size")) {
                request.selectedBrands.add(suggest.value);

            } else if (suggest.type.equals("price_min")) {
                try {
                    // A non-numeric value logs a warning and leaves offset as it was; price_max
                    // below works the same way for maxPrice.
                    request.offset = Integer.parseInt(suggest.value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Logger.warn("Suggest price min invalid");
                }

            } else if (suggest.type.equals("price_max")) {
                try {
                    request.maxPrice = Integer.parseInt(suggest.value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Logger.warn("Suggest price max invalid");
                }

            } else if (suggest.type.equals("extra")) {
                request.selectedGenres.add(suggest.name);

            } else if (suggest.type.equals("hashtag")) {
                // A hashtag suggestion becomes a genre entry, with the name shown and the value as
                // the genre.
                GenreHashtag.GenreEntry entry = new GenreHashtag.GenreEntry();
                entry.name = suggest.name;
                entry.genre = suggest.value;
                request.categories.add(entry);

            } else {
                // Any type not matched above falls back to adding the suggestion's name to brands.
                request.brands.add(suggest.name);
            }
            // The keys are refreshed from the modified request before the new search is issued.
            ref.fragment.populateSearchKeys();

            // Refresh search
            ref.fragment.requestSearch();
            return;
        }

        String tag = SearchResultFragment.TAG;
    }

}
