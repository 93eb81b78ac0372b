/*
 * Holds one feedback entry and derives a display label from type and a reply status from reply and
 * read.
 */
package com.belnenia.entity;

import java.util.ArrayList;

public class FeedBackInfo {
    public String type;
    public String content;
    public long uid;
    public ArrayList<String> pics;
    public long dateline;
    public long fid = 0;
    public String tallId = "";
    public int read = 0;
    public int reply = 0; // 是否回复 1：有回复 0未回复
    public String dateline_str;
    public String reply_datetime_str;
    public long reply_datetime;

    /**
     * Calling equals on the literal means a null type raises no exception; null or unrecognized
     * codes get the same label as wallet_pay.
     */
    public String getType() {
        if ("wallet_pay".equals(type)) {
            return "钱包支付";
        } else if ("wallet_credit".equals(type)) {
            return "钱包积分";
        } else if ("suggestion".equals(type)) {
            return "内容建议";
        } else if ("corporation".equals(type)) {
            return "合作";
        } else if ("bug".equals(type)) {
            return "报错提供数据";
        } else if ("comment".equals(type)) {
            return "拍砖";
        } else if ("pwd".equals(type)) {
            return "密码申诉";
        } else {
            return "钱包支付";
        }
    }

    /**
     * Returns -1 whenever reply is not 1; otherwise 0 if read is 0, else 1, so reply 1 with read 0
     * gives 0 and with read 2 gives 1.
     */
    public int getStatus() {
        if (reply == 1) {
            return read == 0 ? 0 : 1;
        } else {
            return -1;
        }
    }
}
