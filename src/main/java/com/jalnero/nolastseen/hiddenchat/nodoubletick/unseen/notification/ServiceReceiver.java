package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Every broadcast received registers the same call-state listener, so it is registered only once.
 * Every call-state change then sends a "Msg" local broadcast with the incoming number as both
 * ticker and title.
 */
public class ServiceReceiver extends BroadcastReceiver {
    private static PhoneStateListener listener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        TelephonyManager telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        if (listener == null) listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                System.out.println("incomingNumber : " + incomingNumber);
                Intent msgrcv = new Intent("Msg");
                msgrcv.putExtra("package", "");
                msgrcv.putExtra("ticker", incomingNumber);
                msgrcv.putExtra("title", incomingNumber);
                msgrcv.putExtra("text", "");
                LocalBroadcastManager.getInstance(context).sendBroadcast(msgrcv);
            }
        };
        telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
