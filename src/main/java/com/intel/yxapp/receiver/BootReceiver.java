/*
 * On any broadcast it receives, checks whether RongIM has an instance and, if none exists, asks
 * the application to run doRongLogic.
 */
package com.intel.yxapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.intel.yxapp.AirbnbAPP;

import io.rong.imkit.RongIM;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The intent's action is not consulted, so every broadcast routed here triggers the same
        // check.
        if (RongIM.getInstance() == null) {
            AirbnbAPP.getInstance().doRongLogic();
        }
    }

}
