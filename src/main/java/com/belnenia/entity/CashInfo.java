/*
 * Holds one cash-withdrawal record as public fields, mixing String times such as submit_time with
 * long ones such as update_time.
 */
package com.belnenia.entity;

public class CashInfo {
	public String status;
	public String submit_time;
	public String card_code;
	public String name;
	public String alipay;
	public String info;
	public String webchat;
	public String union_pay;
	public String url;
	
	
	public String channel_name; // 提现渠道名称
	public String tally_id = ""; // 变动ID
	public long uid = 0; // 用户ID
	public long update_time; // 申请时间
	/**
	 * Defaults to the string cashing until the record is filled.
	 */
	public String type = "cashing"; // 变动类型
	public long sid = 0; // 商店ID
	public int credit = 0; // 增币
	public long price = 0; // 提现金额
	public int ship_day = 0; // 自动到账时间
	public String cash_channel; // 提现渠道
	public String address; // 详细的收货地址
	public String contact; // 联系方式
	public String email;
	public String card_pwd;
	public String account;
	public String notice_info;
}
