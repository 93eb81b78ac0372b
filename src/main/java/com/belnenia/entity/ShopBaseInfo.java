/*
 * Serializable summary of one shop: id, name, address, phone, distance, info text, coupon and card
 * counts, discount rates and its brand.
 */
package com.belnenia.entity;

import java.io.Serializable;

/**
 * 店铺基本信息
 * */
public class ShopBaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * String fields start as empty strings rather than null and counters start at 0; brandObj has
     * no default and stays null until assigned.
     */
    public long shopId = 0;
    public String shopName = "";
    public String shopAddress = "";
    public String shopTel = "";
    public double shopDistance;
    public String info = "";
    /** 可用优惠卷数 **/
    public int coupon = 0;
    /** 用户现在金卡数 **/
    public int gvip = 0;
    /** 本店折扣率 **/
    public int discount = 0;
    /** 商城折扣率 **/
    public int mallDiscount = 0;
    
    public BrandBaseInfo brandObj;
    public int rebate_count;//本店码币率按照用户可消费码币的额度，客户获得码币率的总数
    
}
