package com.open.apicloud.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JPushNotification {

    private static JPushNotification instance = null;

    public static JPushNotification instance(Context ctx) {
        if (instance == null) {
            instance = new JPushNotification(ctx);
        }
        return instance;
    }

    /**
     * The context is ignored; the object keeps no fields.
     */
    private JPushNotification(Context ctx) {
    }

    public int notify(Context context, int notifyId, String title, String txt) {
        return notify(context, notifyId, title, txt, null, null);
    }

    public int notify(Context context, int notifyId, String title, String txt,
                      String param, String sound) {
        PendingIntent pi = makeIntent(context, param, notifyId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pi);
        builder.setSmallIcon(context.getApplicationInfo().icon);
        String appName = UZResourcesIDFinder.getString("app_name");
        builder.setTicker(appName);
        // A null or empty title falls back to the app name, which also serves as the ticker.
        title = !TextUtils.isEmpty(title) ? title : appName;
        builder.setContentTitle(title);
        builder.setContentText(txt);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());

        boolean isSilenceTime = SharedPrefe.get(context).isSilenceTime();
        // During silence time no sound, vibration or defaults are set, so the notification arrives
        // quietly.
        if (!isSilenceTime) {
            if (!TextUtils.isEmpty(sound)) {
                Uri res = transSound(context, sound);
                // If the sound cannot be resolved, neither it nor the defaults are applied, so the
                // notification stays silent.
                if (res != null) {
                    builder.setSound(res);
                    // Android reads this pattern as a 500 ms wait, then 500 ms of vibration.
                    builder.setVibrate(new long[]{500, 500});
                }
            } else {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
        }
        Notification notification = builder.build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notifyId, notification);
        // The id is returned unchanged so the caller can pass it to cancelNotify later.
        return notifyId;
    }

    public void cancelNotify(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // -1 is a sentinel that clears every notification this app has posted.
        if (id == -1) {
            nm.cancelAll();
        } else {
            nm.cancel(id);
        }
    }

    public synchronized PendingIntent makeIntent(Context context, String param,
                                                 int notifyId) {
        final Intent action = new Intent(Intent.ACTION_MAIN);
        action.addCategory(Intent.CATEGORY_LAUNCHER);
        action.setComponent(new ComponentName(context, EntranceActivity.class));
        action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (!TextUtils.isEmpty(param)) {
            action.putExtra("appParam", param);
        }

        // Using notifyId as the request code keeps one PendingIntent per notification, so each
        // keeps its own appParam. FLAG_UPDATE_CURRENT replaces the extras when an id is reused,
        // and FLAG_ONE_SHOT lets the intent fire only once.
        return PendingIntent.getActivity(context, notifyId, action,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Uri transSound(Context context, String sound) {
        sound = checkRes(context, sound);
        Uri uri = null;
        try {
            uri = Uri.parse(sound);
        } catch (Exception e) {
        }
        return uri;
    }

    private static String checkRes(Context context, String sound) {
        String path;
        try {
            sound = sound.replaceFirst("widget://", "widget/");
            File file = new File(UZUtility.getExternalCacheDir() + sound);
            // The asset is copied only on first use; later calls reuse the cached file.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                InputStream data = context.getAssets().open(sound);
                OutputStream out = new FileOutputStream(file);
                copyRes(data, out);
            }
            path = "file://" + UZUtility.getExternalCacheDir() + sound;
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        }
        return path;
    }

    private static void copyRes(InputStream data, OutputStream outStream)
            throws IOException {
        byte[] buffer = new byte[4096];
        int num;
        try {
            // read returns -1 at end of stream, which ends the loop.
            while ((num = data.read(buffer)) > 0) {
                outStream.write(buffer, 0, num);
            }
            outStream.flush();
        } finally {
            closeQuietly(data);
            closeQuietly(outStream);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }

}
