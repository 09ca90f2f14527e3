package com.open.apicloud.jpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * The silence window that the app keeps in its shared preferences: a start and an end time of
 * day, as hour and minute.
 */
public class SharedPrefe {

    private final SharedPreferences prefs;

    private SharedPrefe(Context context) {
        prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static SharedPrefe get(Context context) {
        return new SharedPrefe(context);
    }

    public boolean isSilenceTime() {
        // With no window kept, it is never silence time.
        if (!prefs.contains("silenceStartHour") || !prefs.contains("silenceEndHour")) {
            return false;
        }
        int start = prefs.getInt("silenceStartHour", 0) * 60 + prefs.getInt("silenceStartMinute", 0);
        int end = prefs.getInt("silenceEndHour", 0) * 60 + prefs.getInt("silenceEndMinute", 0);
        Calendar now = Calendar.getInstance();
        int time = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // A window whose end comes before its start runs over midnight.
        return start <= end ? time >= start && time < end : time >= start || time < end;
    }
}
