package com.belnenia.entity;

/**
 * Holds one top tab's icon URL, key and display text.
 */
public class InspirationTopTabInfo {
    public String iconUrl;
    public String key;
    public String text;
}
