/*
 * Builds one MUserInfo from the user object shared by the login, third-party binding, fetch and
 * update answers. It copies identity, token, body data, the profile attribute strings named like
 * SettingParser's keys, and the wallet and inviter fields. Some values go into public fields,
 * others through MUserInfo setters.
 */
package com.belnenia.network.http.packet;

import com.belnenia.entity.MUserInfo;

import org.json.JSONObject;

/**
 * Reads the user answer of login, union_wechat/qq/weibo, get_user and update_user: "data" is the
 * user object; userinfo stays null without it.
 */
public class UserInfoParser extends JsonParser {

	/**
	 * A new object is made on every parse, so a caller holding an earlier result does not see it
	 * changed by a later parse.
	 */
	public MUserInfo userinfo;

	@Override
	public void parser(JSONObject json) throws Exception {
		JSONObject obj = json.optJSONObject("data");
		if (obj == null)
			return;
		userinfo = new MUserInfo();
		userinfo.userId = getLong(obj, "uid");
		userinfo.userName = getString(obj, "nickname");
		userinfo.headUrl = getString(obj, "avatar");
		userinfo.userTitle = getString(obj, "title");
		userinfo.setSex(getString(obj, "sex"));
		userinfo.setToken(getString(obj, "token"));
		userinfo.setBirthDay(getString(obj, "birthday"));
		userinfo.setHeight(getInteger(obj, "height"));
		userinfo.setWeight(getInteger(obj, "weight"));
		// 以下都是逗号分隔的 key 串，如 "a,b"
		userinfo.setPhysique(getString(obj, "physique"));
		userinfo.setHair_length(getString(obj, "hair_length"));
		userinfo.setPerson_keyword(getString(obj, "person_keyword"));
		userinfo.setFreq_item(getString(obj, "freq_item"));
		userinfo.setFreq_shoes(getString(obj, "freq_shoes"));
		userinfo.setFreq_color(getString(obj, "freq_color"));
		userinfo.setNot_color(getString(obj, "not_color"));
		userinfo.favorite_brand = getString(obj, "favorite_brand");
		userinfo.coupon_list = getString(obj, "coupon_list");
		userinfo.walletActive = getInteger(obj, "wallet_active");
		// The two wallet amounts default to 0 when their field is absent or not numeric.
		userinfo.walletAvailableCredit = obj.optDouble("wallet_available_credit", 0);
		userinfo.walletPendingCredit = obj.optDouble("wallet_pending_credit", 0);
		userinfo.inviteParentUid = getLong(obj, "parent_uid");
		userinfo.inviteParentName = getString(obj, "parent_nickname");
	}
}
