/*
 * Extends UserBaseInfo with a user's profile, sign-in, alert and wallet settings, mostly behind
 * plain getters and setters. setSex is the only setter that changes its input, turning Chinese sex
 * labels into SEX_MALE or SEX_FEMALE, and isWalletActive is the only derived check.
 */
package com.belnenia.entity;

import java.io.Serializable;

public class MUserInfo extends UserBaseInfo implements Serializable {
	public static final String SEX_MALE = "male";
	public static final String SEX_FEMALE = "female";
	/**
	 * FROM_QQ, FROM_SINA and FROM_WECHAT are the codes compared against the from field.
	 */
	public static int FROM_QQ = 1;
	public static int FROM_SINA = 2;
	public static int FROM_WECHAT = 3;

	/**
	 * Starts as SEX_MALE, so a profile whose sex was never set reports male.
	 */
	private String sex = SEX_MALE;
	/**
	 * openid starts as the string -1 and from as -1, neither matching a FROM_ code, until
	 * setOpenid and setFrom are called.
	 */
	private String openid = "-1";
	private int from = -1;
	private String token = "";
	private String gvip = "";
	/**
	 * level and the three alert_ fields are int settings defaulting to 0.
	 */
	private int level = 0;
	private String email;
	private int alert_discount = 0;
	private int alert_function = 0;
	private int alert_newarrival = 0;
	private String city;
	/**
	 * Starts at 1, unlike the other int settings, which start at 0.
	 */
	private int invitation_state = 1;

	/**
	 * These body and style fields start null or 0 and are read and written only through the
	 * matching accessors below.
	 */
	private int height;
	private String birthDay;
	private int weight;
	private String physique;
	private String freq_shoes;
	private String freq_item;
	private String freq_color;
	private String not_color;
    private String person_keyword;
    private String hair_length;
    private String hair_color;
    /**
     * favorite_brand and coupon_list are public strings defaulting to empty, with no accessors.
     */
    public String favorite_brand = "";
    public String coupon_list = "";
    public int walletActive = 0; // 是否为钱包用户
    /**
     * Credit balances are doubles defaulting to 0.
     */
    public double walletPendingCredit = 0; // 钱包待使用积分
    public double walletAvailableCredit = 0; // 钱包可使用积分
    /**
     * Defaults to 0, with inviteParentName defaulting to empty.
     */
    public long inviteParentUid = 0; // 邀请者UID
    public String inviteParentName = ""; // 邀请者Name

	public String getSex() {
		return sex;
	}

	/**
	 * Example: 男 becomes male and 女 becomes female; any other value, including null or an already
	 * converted male, is stored unchanged.
	 */
	public void setSex(String sex) {
        if ("男".equals(sex)) {
            sex = SEX_MALE;
        } else if ("女".equals(sex)) {
            sex = SEX_FEMALE;
        }
		this.sex = sex;
	}

	public String getOpenid() {
		return openid;
	}

	/**
	 * Compares with exactly 1, so 0, 2 or -1 all return false.
	 */
	public boolean isWalletActive() {
	    return walletActive == 1;
    }

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getGvip() {
		return gvip;
	}

	public void setGvip(String gvip) {
		this.gvip = gvip;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getAlert_discount() {
		return alert_discount;
	}

	public void setAlert_discount(int alert_discount) {
		this.alert_discount = alert_discount;
	}

	public int getAlert_function() {
		return alert_function;
	}

	public void setAlert_function(int alert_function) {
		this.alert_function = alert_function;
	}

	public int getAlert_newarrival() {
		return alert_newarrival;
	}

	public void setAlert_newarrival(int alert_newarrival) {
		this.alert_newarrival = alert_newarrival;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getInvitation_state() {
		return invitation_state;
	}

	public void setInvitation_state(int invitation_state) {
		this.invitation_state = invitation_state;
	}

	

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getPhysique() {
		return physique;
	}

	public void setPhysique(String physique) {
		this.physique = physique;
	}

	

	public String getHair_length() {
		return hair_length;
	}

	public void setHair_length(String hair_length) {
		this.hair_length = hair_length;
	}

	public String getHair_color() {
		return hair_color;
	}

	public void setHair_color(String hair_color) {
		this.hair_color = hair_color;
	}

	public String getPerson_keyword() {
		return person_keyword;
	}

	public void setPerson_keyword(String person_keyword) {
		this.person_keyword = person_keyword;
	}

	public String getFreq_shoes() {
		return freq_shoes;
	}

	public void setFreq_shoes(String freq_shoes) {
		this.freq_shoes = freq_shoes;
	}

	public String getFreq_item() {
		return freq_item;
	}

	public void setFreq_item(String freq_item) {
		this.freq_item = freq_item;
	}

	public String getFreq_color() {
		return freq_color;
	}

	public void setFreq_color(String freq_color) {
		this.freq_color = freq_color;
	}

	public String getNot_color() {
		return not_color;
	}

	public void setNot_color(String not_color) {
		this.not_color = not_color;
	}
}
