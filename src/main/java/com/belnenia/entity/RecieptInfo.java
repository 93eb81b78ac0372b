/*
 * Serializable record of one receipt submission: its images, submit time, status code, bill and
 * rebate amounts, discount details and the brand it belongs to.
 */
package com.belnenia.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RecieptInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Status codes 0 to 10 for the status field; WalletDetailItemInfo declares the same names with
     * the same values, so the two sets are interchangeable only while they stay identical.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_PASS = 1;
    public static final int STATUS_REJECT = 2;
    public static final int STATUS_PART_PASS = 3;//部分通过
    public static final int STATUS_DRAW = 4;// 用过抵扣了
    public static final int STATUS_ARRIVES = 5;//已到账
    public static final int STATUS_WAIT_FOR_DELIVERY = 6;
    public static final int STATUS_SHIPPED = 7;
    public static final int STATUS_ABNORMALLY = 8;//异常
    public static final int STATUS_CREDIT_REDUCE_ERROR = 9;//授信扣款错误
    public static final int STATUS_REVIEW = 10;//审核
    
    public ArrayList<String> imageList;
    public String submitTime;
    
    /**
     * A new record starts as pending (0) until the status is assigned.
     */
    public int status = STATUS_PENDING;

    /** 获得的码币 **/
    public double reciept;
    /** 账单日期 **/
    public String billDate;
    /** 折扣后的账单价格 **/
    public double billPrice;
    /** 可用的码币 **/
    public double availableReciept;
    /** 账期 **/
    public long updateTime;
    public String id;// ID
    public long userId;// 用户ID
    public String noticeStr;//第一个通过状态（后台写）
    public double userPrice;//消费总金额
    
   
    /**参与折扣的商品总值*/
    public double checkPrice;
    
    public String promo;
    /** 用户加码率 **/
    public float promoRebate;
    /** 折扣描述  **/
    public String discountDesc;
    /** 品牌折扣  **/
    public float brandRebate;
    /** 品牌结束时间 **/
    public String discountEndTime;
    
    /**
     * Unlike MyFavoriteGoodsInfo, the brand is not pre-created here, so it is null until assigned.
     */
    public BrandBaseInfo brandInfo;
    
    
}
