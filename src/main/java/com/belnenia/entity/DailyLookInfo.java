package com.belnenia.entity;

import java.util.ArrayList;

/**
 * Groups one day's LookDetailInfo list with date strings and a color; the list starts null.
 */
public class DailyLookInfo {
    public String date = "";
    public String lastDate = "";
    public String color = "";
    public ArrayList<LookDetailInfo> lookDetailList = null;
}
