/*
 * Collects the server endpoints the client calls as compile-time String and int constants on an
 * interface, so each field is implicitly public static final and is read without an instance. Most
 * entries are path-and-query templates prefixed with PRE and filled by String.format, with their
 * %d and %s placeholders taking arguments in order. A few are absolute URLs, and APP_HOST with
 * APP_PORT name the API server. Because each value is a constant expression, the compiler copies
 * it into the classes that read it, so those classes must be recompiled after a value here
 * changes.
 */
package com.belnenia.network;

public interface HttpAddress {
	/**
	 * Prepended to each relative path below, so editing it moves all of those paths at once while
	 * leaving the absolute URLs and APP_HOST unchanged.
	 */
	String PRE = "";
	String USER_SERVICE_URL = "http://client.shop.example/help/legal.html?";	//用户协议
	String MEIYI_HELPER = "http://client.shop.example/help/index.html?device=201";	//帮助
	String APP_HOST = "api.shop.example";
	/**
	 * 443 is the standard HTTPS port, and APP_HOST holds only a host name with no scheme or port,
	 * so the port comes from here.
	 */
	int APP_PORT = 443;
	
	/**
	 * Templates ending in a bare ? hold no placeholders, so a query string can be appended
	 * directly with no separator added first.
	 */
	String URL_GET_SYS_MSG_LIST = PRE + "/user/get_system_msg?";
	String URL_GET_MSG_LIST = PRE + "/user/get_msg?";
	/**
	 * Filled with one integer: String.format(URL_SET_MSG_READ, 42) yields PRE followed by
	 * /user/read_msg?mid=42, and passing a String for %d throws IllegalFormatConversionException.
	 */
	String URL_SET_MSG_READ = PRE + "/user/read_msg?mid=%d";
	
	String URL_GET_FEEDBACK_LIST = PRE + "/feedback/get_feedbacks?";
	String URL_GET_FEEDBACK_DETAIL = PRE + "/feedback/get_feedback?subject_id=%d";
	String URL_SAVE_FEEDBACK = PRE + "/feedback/save_feedback?";
	String URL_SAVE_REPLY = PRE + "/feedback/save_reply?";
	String URL_SET_FEEDBACK_READED = PRE + "/feedback/set_feedback_read?subject_id=%d";
	
	String URL_DISCOVERY_USER_CONFIG = PRE + "/show/get_user_config?";
	/**
	 * Arguments bind in the order last_id, page, feature, so format(URL_GET_DISCORY_LIST, 0, 1, 2)
	 * gives last_id=0&page=1&feature=2. Too few arguments throw MissingFormatArgumentException,
	 * and extra ones are ignored.
	 */
	String URL_GET_DISCORY_LIST = PRE + "/show/get_list?last_id=%d&page=%d&feature=%d";
	String URL_GET_MY_LIST = PRE + "/show/get_my_list?page=%d&page_size=%d";
	String URL_GET_TOPICS = PRE + "/show/get_topics?";
	String URL_GET_REPLY = PRE + "/show/reply?pid=%d&content=%s";
	/**
	 * Takes one integer, then four strings. %s inserts each value as it is with no URL encoding,
	 * so text containing & or spaces has to be encoded before it is passed in.
	 */
	String URL_POST_REPLY = PRE + "/show/reply?pid=%d&content=%s&at_content=%s&at_id=%s&at=%s";
	String URL_LIKE = PRE + "/show/like?pid=%d&act=%s";
	String URL_DO_LIKE = PRE + "/show/like?pid=%d&act=%s";
	String URL_GET_REPLY_LIST = PRE + "/show/reply_list?pid=%d&last_id=%d&page_size=%d";
	String URL_DEL_REPLY = PRE + "/show/del_reply?id=%s";
	String URL_ADD = PRE + "/show/add?";
	String URL_GET_TOPIC_LIST = PRE + "/show/topic_post?topic=%s&orderby=%s&last_id=%d&page=%d";
	/**
	 * Ends with & after the last placeholder, so further parameters can be appended straight after
	 * formatting.
	 */
	String URL_GET_USER_LIST = PRE + "/show/get_user_list?target_uid=%s&page=%d&page_size=%d&";
	String URL_DEL_TOPIC = PRE + "/show/del_post?pid=%d";

	String URL_GOODS_ADD_FAVORITE = PRE + "/user/favorite_item?item_id=%d";
	String URL_GOODS_DEL_FAVORITE = PRE + "/user/remove_favorite_item?item_id=%d";
	String URL_MALL_DEL_FAVORITE = PRE + "/user/remove_favorite_mall?mall_id=%d";
	String URL_BRAND_FAVORITE = PRE + "/brand/favorite?brand_id=%s&act=%s";
	String URL_GET_MALL_DETAIL = PRE + "/brand/get_mall_detail?mall_id=%d";
	String URL_GET_MALL_LIST = PRE + "/brand/get_mall_list?";
	String URL_GET_BRAND = PRE + "/brand/get_brand?brand_id=%d";
	String URL_BRAND_NEW = PRE + "/ideas/get_news?brand=%d";

	String URL_GET_USERINFO = PRE + "/user/get_user?";
	String URL_SETTING = PRE + "/user/user_setting_attr?";
	String URL_UPDATE_USER = PRE + "/user/update_user?";
	String URL_UPDATE_AVATAR = PRE + "/user/update_avatar?";
	String URL_CHANGE_PASSWORD = PRE + "/user/change_password?";
	String URL_GET_PASSWORD = PRE + "/user/get_password?";
	String URL_GET_USER_STYLE_LIST = PRE + "/user/get_styles?";
	String URL_FEEDBACK = PRE + "/user/feedback?";
	String URL_CHECK_NEW_VERSION = PRE + "/utril/version_update?";
	String URL_CHECK_NEW_MSG = PRE + "/user/check_new_msg?";
	String URL_APP_INIT = PRE + "/app/init?";
	String URL_GET_SIGN_DATA = PRE + "/user/check_in?";

	/**
	 * This is an absolute URL, so PRE does not apply to it, and the device name and OS version are
	 * inserted as strings.
	 */
	String URL_REPORT_DATA = "http://rp.shop.example?device_name=%s&os_version=%s";
	String URL_CHECK_STATUS = PRE + "/user/check_login_state?";
	String URL_SPLASH_PIC = PRE + "/app/get_screen_image?date=%s";
	String URL_GET_MY_FAVORITE_BRAND = PRE + "/user/get_favorite_brand?";
	String URL_GET_MY_FAVORITE_GOODS = PRE + "/user/get_favorite_item?page=%d&page_size=%d";
	String URL_SHOP_DEL_FAVORITE = PRE + "/user/remove_favorite_shop?shop_id=%s";
	String URL_SHOP_FAVORITE = PRE + "/user/favorite_shop?shop_id=%s";
	String URL_MALL_ADD_FAVORITE = PRE + "/user/favorite_mall?mall_id=%d";
	String URL_GET_DAILY_LOOK = PRE + "/dailylook/get_cover_page?date=%s";
	String URL_GET_LOOK_LIST = PRE + "/dailylook/get_dailylook?date=%s";
	String URL_SET_LOOK_SNAP = PRE + "/dailylook/mark_snap?look_id=%s";
	String URL_LOGIN = PRE + "/user/login?";
	String URL_LOGOUT = PRE + "/user/logout?";
	String URL_REGEDIT = PRE + "/user/register?";
	String URL_INVATE_CODE = PRE + "/user/invitation_active?invi_code=%s";
	String URL_SAVE_SINA_USERINFO = PRE + "/user/union_weibo?";
	String URL_SAVE_QQ_USERINFO = PRE + "/user/union_qq?";
	String URL_SAVE_WECHAT_USERINFO = PRE + "/user/union_wechat?";
	String URL_ADD_LOOK_FAVORITE = PRE + "/dailylook/look_favorite?look_id=%s&act=%s";
	String URL_DEL_LOOK_FAVORITE = PRE + "/dailylook/del_look_favorite?look_id=%s&act=%s";
	String URL_GET_GOODS = PRE + "/dailylook/get_item?look_id=%d&item_id=%d";
	String URL_GET_SHOP_DETAIL = PRE + "/dailylook/get_shop?shop_id=%d";
	String URL_GET_BRAND_LIST = PRE + "/brand/get_brands?";
	String URL_GET_BRAND_LIST_BY_STYLE = PRE + "/brand/get_style_brand?style=%s";

	String URL_GET_CATEGORY_LIST = PRE + "/item/get_item_category?";
	String URL_GET_CATEGORY_DETAIL_LIST = PRE + "/item/get_items_by_category?cid=%d&page=%d&page_size=%d";
	String URL_GET_GOODS_LIST = PRE + "/brand/get_items?keyword=%s&filter=%s&page=%d&page_size=%d";
	String URL_GET_SHOPS_LIST = PRE + "/brand/get_shops?keyword=%s&filter=%s&page=%d&page_size=%d";
	String URL_GET_SHOPS_BY_BRANDID = PRE + "/v2/brand/get_brand_all_shops?brand_id=%d";

	String URL_GET_DISCOUNT_INFO = PRE + "/map/get_near_info?";
	String URL_GET_INVITE_USER_LIST = PRE + "/user/bind_child_list?";
	String URL_GET_SHARE_INVITE_CODE_CREDIT = PRE + "/user/get_share_binding_bonus?";
	String URL_SET_INVITE_PARENT = PRE + "/user/bind_parent_user?";
	String URL_UNSET_INVITE_PARENT = PRE + "/user/unbind_parent_user?";
	/**
	 * Takes three integers in the order coupon_id, page, page_size, and each must be an int or
	 * long rather than a String.
	 */
	String URL_COUPON_LIST = PRE + "/coupon/get_coupons?coupon_id=%d&page=%d&page_size=%d";
	String URL_GET_INSPIRATION_DETAIL_LIST = PRE + "/ideas/post_relation_item?post_id=%d";
	String URL_GET_INSPIRATION_CONTENT_LIST = PRE + "/ideas/post_list?category=%s&author=%d&page=%d&page_size=%d";
	String URL_GET_DISCOUNT_FEATURE_LIST = PRE + "/map/get_person_page?";
	/**
	 * All five placeholders are %s, so the coordinate values for north_east and south_west arrive
	 * as text the caller has already formatted, not as numbers.
	 */
	String URL_MAP_GET_NEAR = PRE + "/map/get_near?enter=%s&north_east=%s&south_west=%s&keyword=%s&filter=%s";
	String URL_MAP_GET_NEAREST_SHOP = PRE + "/map/shop_by_item?item_id=%d";
	String URL_MAP_GET_NEAREST_SHOP_LIST = PRE + "/map/shops_by_item?item_id=%d";
	String URL_MAP_GET_SHOPS_BY_BRANDID = PRE + "/map/get_shops?enter=brand&brand_id=%d";
	String URL_MAP_GET_SHOPS_BY_LOOKID = PRE + "/map/get_shops?enter=look&look_id=%d";

	String URL_MY_FAVORITE = PRE + "/user/get_my_favorite?type=%s&page=%d&page_size=%d";

	/* 工资 */
	String URL_GET_WALLET_SUMMAY = PRE + "/v2/wallet/get_wallet_summay?";
	String URL_IS_SET_PWD = PRE + "/v2/wallet/is_set_password?";
	String URL_SET_PASSPWD = PRE + "/v2/wallet/set_password?";
	String URL_CHECK_PWD = PRE + "/v2/wallet/check_password?";

	String URL_GET_WALLET_DETAIL = PRE + "/v2/wallet/get_wallet_tally?page=%d&page_size=%d";
	String URL_GET_CREDIT_ITEM = PRE + "/v2/wallet/get_credit_item?sid=%d";

	String URL_POST_RECIEPT_DATA = PRE + "/v2/wallet/save_bill?";
	/**
	 * Mixes argument types: brand_id must be an integer, while promo_code and price are strings,
	 * so the caller decides how a price is written.
	 */
	String URL_PROMO_REBATE = PRE + "/v2/brand/check_brand_promo?brand_id=%d&promo_code=%s&price=%s";
	String URL_BRAND_REBATE = PRE + "/v2/brand/get_brand_rebate?brand_id=%d&price=%s";
	String URL_SAVE_CASH = PRE + "/v2/wallet/save_cashing?";
	String URL_GET_CASHING = PRE + "/v2/wallet/get_cashing?tally_id=%s";
	String URL_SET_WALLET_DETAIL_READ = PRE + "/v2/wallet/read_wallet_msg?";
	String URL_GET_PERSON_INFO = PRE + "/v2/wallet/get_wallet_account?";

	String URL_RECIEPT_BRAND_LIST = PRE + "/v2/brand/get_gvip_brands?";
	/* 工资兑换记录 */
	String URL_RECIEPT_DETAIL = PRE + "/v2/wallet/get_bill?tally_id=%s";

	String URL_CREDIT_SHOP = PRE + "/v2/wallet/credit_shop?";
	/**
	 * The activation code is inserted into the query as it is, with no encoding.
	 */
	String URL_ACTIVE_WALLET = PRE+ "/v2/wallet/active_wallet?active_code=%s";
	
	String CHECK_ACTIVE = PRE+"/coupon/check_activies?";
	String CHECK_GET_QRCODE = PRE+"/shop.example/coupon/get_coupon_barcode?";
	
	String URL_GET_GVIP_BRAND_LIST = PRE+"/brand/get_gvip_brands?";
	/**
	 * Takes a single integer brand_id.
	 */
	String URL_UNLOCK_BRAND = PRE+"/v2/brand/unlock_brand?brand_id=%d";
	String URL_GET_GVIP_BRANDS = PRE+"/v2/brand/get_gvip_brands_detail?";
}
