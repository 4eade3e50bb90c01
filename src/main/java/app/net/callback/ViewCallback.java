package app.net.callback;

import android.content.Context;

import jp.co.rentenor.crewmembersapp.widget.BarChart;

/**
 * The view StoreInfoPresenter fills: the store traffic chart (StoreInfoView, StoreLocationLayout).
 */
public interface ViewCallback {
    /**
     * The view's context (a View's own getContext).
     */
    Context getContext();

    /**
     * The traffic data arrived; time is when it was refreshed.
     */
    void onBarSelected(BarChart.BarData data, long time);

    /**
     * Loading the traffic data failed.
     */
    void onFailure(Throwable error);
}
