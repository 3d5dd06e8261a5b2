/*
 * Test screen that shows notification_layout and, on creation, posts a notification whose tap
 * opens NotificationTest. generateNotification builds it with NotificationCompat, default sound
 * and auto-cancel, and posts it under id 123. generateNotifyicationNew builds a variant under id
 * 456 that reaches NotificationTest through a TaskStackBuilder back stack.
 */
package com.evvenor.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

public class TestActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        Log.d("NotificationTest", "oncreate");
        generateNotification(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("NotificationTest", "ondestroy");
    }

    private void generateNotification(Context context) {

        Intent notificationIntent = new Intent(context, NotificationTest.class);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent that matches this intent and request
        // code 0, so a repeat call gets a fresh one.
        PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // setWhen only moves the shown timestamp 30 seconds ahead; notify below still posts the
        // notification at once.
        Notification mynotification = new NotificationCompat.Builder(context)
                .setContentTitle("Exercise of Notification!")
                .setContentText("Do Something...")
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis()+30000)
                .setContentIntent(pi)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.app_icon)
                .build();

        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed, so each new call replaces a notification that is still showing rather
        // than adding another.
        notificationmanager.notify(123, mynotification);

    }

    private void generateNotifyicationNew(Context context){

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle("Exercise of Notification")
                        .setContentText("Sample message")
                        .setWhen(System.currentTimeMillis()+15000)
                        .setSmallIcon(R.drawable.app_icon);

        // The accent color is applied only above API 18, that is from KitKat on.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
            mBuilder.setColor(0xffcf492c);

        mBuilder.setAutoCancel(true);

        Intent i = new Intent(context, NotificationTest.class);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntent(i);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 123 with FLAG_ONE_SHOT makes the tap intent usable once.
        // FLAG_UPDATE_CURRENT refreshes an existing match instead of replacing it.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(123, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setContentIntent(pendingIntent);
        notificationmanager.notify(456, mBuilder.build());

    }

}
