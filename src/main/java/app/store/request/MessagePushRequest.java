/*
 * Runs the CRM message-box calls and reports them to a ShareCallback, choosing the call by an
 * event code carried in the argument array. execute does the network work and returns an
 * IntHolder-based result whose value is 200 on success, or -4 when a response is empty or a
 * message cannot be found; an HTTP 403 is thrown instead. onSuccess and onError then route that
 * result or exception to resultListener under an action key. Message lists from the CRM API and
 * from the push delivery history are merged into the shared MessageListManager.messages cache.
 * markMessageRead updates that cache after a message body has been delivered, and every access to
 * the list is synchronized on the list itself.
 */
package app.store.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.data.MessageListManager;
import app.model.IntHolder;
import app.model.NoticeBodyParser;
import app.model.NoticeListParser;
import app.model.NoticeListParser2;
import app.net.callback.ShareCallback;
import app.net.crm.CrmApiClient;
import app.theme.ThemeItem;
import app.util.ApiException2;

import java.util.ArrayList;

import org.json.JSONException;

import io.reactivex.disposables.Disposable;

/**
 * メッセージ.
 */
public class MessagePushRequest extends CrmAuthRequest {
    public Context context;

    /**
     * レスポンスを受け取った時のリスナー
     */
    public ShareCallback resultListener;

    public MessagePushRequest(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * APIを実行します.
     *
     * @param objects API実行に必要なオブジェクト
     * @return レスポンスのテキスト
     * @throws ApiException2 API実行時のエラー
     */
    @Override
    public Object execute(Object... objects) throws ApiException2 {
        // Argument layout per event code: index 1 is the message UUID for codes 1, 2 and 3. Code 1
        // also reads the subject at index 2 and the read flag at index 3, and code 3 reads the
        // subject at index 2. Codes 0 and 4 read no arguments, and any other code returns null.
        switch (getEventCode(objects)) {
            case 0:
                return requestMessageList();
            case 1:
                return requestMessageBody(getStringArg(objects), (String) objects[2], (String) objects[3]);
            case 3:
                return requestMessageRead(getStringArg(objects), (String) objects[2]);
            case 4:
                return requestMessageAllRead();
            case 2:
                return requestSearchPushMessage(getStringArg(objects));
        }
        return null;
    }

    /**
     * レスポンスを受け取った時のUIスレッドでの処理
     *
     * @param objects API実行時のオブジェクト
     */
    @Override
    public void onSuccess(Object... objects) {
        switch (getEventCode(objects)) {
            case 0: {
                n.a.a.a("requestMessageList onNext()");

                if (resultListener != null) {
                    // The listener receives the event code (0) rather than the list, which is
                    // reachable only through MessageListManager.messages.
                    resultListener.notifyValue("ACTION_MESSAGE_LIST", getEventCode(objects));
                }
                break;
            }
            case 1: {
                n.a.a.a("requestMessageBody onNext()");

                if (resultListener == null) {
                    return;
                }
                // The result must be a MessageBodyResult. The local cache is marked read only
                // after the listener has been notified, and not at all when no listener is set,
                // because of the early return above.
                resultListener.notifyValue("ACTION_MESSAGE_BODY", ((MessageBodyResult) getResult(objects)).body);
                markMessageRead(getStringArg(objects));
                break;
            }
            case 3: {
                n.a.a.a("requestMessageRead onNext()");

                if (resultListener != null) {
                    resultListener.notifyValue("ACTION_MESSAGE_READ", objects);
                }
                break;
            }
            case 4: {
                n.a.a.a("requestMessageAllRead onNext()");

                if (resultListener != null) {
                    resultListener.notifyValue("ACTION_MESSAGE_ALL_READ", objects);
                }
                break;
            }
            case 2: {
                n.a.a.a("requestSearchPushMessage onNext()");

                if (resultListener == null) {
                    return;
                }
                // dispatchKeyValues takes body, sender and subject in that order, and the cached
                // message is then marked read, as for code 1.
                final SearchPushResult args = (SearchPushResult) getResult(objects);
                resultListener.dispatchKeyValues(args.body, args.sender, args.subject);
                markMessageRead(getStringArg(objects));
                break;
            }
        }

    }

    public static void onBDashSubscribe(Disposable d) {
        n.a.a.a("requestSearchPushMessage onSubscribe()");
    }

    /**
     * Unlike event code 2 in onSuccess, this path notifies the listener without marking the cached
     * message read.
     */
    public void onBDashMessage(SearchPushResult args) {
        n.a.a.a("requestSearchPushMessage onNext()");

        if (this.resultListener == null) {
            return;
        }

        resultListener.dispatchKeyValues(args.body, args.sender, args.subject);
    }

    public void onBDashError(Throwable throwable) {
        n.a.a.b("requestSearchPushMessage onError,, err=" + throwable.getMessage());

        if (this.resultListener != null) {
            // Any throwable that is not an ApiException2 is replaced by a generic network error,
            // so the listener only sees ApiException2 values.
            resultListener.notifyResult("ACTION_MESSAGE_SEARCH_PUSH_MESSAGE", throwable instanceof ApiException2 ? (ApiException2) throwable : ApiException2.networkError());
        }
    }

    public static void onBDashComplete() {
        n.a.a.a("requestSearchPushMessage onCompleted()");

    }

    /**
     * レスポンスを受け取った時のUIスレッドでの処理(例外時)
     *
     * @param objects API実行時のオブジェクト
     */
    @Override
    public void onError(Object... objects) {
        Exception exception = getException(objects);
        switch (getEventCode(objects)) {
            case 0:
                n.a.a.b("requestMessageList onError,, err=" + exception.getMessage());
                if (resultListener != null) {
                    ApiException2 apiException = exception instanceof ApiException2 ? (ApiException2) exception : ApiException2.networkError();
                    resultListener.notifyResult("ACTION_MESSAGE_LIST", apiException);
                }
                break;
            case 1:
                n.a.a.b("requestMessageBody onError,, err=" + exception.getMessage());
                if (resultListener != null) {
                    ApiException2 apiException = exception instanceof ApiException2 ? (ApiException2) exception : ApiException2.networkError();
                    resultListener.notifyResult("ACTION_MESSAGE_BODY", apiException);
                }
                break;
            case 3:
                n.a.a.b("requestMessageRead onError,, err=" + exception.getMessage());

                break;
            case 4:
                n.a.a.b("requestMessageAllRead onError,, err=" + exception.getMessage());
                break;
            case 2:
                n.a.a.b("requestSearchPushMessage onError,, err=" + exception.getMessage());
                if (resultListener != null) {
                    final ApiException2 apiException = exception instanceof ApiException2 ? (ApiException2) exception : ApiException2.networkError();
                    resultListener.notifyResult("ACTION_MESSAGE_SEARCH_PUSH_MESSAGE", apiException);
                }
                break;
        }
    }

    /**
     * プッシュ配信履歴からメッセージUUIDでメッセージを検索
     */
    public final SearchPushResult findPushMessage(String uuid) throws ApiException2 {

        // Searches only the push delivery history, not the CRM list. value starts at 200 and
        // becomes -4 when the response is empty, the JSON cannot be parsed, or no item's code
        // equals uuid.
        SearchPushResult values = new SearchPushResult();
        values.value = 200;

        CrmApiClient client = new CrmApiClient(context);

        ThemeItem findMessage = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = preferences.getString("registration_id", null);
        String url = String.format("https://delivery-pub.bdash-cloud.com/v2/push/history/Px/484/result.json?with_trial=true&notification_id=%s", registrationId);
        String response = client.fetchWithBearer(url);
        // Only 403 is turned into an exception; any other status falls through to the
        // empty-response check.
        if (client.statusCode == 403)
            throw ApiException2.fromCode(client.statusCode);

        if (response == null || response.equals("")) {
            n.a.a.b("feed(message list)=null");
            values.value = -4;
            return values;
        }

        NoticeListParser mParser = new NoticeListParser();
        mParser.items = new ArrayList<>();
        ArrayList<ThemeItem> result = null;
        try {
            mParser.parseNotices(response);
            result = mParser.items;
        } catch (JSONException e) {
            // 解析に失敗した場合は見つからなかったものとして扱う
            n.a.a.b("feed(message list)=null");
            values.value = -4;
            return values;
        }

        // The loop does not stop at a match, so when several items share the code, the last one
        // wins.
        for (ThemeItem tmp:result) {
            // Chk Msg
            if (tmp.code.equals(uuid)) {
                findMessage = tmp;
            }
        }
        if (findMessage != null) {
            // Fields are mapped as linkUrl to subject, imageUrl to sender and label to body.
            // requestSearchPushMessage maps subject and sender from CRM items the same way.
            values.subject = findMessage.linkUrl;
            values.sender = findMessage.imageUrl;
            values.body = findMessage.label;
        } else {
            n.a.a.b("feed(message)=null");
            values.value = -4;
        }

        return values;
    }

    /**
     * プッシュ配信履歴からメッセージを検索し、結果を返します
     */
    public SearchPushResult searchBDashMessage(String uuid) throws ApiException2 {
        SearchPushResult result = findPushMessage(uuid);
        // Any non-200 result, including -4 for not found, is thrown as a network failure.
        if (result.value != 200) {
            throw ApiException2.networkFailure();
        }
        return result;
    }

    /**
     * CRM APIとプッシュ配信履歴からメッセージ一覧を取得し、キャッシュに保存します
     */
    private IntHolder requestMessageList() throws ApiException2 {

        // A 403 from either fetch throws. An empty CRM response returns -4 immediately, without
        // contacting the push history.
        IntHolder values = new IntHolder();
        values.value = 200;
        CrmApiClient client = new CrmApiClient(context);

        // CRM APIからメッセージ一覧を取得する。
        String response0 = client.fetchNoticeList("https://crm-api.retailer.example/webapi/user/");
        if (client.statusCode == 403)
            throw ApiException2.fromCode(client.statusCode);

        if (response0 == null || response0.equals("")) {
            n.a.a.b("feed(message list)=null");
            values.value = -4;
            return values;
        }

        // NoticeListParser2 may return null; that case is only handled after the push history
        // fetch below.
        ArrayList<ThemeItem> messageList0 = new NoticeListParser2().parse(client.parseXml(response0));

        // プッシュ配信履歴からメッセージ一覧を取得する。
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = preferences.getString("registration_id", null);
        String url = String.format("https://delivery-pub.bdash-cloud.com/v2/push/history/Px/484/result.json?with_trial=true&notification_id=%s", registrationId);
        String response = client.fetchWithBearer(url);
        if (client.statusCode == 403)
            throw ApiException2.fromCode(client.statusCode);

        // History items are appended after the CRM items, so 3 CRM messages and 2 history entries
        // give a cache of 5, with the CRM messages first. An empty history response or a
        // JSONException leaves the CRM list as it is.
        if (messageList0 != null && response != null && !response.equals("")) {
            NoticeListParser mParser = new NoticeListParser();
            mParser.items = new ArrayList<>();
            ArrayList<ThemeItem> result = null;
            try {
                mParser.parseNotices(response);
                result = mParser.items;
            } catch (JSONException e) {
                // 解析に失敗した場合 result は null のまま
            }
            if (result != null) {
                messageList0.addAll(result);
            }
        }

        if (messageList0 == null) {
            n.a.a.b("feed(message list)=null");
            values.value = -4;
            return values;
        }

        // The cache is cleared only once a list is available, so a failed fetch keeps the previous
        // messages.
        MessageListManager.getInstance().clearMessages();

        int size = messageList0.size();
        for (int i = 0; i < size; i++) {
            ThemeItem tmp = messageList0.get(i);
            ArrayList<ThemeItem> messages = MessageListManager.messages;
            // If the shared list is null, the items are dropped. Each add locks the list so that
            // markMessageRead, which locks the same object, never iterates it mid-update.
            if (messages != null) {
                synchronized (messages) {
                    MessageListManager.messages.add(tmp);
                }
            }
        }

        return values;
    }

    /**
     * メッセージの本文を取得します
     */
    private MessageBodyResult requestMessageBody(String uuid, String subject, String type) throws ApiException2 {
        // An empty response or an unparseable body gives -4 and skips the server read mark.
        MessageBodyResult values = new MessageBodyResult();
        values.value = 200;

        CrmApiClient client = new CrmApiClient(context);

        String response = client.fetchNoticeBody("https://crm-api.retailer.example/webapi/user/", uuid, subject);
        if (client.statusCode == 403)
            throw ApiException2.fromCode(client.statusCode);

        if (response == null || response.equals("")) {
            n.a.a.b("feed(message body)=null");
            values.value = -4;
            return values;
        }

        final String body = new NoticeBodyParser().parse(client.parseXml(response));
        if (body == null) {
            n.a.a.b("feed(message body)=null");
            values.value = -4;
            return values;
        }
        values.body = body;

        // type is the caller's read flag. Only messages not already flagged "1" are marked read on
        // the server, and the result of that call is not checked.
        if (!TextUtils.equals(type, "1")) {
            client.markNoticeRead("https://crm-api.retailer.example/webapi/user/", uuid, subject);
        }
        return values;
    }

    /**
     * メッセージを既読にします
     *
     * @param uuid    メッセージUUID
     * @param subject メッセージサブジェクト
     */
    private IntHolder requestMessageRead(String uuid, String subject) throws ApiException2 {
        // Any non-empty response counts as success; only a null or empty body turns the result
        // into -4.
        IntHolder values = new IntHolder();
        values.value = 200;

        CrmApiClient client = new CrmApiClient(context);

        String response = client.markNoticeRead("https://crm-api.retailer.example/webapi/user/", uuid, subject);
        if (client.statusCode == 403)
            throw ApiException2.fromCode(client.statusCode);

        if (response == null || response.equals("")) {
            values.value = -4;
        }

        return values;
    }

    /**
     * メッセージをすべて既読にします
     */
    private IntHolder requestMessageAllRead() throws ApiException2 {
        // markMessage is called with the literal UUID all and a null subject.
        return markMessage("all", null);
    }

    /**
     * メッセージを既読にします
     *
     * @param uuid    メッセージUUID
     * @param subject メッセージサブジェクト
     */
    public final IntHolder markMessage(String uuid, String subject) throws ApiException2 {
        // Sends the same request as requestMessageRead but is public. A 403 throws, and an empty
        // response yields -4.
        IntHolder values = new IntHolder();
        values.value = 200;

        CrmApiClient client = new CrmApiClient(context);

        String response = client.markNoticeRead("https://crm-api.retailer.example/webapi/user/", uuid, subject);
        if (client.statusCode == 403)
            throw ApiException2.fromCode(client.statusCode);

        if (response == null || response.equals("")) {
            values.value = -4;
        }

        return values;
    }

    public final String getStringArg(Object... objects) {
        // Index 1 holds the message UUID for every event that takes one; the cast fails if that
        // slot is not a String.
        return (String) objects[1];
    }

    /**
     * メッセージUUIDからメッセージを検索
     */
    private SearchPushResult requestSearchPushMessage(String uuid) throws ApiException2 {

        // Looks only in the CRM list, not the push history, and fetches the body of the first
        // message whose code equals uuid. A 403 on either call throws.
        SearchPushResult values = new SearchPushResult();
        values.value = 200;

        CrmApiClient client = new CrmApiClient(context);

        String response = client.fetchNoticeList("https://crm-api.retailer.example/webapi/user/");
        if (client.statusCode == 403)
            throw ApiException2.fromCode(client.statusCode);

        if (response == null || response.equals("")) {
            n.a.a.b("feed(message list)=null");
            values.value = -4;
            return values;
        }

        ArrayList<ThemeItem> messageList = new NoticeListParser2().parse(client.parseXml(response));
        if (messageList == null) {
            n.a.a.b("feed(message list)=null");
            values.value = -4;
            return values;
        }

        for (int i = 0; i < messageList.size(); i++) {
            ThemeItem tmp = messageList.get(i);
            String code = tmp.code;
            // Chk Msg
            if (code.equals(uuid)) {
                // The CRM item's title, not its linkUrl, is passed as the subject argument to the
                // body and read calls, while linkUrl is what the result reports as subject.
                values.sender = tmp.imageUrl;
                values.subject = tmp.linkUrl;
                String title = tmp.title;
                String read = tmp.description;

                String bodyResponse = client.fetchNoticeBody("https://crm-api.retailer.example/webapi/user/", code, title);
                if (client.statusCode == 403)
                    throw ApiException2.fromCode(client.statusCode);

                if (bodyResponse == null || bodyResponse.equals("")) {
                    n.a.a.b("feed(message body)=null");
                    values.value = -4;
                    return values;
                }

                values.body = new NoticeBodyParser().parse(client.parseXml(bodyResponse));
                if (values.body == null) {
                    n.a.a.b("feed(message body)=null");
                    values.value = -4;
                    return values;
                }

                // description carries the read flag, which markMessageRead sets to "1" in the
                // cache. Only unread messages get a server read mark here.
                if (!TextUtils.equals(read, "1")) {
                    client.markNoticeRead("https://crm-api.retailer.example/webapi/user/", code, title);
                }
                return values;
            }
        }

        // When nothing matches, value stays 200 with body, sender and subject all null, and
        // onSuccess passes those nulls on.
        return values;
    }

    /**
     * メッセージをキャッシュから既読にします
     */
    public final void markMessageRead(String uuid) {

        // Sets description to "1" on only the first cached item whose code equals uuid; the server
        // is not contacted.
        MessageListManager.getInstance();
        ArrayList<ThemeItem> messages = MessageListManager.messages;
        if (messages != null) {
            synchronized (messages) {
                for (ThemeItem tmp : MessageListManager.messages) {
                    if (tmp.code.equals(uuid)) {
                        tmp.description = "1";
                        break;
                    }
                }
            }
        }

    }

    /**
     * Holds the result of a message search: value comes from IntHolder and body from
     * MessageBodyResult, plus the subject and sender of the match.
     */
    public static class SearchPushResult extends MessageBodyResult {
        public String subject;
        public String sender;
    }


    /**
     * value is 200 when a body was obtained and -4 otherwise; body stays null in the -4 case.
     */
    public static class MessageBodyResult extends IntHolder {
        public String body;

    }
}
