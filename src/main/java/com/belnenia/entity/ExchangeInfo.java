package com.belnenia.entity;

import java.io.Serializable;

/**
 * Holds one exchange item: image, titles, detail URL, two double amounts and an on-sale count.
 */
public class ExchangeInfo implements Serializable {
    public static final int TYPE_CASHING = 0;
    public static final int TYPE_COUPON = 1;
    public static final int TYPE_CREDIT_CARD = 2;
    public static final int TYPE_GOODS = 3;
    private static final long serialVersionUID = 1L;
    public long id;
    public String image;
    public String subject;
    public String title;
    public String detailUrl;
    public double price;
    public double reciept;
    public int onSellNums;
    /**
     * The default 3 is the value of TYPE_GOODS, so an unset item matches that constant.
     */
    public int type = 3; // 商品类型（提现0，优惠券1，充值卡2，商品3）
    public int isHot = 0; // 商品是否为热门商品
}
