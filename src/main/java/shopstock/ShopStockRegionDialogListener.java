/*
 * On click, builds a region picker from the fragment's area list that shows area names and gives
 * the matching area codes to ShopStockRegionSelectListener, which records the pick. The
 * AlertDialog is wrapped in the fragment's dialog fragment, stored in mapDialog and shown through
 * the fragment manager. The shops list must be non-null when the click arrives.
 */
package shopstock;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.talbeza.android.abfsdk.R;

import java.util.ArrayList;
import java.util.List;

import app.stock.AreaInfo;
import jp.co.rentenor.crewmembersapp.activity.shopStock.ShopStockFragment;

public class ShopStockRegionDialogListener implements View.OnClickListener {

    public final ShopStockFragment fragment;

    @Override
    public void onClick(View view) {

        List<String> text = new ArrayList<String>();
        List<String> code = new ArrayList<String>();

        // text and code are filled in the same loop, so index i of items and index i of list_items
        // refer to the same AreaInfo. The picked row index is used to read list_items.
        for (AreaInfo shop : this.fragment.shops) {
            text.add(shop.areaName);
            code.add(shop.areaCode);
        }
        String[] items = text.toArray(new String[text.size()]);
        String[] list_items = code.toArray(new String[code.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this.fragment.getContext(), R.style.Theme_AppCompat_Dialog_Alert);
        // Dialog title text, shown as is.
        builder.setTitle("地域を選択");
        ShopStockRegionSelectListener selectListener = new ShopStockRegionSelectListener(this.fragment, list_items);
        builder.setItems(items, selectListener);

        AlertDialog regionDialog = builder.create();
        // The dialog fragment gets the item names as the STRING_ARRAY_ITEMS argument and the built
        // AlertDialog through its dialog field, both before show is called.
        this.fragment.mapDialog = new ShopStockFragment.ShopStockDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("STRING_ARRAY_ITEMS", items);
        this.fragment.mapDialog.setArguments(bundle);
        ShopStockFragment.ShopStockDialogFragment dialogFragment = this.fragment.mapDialog;
        dialogFragment.dialog = regionDialog;
        // The dialog fragment's own tag is passed as the show tag.
        dialogFragment.show(this.fragment.getFragmentManager(), dialogFragment.getTag());
    }

    public ShopStockRegionDialogListener(ShopStockFragment fragment) {
        this.fragment = fragment;
    }
}
