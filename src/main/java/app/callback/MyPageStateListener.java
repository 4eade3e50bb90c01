package app.callback;

import android.widget.ImageView;

import app.data.MessageListManager;
import app.theme.ThemeItem;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BaseFragment;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.mypage.MyPageFragment;

public class MyPageStateListener implements MessageListManager.MessageCallback {

    public final RenteNorActivity activity;

    public MyPageStateListener(RenteNorActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs when the message list load ends (true on success). Favorite and cart state are updated
     * each time; the cart gets no holder.
     */
    @Override
    public void onLoaded(boolean success) {
        activity.favoriteController.updateState(success, activity.favoriteHolder);
        activity.cartController.updateState(success, null);

        // マイページを開いている場合はボタンとアイコンを更新する
        if (success) {
            // Only the main container's current fragment is checked, and only on success; a failed
            // load leaves My Page views as they are.
            BaseFragment fragment = activity.mainContainer.currentFragment;
            if (fragment instanceof MyPageFragment) {
                MyPageFragment myPageFragment = (MyPageFragment) fragment;
                myPageFragment.rootView.findViewById(2131297149).setOnClickListener(myPageFragment);

                ImageView btnUserInfo = myPageFragment.rootView.findViewById(R.id.btnUserInfo);
                boolean existNew = false;
                for (ThemeItem item : MessageListManager.getInstance().getSortedMessages()) {
                    // A message whose description is "0" counts as new; one such message is enough
                    // for the new-message icon.
                    if (item.description.equals("0")) {
                        existNew = true;
                        break;
                    }
                }

                int iconId = existNew ? R.drawable.btn_messaging_new : R.drawable.btn_messaging;
                btnUserInfo.setImageResource(iconId);
            }
        }
    }

}
