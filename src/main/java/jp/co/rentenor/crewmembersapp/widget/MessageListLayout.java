/*
 * Hosts the message list in a mode that setupMessageView chooses. ALL binds a MessageListView to
 * the adapter and enables pull-to-refresh; any other mode shows a vertical container and turns
 * refresh off. initMessageList must run before the other calls. It gets the shared
 * MessageListManager, creates the MessageUiHandler that sendUpdateMessage posts to, and builds the
 * adapter. A pull installs a RefreshCallback as upListener and asks the manager to update. That
 * callback's onSuccess or onCancel clears both references and stops the spinner.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.MessageListManager;
import app.theme.ThemeItem;
import app.ui.listener.MessageUiHandler;
import app.ui.listener.MessageListAdapter;
import app.ui.listener.MessageListObserver;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.R;

/**
 * メッセージのリスト・パターン
 */
public class MessageListLayout extends LinearLayout {

	public Context context;

	/**
	 * Stays INIT until setupMessageView sets it; log puts it in brackets before each message.
	 */
	public DisplayMode displayMode = DisplayMode.INIT;

	public enum DisplayMode {
		INIT,  // 未初期状態
		MYPAGE,  // マイページ
		ALL  // メッセージ履歴
	}

	/** Told which message row was tapped (MessageFragment opens its details). */
	public interface ItemSelectListener {
		void onItemSelected(ThemeItem item);
	}
	public ItemSelectListener itemSelectListener;
	public void setOnItemSelectListener(ItemSelectListener l) {
		itemSelectListener = l;
	}

	public interface UpListener {
		void onSuccess();
		void onCancel();
	}
	public UpListener upListener;
	public void setOnUpListener(UpListener l) {
		upListener = l;
	}

	/**
	 * Both outcomes act the same way. Clearing upListener and refreshCallback lets the next pull
	 * start a new update, and the spinner is stopped if the layout has one.
	 */
	public class RefreshCallback implements UpListener {
		@Override
		public void onSuccess() {
			setOnUpListener(null);
			refreshCallback = null;
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}

		@Override
		public void onCancel() {
			setOnUpListener(null);
			refreshCallback = null;
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	public RefreshCallback refreshCallback;

	public MessageListManager messageController;
	public Handler handler;
	public ArrayList<ThemeItem> messages;

	// 全表示リスト用
	public MessageListView listView;
	public ArrayAdapter<ThemeItem> adapter;
	public ViewGroup container;

	// SwipeRefresh更新イベント
	public SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// While a callback is set, an update is already in flight, so extra pulls do not start
			// a second update.
			if (refreshCallback == null) {
				refreshCallback = new RefreshCallback();
				setOnUpListener(refreshCallback);
				messageController.update();
			}
		}
	};

	public TextView errorTextView;
	public SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * コンストラクタ
	 */
	public MessageListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	/**
	 * ログ文字列を組み立てます。
	 * @param message ログ文字列
	 */
	public void log(String message) {
		StringBuilder builder = new StringBuilder();
		builder.append("[").append(displayMode).append("] ");
		builder.append(message);
		builder.toString();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// 有効状態を変更しない
	}

	/**
	 * 更新イベントを発行します。
	 * @param isError 失敗~エラーかどうか
	 * @param view メッセージに添付するView
	 */
	public void sendUpdateMessage(boolean isError, View view) {
		log("init().mListener.onUpdated(" + isError + ")");

		// what is 1 for an error and 2 otherwise; the view travels in obj for the handler to use.
		Message message = Message.obtain();
		message.obj = view;
		message.what = isError ? 1 : 2;

		// handler is only assigned in initMessageList, so this must be called after it.
		handler.sendMessage(message);
	}

	/**
	 * リンクコントローラを破棄します。
	 */
	public void destroyController(Context context) {
		log("destroyMessageController()");

		// This removes every listener on the shared manager, not only this layout's. It also
		// detaches the in-flight loader's result listener, so a late result is delivered to none
		// of them.
		messageController.listeners.clear();
		// 読込中のリクエストからリスナーを外します
		if (messageController.messageLoader != null) {
			messageController.messageLoader.resultListener = null;
		}
		messageController.loading = false;

		return;
	}

	/**
	 * メッセージを初期化します。
	 */
	public void initMessageList() {

		// コントローラを初期化
		messageController = MessageListManager.getInstance();

		// ハンドラーの設定
		handler = new MessageUiHandler(this);
	
		// The adapter is kept across repeated calls, while a new MessageListObserver is registered
		// on each call.
		if (adapter == null) {
			adapter = new MessageListAdapter(this, context, R.layout.message_item);
		}
		// リスナーを登録
		adapter.registerDataSetObserver(new MessageListObserver(this));
	}

	/**
	 * 会員No.をログに記録します
	 * @param memberNo 会員No.
	 */
	public void setMembersNumber(String memberNo) {

		log("setMembersNumber(" + memberNo + ")");

		return;
	}

	public boolean getShowErrorText(){
		// errorTextView is only set in setupMessageView, so this must be called after it.
		return errorTextView.getVisibility()==View.VISIBLE;
	}

	public void setupMessageView(DisplayMode mode) {

		log("setupMessageView()");

		this.displayMode = mode;

		// 引っ張って更新
		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
		swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
		swipeRefreshLayout.setColorSchemeColors(
				getResources().getIntArray(R.array.swipeRefresh_color_scheme));
		// すべてのみ対応
		swipeRefreshLayout.setEnabled(this.displayMode == DisplayMode.ALL ? true : false);

		// すべての場合のみ画面上でリストを構築
		if (this.displayMode == DisplayMode.ALL) {
			// ALL keeps listContainer and hides verticalContainer; the else branch does the
			// reverse.
			container = (ViewGroup)findViewById(R.id.listContainer);
			listView = (MessageListView)findViewById(R.id.listView);

			findViewById(R.id.verticalContainer).setVisibility(View.GONE);

			listView.setAdapter(adapter);
				listView.setFocusableInTouchMode(false);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					log("setupMessageView().mListView.onItemClick(" + parent + "," + view + "," + position + "," + id +")");
					// position indexes messages, so messages must hold the same rows as the
					// adapter. A row whose description is "0" is switched to "1" and the adapter
					// is refreshed before the listener is told.
					if(TextUtils.equals(messages.get(position).description,"0")) {
						messages.get(position).description="1";
						adapter.notifyDataSetChanged();
					}
					if (itemSelectListener != null) {
						ThemeItem argMessage = messages.get(position);
						itemSelectListener.onItemSelected(argMessage);
					}
				}
			});
		} else {
			container = (ViewGroup)findViewById(R.id.verticalContainer);
			findViewById(R.id.listContainer).setVisibility(View.GONE);
		}

		// 汎用ネットワークエラー
		errorTextView = (TextView)findViewById(R.id.errorTextView);

	}

}
