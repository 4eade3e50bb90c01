/*
 * Turns a favorite-selection event from an article list into a handler message for the host
 * fragment, with what set to 301 and the article ID as obj.
 */
package app.home.adapter;

import android.os.Message;
import android.view.View;

import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;

public class FavoriteSelectMessageListener implements FavoriteSelectImageView.OnSelectListener
{
    public final ArticleListAdapter host;

    public FavoriteSelectMessageListener(ArticleListAdapter presenter)
    {
        host = presenter;
    }

    @Override
    public void onSelected(String articleId, View target)
    {
        // Selections are dropped while the fragment is not current or clicks are locked, and the
        // lock is taken only once both checks pass.
        if (!host.fragment.isCurrentFragment())
        {
            return;
        }

        if (host.fragment.buttonClickLocked)
        {
            return;
        }
        host.fragment.lockButtonClick();

        Message msg = Message.obtain();
        msg.what = 301;
        msg.obj = articleId;
        host.fragment.sendToHandler(msg);
    }
}
