/*
 * Stores a GoodsFavoriteManager owner in a broadcast receiver whose onReceive takes no action on
 * any intent.
 */
package app.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GoodsReceiver extends BroadcastReceiver {

    public final GoodsFavoriteManager owner;

    /**
     * コンストラクタ
     */
    public GoodsReceiver(final GoodsFavoriteManager owner) {
        super();
        this.owner = owner;

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {


    }

}
