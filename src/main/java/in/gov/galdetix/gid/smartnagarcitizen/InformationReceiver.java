/*
 * Restores the periodic UpdateService alarm after the device boots, choosing its interval from the
 * UpdateTime setting in LoginPrefs. Broadcasts with any other action do nothing.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class InformationReceiver extends BroadcastReceiver{

    Intent intent;
    PendingIntent pendingIntent;
    AlarmManager alarmManager;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Integer updateFlag;
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            AlarmSetup alarmSetup= new AlarmSetup(context);
            alarmSetup.setupAlarm();
            setupUpdateAlarm(context);
        }
    }

    void setupUpdateAlarm(Context context){
        // Values map as follows: 1 to 10 minutes, 2 to 30, 3 to 60 and 4 to 120. A value of 5
        // cancels the alarm instead, and any other value keeps the 120000 ms (two-minute) default.
        // With nothing stored, the default 2 gives 30*60*1000 = 1800000 ms.
        updateFlag=prefs.getInt("UpdateTime",2);
        alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent=new Intent(context,UpdateService.class);
        // Same service intent and request code 0 as AlarmSetup, so cancel and setRepeating act on
        // one shared alarm entry.
        pendingIntent= PendingIntent.getService(context,0,serviceIntent,0);
        int time=120000;
        switch (updateFlag){
            case 1:
                time=10*60*1000;
                break;
            case 2:
                time=30*60*1000;
                break;
            case 3:
                time=60*60*1000;
                break;
            case 4:
                time=120*60*1000;
                break;
            case 5:
                alarmManager.cancel(pendingIntent);
                return;
        }
        Log.d("Update Alarm","Update Alarm Time "+time);
        // ELAPSED_REALTIME counts from boot and does not wake the device. The first run comes two
        // minutes after boot, then once per interval.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                2*60*1000,
                time,
                pendingIntent);
    }
}
