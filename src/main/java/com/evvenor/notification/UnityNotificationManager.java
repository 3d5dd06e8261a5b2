/*
 * Keeps a queue of pending local notifications in a private serialized file and delivers them one
 * at a time through AlarmManager broadcasts to this receiver. addNotification only appends to the
 * file. initSchedule arms an alarm for the head entry, and onReceive posts that entry, removes it
 * and arms the next, so the queue drains in insertion order. Each entry's time is a delay in
 * milliseconds counted from when its alarm is armed. Two counters in notification_manager_pref
 * supply notification ids and alarm request codes; clearAll deletes the file, cancels the latest
 * alarm and resets both counters.
 */
package com.evvenor.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class UnityNotificationManager extends BroadcastReceiver{

    private static final String FILE_NAME = "notifications";

    /**
     * Appends by reading the whole list, adding at the end and rewriting the file. Nothing is
     * scheduled here, so initSchedule must follow for the entry to fire. A missing or unreadable
     * file counts as an empty list.
     */
    public static void addNotification(double time, String title, String message, String classnameInUnity, String iconResourceName){

        Activity context = UnityPlayer.currentActivity;

        ArrayList<Notif> notifArray = readDataFromLocalFile(context);

        if (notifArray == null){
            notifArray = new ArrayList<>();
        }

        notifArray.add(new Notif(time, title, message, classnameInUnity, iconResourceName));

        context.deleteFile(FILE_NAME);

        saveDataInLocalFile(context, notifArray);
    }

    private static void saveDataInLocalFile(Context context, ArrayList<Notif> notifArrayList){

        try{
            FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // The whole ArrayList is written as one object, which is the shape
            // readDataFromLocalFile casts back to.
            oos.writeObject(notifArrayList);
            oos.flush();
            oos.close();
            fos.flush();
            fos.close();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void clearAll(){

        Activity context = UnityPlayer.currentActivity;

        // With the queue deleted first, no later initSchedule finds entries to arm.
        context.deleteFile(FILE_NAME);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The pending alarm was registered as a broadcast under the latest alarm id
        int alarmId = context.getSharedPreferences("notification_manager_pref", Context.MODE_PRIVATE).getInt("alarm_id", 0);

        Intent intent = new Intent(context, UnityNotificationManager.class);
        // Extras are left out because PendingIntent matching ignores them. Only this receiver
        // component and the stored request code must agree with the alarm armed in
        // initiateAlarmForNextReminder, and only that latest alarm is cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), alarmId, intent,0);

        alarmManager.cancel(pendingIntent);

        // Both counters restart at 0, so the next notification id and alarm code are 1 again.
        resetNotificationIdPreference(context);
        resetAlarmIdPreference(context);

    }

    /**
     * Uses the current Unity activity as context and arms only the head entry. Each call takes a
     * new alarm code, so calling it twice arms two alarms for the same entry.
     */
    public static void initSchedule(){

        Activity context = UnityPlayer.currentActivity;

        ArrayList<Notif> notifArray = readDataFromLocalFile(context.getApplicationContext());

        if (notifArray != null && notifArray.size() > 0) {
            Notif notif = notifArray.get(0);

            initiateAlarmForNextReminder(notif.NotificationTime, notif.Title, notif.Message, notif.unityClassName, notif.iconResource);
        }
    }

    /**
     * Same as the no-argument form but with a context supplied by the caller, which is how
     * onReceive reschedules from its broadcast context.
     */
    public static void initSchedule(Context context){

        ArrayList<Notif> notifArray = readDataFromLocalFile(context);

        if (notifArray != null && notifArray.size() > 0) {
            Notif notif = notifArray.get(0);
            initiateAlarmForNextReminder(notif.NotificationTime, notif.Title, notif.Message, notif.unityClassName, notif.iconResource, context);
        }
    }

    private static void removeOldAndRegisterAnotherIfExists(Context context){

        // Index 0 is the entry whose alarm just fired, since both initSchedule forms arm only the
        // head of the list.
        removeNotifFromFile(context, 0);

        // The next entry's delay starts counting now. With delays 60000 and 120000, the second
        // fires two minutes after the first, three minutes after the first initSchedule.
        initSchedule(context);
    }

    private static void removeNotifFromFile(Context context, int index){

        ArrayList<Notif> notifList = readDataFromLocalFile(context);

        if(notifList != null)
            notifList.remove(index);

        context.deleteFile(FILE_NAME);
        saveDataInLocalFile(context, notifList);
    }

    /**
     * Returns the stored list, an empty list, or null. Null comes back when the file is missing
     * (openFileInput throws FileNotFoundException) or cannot be deserialized, and callers treat
     * null as no entries.
     */
    private static ArrayList<Notif> readDataFromLocalFile(Context context){

        try{

            ArrayList<Notif> notifList = new ArrayList<>();

            FileInputStream fis;
            fis = context.openFileInput(FILE_NAME);
            if (fis != null) {
                Log.d("UnityNotification", "File is not null");
                ObjectInputStream ois = new ObjectInputStream(fis);
                // Unchecked cast: the file must hold exactly the ArrayList<Notif> written by
                // saveDataInLocalFile.
                notifList = (ArrayList<Notif>) ois.readObject();
                fis.close();
            } else {
                Log.d("UnityNotification", "File is null");
            }

            return notifList;

        }
        catch (Exception ex){

            ex.printStackTrace();

            return null;
        }

    }

    /**
     * Pre-increments and commits synchronously: with 0 stored it returns 1 and stores 1. Distinct
     * ids keep posted notifications from replacing each other until clearAll resets the counter.
     */
    private static int getNotificationIdNumber(Context context){

        SharedPreferences notificationManagerPref = context.getSharedPreferences("notification_manager_pref", Context.MODE_PRIVATE);

        int notificationId = notificationManagerPref.getInt("notification_id", 0) + 1;

        notificationManagerPref.edit().putInt("notification_id", notificationId).commit();

        return notificationId;
    }

    private static void resetNotificationIdPreference(Context context){

        SharedPreferences notificationManagerPref = context.getSharedPreferences("notification_manager_pref", Context.MODE_PRIVATE);

        notificationManagerPref.edit().putInt("notification_id", 0).commit();
    }

    /**
     * Each alarm gets a fresh request code until clearAll starts them again; the alarms take
     * FLAG_UPDATE_CURRENT, so a reused code carries the new extras. clearAll relies on the stored
     * value being the latest.
     */
    private static int getAlarmIdNumber(Context context){

        SharedPreferences notificationManagerPref = context.getSharedPreferences("notification_manager_pref", Context.MODE_PRIVATE);

        int alarmId = notificationManagerPref.getInt("alarm_id", 0) + 1;

        notificationManagerPref.edit().putInt("alarm_id", alarmId).commit();

        return alarmId;
    }

    private static void resetAlarmIdPreference(Context context){

        SharedPreferences notificationManagerPref = context.getSharedPreferences("notification_manager_pref", Context.MODE_PRIVATE);

        notificationManagerPref.edit().putInt("alarm_id", 0).commit();
    }

    /**
     * Arms a one-shot RTC_WAKEUP alarm that broadcasts the entry's fields as extras to this
     * receiver. The delay is cast to long milliseconds, so 1500.7 becomes 1500 and fires 1.5
     * seconds after now.
     */
    private static void initiateAlarmForNextReminder(double delay, String title, String message, String activityName, String iconResource){

        Activity context = UnityPlayer.currentActivity;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, UnityNotificationManager.class);

        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("iconResource", iconResource);
        intent.putExtra("activityName", activityName);

        long timeToAlarm = System.currentTimeMillis() + (long) delay;

        Log.d("UnityLocalNotification", "total time delay " + timeToAlarm);

        long alarmtime = System.currentTimeMillis() + (long) delay;

        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmtime, PendingIntent.getBroadcast(context, getAlarmIdNumber(context), intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Same as the overload above but uses the given context instead of the current Unity activity.
     */
    private static void initiateAlarmForNextReminder(double delay, String title, String message, String activityName, String iconResource, Context context){

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, UnityNotificationManager.class);

        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("iconResource", iconResource);
        intent.putExtra("activityName", activityName);

        long timeToAlarm = System.currentTimeMillis() + (long) delay;

        Log.d("UnityLocalNotification", "total time delay " + timeToAlarm);

        long alarmtime = System.currentTimeMillis() + (long) delay;

        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmtime, PendingIntent.getBroadcast(context, getAlarmIdNumber(context), intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("UnityLocalNotification", "OnReceive Called");

        Resources appR = context.getResources();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(intent.getStringExtra("title"))
                        .setContentText(intent.getStringExtra("message"));

        // The icon is looked up by its drawable name in this package; an unknown name gives id 0.
        mBuilder.setSmallIcon(appR.getIdentifier(intent.getStringExtra("iconResource"), "drawable", context.getPackageName()));

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
            mBuilder.setColor(0xffcf492c);

        mBuilder.setAutoCancel(true);

        Log.d("UnityLocalNotification", "setAutoCancel");

        Class unityLauncher = null;

        try {
            Log.d("UnityLocalNotification", intent.getStringExtra("activityName"));
            // The class named by activityName is only loaded and logged; the tap target below is
            // fixed.
            unityLauncher = Class.forName(intent.getStringExtra("activityName"));

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (unityLauncher != null)
            Log.d("UnityLocalNotification", unityLauncher.getSimpleName());

        // A tap on any of these notifications opens UnityPlayerNativeActivity. Request code 0 with
        // FLAG_UPDATE_CURRENT makes them share one PendingIntent.
        Intent i = new Intent(context, UnityPlayerNativeActivity.class);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntent(i);
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setContentIntent(pendingIntent);
        // Each broadcast gets a fresh id, so earlier notifications stay in the shade.
        notificationmanager.notify(getNotificationIdNumber(context), mBuilder.build());

        removeOldAndRegisterAnotherIfExists(context);
    }
}
