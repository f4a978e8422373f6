package com.video.player.vclplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reminder pop-up's state: the hour slot of the last reminder shown and when it was shown,
 * and whether the app was last opened from a reminder.
 */
public class SharedPreferencesUtils {

    private static final String PREFS = "remind";
    private static final String REMIND_HOUR = "remind_hour";
    private static final String SECOND_TIME = "second_time";
    private static final String OPENED_FROM_REMIND = "opened_from_remind";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void markRemindShown(Context context, int hour) {
        prefs(context).edit().putInt(REMIND_HOUR, hour)
                .putLong(SECOND_TIME, System.currentTimeMillis()).apply();
    }

    public static void markRemindShownAtNine(Context context) {
        markRemindShown(context, 9);
    }

    public static void markRemindShownAtNoon(Context context) {
        markRemindShown(context, 12);
    }

    public static void markRemindShownAtNight(Context context) {
        markRemindShown(context, 22);
    }

    public static void markRemindShownAtMidnight(Context context) {
        markRemindShown(context, 0);
    }

    /** The hour slot of the last reminder shown, -1 before any. */
    public static int getRemindHour(Context context) {
        return prefs(context).getInt(REMIND_HOUR, -1);
    }

    /** When the last reminder was shown (ms since the epoch), 0 before any. */
    public static long getSecondTime(Context context) {
        return prefs(context).getLong(SECOND_TIME, 0);
    }

    public static void setOpenedFromRemind(Context context, boolean opened) {
        prefs(context).edit().putBoolean(OPENED_FROM_REMIND, opened).apply();
    }
}
