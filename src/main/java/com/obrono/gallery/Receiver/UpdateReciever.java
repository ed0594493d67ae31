/*
 * Receives broadcasts carrying a data string and, only when that string lacks this app's package
 * name, stores the context without acting further.
 */
package com.obrono.gallery.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReciever extends BroadcastReceiver {

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) return;
        if (!intent.getDataString().contains(context.getPackageName())) {
            mContext = context;
        }
    }
}
