/*
 * Loads three pieces of store data in a chain and hands the result to the view: the occupancy
 * limit, then the opening hours, then a total-occupancy JSON that BarChart.BarData.parse turns
 * into bar data. loadStoreLimit starts the chain; its handlers call loadStoreHours, whose handlers
 * call loadStoreTotal, which ends in view.onBarSelected or view.onFailure. Each step reuses values
 * cached in the StoreDataManager singleton when present. Otherwise it wraps a manager request in
 * Observable.create, runs it on the io scheduler and delivers on the main thread. Failures in the
 * first two steps are passed on as -1 or null instead of stopping the chain.
 */
package app.store.request;

import android.content.Context;

import app.data.StoreDataManager;
import app.net.callback.ViewCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

import jp.co.rentenor.crewmembersapp.widget.BarChart;

import org.json.JSONObject;

/**
 * Store info presenter to manage StoreDataMine and StoreHours data.
 */
public class StoreInfoPresenter {

    /**
     * Must be set before any load method runs, since each one reads view.getContext() first.
     */
    public ViewCallback view;

    public final void loadStoreHours(final String storeId, final boolean forceRefresh, final int storeTotal) {
        final StoreDataManager dataManager = StoreDataManager.getInstance();
        final Context context = view.getContext();
        Observable observable;

        // With no refresh today, this store's cached hours are cleared so the request below runs;
        // whenever storeNodes is non-null, storeId must be a key of storesById, because the lookup
        // result is dereferenced.
        if (dataManager.isRefreshedToday() == false) {
            StoreDataManager.StoreDirectory nodes = dataManager.storeNodes;
            if(nodes != null){
                nodes.storesById.get(storeId).hours = null;
            }
        }

        StoreDataManager.StoreDirectory nodes = dataManager.storeNodes;
        String [] storeHours;
        if (nodes != null && (storeHours = nodes.storesById.get(storeId).hours) != null) {
            observable = Observable.just(storeHours);
        }
        else {
            // Wrapped so that the manager request starts only on subscription, on the io thread
            // chosen below.
            observable = Observable.create(emitter -> dataManager.requestStoreHours(storeId,
                    "https://tenant.api.example/v1/storehours", context, emitter));
        }

        // The completion and subscription hooks are no-ops; results arrive on the main thread
        // through the two handlers.
        observable .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> onStoreHoursLoaded(storeId, forceRefresh, storeTotal, (String[]) value),
                        exc -> onStoreHoursError(storeId, forceRefresh, storeTotal, (Throwable) exc),
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()
                );
    }

    public final void loadStoreTotal(final String storeId, final boolean forceRefresh,
                                final int storeTotal, final String[] storeHours) {

        final StoreDataManager dataManager = StoreDataManager.getInstance();
        final Context context = view.getContext();


        if (!storeId.equals(dataManager.selectedStoreId)) {
            // if Store selection is changed...
            dataManager.dataMineResult = null;
            dataManager.selectedStoreId = storeId;
        }
        // The cache is dropped when the last refresh is 15 minutes (900000 ms) old or older, or
        // when forceRefresh is true; for example, a refresh 14 minutes ago keeps the cached JSON
        // unless forced.
        long diff = System.currentTimeMillis() - dataManager.lastRefreshTime;
        final boolean deleteCache = (diff >= 1000 * 60 * 15 ? true: false) || forceRefresh;

        if (deleteCache) {
            dataManager.dataMineResult = null;
        }

        JSONObject cache = dataManager.dataMineResult;
        Observable dataMineObservable;

        if (cache == null) {
            dataMineObservable = Observable.create(emitter -> dataManager.requestTotalOccupancy(storeId, context, emitter));
        } else {
            dataMineObservable = Observable.just(cache);
        }

        dataMineObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> showStoreTotal(storeTotal, storeHours, dataManager, (JSONObject) value),
                        exc -> onStoreTotalError((Throwable) exc),
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()
                );
    }

    /**
     * storeTotal can be -1 and storeHours null when earlier steps failed; both reach BarData.parse
     * unchanged, together with the manager's lastRefreshTime.
     */
    public void showStoreTotal(int storeTotal, String[] storeHours, StoreDataManager dataManager, JSONObject value) {
        String debugMessage = "";
        debugMessage += "::getStoreTotal: onNext: " + value;

        view.onBarSelected(BarChart.BarData.parse(value, storeTotal, storeHours), dataManager.lastRefreshTime);
    }


    public void loadStoreLimit(final String storeId, final boolean forceRefresh) {
        final StoreDataManager dataManager = StoreDataManager.getInstance();
        final Context context = view.getContext();
        Observable observable;
        if (dataManager.isRefreshedToday() == false) {
            StoreDataManager.StoreDirectory nodes = dataManager.storeNodes;
            if(nodes != null){
                // -1 marks "no cached occupancy", so setting it forces the request below.
                nodes.storesById.get(storeId).occupancy = -1;
            }

        }

        StoreDataManager.StoreDirectory nodes = dataManager.storeNodes;
        int storeLimit;
        // Any cached value other than -1 is reused, including 0.
        if (nodes != null && (storeLimit = nodes.storesById.get(storeId).occupancy) != -1) {
            observable = Observable.just(storeLimit);
        }
        else {
            observable = Observable.create(emitter -> dataManager.requestOccupancy(storeId,
                    "https://tenant.api.example/v2/datamine", context, emitter));
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> onStoreLimitLoaded(storeId, forceRefresh, (Integer) value),
                        exc -> onStoreLimitError(storeId, forceRefresh, (Throwable) exc),
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()
                );
    }



    /**
     * Continues the chain with the loaded hours; forceRefresh and storeTotal pass through
     * unchanged.
     */
    public void onStoreHoursLoaded(String storeId, boolean forceRefresh, int storeTotal,
                                    String [] storeHours) {
        Arrays.toString(storeHours);

        loadStoreTotal(storeId, forceRefresh, storeTotal, storeHours);
    }

    /**
     * A failure to load hours does not stop the chain; the total is still loaded, with null hours.
     */
    public void onStoreHoursError(String storeId, boolean forceRefresh, int storeTotal,
                                   Throwable exc) {
        String debugMessage = "";
        debugMessage += exc.getMessage();
        loadStoreTotal(storeId, forceRefresh, storeTotal, null);
    }

    /**
     * The only failure in the chain that reaches the view.
     */
    public void onStoreTotalError(Throwable exc) {
        String debugMessage = "";
        debugMessage += exc.getMessage();
        view.onFailure(exc);
    }

    /**
     * The loaded occupancy limit becomes the storeTotal for the next two steps.
     */
    public void onStoreLimitLoaded(String store, boolean forceRefresh, Integer storeLimit) {
        String debugMessage = "";
        debugMessage += "::getStoreLimit: " + storeLimit;
        loadStoreHours(store, forceRefresh, storeLimit);
    }

    /**
     * -1 stands in for the limit so the chain continues.
     */
    public void onStoreLimitError(String store, boolean forceRefresh, Throwable exc) {
        String debugMessage = "";
        debugMessage += exc.getMessage();
        loadStoreHours(store, forceRefresh, -1);
    }


}
