/*
 * Shows a store card for the selected shop. With a staff member it shows their photo, name and
 * store name; without one it shows a prompt. It also shows a bar chart whose data is loaded
 * through a StoreInfoPresenter that gets this view as its callback. Three flags gate the chart:
 * setShop sets shopNameSet, updateChartVisibility sets shopValid, and loading marks a request in
 * flight. refresh starts a load, and onBarSelected or onFailure ends it. refresh does nothing
 * until setShop has run with a non-empty name, because it needs both shopValid and shopNameSet.
 */
package app.ui.listener;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.coordinate.model.Staff;
import app.core.ModelHolder;
import app.core.TypedEvents;
import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.data.ShopCache;
import app.data.StoreDataManager;
import app.data.StoreHolder;
import app.net.callback.ViewCallback;
import app.storage.AppPreferences;
import app.store.request.StoreInfoPresenter;
import app.util.CommonUtils;
import app.util.ImageLoader;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.widget.BarChart;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

import text.LogFormat;

public class StoreInfoView extends FrameLayout implements ViewCallback {
    public BarChart chart;
    public TextView actionView;
    public TextView secondaryButton;
    public TextView tertiaryButton;
    public LoadingImageView loadingImage;
    public TextView detailButton;
    public View contentView;
    public View emptyView;
    public TextView storeNameView;
    public TextView titleView;
    public TextView noDataView;
    /**
     * Set from refresh until onBarSelected or onFailure runs. While it is true, refresh starts no
     * second request.
     */
    public boolean loading;
    /**
     * Becomes true in setShop once the shop name label is non-empty. Nothing here resets it.
     */
    public boolean shopNameSet;
    public StoreInfoPresenter presenter;
    /**
     * False when StoreDataManager returns "-1" as the store UUID for the selected shop code. It is
     * recomputed on each updateChartVisibility call.
     */
    public boolean shopValid;

    public StoreInfoView(Context context)
    {
        super(context);
        // attachToRoot is true, so the inflated views become children of this frame, and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.store_view, (ViewGroup)this, true);
        this.chart = (BarChart)this.findViewById(R.id.chart_layout);
        this.contentView = this.findViewById(R.id.view_content);
        this.emptyView = this.findViewById(R.id.view_empty);
        this.loadingImage = (LoadingImageView)this.findViewById(R.id.staff_image);
        this.loadingImage.findViews();
        this.loadingImage.setCircleView(1.0F);
        this.storeNameView = (TextView)this.findViewById(R.id.store_name);
        this.titleView = (TextView)this.findViewById(R.id.staff_name);
        this.noDataView = (TextView)this.findViewById(R.id.store_info);
        this.detailButton = (TextView)this.findViewById(R.id.detail_page);
        this.actionView = (TextView)this.findViewById(R.id.configure);
        this.secondaryButton = (TextView)this.findViewById(R.id.reload);
        this.tertiaryButton = (TextView)this.findViewById(R.id.switch_shop);
        this.presenter = new StoreInfoPresenter();
        // Gives the presenter this view as its ViewCallback, the interface whose onFailure and
        // onBarSelected this class implements.
        this.presenter.view = this;
    }

    public void onReserveClick(Staff staff, View v) {
        // Publishes the staff, wrapped in a ModelHolder, on the shared event subject, then logs
        // the reserve tap to both tracking services.
        TypedEvents.subject.onNext(new ModelHolder(staff));
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.MYPAGE_PAGE_STAFF_RESERVE, null, null);
        AnalyticsTracker.instance.track("mypage_staff_reserve", null);
    }

    public void updateChartVisibility() {
        StoreDataManager storeDataManager = StoreDataManager.getInstance();
        Context context = this.getContext();
        if (storeDataManager == null) {
            throw null;
        } else {
            this.shopValid = !storeDataManager.getStoreUuid(AppPreferences.getSelectShopCode(context)).equals("-1");
            // All four checks must hold, so an invalid shop, a missing shop name, or chart data
            // without a total hides the chart. INVISIBLE keeps its space in the layout.
            this.chart.setVisibility((this.shopValid && this.shopNameSet && this.chart.hasTotal() && this.chart.canShowChart()) ? VISIBLE : INVISIBLE);
        }
    }

    public void showStoreInfo(Staff staff) {
        if (this.contentView != null && this.emptyView != null) {
            this.contentView.setVisibility(staff != null ? View.GONE : View.VISIBLE);
            this.emptyView.setVisibility(staff == null ? View.GONE : View.VISIBLE);
            if (staff != null) {
                ImageLoader imageLoader = new ImageLoader(this.getContext());
                imageLoader.circleCrop = true;
                imageLoader.load(staff.staffImage, this.loadingImage, null);
                this.titleView.setText(staff.staffName);
                // The store name is normalised: the prefix is removed, it is converted to
                // full-width kana, and a trailing 店 is appended unless one is already there.
                String text = staff.storeName;
                // Strip the brand prefix from the store name
                text = text != null && !text.isEmpty() ? staff.storeName.replaceAll("^(?i)sample・brand", "").trim() : "";
                text = CommonUtils.toFullWidthKana(text);
                if (!text.endsWith("店")) {
                    text = LogFormat.concat(text, "店");
                }

                this.storeNameView.setText(text);
                // The listener captures this staff, so each showStoreInfo call replaces what the
                // detail button reserves.
                this.detailButton.setOnClickListener((v) -> {
                    onReserveClick(staff, v);
                });
            } else if (StoreHolder.getStore() != null) {
                // With no staff, a selected store gets the no-data prompt. With no store at all,
                // the labels are hidden and the user is asked to configure a shop instead.
                this.showNoData();
            } else {
                this.noDataView.setVisibility(INVISIBLE);
                this.actionView.setVisibility(INVISIBLE);
                ((TextView)this.findViewById(R.id.info_label)).setText(R.string.configure_shop_info);
            }

        }
    }

    @Override
    public void onFailure(Throwable e) {
        chart.showNoData();
        // Clearing loading lets the next refresh start a new request.
        this.loading = false;
    }

    @Override
    public void onBarSelected(BarChart.BarData data, long time) {
        // The chart is reset before the new data goes in, visibility is recomputed for it, and
        // refreshChart runs only when the data can be drawn.
        this.chart.showNoData();
        this.chart.setData(data);
        this.updateChartVisibility();
        if (this.chart.hasTotal() && this.chart.canShowChart()) {
            this.chart.refreshChart(7);
        }

        this.loading = false;
    }

    public final void showNoData() {
        this.noDataView.setVisibility(VISIBLE);
        this.actionView.setVisibility(VISIBLE);
        ((TextView)this.findViewById(R.id.info_label)).setText(R.string.configure_available_reservation_dates);
    }

    public void refresh(boolean reload) {
        // Does nothing until both flags are set, or while a load is pending. The reload flag is
        // passed straight through to the presenter.
        if (this.shopValid && this.shopNameSet && !this.loading) {
            this.loading = true;
            this.chart.showChart();
            String shopCode = AppPreferences.getSelectShopCode(this.getContext());
            presenter.loadStoreLimit(shopCode, reload);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Overridden so that a listener set on this view goes to the three buttons rather than to
        // the frame itself.
        this.actionView.setOnClickListener(listener);
        this.secondaryButton.setOnClickListener(listener);
        this.tertiaryButton.setOnClickListener(listener);
    }

    public void setShop(String shopCode) {
        TextView shopNameView = (TextView)this.findViewById(R.id.shop_name);
        if (!TextUtils.isEmpty(shopCode)) {
            // When the cache has no name, the raw shop code is shown instead. An empty or null
            // code leaves the label and flags unchanged.
            String shopName = ShopCache.getInstance().getShopName(shopCode);
            if (shopName == null) {
                shopName = shopCode;
            }

            shopNameView.setText(shopName);
            // Only a non-empty label marks the name as set and re-evaluates shopValid and chart
            // visibility.
            if (shopNameView.length() > 0) {
                shopNameSet = true;
                updateChartVisibility();
            }
        }
    }
}
