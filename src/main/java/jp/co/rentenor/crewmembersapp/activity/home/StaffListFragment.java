/*
 * Adds a screen class with a tag constant and no behaviour beyond RenteNorFragment's own view
 * creation.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;

/**
 * Screen with no layout (getLayoutResId returns 0) and empty callbacks. A tap on btn_buy_selection
 * runs only the current-screen and buttonClickLocked checks, then nothing else.
 */
public class StaffListFragment extends RenteNorFragment implements View.OnClickListener {
    /**
     * Equals the simple class name, "StaffListFragment".
     */
    public static final String STAFF_LIST_TAG = StaffListFragment.class.getSimpleName();

    @Override
    public void onClick(View v) {
        // 自画面判定
        if(!isCurrentFragment()){return;}

        switch (v.getId()) {
            case R.id.btn_buy_selection:
                // 二重起動防止
                if(buttonClickLocked){
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void loadPage(String targetUrl, String toolbarTitle){}


    @Override
    public void setPanelVisible(boolean visible) {
    }

    @Override
    public void reload() {
    }

    @Override
    public int getLayoutResId() {
        // 0 is the layout id handed to the base class.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 親クラスViewクリエイト処理
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns whatever rootView the superclass call left.
        return rootView;
    }

    @Override
    public void onAction() {
    }

}
