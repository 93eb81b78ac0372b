package com.belnenia.entity;

/**
 * Holds one keyed list item: index, text and a count.
 */
public class KeyItem {
    public int index = 0;
    public String itemText;
    public int itemNum;
}
