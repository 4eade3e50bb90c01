/*
 * Removes one active search condition when its key chip is tapped. It drops the chip's row from
 * the fragment's searchKeyAdapter, clears the matching setting in the shared
 * ColorSettings.instance.filter request, and calls requestSearch only if a setting actually
 * changed. The entry's payload must be a SearchResultSecondaryCallback, whose fragment supplies
 * the current-screen check, the click lock and the adapter.
 */
package app.home.adapter;

import android.text.TextUtils;
import android.view.View;

import app.callback.search.SearchResultSecondaryCallback;
import app.coordinate.model.CategoryList;
import app.coordinate.model.GenreHashtag;
import app.coordinate.model.GenreSelection;
import app.coordinate.model.GoodsListRequest;
import app.data.ColorSettings;
import app.util.AppConstants;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;
import jp.co.rentenor.crewmembersapp.widget.SearchKeyItem;

public class SearchKeyClickListener implements View.OnClickListener
{
	/**
	 * Its payload is cast to SearchResultSecondaryCallback in onClick.
	 */
	public final SearchSuggestAdapter.SearchKeyHolder.SearchKeyDetail entry;
	public final SearchSuggestAdapter.SearchKeyHolder.SearchKeyEntry item;
	@Override
	public void onClick(View view)
	{
		SearchSuggestAdapter.SearchKeyPayload target = this.entry.payload;
		SearchKeyItem searchItem = this.item.item;
		SearchResultSecondaryCallback j = ((SearchResultSecondaryCallback)target);
		// Taps on a fragment that is not in front are dropped before anything is locked or
		// changed.
		if (!j.fragment.isCurrentFragment())
		{
			String tag = SearchResultFragment.TAG;
			return;
		}
		// ロード中は何もしない
		if (j.fragment.buttonClickLocked)
		{
			String tag = SearchResultFragment.TAG;
			return;
		}

		// Locked before the list and filter are changed, so a second tap during this handling is
		// ignored by the check above.
		j.fragment.lockButtonClick();
		SearchSuggestAdapter.ItemType searchSection = SearchSuggestAdapter.ItemType.SEARCH_KEY;
		SearchSuggestAdapter searchFilterModels = j.fragment.searchKeyAdapter;
		// Scans forward from the first SEARCH_KEY row, matching rows by identity of their
		// SearchKeyItem. Every row from that index on is cast to SearchKeyEntry, and an unmatched
		// scan ends at -1 so nothing is removed.
		int indexLoading = searchFilterModels.indexOfType(searchSection);
		int count = searchFilterModels.items.size();
		while (true)
		{
			if (indexLoading >= count)
			{
				indexLoading = -1;
				break;
			}
			if (((SearchSuggestAdapter.SearchKeyHolder.SearchKeyEntry) searchFilterModels.items.get(indexLoading).data).item == searchItem)
			{
				break;
			}
			++indexLoading;
		}
		if (indexLoading >= 0)
		{
			searchFilterModels.items.remove(indexLoading);
			searchFilterModels.notifyItemRemoved(indexLoading);
		}

		AppConstants.SearchFilterType t2 = searchItem.type;
		// Records whether the shared filter actually changed, which decides whether a new search
		// runs.
		boolean b = false;
		if (t2 == AppConstants.SearchFilterType.CATEGORY)
		{
			ColorSettings colorSettings = ColorSettings.instance;
			GoodsListRequest goodsListRequest = colorSettings.filter;
			GenreSelection option = searchItem.option;
			CategoryList categoryList = goodsListRequest.filter;
			// Looks up the exact main/sub genre pair. -1 means the filter does not hold it, so
			// nothing is removed and no search follows.
			int index = categoryList.indexOf(option.mainName, option.mainGenre, option.subName, option.subGenre);
			if (index != -1)
			{
				categoryList.categories.remove(index);
				b = true;
			}
		}
		else
		{
			String keyValue = searchItem.value;
            GoodsListRequest.SaleType none = GoodsListRequest.SaleType.NONE;
            ColorSettings colorSettings = ColorSettings.instance;
            GoodsListRequest goodsListRequest = colorSettings.filter;

            // Branches on the filter type's ordinal, so these case numbers depend on the
            // declaration order of SearchFilterType. Ordinals with no case, such as 1, 16 and 17,
            // change nothing.
            switch (t2.ordinal()) {
                // Cases 2 through 5 always reset saleType to NONE, and each reports a change only
                // when saleType held the value that case compares against.
                case 2:
                    if (goodsListRequest.saleType == none)
                        b = true;
                    goodsListRequest.saleType = none;
                    break;
                case 3:
                    if (goodsListRequest.saleType == GoodsListRequest.SaleType.NORMAL)
                        b = true;
                    goodsListRequest.saleType = none;
                    break;
                case 4:
                    if (goodsListRequest.saleType == GoodsListRequest.SaleType.SALE)
                        b = true;
                    goodsListRequest.saleType = none;
                    break;
                case 5:
                    if (goodsListRequest.saleType == GoodsListRequest.SaleType.NANO_SALE)
                        b = true;
                    goodsListRequest.saleType = none;
                    break;
                // Cases 6 through 11 each clear one flag, reporting a change only if it was set.
                case 6:
                    b = goodsListRequest.isNew;
                    goodsListRequest.isNew = false;
                    break;
                case 7:
                    b = goodsListRequest.isSale;
                    goodsListRequest.isSale = false;
                    break;
                case 8:
                    b = goodsListRequest.isRecommend;
                    goodsListRequest.isRecommend = false;
                    break;
                case 9:
                    b = goodsListRequest.isPriceCut;
                    goodsListRequest.isPriceCut = false;
                    break;
                case 10:
                    b = goodsListRequest.isStock;
                    goodsListRequest.isStock = false;
                    break;
                case 11:
                    b = goodsListRequest.isOnlyAvailable;
                    goodsListRequest.isOnlyAvailable = false;
                    break;
                case 12:
                    // Removes the colour entry keyed by keyValue. A removed value that is null or
                    // empty counts as no change.
                    String s = goodsListRequest.request.colors.remove(keyValue);
                    b = TextUtils.isEmpty(s) ? false : true;
                    break;
                case 13:
                    // Resets offset to 0 and maxPrice to 350000, reporting a change if either held
                    // another value. For example, offset 0 with maxPrice 20000 reports a change.
                    b = (goodsListRequest.offset != 0 || goodsListRequest.maxPrice != 350000) ? true : false;
                    goodsListRequest.offset = 0;
                    goodsListRequest.maxPrice = 350000;
                    break;
                case 14:
                    // Removes only the first category entry whose name equals keyValue.
                    Iterator<GenreHashtag.GenreEntry> iterator = goodsListRequest.categories.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().name.equals(keyValue)) {
                            iterator.remove();
                            b = true;
                            break;
                        }
                    }
                    break;
                case 15:
                    // Once the last selected genre is removed, the keyword is cleared too.
                    b = goodsListRequest.selectedGenres.remove(keyValue);
                    if (goodsListRequest.selectedGenres.isEmpty()) {
                        goodsListRequest.keyword = null;
                    }
                    break;
                case 18:
                    Iterator<String> iterator2;
                    ArrayList<String> tmp_arrayList = goodsListRequest.selectedBrands;
                    // A null or empty brand list, or one with no entry equal to keyValue, reports
                    // no change. Otherwise the first equal entry is removed by index.
                    if (tmp_arrayList == null) {
                        b = false;
                        break;
                    } else if (tmp_arrayList.isEmpty()) {
                        b = false;
                        break;
                    } else {
                        iterator2 = goodsListRequest.selectedBrands.iterator();
                        boolean found = false;
                        while (iterator2.hasNext()) {
                            if (TextUtils.equals(iterator2.next(), keyValue)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            b = false;
                            break;
                        }

                        ArrayList<String> tmp_brandList = goodsListRequest.selectedBrands;
                        int brandIndex = tmp_brandList.indexOf(keyValue);
                        goodsListRequest.selectedBrands.remove(brandIndex);
                        b = true;
                        break;
                    }
                case 0:
                    // The result of remove reports whether keyValue was present in brands.
                    b = goodsListRequest.brands.remove(keyValue);
                    break;
                default:
                    break;
            }
		}

		// Only a real change to the filter triggers requestSearch.
		if (b) {
            j.fragment.requestSearch();
        }
	}

    public SearchKeyClickListener(SearchSuggestAdapter.SearchKeyHolder searchEntry, SearchSuggestAdapter.SearchKeyHolder.SearchKeyDetail entry, SearchSuggestAdapter.SearchKeyHolder.SearchKeyEntry item) {
        this.entry = entry;
        this.item = item;
    }
}
