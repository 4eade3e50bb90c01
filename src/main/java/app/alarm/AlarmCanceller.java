/*
 * Cancels the alarms delivered to AlarmReceiver, one at a time or both together. Each cancel
 * builds a PendingIntent for that receiver with a fixed request code, 1 for the five-minute alarm
 * and 2 for the thirty-second one, and hands it to AlarmManager.cancel. cancelAll reaches the
 * thirty-second method, an instance method, through the singleton.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jp.co.rentenor.crewmembersapp.alarm.AlarmReceiver;

public class AlarmCanceller {

    //シングルトン
    public static AlarmCanceller instance;
    /**
     * Creates the shared instance on the first call inside a block locked on the string literal,
     * so concurrent first calls through here make only one.
     */
    public static AlarmCanceller getInstance() {
        synchronized ("Alarm") {
            if (null == instance) {
                instance = new AlarmCanceller();
            }
        }
        return instance;
    }


    /**
     * Cancels both check-in alarms: the 5-minute lock and the 30-second monitoring timeout.
     */
    public static void cancelAll(Context context) {
        cancelFiveMinuteAlarm(context);
        getInstance().cancelThirtySecondAlarm(context);
    }

    /**
     * 5分アラームをキャンセル
     * @param context コンテキスト
     * @return 常にtrue
     */
    public static boolean cancelFiveMinuteAlarm(Context context) {
        n.a.a.a("Cancel 5minutes Alarm");
        // アラームマネージャの取得
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // アラーム通知を送るIntentの作成
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The extra takes no part in PendingIntent matching; request code 1 is what sets this
        // PendingIntent apart from the thirty-second one.
        intent.putExtra("ALARM_TYPE", 1);
        //PendingIntentの作成
        PendingIntent alarmSender = PendingIntent.getBroadcast(context, 1, intent, android.app.PendingIntent.FLAG_CANCEL_CURRENT);
        //アラームのキャンセル
        alarmManager.cancel(alarmSender);
        return true;
    }


    /**
     * 30秒アラームをキャンセル
     * @param context コンテキスト
     * @return 常にtrue
     */
    public boolean cancelThirtySecondAlarm(Context context) {
        n.a.a.a("Cancel 30seconds Alarm");
        // アラームマネージャの取得
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // アラーム通知を送るIntentの作成
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ALARM_TYPE", 2);
        //PendingIntentの作成
        PendingIntent alarmSender = PendingIntent.getBroadcast(context, 2, intent, android.app.PendingIntent.FLAG_CANCEL_CURRENT);
        //アラームのキャンセル
        alarmManager.cancel(alarmSender);
        return true;
    }
}
