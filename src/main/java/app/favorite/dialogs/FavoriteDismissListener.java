/*
 * Dialog button listener that closes the shop dialog on its owning fragment whenever any button is
 * pressed; the `which` argument is ignored.
 */
package app.favorite.dialogs;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import jp.co.rentenor.crewmembersapp.activity.farvorite.FavoriteFragment;

public class FavoriteDismissListener implements DialogInterface.OnClickListener {
    public final FavoriteFragment fragment;

    public FavoriteDismissListener(@NonNull final FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dismissShopDialog();
    }
}
