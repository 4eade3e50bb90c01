/*
 * Shows the size table of one goods item identified by goodsId, which must be set before
 * onCreateView. When ContentRepository already holds the detail, the table is shown at once.
 * Otherwise a callback is registered with setShopListener under goodsId, the retry button is
 * wired, and loadMeasures requests the detail while setProgressState switches between the loading
 * indicator and the retry panel. On success the detail is read back from the repository and
 * showMeasureList builds the adapter.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.adapter.SizeTableAdapter;
import app.data.ContentRepository;
import app.data.StoreHolder;
import app.coordinate.model.GoodsDetail;
import app.member.MemberInfo;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class GoodsMeasureFragment extends RenteNorFragment implements SizeTableAdapter.MeasureLinkListener {

    public static final String TAG = GoodsMeasureFragment.class.getSimpleName();

    public String goodsId;
    public RecyclerView measureList;
    public GoodsDetail goods;
    public SizeTableAdapter measureAdapter;

    @Override
    public void setPanelVisible(boolean isVisible) {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.GOODS_MEASURE, false, true);
    }

    @Override
    public void loadPage(String url, String title) {
    }

    @Override
    public void onAction() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_goods_measure;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.measureList = (RecyclerView) this.rootView.findViewById(R.id.rankingList);
        this.goods = ContentRepository.getInstance().getProductDetail(this.goodsId);
        // A null detail means the repository has nothing for this goodsId yet, so the detail has
        // to be fetched.
        if (this.goods == null) {
            this.rootView.findViewById(R.id.retryPanel).findViewById(R.id.retryButton).setOnClickListener(this::onRetryClick);
            // The listener is registered before the request is sent, so it is in place when the
            // response arrives.
            ContentRepository.getInstance().setShopListener(this.goodsId, new ContentRepository.ResultCallback2(){
                @Override
                public void onError() {
                    if (!GoodsMeasureFragment.this.isCurrentFragment()) return;
                    setProgressState(false, true);
                }

                @Override
                public void onComplete(Object result) {
                    // The field is refreshed from the repository before the current-fragment
                    // check, so it is updated even when the views are left untouched.
                    GoodsMeasureFragment.this.goods = ContentRepository.getInstance().getProductDetail(GoodsMeasureFragment.this.goodsId);
                    if (!GoodsMeasureFragment.this.isCurrentFragment()) return;
                    setProgressState(false, false);
                    showMeasureList();
                }
            });
            loadMeasures();
        } else {
            showMeasureList();
        }
        return this.rootView;
    }

    @Override
    public void reload() {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.GOODS_MEASURE, false, true);
    }

    public void onRetryClick(View v) {
        // Drops taps while the inherited click lock is set, so repeated taps don't each send a
        // request.
        if (buttonClickLocked) return;
        lockButtonClick();
        loadMeasures();
    }

    public final void loadMeasures() {
        // Fallback values, used when no member is stored or a stored field is empty; each field is
        // overridden independently.
        String issueDate = "10";
        String expireDate = "6";
        MemberInfo member = StoreHolder.getStore();
        if (member != null) {
            if (!TextUtils.isEmpty(member.issueDate)) {
                issueDate = member.issueDate;
            }
            if (!TextUtils.isEmpty(member.expireDate)) {
                expireDate = member.expireDate;
            }
        }
        // Shows the loading indicator and hides the retry panel until the callback switches them.
        setProgressState(true, false);
        ContentRepository.getInstance().requestGoodsDetails(((RenteNorApplication) getNanoActivity().getApplication()).getRequestQueue(), this.goodsId, issueDate, expireDate);
    }

    public final void setProgressState(boolean progress, boolean retry) {
        this.rootView.findViewById(R.id.loadingIndicator).setVisibility(progress ? View.VISIBLE : View.GONE);
        this.rootView.findViewById(R.id.retryPanel).setVisibility(retry ? View.VISIBLE : View.GONE);
    }

    public final void showMeasureList() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // A new adapter is created on each call and is handed the current goods field; this
        // fragment receives its measure-link events.
        this.measureAdapter = new SizeTableAdapter(this, this.goods);
        this.measureAdapter.listener = this;
        this.measureList.setLayoutManager(manager);
        this.measureList.setAdapter(this.measureAdapter);
    }
}
