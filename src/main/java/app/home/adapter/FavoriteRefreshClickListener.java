/*
 * Collapses the function views of the three favorite lists when tapped. The host adapter's
 * fragment is cast to FavoriteFragment, and the adapters of its all, my-shop and vicinity recycler
 * views are cast to FavoriteListAdapter, so each of those lists must already have such an adapter
 * set.
 */
package app.home.adapter;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.farvorite.FavoriteFragment;

public class FavoriteRefreshClickListener implements View.OnClickListener
{
    public final FavoriteListAdapter host;

    public FavoriteRefreshClickListener(FavoriteListAdapter presenter)
    {
        host = presenter;
    }

    @Override
    public void onClick(View v)
    {
        FavoriteFragment fragment = (FavoriteFragment) host.fragment;
        FavoriteListAdapter allAdapter = (FavoriteListAdapter) fragment.allRecyclerView.getAdapter();
        FavoriteListAdapter myshopAdapter = (FavoriteListAdapter) fragment.myShopRecyclerView.getAdapter();
        FavoriteListAdapter vicinityAdapter = (FavoriteListAdapter) fragment.vicinityRecyclerView.getAdapter();

        // All three lists are collapsed together, not just the one holding the tapped view.
        allAdapter.hideFunctionView();
        myshopAdapter.hideFunctionView();
        vicinityAdapter.hideFunctionView();
    }
}
