/*
 * Gathers, for a given context, the LoginPrefs store, the alarm service and a PendingIntent that
 * would start UpdateService. setupAlarm only reads the stored UpdateTime choice into updateFlag,
 * defaulting to 3, and schedules nothing itself.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmSetup {

    AlarmManager alarmManager;
    PendingIntent pendingIntent;
    Context context;
    int updateFlag;
    SharedPreferences prefs;

    AlarmSetup(Context context) {
        this.context=context;
        prefs= context.getSharedPreferences("LoginPrefs",Context.MODE_PRIVATE);
        alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent=new Intent(context,UpdateService.class);
        // Request code 0 with an UpdateService intent identifies the same PendingIntent that
        // InformationReceiver builds, so either object addresses the same alarm entry.
        pendingIntent= PendingIntent.getService(context,0,serviceIntent,PendingIntent.FLAG_UPDATE_CURRENT);

    }
    void setupAlarm() {
        updateFlag=prefs.getInt("UpdateTime",3);
    }


}
