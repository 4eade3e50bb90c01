/*
 * Shows a vertical list of GoodsDetail.Styling entries through ProductAdapter and sets the toolbar
 * to STYLING_DETAIL whenever the panel becomes visible or the screen reloads. The stylings field
 * is handed to the adapter when the view is created, so it must be assigned before onCreateView
 * runs.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.listeners.ProductAdapter;
import app.coordinate.model.GoodsDetail;

import java.util.List;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class StylingDetailFragment extends RenteNorFragment{

    public RecyclerView recyclerView;
    /**
     * Assigned from outside before the view is created; it is passed to ProductAdapter as is.
     */
    public List<GoodsDetail.Styling> stylings;
    public ProductAdapter stylingAdapter;

    @Override
    public void setPanelVisible(boolean visible) {
        // reload makes the same call, so both paths leave the toolbar in the STYLING_DETAIL state.
        this.getNanoActivity().setToolbarAndNavState(
                this,
                RenteNorToolbar.ToolbarState.STYLING_DETAIL,
                false,
                true
        );
    }

    @Override
    public void reload() {
        this.getNanoActivity().setToolbarAndNavState(
                this,
                RenteNorToolbar.ToolbarState.STYLING_DETAIL,
                false,
                true
        );
    }

    @Override
    public int getLayoutResId() {
        return R.layout.frg_styling_detail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 親クラスViewクリエイト処理
        super.onCreateView(inflater, container, savedInstanceState);

        // 商品アダプタ更新
        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The adapter receives this fragment and the stylings list as they are at view creation.
        stylingAdapter = new ProductAdapter(this, stylings);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(stylingAdapter);

        return rootView;
    }

    @Override
    public void loadPage(String targetUrl, String toolbarTitle){}

    @Override
    public void onAction(){}
}
