/*
 * Sends the tapped goods row's SKU to the fitting-cart API. onClick checks the fragment's
 * button-click lock and returns if it is set; otherwise it sets the lock, so a second tap before
 * the lock is cleared does nothing. It then builds a SkuRequest from the CartSession singleton's
 * session and key plus the item's SKU code. FittingCartApi.request runs on an io thread, and its
 * values and errors come back on the main thread to the API's onResult and onError, along with a
 * DelegatingCallbackItemAlt that wraps the cart and a FittingCartCallback.
 */
package app.home.adapter;

import android.view.View;

import com.android.volley.RequestQueue;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.store.request.FittingCartApi;
import app.data.CartSession;
import app.data.ContentRepository;
import app.data.DelegatingCallbackItemAlt;
import app.coordinate.model.GoodsItem;
import app.coordinate.model.SkuRequest;
import app.cart.listeners.FittingCartCallback;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.BaseFragment;
import jp.co.rentenor.crewmembersapp.activity.home.FittingCartFragment;

public class CartAddClickListener implements View.OnClickListener {
    public final GoodsListAdapter owner;
    /**
     * Set when the listener is built, while onClick reads owner.items at this index at click time,
     * so the list must still hold an item here when the row is tapped.
     */
    public final int position;

    public CartAddClickListener(GoodsListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        BaseFragment f = owner.fragment;
        if (f.buttonClickLocked) {
            String tag = GoodsListAdapter.TAG;
            return;
        }
        f.lockButtonClick();
        GoodsItem item = owner.items.get(position);
        // Request the cart API for the selected SKU
        {
            // The adapter's fragment is cast to FittingCartFragment, so this listener works only
            // for adapters whose fragment is of that type.
            FittingCartFragment fragment = (FittingCartFragment) owner.fragment;
            CartSession cart = CartSession.getInstance();
            RequestQueue volleyQueue = ((RenteNorApplication) fragment.getActivity().getApplication()).getRequestQueue();
            String skucd = item.goodsSkuCd;
            FittingCartCallback callback = new FittingCartCallback(fragment);
            SkuRequest request = new SkuRequest();
            request.session = cart.cartSession;
            request.key = cart.cartSessionKey;
            request.goodsSkuCode = skucd;
            ContentRepository repository = ContentRepository.getInstance();
            ContentRepository.ResultCallback2 result2 = new DelegatingCallbackItemAlt(cart, callback);
            FittingCartApi api = repository.fittingCartApi;
            api.listener = repository;
            Observable.create(emitter -> api.request(request, volleyQueue, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> api.onResult(result2, value), error -> api.onError(result2, error), FittingCartApi::onComplete, FittingCartApi::onSubscribe);
        }
    }

}
