/*
 * Handles incoming push messages and token refreshes for this app by extending FCMReceiverService.
 * A message whose data passes c_2.a and carries parsable krt_attributes goes to c_2.b. Any other
 * message is routed by its data keys: nearByShopCode leads to a local broadcast or a notification,
 * id plus param goes to the superclass, and id alone posts a notification. buildNotification and
 * showNotification are always used as a pair, and the second one creates the shared channel before
 * posting. A new token is registered with the server off the main thread, saved in preferences and
 * passed to d_2.g_3?.a_4, with this service acting as the progress listener.
 */
package jp.co.rentenor.crewmembersapp.bdash

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.ApiException2 as ApiException
import app.store.request.DeviceRegistration
import app.net.callback.ProgressListener
import com.dorronix.bdash.mobile.analytics.notification.FCMReceiverService
import com.google.firebase.messaging.RemoteMessage
import g.a.a.b.d.f_2
import g.a.a.d.a
import g.a.a.d.c_2
import g.a.a.d.d_2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.co.rentenor.crewmembersapp.RenteNorApplication
import jp.co.rentenor.crewmembersapp.R
import jp.co.rentenor.crewmembersapp.activity.StartupActivity
import org.json.JSONException
import org.json.JSONObject

class RenteNorFCMReceiverService : FCMReceiverService() , ProgressListener<Any?> {
    /**
     * Assigned only in onNewToken, so notifyValue must not run before a token refresh has happened
     * in this service instance.
     */
    lateinit var mPresenter: DeviceRegistration

    /**
     * Builds an auto-cancelling notification on the common channel. The title comes from a string
     * resource, msg is both the text and the ticker, and tapping the notification launches intent.
     */
    fun buildNotification(intent: Intent, msg: String): Notification {
        val context: Context = this
        // Every notification built here uses request code 1, so FLAG_UPDATE_CURRENT gives a
        // matching earlier PendingIntent the newest extras. From Android 12 (the app targets a
        // later version) a PendingIntent must say whether it is mutable; this one is not.
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        val pending = PendingIntent.getActivity(context, 1, intent, flags)
        val channel = context.getString(R.string.common_channel_id)
        val builder = NotificationCompat.Builder(context, channel)
        builder.setAutoCancel(true)
        builder.setContentTitle(context.getString(R.string.string_push_notification_ticker_title))
        builder.setContentText(msg)
        builder.setTicker(msg)
        val icon = R.drawable.ic_push_notification_small_icon
        builder.setSmallIcon(icon)
        val bm = BitmapFactory.decodeResource(context.resources, R.drawable.ic_push_notification_large_icon)
        builder.setLargeIcon(bm)
        builder.setContentIntent(pending)
        return builder.build()
    }

    /**
     * Posts the notification under id, so a later post with the same id replaces the earlier one.
     * Near-shop pushes use 5 and id pushes use 2.
     */
    fun showNotification(id: Int, notification: Notification) {
        val context: Context = this
        val notificationManager = NotificationManagerCompat.from(context)
        // On API 26+ a notification is not shown unless its channel exists. The channel id here
        // matches the one buildNotification uses, and recreating an existing channel on each call
        // is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                    context.getString(R.string.common_channel_id),
                    context.getString(R.string.string_push_notification_ticker_title),
                    NotificationManager.IMPORTANCE_HIGH)
            val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(notificationChannel)
        }
        notificationManager.notify(id, notification)
    }

    /**
     * First tries the krt_attributes path. Only when that path does not claim the message are the
     * data keys checked, and data without any of the expected keys does nothing.
     */
    override fun onMessageReceived(message: RemoteMessage, defaultIntent: Bundle?) {
        var karteHandled = false
        val from = message.from
        val appContext = applicationContext
        if (message.data?.let { c_2.a(it) } == true) {
            val data = message.data
            if (c_2.a(data)) {
                // Karteの通知属性を読み込めた場合のみ、Karteの通知として表示する
                karteHandled = try {
                    f_2.d("Karte.MessageHandler", "handleMessage() context: $appContext, defaultIntent: null, data: $data", null, 4)
                    val attributesJson = data["krt_attributes"]
                    val attributes = if (attributesJson != null) {
                        try {
                            val parsed = a()
                            parsed.b(JSONObject(attributesJson))
                            parsed
                        } catch (e: JSONException) {
                            null
                        }
                    } else {
                        null
                    }
                    if (attributes == null) {
                        false
                    } else {
                        c_2.b(appContext, attributes, data, null)
                        true
                    }
                } catch (e: java.lang.Exception) {
                    f_2.b("Karte.MessageHandler", "Failed to show notification. $e", e)
                    true
                }
            }
        }

        // A message claimed above gets no further handling.
        if (karteHandled) { // Karte.ioが提供する通知の場合
        } else { // Karte以外の通知の場合、FCM標準の処理をする。
            // 通知ペイロード
            message.notification
            // Only data payloads are acted on; a message with an empty data map does nothing here.
            if (message.data!!.size > 0) { // データペイロード
                "Message data payload: " + message.data
                // Key checks run in order, so a message carrying both nearByShopCode and id always
                // takes the near-shop route.
                if (message.data!!.containsKey("nearByShopCode")) {
                    val nearByShopCode = message.data!!["nearByShopCode"] as String?
                    if (nearByShopCode != null) {
                        val remotePushMessage = message.data!!["message"] as String?
                        val app = application as RenteNorApplication
                        // In the foreground no notification is shown. Whatever has registered
                        // locally for this action receives the shop code and message text instead.
                        if (app.isForeground) {
                            val pushNotificationReceiverNearByShopIntent = Intent("jp.co.rentenor.crewmembersapp.PUSH_NEAR_BY_SHOP")
                            pushNotificationReceiverNearByShopIntent.putExtra("startByNearShopCode", nearByShopCode)
                            pushNotificationReceiverNearByShopIntent.putExtra("startByRemotePushMessage", remotePushMessage)
                            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(pushNotificationReceiverNearByShopIntent)
                        } else {
                            val intent = Intent(applicationContext, StartupActivity::class.java)
                            intent.putExtra("startByNearShopCode", nearByShopCode)
                            intent.putExtra("startByRemotePushMessage", remotePushMessage)
                            // Without a message text nothing is shown, though the method still
                            // returns.
                            if (remotePushMessage != null) {
                                showNotification(5, buildNotification(intent, remotePushMessage))
                            }
                        }
                        return
                    } else {
                        return
                    }
                } else if (message.data!!.containsKey("id") && message.data!!.containsKey("param")) {
                    val pushData = message.data
                    // Overwrites param with the value of id before the superclass handles the
                    // message. For example, data {id:"42", param:"x"} reaches super with param
                    // "42".
                    pushData!!["param"] = message.data!!["id"]
                    super.onMessageReceived(message)
                } else if (message.data!!.containsKey("id")) {
                    val pushId = message.data!!["id"] as String?
                    if (pushId != null) {
                        val remotePushMessage = message.data!!["message"] as String?
                        val intent = Intent(applicationContext, StartupActivity::class.java)
                        // Restricts the intent to this app's package, and the extras let
                        // StartupActivity tell this launch apart from a near-shop one.
                        intent.setPackage(packageName)
                        intent.putExtra("startByRemotePush", true)
                        intent.putExtra("startByRemotePushMessageId", pushId)
                        if (remotePushMessage != null) {
                            showNotification(2, buildNotification(intent, remotePushMessage))
                        }
                        return
                    }
                }
            }
        }
    }

    override fun onMessageSent(msgId: String) {
        super.onMessageSent(msgId)
    }

    /**
     * Registers the new token with the server and also stores it locally and in the other module.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        val presenter = DeviceRegistration(applicationContext)
        mPresenter = presenter
        // Makes this service the presenter's listener; notifyValue detaches it again after the
        // refresh-token action.
        presenter.listener = this
        // registerTokenFromFcm runs on the IO scheduler, and its result, error and completion are
        // delivered to the presenter on the main thread.
        Observable.fromCallable {
            presenter.registerTokenFromFcm(token)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(presenter::onRegisterTokenSuccess,
                        presenter::onRegisterTokenError,
                        DeviceRegistration::onRegisterTokenComplete,
                        DeviceRegistration::onRegisterTokenSubscribe)

        // The token is saved under "registration_id" whatever the server registration returns.
        // apply writes it asynchronously.
        val pref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor = pref.edit()
        editor.putString("registration_id", token)
        editor.apply()

        // Karteの通知モジュールが初期化済みであればトークンを登録する
        d_2.g_3?.a_4?.h(token)
    }

    /**
     * Matching uses startsWith, so actions that only begin with ACTION_REGISTER_REFRESH_TOKEN are
     * handled too. mPresenter must already be initialised here.
     */
    override fun notifyValue(action: String, result: Any?) {
        if (action.startsWith("ACTION_REGISTER_REFRESH_TOKEN")) {
            n.a.a.a("complete register RefreshToken!")
            mPresenter.listener = null
        }
    }

    /**
     * Errors are only logged, so the presenter keeps this service as its listener.
     */
    override fun notifyResult(action: String?, e: ApiException?) {
        n.a.a.b("onError action:" + action + " e:" + e);
    }


    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }


}
