package app.callback.search;

import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.activity.search.SearchRefineFragment;
import jp.co.rentenor.crewmembersapp.view.RangeSeekBar;

/**
 * Shows the price range while the refine screen's slider moves. The slider values are indices into
 * AppConstants.priceSteps; they reach the request only when applySelectedFilters runs.
 */
public class SearchRangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {
    private final SearchRefineFragment fragment;

    public SearchRangeListener(SearchRefineFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<Integer> bar, Integer minValue, Integer maxValue) {
        fragment.priceRangeText.setText(CommonUtils.formatPriceRange(minValue, maxValue));
    }
}
