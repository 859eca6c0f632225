/*
 * Tells whether hasEntered already ran today. It compares today's yyyy-MM-dd date in the default
 * time zone with the day saved in the EachDay preferences, and saves today when they differ, so
 * only the first call of each calendar day returns false.
 */
package com.dorvilin.lavo.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 每天首次进入判断
 */
public class EachDayHelper {

    /**
     * 今天是否已进入过，并记录今天
     */
    public static boolean hasEntered(Context context) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        SharedPreferences sp = context.getSharedPreferences("EachDay", Context.MODE_PRIVATE);
        boolean entered = today.equals(sp.getString("day", ""));
        if (!entered) {
            sp.edit().putString("day", today).apply();
        }
        return entered;
    }
}
