package com.belnenia.entity;

/**
 * Holds one related item, goods or look by type.
 */
public class InspirationRelationItemInfo {
    public static final int TYPE_GOODS = 0;
    public static final int TYPE_LOOK = 1;
    public long id;
    public String imageUrl;
    public String shareUrl;
    public double price;
    public String title;
    public String brand;
    /**
     * No initializer, so type starts at 0, which is TYPE_GOODS.
     */
    public int type;
}
