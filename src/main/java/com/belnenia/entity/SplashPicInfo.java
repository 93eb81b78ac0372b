/*
 * Splash images tagged with a date string, plus a helper that gives the current day as a string.
 */
package com.belnenia.entity;

import com.belnenia.util.TimeUtil;

import java.util.Date;

public class SplashPicInfo {

    public String date;
    public String[] images;

    /**
     * Formats the current time with the pattern yyyyMMdd, an eight-digit day stamp.
     */
    public String getToday() {
        String today = TimeUtil.dateFormatToString(new Date(
                System.currentTimeMillis()), "yyyyMMdd");
        return today;
    }
}
