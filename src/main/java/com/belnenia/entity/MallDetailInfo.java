/*
 * Extends the mall summary with an indoor map id, offers, shops, style tags and share data.
 */
package com.belnenia.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MallDetailInfo extends MallBaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mallIndoorMapId = "";
    public ArrayList<Discount> discountList;
    public ArrayList<SortShopInfo> shopList;
    /**
     * Each BrandBaseInfo.Style carries its enclosing brand, which serialization writes along with
     * it.
     */
    public ArrayList<BrandBaseInfo.Style> styleList;
    public String shareUrl = "";
    public int favorite = 0;
}
