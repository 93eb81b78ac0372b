package com.belnenia.entity;

/**
 * Holds one favorite entry of any kind, with brand, mall, shop and item names and offer counts.
 */
public class FavoriteInfo {
    /**
     * Defaults to the string brand until set.
     */
    public String type = "brand";
    public long id;
    public String image;
    public String brand_name;
    public String mall_name;
    public double distance;
    public int gvip = 0;
    public int discount = 0;
    public int coupon = 0;
    public int promotion = 0;
    public String address;
    public String info;
    public String shop_name;
    public String item_name;
}
