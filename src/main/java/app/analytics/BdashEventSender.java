/*
 * Sends one app-open analytics event per call through the library's Tracker, named from where the
 * app was opened and a push ID. Callers set context and loginId on the shared instance first; the
 * lock keeps one event's boot type, login, send and sync from interleaving with another's.
 */
package app.analytics;

import android.content.Context;

import com.dorronix.bdash.mobile.analytics.EventBuilder;
import com.dorronix.bdash.mobile.analytics.Tracker;

/**
 * B-dashからの分析イベント送信処理クラス
 */
public class BdashEventSender {

    // インスタンス
    public static BdashEventSender instance = new BdashEventSender();

    public Context context;
    public Object lock = new Object();
    public String loginId = "";

    // 起動元タイプ
    public enum OpenSource {
        NONE(null),         // 指定なし
        BOOT_PUSH("push"),  // プッシュからの起動
        MESSAGE_LIST(null); // メッセージ一覧からの遷移

        public String label;

        private OpenSource(String label) {
            this.label = label;
        }
    }

    /**
     * 起動元を指定してアプリ起動イベントを送信する
     * @param openSource 起動元
     * @param pushId   プッシュID、nullの場合は送信しない
     */
    public void sendOpenEvent(OpenSource openSource, String pushId) {
        // A null pushId returns before the lock is taken, so nothing reaches the tracker.
        if (pushId == null) {
            return;
        }
        synchronized (lock) {
            String eventValue = "";
            Tracker tracker = Tracker.getInstance(context);
            // BOOT_PUSH with pushId "123" gives "open_push_123" and MESSAGE_LIST gives "open_123";
            // NONE returns without sending anything.
            switch (openSource) {
                case BOOT_PUSH:
                    eventValue = String.format("open_push_%s", pushId);
                    break;
                case MESSAGE_LIST:
                    eventValue = String.format("open_%s", pushId);
                    break;
                default:
                    return;
            }
            // 起動元を設定
            if (openSource.label != null) {
                // Only BOOT_PUSH has a label, "push", so a message-list open is sent without a
                // boot type set here.
                tracker.setBootType(openSource.label);
            }
            tracker.setLoginUser(loginId);
            // イベント値をセットして送信
            tracker.send(new EventBuilder()
                    .setEventValue(eventValue)
                    .build());
            tracker.sync();
            n.a.a.a("B-dash Tracker Send : LoginID = " + loginId + ", eventValue = " + eventValue);
        }
    }
}
