/*
 * Keeps a heartbeat chain going. Each alarm broadcast sends a heart request, and only a 200 result
 * counts the beat and starts AlarmService to schedule the next alarm. Any other code ends the
 * chain until something else starts the service again.
 */
package com.belvitec.innotechgamesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.service.AlarmService;
import com.belvitec.innotechgamesdk.util.L;

public class AlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(final Context context, Intent intent) {
        InnotechMethod.heart(context, new IInnotechSDKListener() {
            @Override
            public void onResult(int retCode, String retMsg) {
                // The counter is raised before the service starts because AlarmService reads it to
                // pick the next delay.
                if (retCode == 200) {
                    L.e("receive heart,no."+ConstantsValues.heartbeatsNumber);
                    ConstantsValues.heartbeatsNumber++;
                    Intent alarmIntent = new Intent(context, AlarmService.class);
                    context.startService(alarmIntent);
                }
            }
        });

    }
}
