/*
 * Target screen for the notifications posted by TestActivity: it shows notification_layout and
 * logs its creation and destruction under the tag "test".
 */
package com.evvenor.notification;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class NotificationTest extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        Log.d("test", "notificaiton oncreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("test", "notification ondestroy");
    }
}
