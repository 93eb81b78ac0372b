package com.belnenia.entity;

/**
 * Wraps a LookDetailInfo with a row type that defaults to TYPE_NORMAL.
 */
public class LookDetailAdapterInfo {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_DETAIL = 1;
    public static final int TYPE_SNAP = 2;
    public int type = TYPE_NORMAL;
    public LookDetailInfo lookDetailInfo;
}
