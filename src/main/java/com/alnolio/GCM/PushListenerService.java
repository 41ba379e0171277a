/*
 * Handles incoming GCM push messages by pulling out the message text and logging it. What happens
 * next depends on whether the app's process is in the foreground. If it is, the whole payload is
 * sent as a local broadcast under ACTION_SNS_NOTIFICATION, with the FROM and DATA extras, for
 * in-app receivers. Otherwise a system notification is posted, and tapping it opens the main menu.
 */
package com.alnolio.GCM;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alnolio.MainScreen.MainMenuActivity;
import com.alnolio.R;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.List;

public class PushListenerService extends GcmListenerService {
    public final static String ACTION_SNS_NOTIFICATION = "sns-notification";
    public final static String INTENT_SNS_NOTIFICATION_FROM = "from";
    public final static String INTENT_SNS_NOTIFICATION_DATA = "data";

    private static final String LOG_TAG = PushListenerService.class.getSimpleName();

    /**
     * The "default" key wins whenever it is present. Only without it is "message" read, and an
     * empty string comes back if that key is missing too.
     */
    public static String getMessage(Bundle data) {
        // Return the message from the "default" tag if present, otherwise from the "message" tag.
        if (data.containsKey("default")) {
            return data.getString("default");
        } else {
            return data.getString("message", "");
        }
    }

    /**
     * Counts as foreground only when a running process whose name equals the package name has
     * IMPORTANCE_FOREGROUND, so processes with suffixed names never match.
     */
    private static boolean isForeground(Context ctxt) {
        ActivityManager activityManager = (ActivityManager) ctxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        String packageName = ctxt.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcess.importance && packageName.equals(appProcess.processName)) {
                return true;
            }
        }
        return false;
    }

    private void displayNotification(String message){
        Intent intent = new Intent(this, MainMenuActivity.class);
        // If MainMenuActivity is already in the task, the activities above it are closed and that
        // instance receives the intent instead of a new copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The current time, truncated to int, serves as the PendingIntent request code, so each
        // notification gets its own PendingIntent.
        int ID  = (int) System.currentTimeMillis();

        PendingIntent pIntent = PendingIntent.getActivity(this, ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.smaliconjesbee)
                    .setContentTitle("Jesbee")
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        // Every notification is posted under the same id, so a new push replaces the previous one
        // instead of stacking.
        final int NOTIFICATION_ID = 0;
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void broadcast(String senderId, Bundle data) {
        Intent broadcastIntent = new Intent(ACTION_SNS_NOTIFICATION);
        broadcastIntent.putExtra(INTENT_SNS_NOTIFICATION_FROM, senderId);
        broadcastIntent.putExtra(INTENT_SNS_NOTIFICATION_DATA, data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = getMessage(data);
        Log.d(LOG_TAG, "From: " + from);
        Log.d(LOG_TAG, "Message: " + message);
        // Foreground receivers get the raw bundle, while the background path gets only the
        // extracted text.
        if (isForeground(this)) {
            broadcast(from, data);
        } else {
           displayNotification(message);
        }
    }
}
