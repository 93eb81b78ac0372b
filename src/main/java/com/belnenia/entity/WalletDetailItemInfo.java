/*
 * One wallet history row: type code, display text, description, submit time, id, status code and
 * amount.
 */
package com.belnenia.entity;

public class WalletDetailItemInfo {
    /**
     * Type codes 0 to 7 for the type field; typeStr carries display text separately.
     */
    public static final int TYPE_CASHING = 0;// 提现
    public static final int TYPE_COUPON = 1;// 优惠券
    public static final int TYPE_CREDIT_CARD = 2;// 信用卡
    public static final int TYPE_CREDIT = 3;// 码币
    public static final int TYPE_SIGN_IN = 4;//签到
    public static final int TYPE_INVITE_CODE = 5;//邀请码
    public static final int TYPE_SHARE_INVITE_CODE = 6;//分享邀请码
    public static final int TYPE_INSTALL = 7;
    
    /**
     * Status codes match RecieptInfo name for name and value, so a status from either class can be
     * read with the other's constants.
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
    
    public int type;
    public String typeStr;
    public String descStr;
    public String submitTime;
    public String id;
    /**
     * A new row starts as pending (0) until the status is assigned.
     */
    public int status = STATUS_PENDING;
    public double reciept;
    
}
