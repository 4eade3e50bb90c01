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
     * Favorite and cart state are updated on every login change; the cart gets no holder.
     */
    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        activity.favoriteController.updateState(loggedIn, activity.favoriteHolder);
        activity.cartController.updateState(loggedIn, null);

        // マイページを開いている場合はボタンとアイコンを更新する
        if (loggedIn) {
            // Only the main container's current fragment is checked, and only on login; logging
            // out leaves My Page views as they are.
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
