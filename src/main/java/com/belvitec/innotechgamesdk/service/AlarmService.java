/*
 * Schedules the next heartbeat: each start sets a one-shot wakeup alarm that broadcasts to
 * AlarmReceiver after a delay chosen from the shared heartbeat counter. It then stops itself from
 * a background thread. With AlarmReceiver this forms a chain in which each successful heartbeat
 * schedules the next.
 */
package com.belvitec.innotechgamesdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.receiver.AlarmReceiver;
import com.belvitec.innotechgamesdk.util.L;

public class AlarmService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf runs on a separate thread, but the alarm below is still set in this call, so
        // scheduling does not depend on when the service stops.
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }).start();

        AlarmManager manager=(AlarmManager) getSystemService(ALARM_SERVICE);
        Intent alarmIntent=new Intent(this, AlarmReceiver.class);
        // The request code (0) and intent are the same on every call, so the same PendingIntent
        // comes back and setting it replaces any alarm still pending with it.
        PendingIntent pi=PendingIntent.getBroadcast(this,0,alarmIntent,0);

        long currentTimeMillis = System.currentTimeMillis();
        long triggerAtTime;
        // The delay grows with the count: beats 0 to 4 wait 1 minute, 5 to 9 wait 3, and 10 or
        // more wait 5. For example, count 7 gives now + 180000 ms.
        if (ConstantsValues.heartbeatsNumber < 5){
            triggerAtTime = currentTimeMillis + 1 * 60 * 1000;
        }
        else if (ConstantsValues.heartbeatsNumber < 10){
            triggerAtTime = currentTimeMillis + 3 * 60 * 1000;
        }
        else {
            triggerAtTime = currentTimeMillis + 5 * 60 * 1000;
        }

        // From KitKat on, set() may be batched and delayed by the system, so setExact is used
        // there to keep the interval.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            manager.setExact(AlarmManager.RTC_WAKEUP,triggerAtTime,pi);
        }
        else {
            manager.set(AlarmManager.RTC_WAKEUP,triggerAtTime,pi);
        }
        L.e("send heart,no."+ConstantsValues.heartbeatsNumber);
        return super.onStartCommand(intent, flags, startId);

    }

}
