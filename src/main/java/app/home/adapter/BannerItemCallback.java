/*
 * Handles a tap on a scene banner item. It reaches the product details fragment through the
 * payload's marker and asks it to show the details for the chosen heading, but only when that
 * fragment is the current one and its click lock is free.
 */
package app.home.adapter;

import util.log.Logger;

import app.cart.listeners.ProductDetailsCallback;

import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;

public class BannerItemCallback implements SceneListAdapter.OnSceneSelectedListener {
    public final ProductDetailAdapter.SceneHolder.ScenePayload holder;

    /**
     * The scene holder argument is not stored; only the payload is kept.
     */
    public BannerItemCallback(ProductDetailAdapter.SceneHolder sceneHolder, ProductDetailAdapter.SceneHolder.ScenePayload holder) {
        this.holder = holder;
    }

    @Override
    public void onSceneSelected(String headingValue) {
        // シーンバナーアイテム押下時の処理
        ProductDetailsCallback productItemCallback = (ProductDetailsCallback) holder.marker;
        // The marker must be a ProductDetailsCallback, or the cast above throws.
        Logger.info("シーンバナーアイテム is Clicked");
        // A tap is dropped when the fragment is not current or the lock is already held. Otherwise
        // the lock is taken before the details are shown, so later taps meet the buttonClickLocked
        // check while it is held.
        if (!productItemCallback.fragment.isCurrentFragment()) {
            Logger.log(ProductDetailsFragment.TAG, "no show Fragment");
        } else if (productItemCallback.fragment.buttonClickLocked) {
            Logger.log(ProductDetailsFragment.TAG, "click wait");
        } else {
            productItemCallback.fragment.lockButtonClick();
            productItemCallback.fragment.showSceneDetails(headingValue);
        }
    }
}
