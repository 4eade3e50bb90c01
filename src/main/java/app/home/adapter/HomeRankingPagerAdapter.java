/*
 * Builds the pages of the home-screen ranking pager: a total-ranking page, a coordinate-ranking
 * page and one page per genre, each added only when its data has goods. The constructor inspects
 * the three lists once, sets the has-flags, filters the genre list and fixes sectionCount.
 * instantiateItem then maps each pager position to one of three bind methods, which all fill the
 * same inflated layout and hide the two sections they do not use. Each bind method fills up to
 * three item slots, formats prices and attaches click listeners. A listener that passes the host
 * fragment's current-and-unlocked check takes the click lock and opens a detail screen or a full
 * ranking list. Product and coordinate taps also log events through logBestSellerTap, and
 * destroyItem removes a page and clears its loaded images.
 */
package app.home.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.talbeza.android.abfsdk.R;

import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.coordinate.model.CoordinateEntry;
import app.coordinate.model.Goods;
import app.coordinate.model.GenreGoods;
import app.coordinate.model.GoodsSummary;
import app.coordinate.model.GoodsListResponse;
import app.util.CommonUtils;
import app.util.ImageLoader;
import text.LogFormat;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.activity.home.CoordinateRankingListFragment;
import jp.co.rentenor.crewmembersapp.activity.home.GenreRankingListFragment;
import jp.co.rentenor.crewmembersapp.activity.home.TotalRankingListFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * Extends PagerAdapter directly, so page views are built and torn down by hand. instantiateItem
 * inflates a new layout on every call, so a page that leaves the pager's window and comes back is
 * inflated and bound again from the current fields.
 */
public class HomeRankingPagerAdapter extends PagerAdapter {

    /**
     * Sections of the total ranking. bindTotalRanking walks them in order and pools their goods
     * into one list. The list must be non-null because the constructor calls isEmpty on it
     * directly.
     */
    public ArrayList<GoodsListResponse> totalRankingSections;
    /**
     * Coordinate entries. At most the first three are shown, each with up to two of its goods. The
     * click listeners read this field when tapped, not when bound.
     */
    public ArrayList<CoordinateEntry> coordinateRankings;
    /**
     * After the constructor this holds only the genres whose goodsLists is non-null and non-empty,
     * in input order. bindGenreRanking indexes it by pager position minus the pages placed before
     * the genre pages.
     */
    public ArrayList<GenreGoods> genreRankings;
    /**
     * Passed as total_ranking_key when the total page's link button opens the full list. The next
     * two keys are passed the same way by the coordinate and genre pages.
     */
    public String totalRankingKey;
    public String coordinateRankingKey;
    public String genreRankingKey;
    /**
     * Page count returned by getCount. The constructor sets it to one for a usable total ranking,
     * one for a usable coordinate ranking, and one for each genre that keeps goods.
     */
    public int sectionCount = 0;
    /**
     * Host fragment. It supplies the context, resources and colours, the click lock and
     * current-fragment check, and the navigation calls used by every listener.
     */
    public RenteNorFragment fragment;
    /**
     * Created once from the fragment's context; every page is inflated through it.
     */
    public LayoutInflater inflater;
    /**
     * The three has-flags set the page order in instantiateItem and the index offset in
     * bindGenreRanking.
     */
    public boolean hasTotalRanking = false;
    public boolean hasCoordinateRanking = false;
    /**
     * Set whenever the incoming genre list is non-empty, even if no genre survives the goods
     * filter. On its own it does not mean a genre page exists; sectionCount and
     * genreRankings.size() decide that.
     */
    public boolean hasGenreRanking = false;
    /**
     * Passed as is_men to every full ranking list fragment opened from a link button.
     */
    public boolean isMen;

    /**
     * Works out the whole page layout once. Example: the first total section has a non-null first
     * goods entry, the first coordinate entry has an empty goodsList, and three genres are given
     * of which two have goods. This gives hasTotalRanking true, hasCoordinateRanking false,
     * hasGenreRanking true and sectionCount 1 + 2 = 3.
     */
    public HomeRankingPagerAdapter(RenteNorFragment fragment, ArrayList<GoodsListResponse> totalRankingSections, ArrayList<CoordinateEntry> coordinateRankings, ArrayList<GenreGoods> genreRankings, String totalRankingKey, String coordinateRankingKey, String genreRankingKey, boolean isMen) {
        this.fragment = fragment;
        this.totalRankingSections = totalRankingSections;
        this.coordinateRankings = coordinateRankings;
        this.genreRankings = genreRankings;
        this.totalRankingKey = totalRankingKey;
        this.coordinateRankingKey = coordinateRankingKey;
        this.genreRankingKey = genreRankingKey;
        // Needs the fragment's context at construction, so the adapter should be built while the
        // fragment is attached.
        this.inflater = LayoutInflater.from(fragment.getContext());
        this.isMen = isMen;
        // Only the first section and its first goods entry are checked. Later sections can be
        // empty and are still pooled by bindTotalRanking. The first section's goodsList must be
        // non-null, because isEmpty is called on it.
        if (!this.totalRankingSections.isEmpty() && this.totalRankingSections.get(0) != null && !this.totalRankingSections.get(0).goodsList.isEmpty() && this.totalRankingSections.get(0).goodsList.get(0) != null) {
            this.sectionCount++;
            this.hasTotalRanking = true;
        }
        // Same test for coordinates: the first entry must exist and have a non-null first goods
        // entry. Later entries are checked only at bind time.
        if (!this.coordinateRankings.isEmpty() && this.coordinateRankings.get(0) != null && !this.coordinateRankings.get(0).goodsList.isEmpty() && this.coordinateRankings.get(0).goodsList.get(0) != null) {
            this.sectionCount++;
            this.hasCoordinateRanking = true;
        }
        // Each genre counts as its own page, so sectionCount grows by the number of genres that
        // pass the filter, not by one.
        if (!this.genreRankings.isEmpty()) {
            // Keep only the genres that actually have goods; each one gets its own page.
            ArrayList<GenreGoods> arrayList = new ArrayList<>();
            // i counts the retained genres and always equals arrayList.size() when the loop ends.
            int i = 0;
            for (GenreGoods genreGoods : this.genreRankings) {
                ArrayList<Goods> goodsLists = genreGoods.goodsLists;
                // A genre with a null or empty goodsLists is dropped here. Every genre that
                // bindGenreRanking later reads therefore has goodsLists.get(0) available.
                if (goodsLists != null && !goodsLists.isEmpty()) {
                    arrayList.add(genreGoods);
                    i++;
                }
            }
            this.sectionCount += i;
            // Replacing the field with the filtered list keeps the genreRankings indexes in step
            // with the genre page positions. Without this, an empty genre would take an index but
            // have no page.
            this.genreRankings = arrayList;
            this.hasGenreRanking = true;
        }
    }

    /**
     * The value fixed by the constructor. Zero gives the pager no pages, so instantiateItem is not
     * asked for any.
     */
    @Override
    public int getCount() {
        return this.sectionCount;
    }

    /**
     * instantiateItem returns the page view itself as the key object, so a reference comparison is
     * enough to match them.
     */
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    /**
     * Inflates a new page and picks a bind method from sectionCount and position. Pages are
     * ordered total, coordinate, then genres, so each case first works out which kind sits at this
     * position from the has-flags. Genre positions are passed on unchanged, and bindGenreRanking
     * subtracts the pages placed before them.
     */
    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // Inflated with no parent and attachToRoot false; the view is added to the container
        // explicitly before returning.
        View itemView = this.inflater.inflate(R.layout.list_item_ranking, null, false);
        int count = this.sectionCount;
        // Pages are ordered: total ranking, coordinate ranking, then one page per genre.
        if (count != 0) {
            switch (count) {
                // A single page is always position 0. The one kind present is bound, checked in
                // the order total, coordinate, genre.
                case 1:
                    if (!this.hasTotalRanking) {
                        if (this.hasCoordinateRanking) {
                            bindCoordinateRanking(itemView);
                            break;
                        } else if (this.hasGenreRanking) {
                            bindGenreRanking(itemView, position);
                            break;
                        }
                    } else {
                        bindTotalRanking(itemView);
                        break;
                    }
                    break;
                // Two pages: position 0 is resolved the same way as in the single-page case.
                // Example: total present, coordinate absent and one genre. Position 0 binds total.
                // At position 1 hasCoordinateRanking is false, so bindGenreRanking gets 1,
                // subtracts one for the total page and reads genre index 0.
                case 2:
                    switch (position) {
                        case 0:
                            if (!this.hasTotalRanking) {
                                if (this.hasCoordinateRanking) {
                                    bindCoordinateRanking(itemView);
                                    break;
                                } else if (this.hasGenreRanking) {
                                    bindGenreRanking(itemView, position);
                                    break;
                                }
                            } else {
                                bindTotalRanking(itemView);
                                break;
                            }
                            break;
                        case 1:
                            if (!this.hasCoordinateRanking) {
                                bindGenreRanking(itemView, position);
                                break;
                            } else {
                                bindCoordinateRanking(itemView);
                                break;
                            }
                    }
                    break;
                // Three or more pages. Example: total, coordinate and two genres give sectionCount
                // 4. Positions 0 and 1 bind total and coordinate. Positions 2 and 3 go to
                // bindGenreRanking, which subtracts 2 and reads genre indexes 0 and 1.
                default:
                    switch (position) {
                        case 0:
                            if (!this.hasTotalRanking) {
                                if (this.hasCoordinateRanking) {
                                    bindCoordinateRanking(itemView);
                                    break;
                                } else if (this.hasGenreRanking) {
                                    bindGenreRanking(itemView, position);
                                    break;
                                }
                            } else {
                                bindTotalRanking(itemView);
                                break;
                            }
                            break;
                        case 1:
                            // Position 1 is the coordinate page only when both total and
                            // coordinate exist. Otherwise at most one page comes before the
                            // genres, so position 1 is a genre page: index 0 after one page is
                            // subtracted, or index 1 when neither total nor coordinate exists.
                            if (!this.hasTotalRanking || !this.hasCoordinateRanking) {
                                bindGenreRanking(itemView, position);
                                break;
                            } else {
                                bindCoordinateRanking(itemView);
                                break;
                            }
                        // In this branch every position from 2 up is a genre page.
                        default:
                            bindGenreRanking(itemView, position);
                            break;
                    }
            }
        }
        // With sectionCount 0 the page would be added unbound, its three sections left as the
        // layout defines them. Adding the view here is required, because the pager displays only
        // what the adapter puts into the container.
        viewGroup.addView(itemView);
        return itemView;
    }

    /**
     * Binds the total page. It pools goods across all sections and fills up to three numbered
     * slots, each with image, brand, genre name, price and status. It then wires each slot and the
     * link button. A slot's view is made visible only when enough goods were pooled; otherwise it
     * keeps the layout's visibility.
     */
    public final void bindTotalRanking(View view) {
        // Raw list of GoodsSummary, filled below and cast back on each read. It is final so the
        // slot click listeners can read their entry when tapped.
        final ArrayList arrayList = new ArrayList();
        ((LinearLayout) view.findViewById(R.id.coordinate_view)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.genre_view)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.total_view)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.title)).setText("総合ランキング");
        // i counts pooled goods and sets how many slots are shown.
        int i = 0;
        // Pooling stops once i exceeds 3, so at most four goods are collected and only the first
        // three are shown. Example: sections of 3 and 5 goods. All 3 from the first section are
        // added (i = 3, no break), then one from the second (i = 4), and both loops break.
        for (GoodsListResponse goodsListResponse : this.totalRankingSections) {
            Iterator<GoodsSummary> it = goodsListResponse.goodsList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                GoodsSummary next = it.next();
                arrayList.add(next);
                i++;
                if (i > 3) {
                    break;
                }
            }
            if (i > 3) {
                break;
            }
        }
        if (i > 0) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.first_ranking_items);
            linearLayout.setVisibility(View.VISIBLE);
            // Total and genre images go through loadEncodedImage, which turns the img value into a
            // URL with CommonUtils.toImageUrl before loading.
            loadEncodedImage((LoadingImageView) view.findViewById(R.id.first_ranking_image), ((GoodsSummary) arrayList.get(0)).img);
            ((TextView) view.findViewById(R.id.first_ranking_brand_name_textView)).setText(((GoodsSummary) arrayList.get(0)).brandName);
            ((TextView) view.findViewById(R.id.first_ranking_category_name_textView)).setText(((GoodsSummary) arrayList.get(0)).genreName);
            TextView textView = (TextView) view.findViewById(R.id.first_ranking_price_textView);
            // With no sale price the regular price is shown. price must parse as an int, because
            // Integer.parseInt throws NumberFormatException otherwise.
            if (TextUtils.isEmpty(((GoodsSummary) arrayList.get(0)).salePrice)) {
                String formatCurrency = CommonUtils.formatCurrency(Integer.parseInt(((GoodsSummary) arrayList.get(0)).price));
                // A regular price gets the white background and black text. The sale branch below
                // picks a different background.
                LogFormat.applyBackgroundColor(this.fragment, R.color.angelic_white, textView);
                // The colour is read through getActivity(), so the fragment must be attached to an
                // activity when a page is bound.
                textView.setTextColor(this.fragment.getActivity().getResources().getColor(R.color.black));
                textView.setText(formatCurrency);
            } else {
                // The sale price is formatted with formatCurrency. When cutRatio is non-empty, '
                // (' is appended to it and the builder, cutRatio and '%OFF)' are passed to
                // LogFormat.appendBothToString. Example: salePrice '3000' with an empty cutRatio
                // takes the plain formatCurrency(3000) branch.
                String priceText = (((GoodsSummary) arrayList.get(0)).cutRatio == null || ((GoodsSummary) arrayList.get(0)).cutRatio.isEmpty()) ? CommonUtils.formatCurrency(Integer.parseInt(((GoodsSummary) arrayList.get(0)).salePrice)) : LogFormat.appendBothToString(new StringBuilder().append(CommonUtils.formatCurrency(Integer.parseInt(((GoodsSummary) arrayList.get(0)).salePrice))).append(" ("), ((GoodsSummary) arrayList.get(0)).cutRatio, "%OFF)");
                // Resource string that goodsStatus is searched for to choose the discount styling
                // below.
                String discountLabel = LogFormat.getString(this.fragment, R.string.product_status_discount);
                int color;
                // In the sale branch a null goodsStatus is treated as not containing the discount
                // label. A status containing the discount label string gets the type 1 background
                // with white text, and any other status gets type 2.
                if (((GoodsSummary) arrayList.get(0)).goodsStatus != null && ((GoodsSummary) arrayList.get(0)).goodsStatus.contains(discountLabel)) {
                    LogFormat.applyBackgroundColor(this.fragment, R.color.list_item_sealing_type_1, textView);
                    color = LogFormat.getColor(this.fragment, R.color.angelic_white);
                } else {
                    LogFormat.applyBackgroundColor(this.fragment, R.color.list_item_sealing_type_2, textView);
                    color = LogFormat.getColor(this.fragment, R.color.list_item_text_color);
                }
                textView.setTextColor(color);
                textView.setText(priceText);
            }
            // The status line is set to the status wrapped in square brackets, and only when
            // goodsStatus is non-empty. Otherwise the view keeps the layout's text.
            TextView textView2 = (TextView) view.findViewById(R.id.first_ranking_status_textView);
            if (!(((GoodsSummary) arrayList.get(0)).goodsStatus == null || ((GoodsSummary) arrayList.get(0)).goodsStatus.isEmpty())) {
                LogFormat.appendBothAndSetText(LogFormat.newBuilder("["), ((GoodsSummary) arrayList.get(0)).goodsStatus, "]", textView2);
            }
            // The listener reads arrayList.get(0) when tapped, which is the pooled entry bound to
            // this slot, and opens its goods in product details.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // Taps go through only while the host fragment is current and not
                    // click-locked. lockButtonClick is called before navigating, so a fast second tap is
                    // dropped.
                    if (HomeRankingPagerAdapter.this.fragment.isCurrentFragment() && !HomeRankingPagerAdapter.this.fragment.buttonClickLocked) {
                        HomeRankingPagerAdapter.this.fragment.lockButtonClick();
                        HomeRankingPagerAdapter.this.fragment.showProductDetails(((GoodsSummary) arrayList.get(0)).goods);
                        // Logging happens only after the check passes, so a dropped tap sends no
                        // events.
                        HomeRankingPagerAdapter.logBestSellerTap(HomeRankingPagerAdapter.this);
                    }
                }
            });
        }
        // The second slot, shown when at least two goods were pooled, binds index 1 into the
        // second_ ids in the same way as the first slot.
        if (i > 1) {
            LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.second_ranking_items);
            linearLayout2.setVisibility(View.VISIBLE);
            loadEncodedImage((LoadingImageView) view.findViewById(R.id.second_ranking_image), ((GoodsSummary) arrayList.get(1)).img);
            ((TextView) view.findViewById(R.id.second_ranking_brand_name_textView)).setText(((GoodsSummary) arrayList.get(1)).brandName);
            ((TextView) view.findViewById(R.id.second_ranking_category_name_textView)).setText(((GoodsSummary) arrayList.get(1)).genreName);
            TextView textView3 = (TextView) view.findViewById(R.id.second_ranking_price_textView);
            // Same price rule as the first slot: price is parsed when salePrice is empty, and
            // salePrice is parsed otherwise.
            if (TextUtils.isEmpty(((GoodsSummary) arrayList.get(1)).salePrice)) {
                String formatCurrency2 = CommonUtils.formatCurrency(Integer.parseInt(((GoodsSummary) arrayList.get(1)).price));
                LogFormat.applyBackgroundColor(this.fragment, R.color.angelic_white, textView3);
                textView3.setTextColor(this.fragment.getActivity().getResources().getColor(R.color.black));
                textView3.setText(formatCurrency2);
            } else {
                // Same sale text as the first slot, built from entry 1.
                String priceText = (((GoodsSummary) arrayList.get(1)).cutRatio == null || ((GoodsSummary) arrayList.get(1)).cutRatio.isEmpty()) ? CommonUtils.formatCurrency(Integer.parseInt(((GoodsSummary) arrayList.get(1)).salePrice)) : LogFormat.appendBothToString(new StringBuilder().append(CommonUtils.formatCurrency(Integer.parseInt(((GoodsSummary) arrayList.get(1)).salePrice))).append(" ("), ((GoodsSummary) arrayList.get(1)).cutRatio, "%OFF)");
                String discountLabel = LogFormat.getString(this.fragment, R.string.product_status_discount);
                int color;
                if (((GoodsSummary) arrayList.get(1)).goodsStatus.contains(discountLabel)) {
                    LogFormat.applyBackgroundColor(this.fragment, R.color.list_item_sealing_type_1, textView3);
                    color = LogFormat.getColor(this.fragment, R.color.angelic_white);
                } else {
                    LogFormat.applyBackgroundColor(this.fragment, R.color.list_item_sealing_type_2, textView3);
                    color = LogFormat.getColor(this.fragment, R.color.list_item_text_color);
                }
                textView3.setTextColor(color);
                textView3.setText(priceText);
            }
            TextView textView4 = (TextView) view.findViewById(R.id.second_ranking_status_textView);
            // Bracketed status for entry 1, written only when the status is non-empty.
            if (!(((GoodsSummary) arrayList.get(1)).goodsStatus == null || ((GoodsSummary) arrayList.get(1)).goodsStatus.isEmpty())) {
                LogFormat.appendBothAndSetText(LogFormat.newBuilder("["), ((GoodsSummary) arrayList.get(1)).goodsStatus, "]", textView4);
            }
            // Opens the goods of pooled entry 1. The guard and logging match the first slot.
            linearLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if (HomeRankingPagerAdapter.this.fragment.isCurrentFragment() && !HomeRankingPagerAdapter.this.fragment.buttonClickLocked) {
                        HomeRankingPagerAdapter.this.fragment.lockButtonClick();
                        HomeRankingPagerAdapter.this.fragment.showProductDetails(((GoodsSummary) arrayList.get(1)).goods);
                        HomeRankingPagerAdapter.logBestSellerTap(HomeRankingPagerAdapter.this);
                    }
                }
            });
        }
        // The third slot, shown when at least three goods were pooled. A fourth pooled entry is
        // never displayed.
        if (i > 2) {
            LinearLayout linearLayout3 = (LinearLayout) view.findViewById(R.id.third_ranking_items);
            linearLayout3.setVisibility(View.VISIBLE);
            loadEncodedImage((LoadingImageView) view.findViewById(R.id.third_ranking_image), ((GoodsSummary) arrayList.get(2)).img);
            ((TextView) view.findViewById(R.id.third_ranking_brand_name_textView)).setText(((GoodsSummary) arrayList.get(2)).brandName);
            ((TextView) view.findViewById(R.id.third_ranking_category_name_textView)).setText(((GoodsSummary) arrayList.get(2)).genreName);
            TextView textView5 = (TextView) view.findViewById(R.id.third_ranking_price_textView);
            if (TextUtils.isEmpty(((GoodsSummary) arrayList.get(2)).salePrice)) {
                String formatCurrency3 = CommonUtils.formatCurrency(Integer.parseInt(((GoodsSummary) arrayList.get(2)).price));
                LogFormat.applyBackgroundColor(this.fragment, R.color.angelic_white, textView5);
                // Here the black regular-price text comes from LogFormat.getColor; the other total
                // slots read it through the activity's resources.
                textView5.setTextColor(LogFormat.getColor(this.fragment, R.color.black));
                textView5.setText(formatCurrency3);
            } else {
                // Same sale text as the first slot, built from entry 2.
                String priceText = (((GoodsSummary) arrayList.get(2)).cutRatio == null || ((GoodsSummary) arrayList.get(2)).cutRatio.isEmpty()) ? CommonUtils.formatCurrency(Integer.parseInt(((GoodsSummary) arrayList.get(2)).salePrice)) : LogFormat.appendBothToString(new StringBuilder().append(CommonUtils.formatCurrency(Integer.parseInt(((GoodsSummary) arrayList.get(2)).salePrice))).append(" ("), ((GoodsSummary) arrayList.get(2)).cutRatio, "%OFF)");
                String discountLabel = LogFormat.getString(this.fragment, R.string.product_status_discount);
                int color;
                if (((GoodsSummary) arrayList.get(2)).goodsStatus.contains(discountLabel)) {
                    LogFormat.applyBackgroundColor(this.fragment, R.color.list_item_sealing_type_1, textView5);
                    color = LogFormat.getColor(this.fragment, R.color.angelic_white);
                } else {
                    LogFormat.applyBackgroundColor(this.fragment, R.color.list_item_sealing_type_2, textView5);
                    color = LogFormat.getColor(this.fragment, R.color.list_item_text_color);
                }
                textView5.setTextColor(color);
                textView5.setText(priceText);
            }
            TextView textView6 = (TextView) view.findViewById(R.id.third_ranking_status_textView);
            if (!(((GoodsSummary) arrayList.get(2)).goodsStatus == null || ((GoodsSummary) arrayList.get(2)).goodsStatus.isEmpty())) {
                LogFormat.appendBothAndSetText(LogFormat.newBuilder("["), ((GoodsSummary) arrayList.get(2)).goodsStatus, "]", textView6);
            }
            // Opens the goods of pooled entry 2, with the same guard and logging as the other
            // slots.
            linearLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if (HomeRankingPagerAdapter.this.fragment.isCurrentFragment() && !HomeRankingPagerAdapter.this.fragment.buttonClickLocked) {
                        HomeRankingPagerAdapter.this.fragment.lockButtonClick();
                        HomeRankingPagerAdapter.this.fragment.showProductDetails(((GoodsSummary) arrayList.get(2)).goods);
                        HomeRankingPagerAdapter.logBestSellerTap(HomeRankingPagerAdapter.this);
                    }
                }
            });
        }
        ((LinearLayout) view.findViewById(R.id.link_ranking_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // The analytics event is sent before the check, so every tap on the link button is
                // tracked, even while the click is locked or the fragment is not current.
                AnalyticsTracker.instance.track("ranking_total_detail", null);
                if (HomeRankingPagerAdapter.this.fragment.isCurrentFragment() && !HomeRankingPagerAdapter.this.fragment.buttonClickLocked) {
                    // The lock is taken before the activity check, so when getNanoActivity() is
                    // null the lock is still taken and no fragment is shown.
                    HomeRankingPagerAdapter.this.fragment.lockButtonClick();
                    RenteNorFragment hostFragment = HomeRankingPagerAdapter.this.fragment;
                    if (hostFragment.getNanoActivity() != null) {
                        Fragment listFragment = new TotalRankingListFragment();
                        // Arguments for the full list: the total key and is_men. The animation
                        // entry is added afterwards by reading the arguments back and setting them
                        // again.
                        Bundle bundle = new Bundle();
                        bundle.putString("total_ranking_key", HomeRankingPagerAdapter.this.totalRankingKey);
                        bundle.putBoolean("is_men", HomeRankingPagerAdapter.this.isMen);
                        listFragment.setArguments(bundle);
                        Bundle arguments = listFragment.getArguments();
                        // Every link handler in this adapter sets BUNDLE_ID_ANIMATION to 1 before
                        // showing its list.
                        arguments.putInt("BUNDLE_ID_ANIMATION", 1);
                        listFragment.setArguments(arguments);
                        hostFragment.showFragment(listFragment, true);
                    }
                }
            }
        });
    }

    /**
     * Binds the coordinate page: up to three coordinates, each with its image, up to two goods as
     * brand and price, and a count of the remaining goods. This page sets no status line or price
     * colours. Its images load from imageUrl as given, through loadImage.
     */
    public final void bindCoordinateRanking(View view) {
        ((LinearLayout) view.findViewById(R.id.coordinate_view)).setVisibility(View.VISIBLE);
        ((LinearLayout) view.findViewById(R.id.total_view)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.genre_view)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText("コーディネート");
        // Slot n is shown when the list has at least n entries. This page is bound only when
        // hasCoordinateRanking is true, and that flag is set only when entry 0 exists with a
        // non-empty goodsList.
        if (this.coordinateRankings.size() > 0) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.first_coordinate_ranking_button);
            linearLayout.setVisibility(View.VISIBLE);
            loadImage((LoadingImageView) view.findViewById(R.id.first_coordinate_image), this.coordinateRankings.get(0).imageUrl);
            // goodsList is null-checked, so an entry without goods still shows its image and still
            // gets a click listener.
            if (this.coordinateRankings.get(0).goodsList != null) {
                if (this.coordinateRankings.get(0).goodsList.size() > 0) {
                    ((TextView) view.findViewById(R.id.coordinate_ranking_goods_brand_name_1_1_textView)).setText(this.coordinateRankings.get(0).goodsList.get(0).brandName);
                    TextView textView = (TextView) view.findViewById(R.id.coordinate_ranking_goods_price_1_1_textView);
                    String priceText;
                    // Each goods price is chosen in three steps. An empty salePrice shows the
                    // formatted regular price. A non-empty cutRatio shows the sale price followed
                    // by ' (', cutRatio and '%OFF)'. Otherwise the formatted sale price is shown.
                    // In the cutRatio branch the salePrice string goes to LogFormat.appendBoth
                    // without formatCurrency.
                    if (TextUtils.isEmpty(this.coordinateRankings.get(0).goodsList.get(0).salePrice)) {
                        priceText = CommonUtils.formatCurrency(Integer.parseInt(this.coordinateRankings.get(0).goodsList.get(0).price));
                    } else if (this.coordinateRankings.get(0).goodsList.get(0).cutRatio != null && !this.coordinateRankings.get(0).goodsList.get(0).cutRatio.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        LogFormat.appendBoth(this.coordinateRankings.get(0).goodsList.get(0).salePrice, builder, " (");
                        priceText = LogFormat.appendBothToString(builder, this.coordinateRankings.get(0).goodsList.get(0).cutRatio, "%OFF)");
                    } else {
                        priceText = CommonUtils.formatCurrency(Integer.parseInt(this.coordinateRankings.get(0).goodsList.get(0).salePrice));
                    }
                    textView.setText(priceText);
                }
                // The second goods line is filled only when the coordinate has at least two goods;
                // otherwise its views keep the layout text.
                if (this.coordinateRankings.get(0).goodsList.size() > 1) {
                    ((TextView) view.findViewById(R.id.coordinate_ranking_goods_brand_name_1_2_textView)).setText(this.coordinateRankings.get(0).goodsList.get(1).brandName);
                    TextView textView2 = (TextView) view.findViewById(R.id.coordinate_ranking_goods_price_1_2_textView);
                    String priceText;
                    if (TextUtils.isEmpty(this.coordinateRankings.get(0).goodsList.get(1).salePrice)) {
                        priceText = CommonUtils.formatCurrency(Integer.parseInt(this.coordinateRankings.get(0).goodsList.get(1).price));
                    } else if (this.coordinateRankings.get(0).goodsList.get(1).cutRatio != null && !this.coordinateRankings.get(0).goodsList.get(1).cutRatio.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        LogFormat.appendBoth(this.coordinateRankings.get(0).goodsList.get(1).salePrice, builder, " (");
                        priceText = LogFormat.appendBothToString(builder, this.coordinateRankings.get(0).goodsList.get(1).cutRatio, "%OFF)");
                    } else {
                        priceText = CommonUtils.formatCurrency(Integer.parseInt(this.coordinateRankings.get(0).goodsList.get(1).salePrice));
                    }
                    textView2.setText(priceText);
                }
                // More than two goods adds a remainder count: '他', then size minus 2, then '点'.
                // Example: five goods give 他3点.
                if (this.coordinateRankings.get(0).goodsList.size() > 2) {
                    ((TextView) view.findViewById(R.id.coordinate_ranking_score_1_textView)).setText(LogFormat.newBuilder("他").append(this.coordinateRankings.get(0).goodsList.size() - 2).append("点").toString());
                }
            }
            // The listener reads coordinateRankings.get(0) when tapped and opens coordinate
            // details with that entry's coordinate value.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    String coordinateId = HomeRankingPagerAdapter.this.coordinateRankings.get(0).coordinate;
                    if (HomeRankingPagerAdapter.this.fragment.isCurrentFragment() && !HomeRankingPagerAdapter.this.fragment.buttonClickLocked) {
                        HomeRankingPagerAdapter.this.fragment.lockButtonClick();
                        // This opens coordinate details, not product details, but it still logs
                        // through logBestSellerTap.
                        HomeRankingPagerAdapter.this.fragment.showCoordinateDetails(HomeRankingPagerAdapter.this.coordinateRankings.get(0).coordinate);
                        HomeRankingPagerAdapter.logBestSellerTap(HomeRankingPagerAdapter.this);
                    }
                }
            });
        }
        // The second coordinate slot binds entry 1 into the _2_ ids exactly as the first slot
        // binds entry 0.
        if (this.coordinateRankings.size() > 1) {
            LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.second_coordinate_ranking_button);
            linearLayout2.setVisibility(View.VISIBLE);
            loadImage((LoadingImageView) view.findViewById(R.id.second_coordinate_image), this.coordinateRankings.get(1).imageUrl);
            if (this.coordinateRankings.get(1).goodsList != null) {
                if (this.coordinateRankings.get(1).goodsList.size() > 0) {
                    ((TextView) view.findViewById(R.id.coordinate_ranking_goods_brand_name_2_1_textView)).setText(this.coordinateRankings.get(1).goodsList.get(0).brandName);
                    TextView textView3 = (TextView) view.findViewById(R.id.coordinate_ranking_goods_price_2_1_textView);
                    String priceText;
                    // Same three-step price choice as the first coordinate, here for goods 0 of
                    // entry 1.
                    if (TextUtils.isEmpty(this.coordinateRankings.get(1).goodsList.get(0).salePrice)) {
                        priceText = CommonUtils.formatCurrency(Integer.parseInt(this.coordinateRankings.get(1).goodsList.get(0).price));
                    } else if (this.coordinateRankings.get(1).goodsList.get(0).cutRatio != null && !this.coordinateRankings.get(1).goodsList.get(0).cutRatio.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        LogFormat.appendBoth(this.coordinateRankings.get(1).goodsList.get(0).salePrice, builder, " (");
                        priceText = LogFormat.appendBothToString(builder, this.coordinateRankings.get(1).goodsList.get(0).cutRatio, "%OFF)");
                    } else {
                        priceText = CommonUtils.formatCurrency(Integer.parseInt(this.coordinateRankings.get(1).goodsList.get(0).salePrice));
                    }
                    textView3.setText(priceText);
                }
                if (this.coordinateRankings.get(1).goodsList.size() > 1) {
                    ((TextView) view.findViewById(R.id.coordinate_ranking_goods_brand_name_2_2_textView)).setText(this.coordinateRankings.get(1).goodsList.get(1).brandName);
                    TextView textView4 = (TextView) view.findViewById(R.id.coordinate_ranking_goods_price_2_2_textView);
                    String priceText;
                    if (TextUtils.isEmpty(this.coordinateRankings.get(1).goodsList.get(1).salePrice)) {
                        priceText = CommonUtils.formatCurrency(Integer.parseInt(this.coordinateRankings.get(1).goodsList.get(1).price));
                    } else if (this.coordinateRankings.get(1).goodsList.get(1).cutRatio != null && !this.coordinateRankings.get(1).goodsList.get(1).cutRatio.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        LogFormat.appendBoth(this.coordinateRankings.get(1).goodsList.get(1).salePrice, builder, " (");
                        priceText = LogFormat.appendBothToString(builder, this.coordinateRankings.get(1).goodsList.get(1).cutRatio, "%OFF)");
                    } else {
                        priceText = CommonUtils.formatCurrency(Integer.parseInt(this.coordinateRankings.get(1).goodsList.get(1).salePrice));
                    }
                    textView4.setText(priceText);
                }
                // Remainder count for entry 1, built the same way: '他', size minus 2, '点'.
                if (this.coordinateRankings.get(1).goodsList.size() > 2) {
                    ((TextView) view.findViewById(R.id.coordinate_ranking_score_2_textView)).setText(LogFormat.newBuilder("他").append(this.coordinateRankings.get(1).goodsList.size() - 2).append("点").toString());
                }
            }
            // Reads coordinateRankings.get(1) when tapped and opens that coordinate's details.
            linearLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    String coordinateId = HomeRankingPagerAdapter.this.coordinateRankings.get(1).coordinate;
                    if (HomeRankingPagerAdapter.this.fragment.isCurrentFragment() && !HomeRankingPagerAdapter.this.fragment.buttonClickLocked) {
                        HomeRankingPagerAdapter.this.fragment.lockButtonClick();
                        HomeRankingPagerAdapter.this.fragment.showCoordinateDetails(HomeRankingPagerAdapter.this.coordinateRankings.get(1).coordinate);
                        HomeRankingPagerAdapter.logBestSellerTap(HomeRankingPagerAdapter.this);
                    }
                }
            });
        }
        // The third coordinate slot binds entry 2 into the _3_ ids; any entries after it are not
        // shown on this page.
        if (this.coordinateRankings.size() > 2) {
            LinearLayout linearLayout3 = (LinearLayout) view.findViewById(R.id.third_coordinate_ranking_button);
            linearLayout3.setVisibility(View.VISIBLE);
            loadImage((LoadingImageView) view.findViewById(R.id.third_coordinate_image), this.coordinateRankings.get(2).imageUrl);
            if (this.coordinateRankings.get(2).goodsList != null) {
                if (this.coordinateRankings.get(2).goodsList.size() > 0) {
                    ((TextView) view.findViewById(R.id.coordinate_ranking_goods_brand_name_3_1_textView)).setText(this.coordinateRankings.get(2).goodsList.get(0).brandName);
                    TextView textView5 = (TextView) view.findViewById(R.id.coordinate_ranking_goods_price_3_1_textView);
                    String priceText;
                    // Same three-step price choice, here for goods 0 of entry 2.
                    if (TextUtils.isEmpty(this.coordinateRankings.get(2).goodsList.get(0).salePrice)) {
                        priceText = CommonUtils.formatCurrency(Integer.parseInt(this.coordinateRankings.get(2).goodsList.get(0).price));
                    } else if (this.coordinateRankings.get(2).goodsList.get(0).cutRatio != null && !this.coordinateRankings.get(2).goodsList.get(0).cutRatio.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        LogFormat.appendBoth(this.coordinateRankings.get(2).goodsList.get(0).salePrice, builder, " (");
                        priceText = LogFormat.appendBothToString(builder, this.coordinateRankings.get(2).goodsList.get(0).cutRatio, "%OFF)");
                    } else {
                        priceText = CommonUtils.formatCurrency(Integer.parseInt(this.coordinateRankings.get(2).goodsList.get(0).salePrice));
                    }
                    textView5.setText(priceText);
                }
                if (this.coordinateRankings.get(2).goodsList.size() > 1) {
                    ((TextView) view.findViewById(R.id.coordinate_ranking_goods_brand_name_3_2_textView)).setText(this.coordinateRankings.get(2).goodsList.get(1).brandName);
                    TextView textView6 = (TextView) view.findViewById(R.id.coordinate_ranking_goods_price_3_2_textView);
                    String priceText;
                    if (TextUtils.isEmpty(this.coordinateRankings.get(2).goodsList.get(1).salePrice)) {
                        priceText = CommonUtils.formatCurrency(Integer.parseInt(this.coordinateRankings.get(2).goodsList.get(1).price));
                    } else if (this.coordinateRankings.get(2).goodsList.get(1).cutRatio != null && !this.coordinateRankings.get(2).goodsList.get(1).cutRatio.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        LogFormat.appendBoth(this.coordinateRankings.get(2).goodsList.get(1).salePrice, builder, " (");
                        priceText = LogFormat.appendBothToString(builder, this.coordinateRankings.get(2).goodsList.get(1).cutRatio, "%OFF)");
                    } else {
                        priceText = CommonUtils.formatCurrency(Integer.parseInt(this.coordinateRankings.get(2).goodsList.get(1).salePrice));
                    }
                    textView6.setText(priceText);
                }
                // Remainder count for entry 2, built the same way as the others.
                if (this.coordinateRankings.get(2).goodsList.size() > 2) {
                    ((TextView) view.findViewById(R.id.coordinate_ranking_score_3_textView)).setText(LogFormat.newBuilder("他").append(this.coordinateRankings.get(2).goodsList.size() - 2).append("点").toString());
                }
            }
            // Reads coordinateRankings.get(2) when tapped and opens that coordinate's details.
            linearLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    String coordinateId = HomeRankingPagerAdapter.this.coordinateRankings.get(2).coordinate;
                    if (HomeRankingPagerAdapter.this.fragment.isCurrentFragment() && !HomeRankingPagerAdapter.this.fragment.buttonClickLocked) {
                        HomeRankingPagerAdapter.this.fragment.lockButtonClick();
                        HomeRankingPagerAdapter.this.fragment.showCoordinateDetails(HomeRankingPagerAdapter.this.coordinateRankings.get(2).coordinate);
                        HomeRankingPagerAdapter.logBestSellerTap(HomeRankingPagerAdapter.this);
                    }
                }
            });
        }
        ((LinearLayout) view.findViewById(R.id.link_ranking_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // Logged before the check on every tap. The handler then opens the coordinate list
                // with coordinate_ranking_key and is_men, in the same lock-then-activity order as
                // the total link.
                AnalyticsTracker.instance.track("ranking_coordinate_detail", null);
                if (HomeRankingPagerAdapter.this.fragment.isCurrentFragment() && !HomeRankingPagerAdapter.this.fragment.buttonClickLocked) {
                    HomeRankingPagerAdapter.this.fragment.lockButtonClick();
                    RenteNorFragment hostFragment = HomeRankingPagerAdapter.this.fragment;
                    if (hostFragment.getNanoActivity() != null) {
                        Fragment listFragment = new CoordinateRankingListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("coordinate_ranking_key", HomeRankingPagerAdapter.this.coordinateRankingKey);
                        bundle.putBoolean("is_men", HomeRankingPagerAdapter.this.isMen);
                        listFragment.setArguments(bundle);
                        Bundle arguments = listFragment.getArguments();
                        arguments.putInt("BUNDLE_ID_ANIMATION", 1);
                        listFragment.setArguments(arguments);
                        hostFragment.showFragment(listFragment, true);
                    }
                }
            }
        });
    }

    /**
     * Binds one genre page, finding the genre from the pager position. Example: with total and
     * coordinate both present, position 3 becomes i = 1, the second retained genre. Slot 1 relies
     * on the constructor's filter keeping only genres with a non-empty goodsLists. Slots 2 and 3
     * check the size first.
     */
    public final void bindGenreRanking(View view, int i) {
        // Skip the total and coordinate pages that come before the genre pages.
        if (this.hasTotalRanking) {
            i--;
        }
        if (this.hasCoordinateRanking) {
            i--;
        }
        // Captured as final so the slot listeners and link handler use the genre bound to this
        // page. The page title is set from its genreName.
        final GenreGoods genreGoods = this.genreRankings.get(i);
        ((LinearLayout) view.findViewById(R.id.genre_view)).setVisibility(View.VISIBLE);
        ((LinearLayout) view.findViewById(R.id.coordinate_view)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.total_view)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText(genreGoods.genreName);
        // A slot is shown only when its entry is non-null and that entry's goods list is
        // non-empty. An entry with empty goods leaves its slot as the layout sets it, while later
        // slots can still be shown.
        if (genreGoods.goodsLists.get(0) != null && !genreGoods.goodsLists.get(0).goods.isEmpty()) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.first_genre_ranking_button);
            linearLayout.setVisibility(View.VISIBLE);
            // Genre item images load through loadEncodedImage, as on the total page.
            loadEncodedImage((LoadingImageView) view.findViewById(R.id.first_genre_image), genreGoods.goodsLists.get(0).image);
            ((TextView) view.findViewById(R.id.genre_ranking_brand_name_1_textView)).setText(genreGoods.goodsLists.get(0).brandName);
            ((TextView) view.findViewById(R.id.genre_ranking_category_name_1_textView)).setText(genreGoods.goodsLists.get(0).genreName);
            TextView textView = (TextView) view.findViewById(R.id.genre_ranking_price_1_textView);
            // An empty salePrice shows the parsed regular price with the white background and
            // black text, the same rule as the total page.
            if (TextUtils.isEmpty(genreGoods.goodsLists.get(0).salePrice)) {
                String formatCurrency = CommonUtils.formatCurrency(Integer.parseInt(genreGoods.goodsLists.get(0).price));
                LogFormat.applyBackgroundColor(this.fragment, R.color.angelic_white, textView);
                textView.setTextColor(this.fragment.getActivity().getResources().getColor(R.color.black));
                textView.setText(formatCurrency);
            } else {
                String priceText;
                // The sale price is passed through formatCurrency before ' (' and cutRatio are
                // added; this differs from the coordinate page, which uses the raw string.
                if (genreGoods.goodsLists.get(0).cutRatio != null && !genreGoods.goodsLists.get(0).cutRatio.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    LogFormat.appendBoth(CommonUtils.formatCurrency(Integer.parseInt(genreGoods.goodsLists.get(0).salePrice)), builder, " (");
                    priceText = LogFormat.appendBothToString(builder, genreGoods.goodsLists.get(0).cutRatio, "%OFF)");
                } else {
                    priceText = CommonUtils.formatCurrency(Integer.parseInt(genreGoods.goodsLists.get(0).salePrice));
                }
                // Same discount styling choice as the total page: status containing the discount
                // string gets type 1 with white text, anything else gets type 2.
                String discountLabel = LogFormat.getString(this.fragment, R.string.product_status_discount);
                int color;
                if (genreGoods.goodsLists.get(0).goodsStatus.contains(discountLabel)) {
                    LogFormat.applyBackgroundColor(this.fragment, R.color.list_item_sealing_type_1, textView);
                    color = LogFormat.getColor(this.fragment, R.color.angelic_white);
                } else {
                    LogFormat.applyBackgroundColor(this.fragment, R.color.list_item_sealing_type_2, textView);
                    color = LogFormat.getColor(this.fragment, R.color.list_item_text_color);
                }
                textView.setTextColor(color);
                textView.setText(priceText);
            }
            TextView textView2 = (TextView) view.findViewById(R.id.genre_ranking_status_1_textView);
            // Bracketed status for the first genre item, only when the status is non-empty.
            if (!(genreGoods.goodsLists.get(0).goodsStatus == null || genreGoods.goodsLists.get(0).goodsStatus.isEmpty())) {
                LogFormat.appendBothAndSetText(LogFormat.newBuilder("["), genreGoods.goodsLists.get(0).goodsStatus, "]", textView2);
            }
            // Opens the goods of the captured genre's first entry, behind the same
            // current-and-unlocked check as the other slots.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if (HomeRankingPagerAdapter.this.fragment.isCurrentFragment() && !HomeRankingPagerAdapter.this.fragment.buttonClickLocked) {
                        HomeRankingPagerAdapter.this.fragment.lockButtonClick();
                        HomeRankingPagerAdapter.this.fragment.showProductDetails(genreGoods.goodsLists.get(0).goods);
                        HomeRankingPagerAdapter.logBestSellerTap(HomeRankingPagerAdapter.this);
                    }
                }
            });
        }
        // The second slot needs at least two entries, a non-null second entry and a non-empty
        // goods list on it.
        if (genreGoods.goodsLists.size() > 1 && genreGoods.goodsLists.get(1) != null && !genreGoods.goodsLists.get(1).goods.isEmpty()) {
            LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.second_genre_ranking_button);
            linearLayout2.setVisibility(View.VISIBLE);
            loadEncodedImage((LoadingImageView) view.findViewById(R.id.second_genre_image), genreGoods.goodsLists.get(1).image);
            ((TextView) view.findViewById(R.id.genre_ranking_brand_name_2_textView)).setText(genreGoods.goodsLists.get(1).brandName);
            ((TextView) view.findViewById(R.id.genre_ranking_category_name_2_textView)).setText(genreGoods.goodsLists.get(1).genreName);
            TextView textView3 = (TextView) view.findViewById(R.id.genre_ranking_price_2_textView);
            // Same regular-or-sale price handling as the first genre slot, here for entry 1.
            if (TextUtils.isEmpty(genreGoods.goodsLists.get(1).salePrice)) {
                String formatCurrency2 = CommonUtils.formatCurrency(Integer.parseInt(genreGoods.goodsLists.get(1).price));
                LogFormat.applyBackgroundColor(this.fragment, R.color.angelic_white, textView3);
                textView3.setTextColor(this.fragment.getActivity().getResources().getColor(R.color.black));
                textView3.setText(formatCurrency2);
            } else {
                String priceText;
                if (genreGoods.goodsLists.get(1).cutRatio != null && !genreGoods.goodsLists.get(1).cutRatio.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    LogFormat.appendBoth(CommonUtils.formatCurrency(Integer.parseInt(genreGoods.goodsLists.get(1).salePrice)), builder, " (");
                    priceText = LogFormat.appendBothToString(builder, genreGoods.goodsLists.get(1).cutRatio, "%OFF)");
                } else {
                    priceText = CommonUtils.formatCurrency(Integer.parseInt(genreGoods.goodsLists.get(1).salePrice));
                }
                String discountLabel = LogFormat.getString(this.fragment, R.string.product_status_discount);
                int color;
                if (genreGoods.goodsLists.get(1).goodsStatus.contains(discountLabel)) {
                    LogFormat.applyBackgroundColor(this.fragment, R.color.list_item_sealing_type_1, textView3);
                    color = LogFormat.getColor(this.fragment, R.color.angelic_white);
                } else {
                    LogFormat.applyBackgroundColor(this.fragment, R.color.list_item_sealing_type_2, textView3);
                    color = LogFormat.getColor(this.fragment, R.color.list_item_text_color);
                }
                textView3.setTextColor(color);
                textView3.setText(priceText);
            }
            TextView textView4 = (TextView) view.findViewById(R.id.genre_ranking_status_2_textView);
            if (!(genreGoods.goodsLists.get(1).goodsStatus == null || genreGoods.goodsLists.get(1).goodsStatus.isEmpty())) {
                LogFormat.appendBothAndSetText(LogFormat.newBuilder("["), genreGoods.goodsLists.get(1).goodsStatus, "]", textView4);
            }
            // Opens the goods of entry 1 of the captured genre.
            linearLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if (HomeRankingPagerAdapter.this.fragment.isCurrentFragment() && !HomeRankingPagerAdapter.this.fragment.buttonClickLocked) {
                        HomeRankingPagerAdapter.this.fragment.lockButtonClick();
                        HomeRankingPagerAdapter.this.fragment.showProductDetails(genreGoods.goodsLists.get(1).goods);
                        HomeRankingPagerAdapter.logBestSellerTap(HomeRankingPagerAdapter.this);
                    }
                }
            });
        }
        // The third slot needs at least three entries; entries after index 2 are not shown.
        if (genreGoods.goodsLists.size() > 2 && genreGoods.goodsLists.get(2) != null && !genreGoods.goodsLists.get(2).goods.isEmpty()) {
            LinearLayout linearLayout3 = (LinearLayout) view.findViewById(R.id.third_genre_ranking_button);
            linearLayout3.setVisibility(View.VISIBLE);
            loadEncodedImage((LoadingImageView) view.findViewById(R.id.third_genre_image), genreGoods.goodsLists.get(2).image);
            ((TextView) view.findViewById(R.id.genre_ranking_brand_name_3_textView)).setText(genreGoods.goodsLists.get(2).brandName);
            ((TextView) view.findViewById(R.id.genre_ranking_category_name_3_textView)).setText(genreGoods.goodsLists.get(2).genreName);
            TextView textView5 = (TextView) view.findViewById(R.id.genre_ranking_price_3_textView);
            // Same price handling as the first genre slot, here for entry 2.
            if (TextUtils.isEmpty(genreGoods.goodsLists.get(2).salePrice)) {
                String formatCurrency3 = CommonUtils.formatCurrency(Integer.parseInt(genreGoods.goodsLists.get(2).price));
                LogFormat.applyBackgroundColor(this.fragment, R.color.angelic_white, textView5);
                textView5.setTextColor(this.fragment.getActivity().getResources().getColor(R.color.black));
                textView5.setText(formatCurrency3);
            } else {
                String priceText;
                if (genreGoods.goodsLists.get(2).cutRatio != null && !genreGoods.goodsLists.get(2).cutRatio.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    LogFormat.appendBoth(CommonUtils.formatCurrency(Integer.parseInt(genreGoods.goodsLists.get(2).salePrice)), builder, " (");
                    priceText = LogFormat.appendBothToString(builder, genreGoods.goodsLists.get(2).cutRatio, "%OFF)");
                } else {
                    priceText = CommonUtils.formatCurrency(Integer.parseInt(genreGoods.goodsLists.get(2).salePrice));
                }
                String discountLabel = LogFormat.getString(this.fragment, R.string.product_status_discount);
                int color;
                if (genreGoods.goodsLists.get(2).goodsStatus.contains(discountLabel)) {
                    LogFormat.applyBackgroundColor(this.fragment, R.color.list_item_sealing_type_1, textView5);
                    color = LogFormat.getColor(this.fragment, R.color.angelic_white);
                } else {
                    LogFormat.applyBackgroundColor(this.fragment, R.color.list_item_sealing_type_2, textView5);
                    color = LogFormat.getColor(this.fragment, R.color.list_item_text_color);
                }
                textView5.setTextColor(color);
                textView5.setText(priceText);
            }
            TextView textView6 = (TextView) view.findViewById(R.id.genre_ranking_status_3_textView);
            if (!(genreGoods.goodsLists.get(2).goodsStatus == null || genreGoods.goodsLists.get(2).goodsStatus.isEmpty())) {
                LogFormat.appendBothAndSetText(LogFormat.newBuilder("["), genreGoods.goodsLists.get(2).goodsStatus, "]", textView6);
            }
            // Opens the goods of entry 2 of the captured genre.
            linearLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if (HomeRankingPagerAdapter.this.fragment.isCurrentFragment() && !HomeRankingPagerAdapter.this.fragment.buttonClickLocked) {
                        HomeRankingPagerAdapter.this.fragment.lockButtonClick();
                        HomeRankingPagerAdapter.this.fragment.showProductDetails(genreGoods.goodsLists.get(2).goods);
                        HomeRankingPagerAdapter.logBestSellerTap(HomeRankingPagerAdapter.this);
                    }
                }
            });
        }
        ((LinearLayout) view.findViewById(R.id.link_ranking_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // Logged before the check on every tap, like the other link buttons.
                AnalyticsTracker.instance.track("ranking_genre_detail", null);
                if (HomeRankingPagerAdapter.this.fragment.isCurrentFragment() && !HomeRankingPagerAdapter.this.fragment.buttonClickLocked) {
                    HomeRankingPagerAdapter.this.fragment.lockButtonClick();
                    RenteNorFragment hostFragment = HomeRankingPagerAdapter.this.fragment;
                    if (hostFragment.getNanoActivity() != null) {
                        Fragment listFragment = new GenreRankingListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("genre_ranking_key", HomeRankingPagerAdapter.this.genreRankingKey);
                        // genre_name comes from the captured genre, so the full list opens for
                        // this page's genre together with the shared genre key.
                        bundle.putString("genre_name", genreGoods.genreName);
                        bundle.putBoolean("is_men", HomeRankingPagerAdapter.this.isMen);
                        listFragment.setArguments(bundle);
                        Bundle arguments = listFragment.getArguments();
                        arguments.putInt("BUNDLE_ID_ANIMATION", 1);
                        listFragment.setArguments(arguments);
                        hostFragment.showFragment(listFragment, true);
                    }
                }
            }
        });
    }

    /**
     * Loads a ready URL into the view. findViews is called before either branch. A null or empty
     * URL hides the loading indicator and loads nothing. Each call makes a new ImageLoader bound
     * to the host fragment.
     */
    public final void loadImage(LoadingImageView loadingImageView, String str) {
        loadingImageView.findViews();
        if (TextUtils.isEmpty(str)) {
            loadingImageView.setLoadingVisible(false);
            return;
        }
        new ImageLoader(this.fragment).load(str, loadingImageView, null);
    }

    /**
     * Same as loadImage, except that the stored value is first turned into a URL by
     * CommonUtils.toImageUrl. Used for total and genre goods images; coordinate images use
     * loadImage.
     */
    public final void loadEncodedImage(LoadingImageView loadingImageView, String str) {
        loadingImageView.findViews();
        if (TextUtils.isEmpty(str)) {
            loadingImageView.setLoadingVisible(false);
            return;
        }
        new ImageLoader(this.fragment).load(CommonUtils.toImageUrl(str), loadingImageView, null);
    }

    /**
     * Removes the page view that instantiateItem returned, then clears the drawables of the three
     * total image views and the three coordinate image views. Each view is looked up by id and
     * null-checked before clearing.
     */
    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        View view = (View) obj;
        viewGroup.removeView(view);
        LoadingImageView loadingImageView = (LoadingImageView) view.findViewById(R.id.first_ranking_image);
        if (loadingImageView != null) {
            loadingImageView.setImageDrawable(null);
        }
        LoadingImageView loadingImageView2 = (LoadingImageView) view.findViewById(R.id.second_ranking_image);
        if (loadingImageView2 != null) {
            loadingImageView2.setImageDrawable(null);
        }
        LoadingImageView loadingImageView3 = (LoadingImageView) view.findViewById(R.id.third_ranking_image);
        if (loadingImageView3 != null) {
            loadingImageView3.setImageDrawable(null);
        }
        LoadingImageView loadingImageView4 = (LoadingImageView) view.findViewById(R.id.first_coordinate_image);
        if (loadingImageView4 != null) {
            loadingImageView4.setImageDrawable(null);
        }
        LoadingImageView loadingImageView5 = (LoadingImageView) view.findViewById(R.id.second_coordinate_image);
        if (loadingImageView5 != null) {
            loadingImageView5.setImageDrawable(null);
        }
        LoadingImageView loadingImageView6 = (LoadingImageView) view.findViewById(R.id.third_coordinate_image);
        if (loadingImageView6 != null) {
            loadingImageView6.setImageDrawable(null);
        }
    }

    /**
     * Static helper, called with the adapter after each product or coordinate tap that passes the
     * check. A null argument reaches throw null, which raises a NullPointerException. Otherwise it
     * sends the HOME_BEST_SELLER screen event and then the home_best_seller analytics event.
     */
    public static void logBestSellerTap(HomeRankingPagerAdapter homeRankingPagerAdapter) {
        if (homeRankingPagerAdapter == null) {
            throw null;
        }
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.HOME_BEST_SELLER, null, null);
        AnalyticsTracker.instance.track("home_best_seller", null);
    }
}
