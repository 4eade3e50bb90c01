/*
 * Shows the selected store's details, a BarChart of per-day data chosen with a day-of-week
 * spinner, and a text that counts the minutes since the data was collected. setView must run after
 * the layout is inflated. It wires the click targets, creates a StoreInfoPresenter with this
 * layout as its view, fills the spinner and sets the panels through updateShopViews. loadShopData
 * sends a request through the presenter, and the result returns as onBarSelected or onFailure;
 * both clear the loading flag. The selected shop code comes from AppPreferences, and whether a
 * store exists comes from the StoreDataManager singleton.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.data.StoreDataManager;
import app.shop.Shop;
import app.store.request.StoreInfoPresenter;
import app.storage.AppPreferences;
import app.net.callback.ViewCallback;

import java.util.Calendar;
import java.util.Locale;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import n.a.a;

public class StoreLocationLayout extends FrameLayout implements View.OnClickListener, ViewCallback {
    // ログ用タグ
    public final static String TAG = StoreLocationLayout.class.getSimpleName();

    public Context context;

    /**
     * When true, setShop formats shop names that lack a known prefix through map_marker_str.
     */
    public boolean prefixShopName;

    public TextView elapsedText;
    public BarChart chart;
    /**
     * Minutes since the chart data's timestamp. It is set in onBarSelected and then advanced by
     * one on each run of elapsedUpdater.
     */
    public long elapsedMinutes;

    /**
     * loadShopData needs both flags: hasShop comes from the stored shop code in updateShopViews,
     * shopSelected from the last setShop call.
     */
    public boolean hasShop;
    public boolean shopSelected;

    public Shop shop;

    public ShopListener listener;

    public Spinner daySpinner;

    public ArrayAdapter<DayItem> dayAdapter;

    public StoreInfoPresenter presenter;

    /**
     * Set when a request starts and cleared by onFailure or onBarSelected. Calls to loadShopData
     * in between return at once.
     */
    public boolean loading;


    public Runnable elapsedUpdater = new Runnable() {
        @Override
        public void run() {
            // The post-increment shows the current value before advancing it. A first run at 2
            // minutes shows 2, and the run one minute later shows 3.
            elapsedText.setText(getContext().getResources().getString(R.string.compare_txt_elapsedtime, elapsedMinutes ++));
            // Re-posts itself every 60 seconds. onBarSelected removes any pending copy before
            // posting, so only one chain runs at a time.
            postDelayed(this, 60 * 1000);
        }
    };

    // クリック時のリスナー
    public interface ShopListener {

    }

    /**
     * One spinner entry. position is the weekday index (Calendar.DAY_OF_WEEK minus 1, so 0 is
     * Sunday), and displayName is the long Japanese weekday name.
     */
    public static class DayItem {
        public int position;
        public int calendarDay;
        public String displayName;

        /**
         * Fills the fields from today's date. setView then overwrites all three for each entry.
         */
        public DayItem() {
            Calendar calendar = Calendar.getInstance();
            calendarDay = calendar.get(Calendar.DAY_OF_WEEK);
            position = calendarDay - 1;
            displayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.JAPAN);
        }

        public int getDateId() {
            Calendar calendar = Calendar.getInstance();
            int systemPosition = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            String displayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.JAPAN);
            // Counts the days back to the most recent earlier occurrence of this weekday, with
            // today giving 7 instead of 0. On a Wednesday (3), Tuesday (2) gives 7 - (−1 + 7) % 7
            // = 1, Thursday (4) gives 7 - 8 % 7 = 6, and Wednesday gives 7.
            return 7 - (position - systemPosition + 7) % 7;
        }

        @Override
        public String toString() {
            // Spinnerに表示するテキスト
            return displayName;
        }
    }

    /**
     * This method must run before loadShopData and updateShopViews, because it assigns chart,
     * presenter and daySpinner, which those methods use without null checks.
     */
    public void setView(boolean prefixShopName) {
        this.prefixShopName = prefixShopName;

        // 店舗選択エリアのクリック
        findViewById(R.id.ic_store_location_layout).setOnClickListener(this);

        // 店舗の地図表示
        TextView mapLink = (TextView) findViewById(R.id.text_map);
        mapLink.setOnClickListener(this);
        mapLink.setPaintFlags(mapLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.ic_shop_map).setOnClickListener(this);

        chart = (BarChart) findViewById(R.id.typeChart);

        presenter = new StoreInfoPresenter();
        presenter.view = this;

        daySpinner = (Spinner) findViewById(R.id.spinner_day);
        // Starting from today, the loop adds one day per pass and stores each entry at its weekday
        // index. After seven passes the array runs from Sunday at index 0 to Saturday at index 6,
        // whatever today is.
        DayItem[] dayItems = new DayItem[7];
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < dayItems.length; i++) {
            DayItem item = new DayItem();
            // calendarの曜日をitemにセットし、曜日に応じた位置に格納する。
            item.calendarDay = calendar.get(Calendar.DAY_OF_WEEK);
            item.position = item.calendarDay - 1;
            item.displayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.JAPAN);
            dayItems[item.position] = item;
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }
        dayAdapter = new DayAdapter(getContext(), R.layout.component_simple_spinner_item, dayItems);
        daySpinner.setAdapter(dayAdapter);

        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                DayItem item = (DayItem) adapterView.getItemAtPosition(position);
                int dateId = item.getDateId();
                // Each selection redraws the chart for that day's getDateId value, a number from 1
                // to 7.
                chart.refreshChart(dateId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        Calendar now = Calendar.getInstance();
        int currentDayKey = now.get(Calendar.DAY_OF_WEEK) - 1; // 0-6
        String dayName = now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.JAPAN);
        // Selects today's entry. Its index matches the array layout built above.
        daySpinner.setSelection(currentDayKey);

        elapsedText = (TextView) findViewById(R.id.store_elapsed_text);
        elapsedText.setOnClickListener(this);

        // Depends on chart being assigned a few lines above.
        updateShopViews();
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.ic_shop_map:
            case R.id.text_map:
                // The map opens only when a shop has been set. The label uses the same
                // map_marker_str format that setShop uses for prefixed names.
                if (shop != null) {
                    String label = getContext().getString(R.string.map_marker_str, shop.name);
                    String latitude = shop.latitude;
                    String longitude = shop.longitude;

                    if (this.context instanceof RenteNorActivity) {
                        RenteNorActivity activity = (RenteNorActivity) this.context;
                        // The coordinates must be numeric strings, or Double.valueOf throws. The
                        // map opens only when the context is a RenteNorActivity.
                        activity.openMap(Double.valueOf(latitude), Double.valueOf(longitude), label);
                    }
                }
                break;
            case R.id.store_elapsed_text:
                // Tapping the elapsed-time text asks for a forced reload. loadShopData still skips
                // it while no shop is set or a load is running.
                loadShopData(true);
                break;
            default:
                // ShopListener declares no methods. Setting one only turns on this branch; it is
                // never called.
                if (listener != null) {
                    // The fragment whose view holds this layout (MypageStoreLocationFragment)
                    // handles the tap. Its click wait stops a second tap from opening the store
                    // picker again.
                    RenteNorFragment fragment = FragmentManager.findFragment(this);
                    if (!fragment.isCurrentFragment()) {
                        a.f("no show Fragment");
                    } else if (viewId == R.id.ic_store_location_layout) {
                        if (fragment.buttonClickLocked) {
                            a.f("click wait");
                        } else {
                            // Locks clicks before opening the list, so a tap while the lock is
                            // held only logs.
                            fragment.lockButtonClick();
                            fragment.showStoreLocationList(true);
                        }
                    }
                }
                break;
        }
    }

    /**
     * An overload of View.setOnClickListener taking a ShopListener. The inherited one taking a
     * View.OnClickListener is not replaced.
     */
    public void setOnClickListener(ShopListener l) {
        this.listener = l;
    }


    public void setShop(Shop shop) {
        if (shop != null) {
            this.shop = shop;
            shopSelected = true;

            findViewById(R.id.small_store_info).setVisibility(View.VISIBLE);
            findViewById(R.id.big_store_info).setVisibility(View.GONE);
            findViewById(R.id.lay_storeInfo).setVisibility(View.VISIBLE);

            TextView shopNameView = (TextView) findViewById(R.id.text_shopName);
            String rawShopName = shop.name;
            String shopName;
            // Example: with prefixShopName true and a name that starts with none of the three
            // prefix strings, the name goes through map_marker_str. An empty name, or any name
            // when prefixShopName is false, is shown as is.
            if (!prefixShopName
                    || TextUtils.isEmpty(rawShopName)
                    || rawShopName.startsWith(getContext().getString(R.string.shop_prefix_ym))
                    || rawShopName.startsWith(getContext().getString(R.string.shop_prefix_nano))
                    || rawShopName.startsWith(getContext().getString(R.string.shop_prefix_universe))) {
                shopName = rawShopName;
            } else {
                shopName = getContext().getString(R.string.map_marker_str, rawShopName);
            }
            shopNameView.setText(shopName);

            ((TextView) findViewById(R.id.text_reseveItem)).setText(shop.notice);
            ((TextView) findViewById(R.id.text_address)).setText(context.getString(R.string.label_shop_address, shop.zipCode, shop.address1, shop.address2));
            ((TextView) findViewById(R.id.text_building)).setText(shop.address3);

        } else {
            // Only the selection flag and the panels change; the shop field keeps its last value.
            // Until setShop gets a non-null shop again, loadShopData does nothing.
            shopSelected = false;

            findViewById(R.id.small_store_info).setVisibility(View.GONE);
            findViewById(R.id.big_store_info).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_storeInfo).setVisibility(View.GONE);
        }
    }


    public void updateShopViews() {
        StoreDataManager manager = StoreDataManager.getInstance();
        String shopCode = AppPreferences.getSelectShopCode(context);
        String uuid = manager.getStoreUuid(shopCode);
        // StoreDataManager must return a non-null id, and "-1" means the stored shop code has no
        // store.
        hasShop = !uuid.equals("-1");

        // Data is shown only when a store exists and the chart has totals; otherwise the
        // load-error panel is shown. Before any data is set, that depends on chart.hasTotal().
        if (hasShop && chart.hasTotal()) {
            findViewById(R.id.data_display_Item).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_loadErrorItem).setVisibility(View.GONE);
        } else {
            findViewById(R.id.data_display_Item).setVisibility(View.GONE);
            findViewById(R.id.lay_loadErrorItem).setVisibility(View.VISIBLE);
        }
    }


    public StoreLocationLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
    }



    public void loadShopData(boolean forceRefresh) {
        if (!hasShop || !shopSelected || loading) { // 店舗を未登録の場合や店舗を選択していない場合は、指定されてもデータを取得しない
            return;
        }
        loading = true;
        // The chart is switched to its chart state before the request. The result later replaces
        // it with data or with the no-data view.
        chart.showChart();
        String shopCode = AppPreferences.getSelectShopCode(context);
        presenter.loadStoreLimit(shopCode, forceRefresh);
    }

    /**
     * On failure the chart shows no data and loading is cleared, so the next tap on the elapsed
     * text can retry.
     */
    @Override
    public void onFailure(Throwable error) {
        chart.showNoData();
        loading = false;
        error.getMessage();
    }

    @Override
    public void onBarSelected(BarChart.BarData data, long timeStamp) {
        // 新しいデータの選択表示
        chart.showNoData();
        // showNoData runs before setData, so the chart is reset before the new data goes in.
        chart.setData(data);

        // 店舗情報の表示を更新
        updateShopViews();

        // タイムスタンプから経過時間を計算
        if (chart.hasTotal()) {
            // 選択された曜日を更新
            Calendar calendar = Calendar.getInstance();
            int systemDayKey = calendar.get(Calendar.DAY_OF_WEEK) - 1; // 0-6
            String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.JAPAN);
            int selected = daySpinner.getSelectedItemPosition();
            // Selecting a different position fires the spinner listener, which redraws the chart
            // for today.
            if (selected != systemDayKey) {
                daySpinner.setSelection(systemDayKey);
            } else {
                // 選択された曜日に変化がない時
                // Spinnerは反応しないので、システムから取得した曜日を元にデータを表示する
                Calendar now = Calendar.getInstance();
                int nowDayKey = now.get(Calendar.DAY_OF_WEEK) - 1;
                now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.JAPAN);
                // Both day keys come from the current time, so the argument is 7, the same value
                // getDateId gives for today's entry. It differs only if the date changes between
                // the two reads.
                chart.refreshChart(7 - (systemDayKey - nowDayKey + 7) % 7);
            }

            // 集計日付を更新
            long now = System.currentTimeMillis();
            // Example: a timestamp 150 000 ms old gives 150 seconds, and 150 / 60 = 2 whole
            // minutes.
            long elapsedSeconds = (now - timeStamp) / 1000;
            elapsedMinutes = elapsedSeconds / 60;

            // 1分に1回の経過時間表示を開始
            removeCallbacks(elapsedUpdater);
            // post runs the updater on the UI thread's queue, so the text shows the new minute
            // count at once and then counts up every minute.
            post(elapsedUpdater);
        }

        // Cleared here whether or not the chart has totals.
        loading = false;
    }


    /**
     * Styles the open drop-down so that the currently selected day stands out.
     */
    class DayAdapter extends ArrayAdapter<DayItem> {

        public DayAdapter(Context context, int resource, DayItem[] objects) {
            super(context, resource, objects);

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            long selected = daySpinner.getSelectedItemId();
            long id = getItemId(position);
            TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
            // ArrayAdapter uses the position as the item id, so this compares each row's position
            // with the selected one. The selected day gets 13dip black text, and the others get
            // 12dip in the graph text colour.
            if (id == selected) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setTextColor(ContextCompat.getColor(context, R.color.string_black));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setTextColor(ContextCompat.getColor(context, R.color.color_common_graphText));
            }
            return textView;
        }
    }
}
