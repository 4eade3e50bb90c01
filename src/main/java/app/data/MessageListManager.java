/*
 * Caches the message list and tells registered MessageCallbacks how each load ended. update starts
 * a load through messageLoader unless one is already running. ACTION_MESSAGE_LIST results arriving
 * at notifyValue or notifyResult are passed to every listener, and then the loading flag is
 * cleared. The static messages list is what getSortedMessages copies and sorts and what
 * markAllAsRead changes; both do so while locked on the list itself.
 */
package app.data;

import app.theme.ThemeItem;
import app.net.callback.ShareCallback;
import app.store.request.MessagePushRequest;
import app.util.ApiException2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * メッセージを管理するクラスのシングルトン
 */
public class MessageListManager implements ShareCallback {
	// メッセージ一覧画面の読み込み完了通知
	public interface MessageCallback {
		void onLoaded(boolean success);
	}

    public static MessageListManager instance;

    public MessagePushRequest messageLoader;
	public ArrayList<MessageCallback> listeners = new ArrayList<MessageCallback>();

    public static ArrayList<ThemeItem> messages;
    /**
     * Only update sets it and only an ACTION_MESSAGE_LIST result clears it, so while it is set
     * every update call does nothing.
     */
    public boolean loading;

    public static MessageListManager getInstance() {

        if (null == instance) {
            instance = new MessageListManager();
        }
        return instance;
    }

    /**
     * メッセージ一覧を取得する
     */
    public void update() {
        // リクエストオブジェクトが生成済みの場合のみ読み込む
		if(null != messageLoader && !loading) {
		    messageLoader.requestWithAuthCheck(false, 0);
            loading = true;
		}
    }

    /**
     * キャッシュをクリア
     */
    public void clearMessages() {
        // Either way, messages ends as a new empty list. The old list is emptied first, so
        // anything still holding it sees it empty, and code locked on the old object does not lock
        // the new one.
        if (messages == null) {
            messages = new ArrayList<ThemeItem>();
        } else {
            messages.clear();
            messages = new ArrayList<ThemeItem>();
        }
    }

    /**
     * キャッシュを日付の新しい順に並べ替えて取得
     * @return   日付順に並び替えたメッセージリスト
     */
    public ArrayList<ThemeItem> getSortedMessages() {
        ArrayList<ThemeItem> sorted = new ArrayList<ThemeItem>();
        if (messages != null) {
            // Copies under the list's lock and sorts the copy outside it, so the cached order is
            // untouched and markAllAsRead is blocked only during the copy.
            synchronized (messages) {
                sorted.addAll(messages);
            }
        }
        Collections.sort(sorted, new Comparator() {
            @Override
            public int compare(Object left, Object right) {

                ThemeItem data_01 = (ThemeItem) left;
                ThemeItem data_02 = (ThemeItem) right;
                int ret = 0;

                try {
                    final String date1 = data_01.imageUrl;
                    final String date2 = data_02.imageUrl;
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    // The date comes from imageUrl; SimpleDateFormat.parse(String) reads only as
                    // much text as the pattern needs, so anything after yyyy/MM/dd is ignored.
                    final Date d1 = sdf.parse(date1);
                    final Date d2 = sdf.parse(date2);
                    // 降順
                    ret = d2.compareTo(d1);

                } catch (ParseException e) {
                    // If either date does not parse, the pair compares as 0.
                    e.toString();
                }
                return ret;
            }
        });
        return sorted;
    }

    /**
     * Marks every cached message read: "1" in description, as a single message is marked when
     * its body is shown.
     */
    public void markAllAsRead() {
        if (messages != null) {
            synchronized (messages) {
                for (ThemeItem item : messages) {
                    item.description = "1";
                }
            }
        }
    }

    @Override
    public void notifyValue(String actionKey, Object value) {
        if (actionKey.equals("ACTION_MESSAGE_LIST")) {
		    // All listeners are notified before loading is cleared, so a listener that calls
		    // update from here starts no new request.
		    for(int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onLoaded(true);
            }
            loading = false;
        }
    }
	
	@Override
	public void notifyResult(String actionKey, ApiException2 result) {
		// A failure takes the same path with false, and the exception is not read.
		if(actionKey.equals("ACTION_MESSAGE_LIST")) {
			for(int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onLoaded(false);
			}
            loading = false;
		}
	}

    /**
     * No key or value is acted on here.
     */
    @Override
    public void dispatchKeyValues(String actionKey, String dataKey, String dataValue) {

    }

    /**
     * デストラクタ
     * @throws Throwable
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
