package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.alarmservice;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.norvetra.hero.mask.photo.editor.linamakram.Activity.SplashActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.R;

/**
 * Repeating reminder: the alarm fires this receiver, which posts a notification that opens the
 * home screen with "notify_open" and schedules the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";
    private static final String CHANNEL_ID = "reminder";
    private static final int NOTIFICATION_ID = 1001;
    // days between two reminders
    private static final int REPEAT_DAYS = 1;

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            showNotification(context);
            ImageUtils.incrementNotificationCount(context);
        } catch (Exception e) {
            Logger.logException(e);
        }
        setAlarm(context);
    }

    public void setAlarm(Context context) {
        try {
            long time = ImageUtils.getScheduledTime(REPEAT_DAYS);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(context));
            ImageUtils.saveString(context, "REPEAT_TIME", ImageUtils.formatDate(time, "dd-MM-yyyy HH:mm"));
            Logger.log(TAG, "alarm set for " + time);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void cancelAlarm(Context context) {
        try {
            PendingIntent pendingIntent = alarmIntent(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
    }

    // FLAG_IMMUTABLE exists from API 23 and is required from API 31
    private static int immutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, SplashActivity.class);
        open.putExtra("notify_open", true);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Make a new photo today!")
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
