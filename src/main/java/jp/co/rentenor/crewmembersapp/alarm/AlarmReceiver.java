/*
 * Handles alarm broadcasts by dispatching on the integer ALARM_TYPE extra. Type 1 clears the
 * application's static check-in five-minutes flag, type 2 hands the alarm to the application's
 * check-in controller, and any other value is only logged; the action is logged but not used.
 */
package jp.co.rentenor.crewmembersapp.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;

import util.log.Logger;

/**
 * Alarmによって起動されるReceiver. <br>
 * ALARM_TYPEに応じた処理を行う
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            Logger.error("[onReceive] Intent = null!");
            return;
        }

        final String action = intent.getAction();
        // A missing extra yields -1, which falls through to the default branch.
        final int alarmType = intent.getIntExtra("ALARM_TYPE", -1);

        Logger.debug("[onReceive] Intent param:%s", intent.toString());
        Logger.debug("[onReceive] Intent action:%s", action);
        Logger.debug("[onReceive] Intent type:%d", alarmType);

        switch (alarmType) {
            case 1: {
                Logger.info("[onReceive] sendBroadcast 5minutes passed.");

                RenteNorApplication.setCheckIn5minutesFlag(false);
                break;
            }
            // The cast needs the app's Application class to be RenteNorApplication, otherwise it
            // throws ClassCastException.
            case 2: {
                ((RenteNorApplication) context.getApplicationContext())
                        .getCheckInController().onAlarmFired();
                break;
            }
            default: {
                Logger.error("[onReceive] ALARM_ALERT: unknown alarm");
                break;
            }
        }
    }
}
