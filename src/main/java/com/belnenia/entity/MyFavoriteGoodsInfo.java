/*
 * Groups one brand's info with a list of its goods and a separately stored total count.
 */
package com.belnenia.entity;

import java.util.ArrayList;

public class MyFavoriteGoodsInfo {
    public BrandBaseInfo brandInfo = new BrandBaseInfo();
    public ArrayList<GoodsBaseInfo> goodsList = new ArrayList<GoodsBaseInfo>();
    public int goodsTotalSize = 0;
}
