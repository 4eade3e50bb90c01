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
     * Runs when the message list load ends (true on success). Both message lists are updated each
     * time: the My Page list with its header, which it shows once messages exist, and the full
     * list without one.
     */
    @Override
    public void onLoaded(boolean success) {
        activity.myPageMessageList.sendUpdateMessage(success, activity.messageHeader);
        activity.allMessageList.sendUpdateMessage(success, null);

        // マイページを開いている場合はボタンとアイコンを更新する
        if (success) {
            // Only the My Page container's current fragment is checked, and only on success; a
            // failed load leaves My Page views as they are.
            BaseFragment fragment = activity.mypageContainer.currentFragment;
            if (fragment instanceof MyPageFragment) {
                MyPageFragment myPageFragment = (MyPageFragment) fragment;
                myPageFragment.rootView.findViewById(R.id.my_page_messages_button).setOnClickListener(myPageFragment);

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
