/*
 * Tests PushListenerService by starting it with a GCM RECEIVE intent that holds a "from" extra and
 * one data key. The test also fakes this process's importance in ActivityManager, which selects
 * between a local broadcast and a system notification. Two further tests call
 * PushListenerService.getMessage and SnsTopic directly, with no service involved.
 */
package com.alnolio.GCM;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alnolio.AppTestCase;
import com.alnolio.MainScreen.MainMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    /**
     * In the foreground a push becomes a local broadcast carrying the sender and the data bundle,
     * and no notification is posted.
     */
    @Test
    public void pushInTheForegroundIsBroadcastLocally() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(PushListenerService.ACTION_SNS_NOTIFICATION));

        push("message", "hello");
        // LocalBroadcastManager delivers through a main-looper handler, so the looper is idled
        // before counting receipts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("sender-1", received.get(0).getStringExtra(PushListenerService.INTENT_SNS_NOTIFICATION_FROM));
        assertEquals("hello", received.get(0).getBundleExtra(PushListenerService.INTENT_SNS_NOTIFICATION_DATA).getString("message"));
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    /**
     * Two background pushes leave a single notification showing the second text, so a later push
     * replaces the earlier one. Its content intent opens MainMenuActivity.
     */
    @Test
    public void pushInTheBackgroundShowsOneNotificationOpeningTheRecentChats() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        push("default", "first");
        push("message", "second");
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Jesbee", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("second", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * An empty bundle gives "". "message" is used only while "default" is absent, and a present
     * "default" key wins even when its value is null.
     */
    @Test
    public void messageIsDefaultElseMessageElseEmpty() {
        Bundle data = new Bundle();
        assertEquals("", PushListenerService.getMessage(data));
        data.putString("message", "from message");
        assertEquals("from message", PushListenerService.getMessage(data));
        data.putString("default", null);
        assertEquals(null, PushListenerService.getMessage(data));
        data.putString("default", "from default");
        assertEquals("from default", PushListenerService.getMessage(data));
    }

    /**
     * The display name is the part after the last colon of the topic ARN, or the whole string when
     * it has no colon. A topic counts as subscribed only with a non-empty subscription ARN; null
     * and "" both give false.
     */
    @Test
    public void topicDisplayNameAndSubscription() {
        SnsTopic topic = new SnsTopic("arn:aws:sns:eu-west-1:1234:news", null);
        assertEquals("news", topic.getDisplayName());
        assertEquals("plain", new SnsTopic("plain", "").getDisplayName());
        assertEquals(false, topic.isSubscribed());
        topic.setSubscriptionArn("");
        assertEquals(false, topic.isSubscribed());
        topic.setSubscriptionArn("arn:aws:sns:eu-west-1:1234:news:abcd");
        assertEquals(true, topic.isSubscribed());
    }

    private static void push(String key, String text) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender-1").putExtra(key, text);
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        Robolectric.buildService(PushListenerService.class, gcm).create().startCommand(0, 1);
    }

    /**
     * The only reported process is this package's, so the service's foreground check sees exactly
     * the given importance.
     */
    private static void appImportance(int importance) {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
        app.processName = RuntimeEnvironment.getApplication().getPackageName();
        app.importance = importance;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(app));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
