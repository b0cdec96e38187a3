/*
 * Handles JPush broadcasts and only acts when the user opens a notification; registration, custom
 * message and notification-received actions are accepted without doing anything. For an opened
 * notification it reads "code", "id" and "subjectName" from the JSON in the extras and starts one
 * screen. An id of "402" opens Lottery_Activity and an id of "400" opens CourseActivity with type
 * 5, and both return before code is read. Otherwise "product" opens ProductDetailActivity with the
 * id, and "subject" opens FiltrateActivity with the id, a "subject" type and the title.
 */
package com.intel.yxapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.intel.yxapp.CourseActivity;
import com.intel.yxapp.Lottery_Activity;
import com.intel.yxapp.activities.FiltrateActivity;
import com.intel.yxapp.activities.ProductDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("TAG", "onReceive - " + intent.getAction());

        // Any other action falls to the final else and is only logged.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            String code = "", id = "",subjectTitle = "";
            // optString returns "" for missing keys, and on a JSONException the values stay "", so
            // no screen matches and nothing starts.
            try {
                code = new JSONObject(extras).optString("code");
                id = new JSONObject(extras).optString("id");
                subjectTitle = new JSONObject(extras).optString("subjectName");
            } catch (JSONException ex) {
            }
            // The id checks run before the code checks, so id "402" or "400" wins whatever code
            // says.
            if("402".equals(id)){
                Intent intent_ = new Intent(context, Lottery_Activity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                // Activity and cannot start one in an existing task.
                intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent_);
                return;
            }

            if("400".equals(id)){
                Intent intent_ = new Intent(context, CourseActivity.class);
                intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_.putExtra("type",5);
                context.startActivity(intent_);
                return;
            }
            if ("product".equals(code)) {
                Intent intent_ = new Intent(context, ProductDetailActivity.class);
                intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_.putExtra("id", id);
                context.startActivity(intent_);
            }
            if ("subject".equals(code)) {
                Intent intent_ = new Intent(context, FiltrateActivity.class);
                intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_.putExtra("id", id);
                intent_.putExtra("type", "subject");
                intent_.putExtra("title",subjectTitle);
                context.startActivity(intent_);
            }

        } else {
            Log.d("TAG", "Unhandled intent - " + intent.getAction());
        }

    }

}
