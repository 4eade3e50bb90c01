/*
 * Hosts the message list screen. It reuses the MessageListLayout held by the activity as
 * allMessageList, adds it to this fragment's container when the view is created, and removes it
 * along with this fragment's listeners in onDestroy. Selecting an item sends request 3 with the
 * item's code and title and opens the detail screen. The mark-all-read button sends request 4, and
 * when the presenter delivers ACTION_MESSAGE_ALL_READ the list's controller marks every message
 * read. Pull-to-refresh registers an UpRefreshCallback on the list, which stops the spinner when
 * the list reports success or cancel.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.theme.ThemeItem;
import app.net.callback.ShareCallback;
import app.store.request.MessagePushRequest;
import app.util.ApiException2;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.MessageListLayout;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class MessageFragment extends RenteNorFragment implements View.OnClickListener, ShareCallback {
    // Log用TAGを取得
    public static final String TAG = MessageFragment.class.getSimpleName();

    /**
     * Set from getActivity() in onCreateView.
     */
    public Context context;
    // コントローラ
    public MessagePushRequest presenter;
    // ディスプレイメトリックス
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    // メッセージリスト
    public MessageListLayout listLayout;
    // メッセージリスト選択時ハンドラー
    public ItemSelectHandler itemSelectHandler;
    // 更新中の時のコールバック
    public UpRefreshCallback upRefreshCallback;
    // スワイプで更新する時の機能をもつ
    public SwipeRefreshLayout swipeRefreshLayout;
    // 更新処理の中心
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull while a callback is still pending registers nothing new; that pending
            // callback ends the spinner.
            if (upRefreshCallback == null) {
                upRefreshCallback = new UpRefreshCallback();
                listLayout.setOnUpListener(upRefreshCallback);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter = new MessagePushRequest(context);
        presenter.resultListener = this;
    }

    @Override
    public void onClick(View view) {
        // A click is dropped unless this fragment is the current one.
        if (getCurrentFragment() != this) {
            return;
        }

        switch (view.getId()) {
            case R.id.close_button:
                // 戻る押された時
                getNanoActivity().onBackPressed();
                break;
            case R.id.mark_all_read:
                // すべて既読ボタン押された時
                presenter.requestWithAuthCheck(false, 4);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.context = getActivity();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // リストレイアウトの表示
        ViewGroup controllerLiner = (ViewGroup) rootView.findViewById(R.id.notification_list_container);
        // listLayout is null on first view creation and again after onDestroy, so the list,
        // handler and swipe setup run once per lifetime of that field.
        if (listLayout == null) {
            // リスト画面のリザルドを取得
            listLayout = getNanoActivity().allMessageList;
            itemSelectHandler = new ItemSelectHandler();
            listLayout.setOnItemSelectListener(itemSelectHandler);
            // Viewコンテナに追加
            controllerLiner.addView(listLayout);
            // スワイプレイアウトを作る
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            swipeRefreshLayout.setOnRefreshListener(refreshListener);
            // スワイプの時のカラー
            swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.primaryColors));
            // 現状の状態に合わせてSwipeの有効無効を設定
            swipeRefreshLayout.setEnabled(listLayout.getShowErrorText());
        }
        // 閉じるボタンの設定
        rootView.findViewById(R.id.close_button).setOnClickListener(this);
        // すべて既読ボタンの設定
        rootView.findViewById(R.id.mark_all_read).setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference that was set in onAttach.
        presenter.resultListener = null;
    }

    @Override
    public void notifyResult(String action, ApiException2 e) {
    }




    @Override
    public void setPanelVisible(boolean hideSplashState) {
        getNanoActivity().setToolbarState(this, RenteNorToolbar.ToolbarState.NONE, false, false, false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_message;
    }

    @Override
    public void dispatchKeyValues(String bodyText, String subject, String sender) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // コンテナから削除
        ViewGroup controllerLiner = (ViewGroup) rootView.findViewById(R.id.notification_list_container);
        // Detaches the shared list and clears this fragment's item listener. The up listener is
        // removed only if it is still this fragment's callback, so one set by another owner stays
        // in place.
        controllerLiner.removeAllViews();
        listLayout.setOnItemSelectListener(null);
        if (listLayout.upListener == upRefreshCallback) {
            listLayout.setOnUpListener(null);
        }
        upRefreshCallback = null;
        listLayout = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reload() {
        getNanoActivity().setToolbarState(this, RenteNorToolbar.ToolbarState.NONE, false, false, false);
    }

    @Override
    public void loadPage(String query1, String query2) {
    }

    @Override
    public void notifyValue(String action, Object arg1) {
        // ACTION_MESSAGE_READ and any unknown actions do nothing; only ACTION_MESSAGE_ALL_READ
        // changes the list.
        if(!action.equals("ACTION_MESSAGE_READ")) {
            if(action.equals("ACTION_MESSAGE_ALL_READ")) {
                listLayout.messageController.markAllAsRead();
            }
        }
    }

    @Override
    public void onAction() {
    }

    // リスト選択時に詳細画面に移動するハンドラー
    public class ItemSelectHandler implements MessageListLayout.ItemSelectListener {
        public void onItemSelected(ThemeItem messageData) {
            // The request is sent and the detail screen opens right away, without waiting for the
            // request's result.
            presenter.requestWithAuthCheck(false, 3, messageData.code, messageData.title);

            showMessageDetails(messageData, "", null, true);


        }
    }


    // リストを更新終了した時に呼ばれるプロセス
    public class UpRefreshCallback implements MessageListLayout.UpListener {
        /**
         * Both outcomes clear upRefreshCallback, so the next pull in onRefresh registers a new
         * callback. After a success swipe stays disabled; after a cancel it is enabled so the user
         * can retry.
         */
        @Override
        public void onSuccess() {
            // コールバック削除
            listLayout.setOnUpListener(null);
            upRefreshCallback = null;
            // スピン終了
            swipeRefreshLayout.setRefreshing(false);
            // スワイプの有効化を停止
            swipeRefreshLayout.setEnabled(false);
        }

        @Override
        public void onCancel() {
            // コールバック削除
            listLayout.setOnUpListener(null);
            upRefreshCallback = null;
            // スピン終了
            swipeRefreshLayout.setRefreshing(false);
            // スワイプを有効化
            swipeRefreshLayout.setEnabled(true);
        }
    }

}
