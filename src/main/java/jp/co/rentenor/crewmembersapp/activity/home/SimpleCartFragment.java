/*
 * Shows a cart summary screen. onCreateView builds the list, hides the count and checkout views,
 * and calls loadCart. loadCart asks CartSession for the cart summary behind an overlay. On
 * success, the returned GoodsItem list replaces the adapter rows and drives the count label, the
 * formatted total, which of the list/checkout and empty-cart views are shown, and the toolbar
 * badge; on error, the same labels and views are drawn from an empty list. The static helpers take
 * the fragment as an argument and read its rootView, so onCreateView must have run before they are
 * called.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.adapter.CrewMemberListAdapter;
import app.cart.listeners.ConfirmErrorDialogFragment;
import app.data.AnalyticsTracker;
import app.data.CartSession;
import app.data.ContentRepository;
import app.data.KarteManager;
import app.coordinate.model.GoodsItem;
import app.coordinate.model.ListResponse;
import app.util.CommonUtils;

import n.a.a;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class SimpleCartFragment extends RenteNorFragment {
    public RecyclerView recyclerView;
    public CrewMemberListAdapter cartAdapter;

    /*
    Requests
    */
    public static void refreshCart(SimpleCartFragment SimpleCartFragment) {
        // Static entry point that reruns loadCart on the given fragment, so the overlay shows
        // again and every cart view is redrawn from the new response.
        SimpleCartFragment.loadCart();
    }

    public final void loadCart() {
        // start loading progress
        showOverlay();
        // getActivity() is dereferenced to reach the application's request queue, so this must
        // only run while the fragment is attached to a RenteNorActivity host.
        CartSession.getInstance().requestCartSummary(
                ((RenteNorApplication) getActivity().getApplication()).getRequestQueue(),
                new ContentRepository.ResultCallback2() {
                    @Override
                    public void onError() {
                        // A failed request is drawn as an empty cart: count 0, total 0, list and
                        // checkout hidden, empty layout shown. The toolbar badge keeps its
                        // previous state.
                        updateCartCount(SimpleCartFragment.this, Collections.<GoodsItem>emptyList());
                        updateTotalPrice(Collections.<GoodsItem>emptyList());
                        setCartContentVisible(SimpleCartFragment.this, false);
                        removeOverlay();
                    }

                    @Override
                    public void onComplete(Object data) {
                        // The response object is cast to ListResponse, and its items list feeds
                        // both the adapter and every label below.
                        List<GoodsItem> items = ((ListResponse) data).items;
                        // replace the cart list; only rows whose quantity changed are refreshed when the size is unchanged
                        CrewMemberListAdapter adapter = cartAdapter;
                        // The old rows are copied before clear() because items is refilled in
                        // place, and the comparison below needs the old quantities.
                        ArrayList<GoodsItem> previousItems = new ArrayList<>(adapter.items);
                        adapter.items.clear();
                        adapter.items.addAll(items);
                        // Example: 3 old rows and 2 new rows take the full refresh. 3 and 3 where
                        // only row 1 changed cnt from "1" to "2" notify only row 1.
                        if (previousItems.size() != adapter.items.size()) {
                            adapter.notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < previousItems.size(); i++) {
                                GoodsItem oldItem = previousItems.get(i);
                                GoodsItem newItem = adapter.items.get(i);
                                // Quantities are compared as strings with equals, so any textual
                                // difference in cnt counts as a change.
                                if (!oldItem.cnt.equals(newItem.cnt)) {
                                    adapter.notifyItemChanged(i);
                                }
                            }
                        }
                        updateCartCount(SimpleCartFragment.this, items);
                        updateTotalPrice(items);
                        setCartContentVisible(SimpleCartFragment.this, !items.isEmpty());
                        removeOverlay();

                        // set cart icon
                        RenteNorActivity activity = getNanoActivity();
                        // The badge is shown only when the cart has at least one row; it is left
                        // untouched when the activity has no toolbar.
                        boolean hasCartItem = !items.isEmpty();
                        RenteNorToolbar toolbar = activity.toolbar;
                        if (toolbar != null) {
                            toolbar.setShowBadge(hasCartItem);
                        }
                    }
                }
        );
    }

    public static void showErrorDialog(SimpleCartFragment SimpleCartFragment, String errorCode) {
        // map the server error code to the dialog's error id
        final int errorID;
        // Maps "500" to 12, "501" to 13 and "502" to 14. Any other code falls to 11.
        switch (errorCode) {
            case "500":
                errorID = 12;
                break;
            case "501":
                errorID = 13;
                break;
            case "502":
                errorID = 14;
                break;
            default:
                errorID = 11;
                break;
        }

        FragmentManager fragmentManager = SimpleCartFragment.getNanoActivity().getSupportFragmentManager();
        ConfirmErrorDialogFragment dialog = new ConfirmErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_ERROR_ID", errorID);
        dialog.setArguments(args);
        // This fragment is registered as target with request code 0; onActivityResult checks only
        // resultCode and the KEY_ERROR_ID extra, not the request code.
        dialog.setTargetFragment(SimpleCartFragment, 0);
        // The tag is always the simple class name, "SimpleCartFragment".
        String tag = SimpleCartFragment.class.getSimpleName();
        dialog.show(fragmentManager, tag);
    }

    public static void setItemQuantitySelection(SimpleCartFragment SimpleCartFragment, int itemPosition, GoodsItem cartItem) {
        // findViewHolderForAdapterPosition gives no holder for rows that are not currently laid
        // out, so the instanceof check makes off-screen positions a no-op.
        RecyclerView.ViewHolder rawViewHolder = SimpleCartFragment.recyclerView.findViewHolderForAdapterPosition(itemPosition);
        if (rawViewHolder instanceof CrewMemberListAdapter.CrewMemberViewHolder) {
            CrewMemberListAdapter.CrewMemberViewHolder viewHolder = (CrewMemberListAdapter.CrewMemberViewHolder) rawViewHolder;
            int cartQuantity = CommonUtils.parseIntSafe(cartItem.cnt);
            // The cart quantity is parsed from cnt, then findQuantityIndex turns that number into
            // the spinner position to select.
            int selection = CrewMemberListAdapter.CrewMemberViewHolder.findQuantityIndex(viewHolder, cartQuantity);
            viewHolder.quantitySpinner.setSelection(selection);
        }
    }

    /*
    Rendering
    */

    public static void updateCartCount(SimpleCartFragment SimpleCartFragment, final List<GoodsItem> items) {
        // Sums quantities, not rows. Example: two items with cnt "2" and "3" show 5.
        int count = 0;
        for (GoodsItem listItem : items) {
            count += CommonUtils.parseIntSafe(listItem.cnt);
        }

        TextView tvCartCount = (TextView) SimpleCartFragment.rootView.findViewById(R.id.count_in_cart);
        tvCartCount.setText(String.valueOf(count));
        // Both count labels start GONE in onCreateView and become visible after the first
        // response, whether it succeeded or failed.
        tvCartCount.setVisibility(View.VISIBLE);

        SimpleCartFragment.rootView.findViewById(R.id.count_in_cart_max).setVisibility(View.VISIBLE);
    }

    public static void setCartContentVisible(SimpleCartFragment SimpleCartFragment, Boolean visible) {
        RecyclerView recyclerView = (RecyclerView) SimpleCartFragment.rootView.findViewById(R.id.crew_member_cart_list);
        FrameLayout fl = (FrameLayout) SimpleCartFragment.rootView.findViewById(R.id.btnCheckout);
        LinearLayout ll = (LinearLayout) SimpleCartFragment.rootView.findViewById(R.id.cart_empty);
        // When hidden, the list is made INVISIBLE, so it keeps its layout space, while the
        // checkout button is GONE and the empty layout takes its place.
        if (visible) {
            recyclerView.setVisibility(View.VISIBLE);
            fl.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            fl.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
        }
    }

    public final void updateTotalPrice(List<GoodsItem> cartItems) {
        TextView textView = (TextView) rootView.findViewById(R.id.txt_total_price_COM);

        int subtotal = 0;
        for (GoodsItem item : cartItems) {
            // The sale price is used when it parses to a positive number; otherwise the regular
            // price is used. Example: salePrice "0", price "1200", cnt "2" adds 2400, while
            // salePrice "900" with cnt "2" adds 1800.
            int saleUnitPrice = CommonUtils.parseIntSafe(item.salePrice);
            if (saleUnitPrice <= 0) {
                saleUnitPrice = CommonUtils.parseIntSafe(item.price);
            }
            subtotal += saleUnitPrice * CommonUtils.parseIntSafe(item.cnt);
        }
        // Formats with the default locale's grouping, so 2400 shows as "2,400" under Japanese or
        // English locales.
        NumberFormat nf = NumberFormat.getNumberInstance();
        String total = nf.format(subtotal);
        textView.setText(total);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // When the extra is missing it defaults to 0. So only a RESULT_OK carrying an explicit 14
        // opens the cart URL and then pops this screen.
        int errorId = data.getIntExtra("KEY_ERROR_ID", 0);
        if (resultCode == Activity.RESULT_OK && errorId == 14) {
            String tabUrl = "https://store.example/jp/cart/cart.aspx";
            getNanoActivity().openCartSession(tabUrl);
            onBackPressed();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is used right after this call, so the superclass call is what sets it.
        super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.crew_member_cart_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no rows. loadCart fills the adapter's items in place.
        cartAdapter = new CrewMemberListAdapter(Collections.<GoodsItem>emptyList(), this);
        recyclerView.setAdapter(cartAdapter);
        updateTotalPrice(Collections.<GoodsItem>emptyList());
        View btnPurchase = rootView.findViewById(R.id.btn_purchase);
        // Checkout goes through onCheckoutClicked. The back button only pops this fragment.
        btnPurchase.setOnClickListener(this::onCheckoutClicked);
        rootView.findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        // Initial state: counts and checkout hidden and the list shown, until loadCart's callback
        // sets the real visibility.
        rootView.findViewById(R.id.crew_member_cart_content).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.count_in_cart).setVisibility(View.GONE);
        rootView.findViewById(R.id.count_in_cart_max).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnCheckout).setVisibility(View.GONE);
        rootView.findViewById(R.id.crew_member_cart_list).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.cart_empty).setVisibility(View.GONE);

        // Runs after the adapter is attached, because onComplete writes into cartAdapter.items and
        // notifies it.
        loadCart();

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SIMPLE_CART, null, null);
        AnalyticsTracker.instance.track("view_simple_cart", null);
        return rootView;
    }

    public void onCheckoutClicked(View view) {
        // Pops this cart screen first, then asks the host to open the cart fragment in the
        // purchase state. The cast requires the host to be a RenteNorActivity.
        onBackPressed();
        RenteNorActivity activity = (RenteNorActivity) getActivity();
        activity.openCartFragment(CartWebViewFragment.ProgressState.purchase, null);
        AnalyticsTracker.instance.track("view_cart", null);
    }

    @Override
    public void removeOverlay() {
        // Both overlay overrides toggle overlayContainer before running the base-class overlay
        // behaviour.
        overlayContainer.setVisibility(View.GONE);
        super.removeOverlay();
    }

    @Override
    public void showOverlay() {
        overlayContainer.setVisibility(View.VISIBLE);
        super.showOverlay();
    }


    @Override
    public boolean onBackPressed() {
        RenteNorActivity activity = getNanoActivity();
        // Pops the top back-stack entry unconditionally; returning true reports the back press as
        // handled.
        activity.getSupportFragmentManager().popBackStack();
        return true;

    }

    @Override
    public void setPanelVisible(boolean visible) {
        a.a("onTopVisibleFromMainActivity");
    }

    @Override
    public int getLayoutResId() {
        // Layout inflated by the superclass in onCreateView.
        return R.layout.frg_simple_cart;
    }

    @Override
    public void reload(){
        a.a("onTopVisibleFromMainActivity");
    }

    @Override
    public void onAction(){
       a.a("");
    }

    @Override
    public void loadPage(String targetUrl, String toolbarTitle){}

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Destroying this view also pops the activity's back stack through onBackPressed.
        onBackPressed();
    }
}
