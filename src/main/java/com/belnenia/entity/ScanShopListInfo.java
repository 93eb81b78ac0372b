/*
 * Groups the shop list of one city with that city's English and Chinese names.
 */
package com.belnenia.entity;

import java.util.ArrayList;

/**
 * 扫描二维码
 * */
public class ScanShopListInfo {

    public String cityEnStr;
    public String cityCnStr;
    /** arr<ShopBaseInfo> 店铺地址 **/
    public ArrayList<ShopBaseInfo> shopList;
}
