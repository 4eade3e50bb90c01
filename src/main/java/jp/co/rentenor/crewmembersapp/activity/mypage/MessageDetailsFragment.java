/*
 * Shows a single message's detail screen. onCreateView reads the list item and any push ids from
 * the fragment arguments, fills the date and sender lines from the item, and then asks
 * MessagePushRequest for the full message. Bdash messages are looked up on an RxJava io thread
 * with results handled on the main thread. Visionary messages go through requestWithAuthCheck, and
 * any other type sends no request. The presenter answers through the ShareCallback methods:
 * dispatchKeyValues rewrites both header lines and the body, while notifyValue replaces only the
 * body. The presenter's listener field is set in onAttach and cleared in onDetach.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.analytics.BdashEventSender;
import app.theme.ThemeItem;
import app.net.callback.ShareCallback;
import app.store.request.MessagePushRequest;
import app.util.ApiException2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class MessageDetailsFragment extends RenteNorFragment implements View.OnClickListener, ShareCallback {
    /**
     * Created in onAttach, which runs before onCreateView uses it, and replaced on each attach.
     */
    public MessagePushRequest presenter;
    // ディスプレイメトリックス
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    // 表示するメッセージ
    public ThemeItem messageData;
    // Pushから起動したメッセージ
    public String startMessageId;
    /**
     * When non-null, this id takes precedence over messageData.code for both the Bdash open event
     * and the Bdash search.
     */
    public String startBDashMessageId;
    /**
     * How many screens the close button goes back: 2 (past the message list). Only recorded;
     * nothing reads it.
     */
    public int backAction;

    // レイアウトインフレータ
    public LayoutInflater inflater;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter = new MessagePushRequest(context);
        presenter.resultListener = this;
    }

    @Override
    public void onClick(View view) {
        // A click is dropped unless this fragment is the current one, so a late tap cannot pop
        // screens that belong to another fragment.
        if (getCurrentFragment() != this) {
            return;
        }
        switch (view.getId()) {
            case R.id.reload_button:
                backAction = 2;
                // 2回戻る
                getNanoActivity().onBackPressed();
                getNanoActivity().onBackPressed();
                break;
            case R.id.toolbar_back_button:
                getNanoActivity().onBackPressed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        // 表示するメッセージデータを取得
        messageData = (ThemeItem) args.getSerializable("list_position_data");
        // Pushからのデータを取得
        startMessageId = args.getString("startByRemotePushMessageId");
        startBDashMessageId = args.getString("startByRemotePushBDashMessageId");
        // レイアウトインフレータ
        this.inflater = inflater;
        // ディスプレイ
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // ツールバーのタイトルを修正
        TextView txt = (TextView) rootView.findViewById(R.id.toolbar_title);
        txt.setText(fragmentTitle);

        // The loading overlay view is inflated without a parent and stored in the base class field
        // before showOverlay() is called.
        super.overlayContainer = (FrameLayout) this.inflater.inflate(R.layout.fragment_custom_loading, null);

        showOverlay();

        // テキスト
        TextView message = (TextView) this.rootView.findViewById(R.id.message);

        // ScimpleData Format
        if (messageData != null) {
            // The item's imageUrl text is read as yyyy/MM/dd and shown in English month form, so
            // 2020/03/05 becomes Mar.05.2020. Text that cannot be parsed leaves the line blank
            // instead of failing.
            SimpleDateFormat adf = new SimpleDateFormat("yyyy/MM/dd");
            SimpleDateFormat sdf = new SimpleDateFormat("MMM.dd.yyyy", Locale.ENGLISH);
            try {
                message.setText(sdf.format(adf.parse(messageData.imageUrl)));  // requestDate
            } catch (ParseException e) {
                e.printStackTrace();
                message.setText("");
            }
        } else {
            message.setText("");
        }
        message = (TextView) this.rootView.findViewById(R.id.message2);

        if (messageData != null) {
            // This text and the date above are provisional; dispatchKeyValues overwrites both with
            // the subject and the sender.
            message.setText(messageData.linkUrl);
        } else {
            message.setText("");
        }

        // messageData
        ThemeItem.ThemeType type = ThemeItem.ThemeType.VISIONARY;
        // With no list item the type stays VISIONARY, so a screen opened from a push with only
        // startMessageId still takes the visionary branch.
        if (messageData != null) {
            type = messageData.type;
        }
        // 引数として渡されたメッセージ
        if (startBDashMessageId != null || type == ThemeItem.ThemeType.BDASH) {
            // With no Bdash push id this branch is reached only when type is BDASH, which requires
            // messageData to be non-null, so messageData.code can be read safely here.
            if (startBDashMessageId == null) {
                BdashEventSender.instance.sendOpenEvent(
                        BdashEventSender.OpenSource.MESSAGE_LIST,
                        messageData.code);
            } else {
                BdashEventSender.instance.sendOpenEvent(
                        BdashEventSender.OpenSource.BOOT_PUSH,
                        startBDashMessageId);
            }

            // Bdashメッセージの検索
            String searchId = startBDashMessageId;
            if (searchId == null) {
                searchId = messageData.code;
            }
            // Local copies are needed for the lambdas: searchId is reassigned and so cannot be
            // captured, and copying presenter fixes the instance that is used.
            MessagePushRequest request = presenter;
            String bdashMessageId = searchId;
            // searchBDashMessage runs on an io thread, and its result, error and completion
            // handlers run on the main thread.
            Observable.fromCallable(() -> request.searchBDashMessage(bdashMessageId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> request.onBDashMessage(result), error -> request.onBDashError(error),
                            MessagePushRequest::onBDashComplete, MessagePushRequest::onBDashSubscribe);
        } else if (type == ThemeItem.ThemeType.VISIONARY) {
            // Pushからのメッセージ
            if (startMessageId != null && !startMessageId.equals("")) {
                // An empty startMessageId counts as absent. A real id sends 2 with that id;
                // otherwise 1 is sent with the item's code, title and description.
                n.a.a.a("startSearchPushMessage()");
                presenter.requestWithAuthCheck(false, 2, startMessageId);
            } else {
                presenter.requestWithAuthCheck(false, 1, messageData.code, messageData.title, messageData.description);
            }
        }

        View btn = (View) rootView.findViewById(R.id.toolbar_back_button);
        // 戻る押した時という処理
        if (args.getBoolean("EXTRA_ENABLE_BACK_BUTTON", true)) {
            // EXTRA_ENABLE_BACK_BUTTON defaults to true when the argument is absent; false hides
            // the button.
            btn.setOnClickListener(this);
        } else {
            btn.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.reload_button).setOnClickListener(this);

        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference that was set in onAttach.
        presenter.resultListener = null;
    }


    @Override
    public void notifyResult(String action, ApiException2 e) {
        // A failed request is only logged, so the screen keeps the provisional date and sender
        // text.
        n.a.a.b("Fail get Message action:%s", action);
    }

    // hideSplashState = hideSplash（スプラッシュを消す必要があるかどうかの判断）
    @Override
    public void setPanelVisible(boolean hideSplashState) {
        n.a.a.a("hideSplash=" + hideSplashState);
        // The toolbar is reset to NONE whatever value hideSplashState has.
        getNanoActivity().setToolbarState(this, RenteNorToolbar.ToolbarState.NONE, false, false, false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_message_details;
    }

    @Override
    public void dispatchKeyValues(String bodyText, String subject, String sender) {
        // Replaces the date shown in onCreateView with the subject.
        TextView message = (TextView) rootView.findViewById(R.id.message);
        message.setText(subject);

        message = (TextView) rootView.findViewById(R.id.message2);
        message.setText(sender);

        showBody(bodyText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
        n.a.a.a("");
        getNanoActivity().setToolbarState(this, RenteNorToolbar.ToolbarState.NONE, false, false, false);
    }

    @Override
    public void loadPage(String query1, String query2) {
        n.a.a.a("startCustomScheme query1=" + query1 + " query2=" + query2);
    }

    /**
     * Newlines are turned into <br>, because Html.fromHtml treats raw line breaks as whitespace.
     * This only happens when the text has no CRLF: any lone CR turns every CR into CRLF, otherwise
     * every LF becomes CRLF. For example, "a\nb" becomes "a\r\nb" and then "a<br>b".
     */
    public final void showBody(String bodyText) {
        TextView body = (TextView) rootView.findViewById(R.id.message3);

        body.setMovementMethod(new UrlLinkMovementMethod());
        // 改行文字を<cr><lf>に変換する。
        if (bodyText.indexOf("\r\n") < 0) {
            int cr = bodyText.indexOf("\r");
            int lf = bodyText.indexOf("\n");
            if (cr >= 0) {
                bodyText = bodyText.replaceAll("\r", "\r\n");
            } else if (lf >= 0) {
                bodyText = bodyText.replaceAll("\n", "\r\n");
            }
        }
        body.setText(Html.fromHtml(bodyText.replaceAll("\r\n", "<br>")));
    }

    @Override
    public void notifyValue(String action, Object arg1) {
        // Actions other than ACTION_MESSAGE_BODY are ignored, and for that action arg1 is expected
        // to be the body String.
        if(action.equals("ACTION_MESSAGE_BODY")) {
            showBody((String)arg1);
        }
    }

    @Override
    public void onAction() {
        // Only logs.
        n.a.a.a("onInvisibleFromContainerFragment");
    }

}
