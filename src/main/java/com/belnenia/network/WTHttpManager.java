/*
 * Builds the app's HTTP requests and hands each one to the inherited sendPacket together with a
 * caller-chosen sequence number. Most methods follow one shape: the UICallBack, the inherited
 * mContext and a parser class (or none) are wrapped in an in-packet that receives the reply. An
 * out-packet is then built, either a GetPacket with the query formatted into its path or a
 * MapPostPacket carrying a parameter map, and the pair goes to sendPacket with seqNum. The token,
 * user-info, report and download calls build absolute URLs instead, and they return -1 when that
 * URL cannot be made. Uploads put File objects or path lists into the post map under POST_FILE or
 * POST_FILES.
 */
package com.belnenia.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.belnenia.GApp;
import com.belnenia.entity.MUserInfo;
import com.belnenia.network.http.BaseHttpRequest;
import com.belnenia.network.http.BaseInPacket;
import com.belnenia.network.http.FileCallBack;
import com.belnenia.network.http.FileGetPacket;
import com.belnenia.network.http.FileInPacket;
import com.belnenia.network.http.FileUpInPacket;
import com.belnenia.network.http.GetPacket;
import com.belnenia.network.http.MapPostPacket;
import com.belnenia.network.http.OutPacket;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.AppInitParser;
import com.belnenia.network.http.packet.AvatarParser;
import com.belnenia.network.http.packet.BrandDetailInfoParser;
import com.belnenia.network.http.packet.BrandDiscountListParser;
import com.belnenia.network.http.packet.BrandEnableParser;
import com.belnenia.network.http.packet.BrandListByStyleParser;
import com.belnenia.network.http.packet.BrandNewsParser;
import com.belnenia.network.http.packet.BrandRebateParser;
import com.belnenia.network.http.packet.CashInfoParser;
import com.belnenia.network.http.packet.CategoryListParser;
import com.belnenia.network.http.packet.CheckNewMessageParser;
import com.belnenia.network.http.packet.CheckNewVersionParser;
import com.belnenia.network.http.packet.CommentParser;
import com.belnenia.network.http.packet.CouponListParser;
import com.belnenia.network.http.packet.DailyLookInfoParser;
import com.belnenia.network.http.packet.DiscountFeatureParser;
import com.belnenia.network.http.packet.DiscountInfoParser;
import com.belnenia.network.http.packet.DiscoveryParser;
import com.belnenia.network.http.packet.DiscoveryUserConfigParser;
import com.belnenia.network.http.packet.ExchangeMallListParser;
import com.belnenia.network.http.packet.FeedBackParser;
import com.belnenia.network.http.packet.GoodsDetailInfoParser;
import com.belnenia.network.http.packet.GoodsDiscountListParser;
import com.belnenia.network.http.packet.GvipBrandListParser;
import com.belnenia.network.http.packet.GvipShopListByBrandIdParser;
import com.belnenia.network.http.packet.InspirationContentListParser;
import com.belnenia.network.http.packet.InspirationDetailParser;
import com.belnenia.network.http.packet.InviteUserListParser;
import com.belnenia.network.http.packet.KafeiSaleParser;
import com.belnenia.network.http.packet.LookListInfoParser;
import com.belnenia.network.http.packet.MallDetailInfoParser;
import com.belnenia.network.http.packet.MallDiscountListParser;
import com.belnenia.network.http.packet.MapGetShopByBrandInfoParser;
import com.belnenia.network.http.packet.MapGetShopByGoodsInfoParser;
import com.belnenia.network.http.packet.MapGetShopByLookInfoParser;
import com.belnenia.network.http.packet.MapNearFavoriteParser;
import com.belnenia.network.http.packet.MapNearFeatureParser;
import com.belnenia.network.http.packet.MapNearMallParser;
import com.belnenia.network.http.packet.MapNearShopParser;
import com.belnenia.network.http.packet.MessageParser;
import com.belnenia.network.http.packet.MyDiscoveryParser;
import com.belnenia.network.http.packet.MyFavoriteBrandListParser;
import com.belnenia.network.http.packet.MyFavoriteGoodsListParser;
import com.belnenia.network.http.packet.MyFavoriteParaser;
import com.belnenia.network.http.packet.RecieptInfoParser;
import com.belnenia.network.http.packet.SetInviteParentParser;
import com.belnenia.network.http.packet.SettingParser;
import com.belnenia.network.http.packet.ShopDetailInfoParser;
import com.belnenia.network.http.packet.SignParser;
import com.belnenia.network.http.packet.SplashParser;
import com.belnenia.network.http.packet.TopicListParser;
import com.belnenia.network.http.packet.UserInfoParser;
import com.belnenia.network.http.packet.UserStyleParser;
import com.belnenia.network.http.packet.WalletDetailListParser;
import com.belnenia.network.http.packet.WalletSummayParser;
import com.belnenia.util.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Inherits mContext and sendPacket from BaseHttpRequest. A request method returns sendPacket's
 * value, except on the -1 paths that never reach sendPacket.
 */
public class WTHttpManager extends BaseHttpRequest implements HttpAddress {

	/**
	 * Map key under which a single File is placed in an upload map; changeAVATAR and
	 * publishDiscovery use it for their one file.
	 */
	public static final String POST_FILE = "file";
	/**
	 * Map key for a list of upload items. postRecieptData uses it with a list of path strings, and
	 * saveFeedback and saveReply write the same literal "files" key with a list of File objects.
	 */
	public static final String POST_FILES = "files";

	/**
	 * Only passes the context to the base class, which keeps it as mContext for the in-packets
	 * built below.
	 */
	public WTHttpManager(Context c) {
		super(c);
	}

	/**
	 * Posts a third-party profile to /user/union_wechat and reads the reply with UserInfoParser;
	 * LoginQQ and LoginWeibo differ only in the path. The display name is URL-encoded first, e.g.
	 * "new user" becomes "new+user", while the open id, avatar URL and gender go into the map
	 * exactly as MUserInfo returns them.
	 */
	public int LoginWechat(UICallBack callBack, MUserInfo info, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, UserInfoParser.class);
		String uname = info.userName;
		// The catch is empty, so if encoding throws, uname keeps the raw userName assigned just
		// above and the request is still sent.
		try {
			uname = URLEncoder.encode(info.userName, "utf-8");
		} catch (Exception e) {
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("screen_name", uname);
		paramMap.put("idstr", info.getOpenid());
		paramMap.put("profile_image_url", info.headUrl);
		paramMap.put("gender", info.getSex());
		MapPostPacket post = new MapPostPacket("/user/union_wechat?", paramMap);
		return sendPacket(in, post, seqNum);
	}

	/**
	 * Same body as LoginWechat but posted to /user/union_qq; keep the three login builders in step
	 * when a field name changes.
	 */
	public int LoginQQ(UICallBack callBack, MUserInfo info, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, UserInfoParser.class);
		String uname = info.userName;
		try {
			uname = URLEncoder.encode(info.userName, "utf-8");
		} catch (Exception e) {
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("screen_name", uname);
		paramMap.put("idstr", info.getOpenid());
		paramMap.put("profile_image_url", info.headUrl);
		paramMap.put("gender", info.getSex());
		MapPostPacket post = new MapPostPacket("/user/union_qq?", paramMap);
		return sendPacket(in, post, seqNum);
	}

	/**
	 * Variant posting to /user/union_weibo; apart from the path it matches LoginWechat and LoginQQ
	 * line for line.
	 */
	public int LoginWeibo(UICallBack callBack, MUserInfo info, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, UserInfoParser.class);
		String uname = info.userName;
		try {
			uname = URLEncoder.encode(info.userName, "utf-8");
		} catch (Exception e) {
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("screen_name", uname);
		paramMap.put("idstr", info.getOpenid());
		paramMap.put("profile_image_url", info.headUrl);
		paramMap.put("gender", info.getSex());
		MapPostPacket post = new MapPostPacket("/user/union_weibo?", paramMap);
		return sendPacket(in, post, seqNum);
	}

	/**
	 * Exchanges an authorization code for an access token at an external OAuth endpoint, using an
	 * absolute URL and no parser class. appId, appSecret and code are concatenated without
	 * encoding, so they must already be URL-safe, and grant_type is fixed to authorization_code.
	 */
	public int getWechatAccessToken(UICallBack callBack, String appId, String appSecret, String code, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		try {
			GetPacket getw = new GetPacket(new URL("https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid=" + appId + "&secret=" + appSecret
					+ "&code=" + code + "&grant_type=authorization_code"));
			return sendPacket(in, getw, seqNum);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Takes the access token and open id, which getWechatAccessToken's reply can supply, and
	 * appends them unencoded to the user-info URL. A malformed URL returns -1 in the same way.
	 */
	public int getWechatUserInfo(UICallBack callBack, String accessToken, String openId, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		try {
			GetPacket getw = new GetPacket(new URL("https://api.weixin.qq.com/sns/userinfo?" + "access_token=" + accessToken + "&openid=" + openId));
			return sendPacket(in, getw, seqNum);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * No parameters are sent; the session the base class keeps is the only context the server gets
	 * from this call.
	 */
	public int Logout(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		GetPacket getw = new GetPacket("/user/logout?");
		return sendPacket(in, getw, seqNum);
	}

	public int checkLoginStatus(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		GetPacket getw = new GetPacket("/user/check_login_state?");
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * The reply is read by AppInitParser; no query parameters are added beyond the bare path.
	 */
	public int getAppInit(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, AppInitParser.class);
		GetPacket getw = new GetPacket("/app/init?");
		return sendPacket(in, getw, seqNum);
	}

	public int getShareInviteCodeCredit(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		GetPacket getw = new GetPacket("/user/get_share_binding_bonus?");
		return sendPacket(in, getw, seqNum);
	}

	public int getInviteUserList(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, InviteUserListParser.class);
		GetPacket get = new GetPacket("/user/bind_child_list?");
		return sendPacket(in, get, seqNum);
	}

	/**
	 * The invite code is posted under the key parent_uid, not as a query parameter, and the reply
	 * goes to SetInviteParentParser.
	 */
	public int setInviteParent(UICallBack callBack, String code, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, SetInviteParentParser.class);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("parent_uid", code);
		MapPostPacket post = new MapPostPacket("/user/bind_parent_user?", paramMap);
		return sendPacket(in, post, seqNum);
	}

	/**
	 * Plain GET with no parameters that calls the unbind counterpart of setInviteParent's path.
	 */
	public int unsetInviteParent(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, DiscountFeatureParser.class);
		GetPacket get = new GetPacket("/user/unbind_parent_user?");
		return sendPacket(in, get, seqNum);
	}

	/**
	 * @param styles
	 *            样式字符串
	 * @param seqNum
	 *            唯一标示
	 * @return
	 */
	public int getBrandListByStyle(UICallBack callBack, String styles, int seqNum) {
		// styles is placed in the query exactly as given, with no URL encoding.
		BaseInPacket in = new BaseInPacket(callBack, mContext, BrandListByStyleParser.class);
		GetPacket getw = new GetPacket(String.format("/brand/get_style_brand?style=%s", styles));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * @param seqNum
	 *            唯一标示
	 * @return
	 */
	public int getUserStyle(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, UserStyleParser.class);
		GetPacket getw = new GetPacket("/user/get_styles?");
		return sendPacket(in, getw, seqNum);
	}

	public int getCategoryList(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, CategoryListParser.class);
		GetPacket getw = new GetPacket("/item/get_item_category?");
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 
	 * @param categoryId
	 * @param page
	 * @param pageSize
	 * @param seqNum
	 * @return
	 */
	public int getCategoryDetailList(UICallBack callBack, long categoryId, int page, int pageSize, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, InspirationDetailParser.class);
		// Paging is page and page_size; for example categoryId 7, page 1, pageSize 20 gives
		// /item/get_items_by_category?cid=7&page=1&page_size=20.
		GetPacket getw = new GetPacket(String.format("/item/get_items_by_category?cid=%d&page=%d&page_size=%d", categoryId, page, pageSize));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获得指定日期的每日搭配首页
	 * 
	 * @param date
	 * @param seqNum
	 * @return
	 */
	public int getDailyLookList(UICallBack callBack, String date, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, DailyLookInfoParser.class);
		// The date string is formatted in as given; the cover page is read by DailyLookInfoParser,
		// while getDateLookList fetches the list for the same date with LookListInfoParser.
		GetPacket getw = new GetPacket(String.format("/dailylook/get_cover_page?date=%s", date));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获得指定日期的每日搭配列表
	 * 
	 * @param date
	 * @param seqNum
	 * @return
	 */
	public int getDateLookList(UICallBack callBack, String date, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, LookListInfoParser.class);
		// Same date parameter as getDailyLookList but a different path and parser, so both can be
		// requested for one day.
		GetPacket getw = new GetPacket(String.format("/dailylook/get_dailylook?date=%s", date));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 单个商品
	 * 
	 * @param lookId
	 * @param goodsId
	 * @param seqNum
	 * @return
	 */
	public int getGoodsDetail(UICallBack callBack, long lookId, long goodsId, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, GoodsDetailInfoParser.class);
		// The item is fetched with both ids; lookId 3 and goodsId 15 give
		// /dailylook/get_item?look_id=3&item_id=15.
		GetPacket getw = new GetPacket(String.format("/dailylook/get_item?look_id=%d&item_id=%d", lookId, goodsId));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * @param goodsId
	 * @param fovirite
	 * @param seqNum
	 * @return
	 */
	public int setGoodsFavorite(UICallBack callBack, long goodsId, int fovirite, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MapNearShopParser.class);
		String url;
		// Only 1 adds the favourite; 0 or any other value takes the remove path.
		if (fovirite == 1) {
			url = String.format("/user/favorite_item?item_id=%d", goodsId);
		} else {
			url = String.format("/user/remove_favorite_item?item_id=%d", goodsId);
		}
		GetPacket getw = new GetPacket(url);
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 收藏或取消收藏搭配
	 * 
	 * @param lookId
	 * @param isAdd
	 * @param seqNum
	 * @return
	 */
	public int addLookGood(UICallBack callBack, long lookId, boolean isAdd, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// isAdd only selects the path; act is always "good", and lookId is printed through %s, so
		// 42 becomes look_id=42&act=good.
		GetPacket getw = new GetPacket(String.format(isAdd ? "/dailylook/look_favorite?look_id=%s&act=%s" : "/dailylook/del_look_favorite?look_id=%s&act=%s", lookId, "good"));
		return sendPacket(in, getw, seqNum);
	}

	public int setLookSnap(UICallBack callBack, long lookId, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// The look id is printed with %s; there is no parser and no undo counterpart among the
		// methods here.
		GetPacket getw = new GetPacket(String.format("/dailylook/mark_snap?look_id=%s", lookId));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * @param feature
	 * @param lastid
	 * @param page
	 * @param seqNum
	 * @return
	 */
	public int getDiscoveryList(UICallBack callBack, int feature, int lastid, int page, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, DiscoveryParser.class);
		// The query order differs from the parameter order: feature 2, lastid 0, page 1 gives
		// /show/get_list?last_id=0&page=1&feature=2.
		GetPacket getw = new GetPacket(String.format("/show/get_list?last_id=%d&page=%d&feature=%d", lastid, page, feature));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 话题贴
	 * 
	 * @param topicStr
	 * @param orderby
	 * @param lastid
	 * @param page
	 * @param seqNum
	 * @return
	 */
	public int getTopicList(UICallBack callBack, String topicStr, String orderby, int lastid, int page, int seqNum) {
		try {
			// The topic is free text and is encoded; on UnsupportedEncodingException the trace is
			// printed and the raw text is sent. orderby goes in unencoded.
			topicStr = URLEncoder.encode(topicStr, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseInPacket in = new BaseInPacket(callBack, mContext, DiscoveryParser.class);
		// The reply uses DiscoveryParser, the same parser as getDiscoveryList, so both lists can
		// feed the same handling.
		GetPacket getw = new GetPacket(String.format("/show/topic_post?topic=%s&orderby=%s&last_id=%d&page=%d", topicStr, orderby, lastid, page));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获得话题贴信息
	 * 
	 * @param seqNum
	 * @return
	 */
	public int getTopic(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, TopicListParser.class);
		GetPacket getw = new GetPacket("/show/get_topics?");
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获得用户uga偏好的配置
	 * 
	 * @param seqNum
	 * @return
	 */
	public int getDiscoveryUserConfig(UICallBack callBack, int seqNum) {
		// Fetches the per-user discovery settings with no parameters; the reply goes to
		// DiscoveryUserConfigParser.
		BaseInPacket in = new BaseInPacket(callBack, mContext, DiscoveryUserConfigParser.class);
		GetPacket getw = new GetPacket("/show/get_user_config?");
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 单个品牌详情
	 * 
	 * @param brandId
	 * @param seqNum
	 * @return
	 */
	public int getBrandDetail(UICallBack callBack, long brandId, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, BrandDetailInfoParser.class);
		GetPacket getw = new GetPacket(String.format("/brand/get_brand?brand_id=%d", brandId));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获得商场详情
	 * 
	 * @param mallId
	 * @param seqNum
	 * @return
	 */
	public int getMallDetail(UICallBack callBack, long mallId, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MallDetailInfoParser.class);
		// Mall ids are printed with %d, so a long such as 120 appears as mall_id=120.
		GetPacket getw = new GetPacket(String.format("/brand/get_mall_detail?mall_id=%d", mallId));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 设置商场收藏
	 * 
	 * @param mallId
	 * @param fovirite
	 * @param seqNum
	 * @return
	 */
	public int setMallFavorite(UICallBack callBack, long mallId, int fovirite, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		String url;
		// Same rule as setGoodsFavorite: 1 adds, any other value removes, and no parser class is
		// given.
		if (fovirite == 1) {
			url = String.format("/user/favorite_mall?mall_id=%d", mallId);
		} else {
			url = String.format("/user/remove_favorite_mall?mall_id=%d", mallId);
		}
		GetPacket getw = new GetPacket(url);
		return sendPacket(in, getw, seqNum);
	}

	public int getShopDetail(UICallBack callBack, long shopId, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, ShopDetailInfoParser.class);
		// Shop details are requested under the /dailylook path, not under /brand like the brand
		// and mall details.
		GetPacket getw = new GetPacket(String.format("/dailylook/get_shop?shop_id=%d", shopId));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获得首页的商场列表和品牌列表
	 * 
	 * @param seqNum
	 * @return
	 */
	public int getDiscountInfo(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, DiscountInfoParser.class);
		// No location or paging parameters are passed here; the path is sent with an empty query.
		GetPacket get = new GetPacket("/map/get_near_info?");
		return sendPacket(in, get, seqNum);
	}

	// 查找优惠信息-->>获得用户爱好的特征信息列表
	public int getDiscountListFeature(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, DiscountFeatureParser.class);
		// Like getDiscountInfo, takes no parameters and differs only in path and parser.
		GetPacket get = new GetPacket("/map/get_person_page?");
		return sendPacket(in, get, seqNum);
	}

	public int getMallList(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MallDiscountListParser.class);
		// String.format is called with no arguments, so the path is used unchanged.
		GetPacket getw = new GetPacket(String.format("/brand/get_mall_list?"));
		return sendPacket(in, getw, seqNum);
	}

	public int getBrandList(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, BrandDiscountListParser.class);
		GetPacket getw = new GetPacket(String.format("/brand/get_brands?"));
		return sendPacket(in, getw, seqNum);
	}

	public int getGoodsList(UICallBack callBack, String keyword, String filterStr, int page, int page_size, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, GoodsDiscountListParser.class);
		// Only keyword passes through encode; filterStr goes in as given. For example keyword "red
		// coat", filter "1", page 2, page_size 20 gives
		// keyword=red+coat&filter=1&page=2&page_size=20.
		GetPacket getw = new GetPacket(String.format("/brand/get_items?keyword=%s&filter=%s&page=%d&page_size=%d", encode(keyword), filterStr, page, page_size));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获得所有gvip协议的商家的品牌
	 * 
	 * @param callBack
	 * @param seqNum
	 * @return
	 */
	public int getGvipBrandList(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, GvipBrandListParser.class);
		// Like getBrandList, a fixed path with no parameters, read by GvipBrandListParser.
		GetPacket getw = new GetPacket(String.format("/brand/get_gvip_brands?"));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 设置品牌收藏
	 * 
	 * @param brand_id
	 * @param fovirite
	 * @param seqNum
	 * @return
	 */
	public int setBrandFavorite(UICallBack callBack, long brand_id, int fovirite, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// brand_id + "" turns the long into text for %s; 1 maps to act=add and any other value to
		// act=del.
		GetPacket getw = new GetPacket(String.format("/brand/favorite?brand_id=%s&act=%s", brand_id + "", (fovirite == 1 ? "add" : "del")));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 设置商店收藏
	 * 
	 * @param shop_id
	 * @param fovirite
	 * @param seqNum
	 * @return
	 */
	public int setShopFavorite(UICallBack callBack, long shop_id, int fovirite, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		String url = "/user/favorite_shop?shop_id=%s";
		// Unlike the other favourite setters, the test is on 0: only 0 removes, and any other
		// value, including 1, adds.
		if (fovirite == 0) {
			url = "/user/remove_favorite_shop?shop_id=%s";
		}
		GetPacket getw = new GetPacket(String.format(url, shop_id));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 设置品牌收藏
	 * 
	 * @param brandIds
	 * @param fovirite
	 * @param seqNum
	 * @return
	 */
	public int setBrandFavorite(UICallBack callBack, String brandIds, int fovirite, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// Overload taking the ids as one string, placed into brand_id exactly as given and
		// unencoded; act follows the same 1-or-other rule as the long overload.
		GetPacket getw = new GetPacket(String.format("/brand/favorite?brand_id=%s&act=%s", brandIds, (fovirite == 1 ? "add" : "del")));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获得灵感首页数据
	 */
	public int getInspirationContentListData(UICallBack callBack, String cagegory, long authorId, int page, int pageSize, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, InspirationContentListParser.class);
		// The category string goes in unencoded under the key category, and authorId is printed
		// with %d.
		GetPacket getw = new GetPacket(String.format("/ideas/post_list?category=%s&author=%d&page=%d&page_size=%d", cagegory, authorId, page, pageSize));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获得灵感详情
	 */
	public int getInspirationDetailtData(UICallBack callBack, long inspirationId, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, InspirationDetailParser.class);
		// The inspiration id is sent as post_id and the reply is read by InspirationDetailParser.
		GetPacket getw = new GetPacket(String.format("/ideas/post_relation_item?post_id=%d", inspirationId));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获得某个品牌的所有门店
	 */
	public int getShopByBrandId(UICallBack callBack, long brandId, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MapGetShopByBrandInfoParser.class);
		// Both shop lookups use /map/get_shops; they differ in the enter value, the id parameter
		// and the parser.
		GetPacket getw = new GetPacket(String.format("/map/get_shops?enter=brand&brand_id=%d", brandId));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获得当前每日搭配的门店
	 */
	public int getShopByLookId(UICallBack callBack, long lookId, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MapGetShopByLookInfoParser.class);
		// Same path as getShopByBrandId, with enter=look and look_id instead of the brand id.
		GetPacket getw = new GetPacket(String.format("/map/get_shops?enter=look&look_id=%d", lookId));
		return sendPacket(in, getw, seqNum);
	}

	/** A search keyword in its UTF-8 URL form, as the other requests send their text; on failure the raw text. */
	private static String encode(String keyword) {
		try {
			return URLEncoder.encode(keyword, "utf-8");
		} catch (Exception e) {
			// Any exception from encoding returns the input unchanged, so callers never see the
			// failure.
			return keyword;
		}
	}

	public int getNearGoods(UICallBack callBack, String north_east, String south_west, String keyword, String discountFilter, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, GoodsDiscountListParser.class);
		// The get_near builders share one path and differ in the enter value and the parser. The
		// bounds strings go in as given; only keyword is encoded, and discountFilter is not.
		GetPacket getw = new GetPacket(String.format("/map/get_near?enter=%s&north_east=%s&south_west=%s&keyword=%s&filter=%s", "item", north_east, south_west, encode(keyword), discountFilter));
		return sendPacket(in, getw, seqNum);
	}

	public int getNearShop(UICallBack callBack, String north_east, String south_west, String keyword, String discountFilter, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MapNearShopParser.class);
		// Same query as getNearGoods with enter=shop, read by MapNearShopParser.
		GetPacket getw = new GetPacket(String.format("/map/get_near?enter=%s&north_east=%s&south_west=%s&keyword=%s&filter=%s", "shop", north_east, south_west, encode(keyword), discountFilter));
		return sendPacket(in, getw, seqNum);
	}

	public int getNearMall(UICallBack callBack, String north_east, String south_west, String keyword, String discountFilter, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MapNearMallParser.class);
		// Same query as getNearGoods with enter=mall, read by MapNearMallParser.
		GetPacket getw = new GetPacket(String.format("/map/get_near?enter=%s&north_east=%s&south_west=%s&keyword=%s&filter=%s", "mall", north_east, south_west, encode(keyword), discountFilter));
		return sendPacket(in, getw, seqNum);
	}

	public int getNearFavorite(UICallBack callBack, String north_east, String south_west, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MapNearFavoriteParser.class);
		// No keyword or filter is taken, so both are formatted as empty strings and the query ends
		// in keyword=&filter=.
		GetPacket getw = new GetPacket(String.format("/map/get_near?enter=%s&north_east=%s&south_west=%s&keyword=%s&filter=%s", "favorite", north_east, south_west, "", ""));
		return sendPacket(in, getw, seqNum);
	}

	public int getNearFeature(UICallBack callBack, String north_east, String south_west, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MapNearFeatureParser.class);
		// Same empty keyword and filter as getNearFavorite, with enter=feature.
		GetPacket getw = new GetPacket(String.format("/map/get_near?enter=%s&north_east=%s&south_west=%s&keyword=%s&filter=%s", "feature", north_east, south_west, "", ""));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * @param goodsId
	 * @param callBack
	 * @param seqNum
	 * @return
	 */
	public int getNearShopByGoodsId(UICallBack callBack, long goodsId, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MapGetShopByGoodsInfoParser.class);
		// Singular shop_by_item with MapGetShopByGoodsInfoParser, while getNearShopListByGoodsId
		// uses the plural shops_by_item with MapNearShopParser.
		GetPacket getw = new GetPacket(String.format("/map/shop_by_item?item_id=%d", goodsId));
		return sendPacket(in, getw, seqNum);
	}

	public int getNearShopListByGoodsId(UICallBack callBack, long goodsId, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MapNearShopParser.class);
		// Plural counterpart of getNearShopByGoodsId with the same item_id parameter.
		GetPacket getw = new GetPacket(String.format("/map/shops_by_item?item_id=%d", goodsId));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获取我爱过的品牌列表
	 * 
	 * @param callBack
	 * @param seqNum
	 * @return
	 */
	public int getMyFavoriteBrand(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MyFavoriteBrandListParser.class);
		GetPacket getw = new GetPacket("/user/get_favorite_brand?");
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获取我爱过的单品列表
	 * 
	 * @param callBack
	 * @param seqNum
	 * @return
	 */
	public int getMyFavoriteGoods(UICallBack callBack, int seqNum, int pageIndex, int pageSize) {
		// In this signature seqNum comes before pageIndex and pageSize, not last as elsewhere, so
		// positional calls must follow that order.
		BaseInPacket in = new BaseInPacket(callBack, mContext, MyFavoriteGoodsListParser.class);
		GetPacket getw = new GetPacket(String.format("/user/get_favorite_item?page=%d&page_size=%d", pageIndex, pageSize));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获得我的
	 * 
	 * @param callBack
	 * @param page
	 * @param psize
	 * @param seqNum
	 * @return
	 */
	public int getMyDiscoveryList(UICallBack callBack, int page, int psize, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MyDiscoveryParser.class);
		// Paging only; the current user is not named in the query.
		GetPacket getw = new GetPacket(String.format("/show/get_my_list?page=%d&page_size=%d", page, psize));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 获得指定用户的
	 * 
	 * @param callBack
	 * @param uid
	 * @param page
	 * @param psize
	 * @param seqNum
	 * @return
	 */
	public int getUserDiscoveryList(UICallBack callBack, long uid, int page, int psize, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MyDiscoveryParser.class);
		// uid is printed with %s and the query keeps a trailing '&'; uid 9, page 1, psize 10 gives
		// target_uid=9&page=1&page_size=10&.
		GetPacket getw = new GetPacket(String.format("/show/get_user_list?target_uid=%s&page=%d&page_size=%d&", uid, page, psize));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 评论
	 * 
	 * @param commentStr
	 * @param pid
	 * @param seqNum
	 * @return
	 */
	public int Comment(UICallBack callBack, String commentStr, int pid, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		try {
			// An empty comment is left as is, giving content= with no value; otherwise the text is
			// encoded, and if encoding throws, the catch keeps the raw text.
			if (!("").equals(commentStr))
				commentStr = URLEncoder.encode(commentStr, "UTF-8").toString();
		} catch (Exception e) {
		}
		GetPacket getw = new GetPacket(String.format("/show/reply?pid=%d&content=%s", pid, commentStr));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 回复评论
	 * 
	 * @param commentStr
	 *            回复内容
	 * @param oldStr
	 *            原始内容
	 * @param pid
	 *            总pid
	 * @param replayUid
	 *            被回复的人的ID
	 * @param tid
	 *            回复哪个内容的ID
	 * @param seqNum
	 *            通信标示
	 * @return
	 */
	public int ReplyComment(UICallBack callBack, String commentStr, String oldStr, int pid, String replayUid, String tid, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		try {
			// Same encoding rule as Comment, and the quoted oldStr is encoded too; tid and replayUid
			// are formatted in unchanged.
			if (!("").equals(commentStr))
				commentStr = URLEncoder.encode(commentStr, "utf-8").toString();
			// oldStr is encoded without the empty check. It shares the try with commentStr, so an
			// exception while encoding commentStr skips this line and oldStr is sent raw.
			oldStr = URLEncoder.encode(oldStr, "utf-8");
		} catch (Exception e) {
		}
		// After the two texts, tid is sent as at_id and replayUid as at, both unencoded.
		GetPacket post = new GetPacket(String.format("/show/reply?pid=%d&content=%s&at_content=%s&at_id=%s&at=%s", pid, commentStr, oldStr, tid, replayUid));
		return sendPacket(in, post, seqNum);
	}

	/**
	 * 获取评论列表
	 * 
	 * @param pid
	 * @param lastid
	 * @param psize
	 * @param seqNum
	 * @return
	 */
	public int getCommentList(UICallBack callBack, int pid, int lastid, int psize, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, CommentParser.class);
		// Paging here is a last_id cursor plus page_size, not a page number.
		GetPacket getw = new GetPacket(String.format("/show/reply_list?pid=%d&last_id=%d&page_size=%d", pid, lastid, psize));
		return sendPacket(in, getw, seqNum);
	}

	/**
	 * 修改用户配置信息
	 * 
	 * @param callBack
	 * @param nickname
	 * @param sex
	 * @param city
	 * @param alert_discount
	 * @param alert_newarrival
	 * @param alert_function
	 * @param seqNum
	 * @return
	 */
	public int changeUserInfo(UICallBack callBack, String nickname, String sex, String city, String alert_discount, String alert_newarrival, String alert_function, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("nickname", nickname);
		map.put("sex", sex);
		map.put("city", city);
		// Appending "" makes a null alert value the text "null" rather than a null map value;
		// non-null strings pass through unchanged.
		map.put("alert_discount", alert_discount + "");
		map.put("alert_newarrival", alert_newarrival + "");
		map.put("alert_function", alert_function + "");
		// Shares /user/update_user with changeInfo but posts only these settings fields and gives
		// no parser class.
		MapPostPacket post = new MapPostPacket("/user/update_user?", map);
		return sendPacket(in, post, seqNum);
	}

	public int getUserInfo(UICallBack callBack, long uid, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, UserInfoParser.class);
		GetPacket post = new GetPacket("/user/get_user?uid=" + uid);
		return sendPacket(in, post, seqNum);
	}

	/**
	 * 修改用户的信息
	 * 
	 * @param callBack
	 * @param nickname
	 * @param sex
	 * @param birthday
	 * @param height
	 * @param weight
	 * @param physique
	 * @param hair_length
	 * @param preson_keyword
	 * @param hair_color
	 * @param freq_item
	 * @param freq_shoes
	 * @param freq_color
	 * @param not_color
	 * @param seqNum
	 * @return
	 */
	public int changeInfo(UICallBack callBack, String nickname, String sex, String birthday, String height, String weight, String physique, String hair_length,
			String preson_keyword, String hair_color, String freq_item, String freq_shoes, String freq_color, String not_color, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, UserInfoParser.class);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("nickname", nickname);
		map.put("sex", sex);
		map.put("birthday", birthday);
		map.put("height", height);
		map.put("weight", weight);
		map.put("physique", physique);
		map.put("hair_length", hair_length);
		// The parameter preson_keyword is posted under the key person_keyword.
		map.put("person_keyword", preson_keyword);
		map.put("hair_color", hair_color);
		map.put("freq_item", freq_item);
		map.put("freq_shoes", freq_shoes);
		map.put("freq_color", freq_color);
		map.put("not_color", not_color);
		// Same path as changeUserInfo; this profile update reads the reply with UserInfoParser.
		MapPostPacket post = new MapPostPacket("/user/update_user?", map);
		return sendPacket(in, post, seqNum);
	}

	public int changeAVATAR(UICallBack callBack, File avatar, int seqNum) {
		// FileUpInPacket is given seqNum itself, and sendPacket receives it again below.
		FileUpInPacket in = new FileUpInPacket(callBack, mContext, AvatarParser.class, seqNum);
		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put(POST_FILE, avatar);
		// uid and token come from the app's current user info rather than from parameters, so that
		// info must be set first; a null result would throw NullPointerException on the next line.
		MUserInfo u = GApp.instance().getUserInfo();
		urlParams.put("uid", u.userId);
		urlParams.put("token", u.getToken());
		MapPostPacket post = new MapPostPacket("/user/update_avatar?", urlParams);
		return sendPacket(in, post, seqNum);
	}

	public int delTopic(UICallBack callBack, int pid, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// The post id is printed with %d; no parser class is given.
		GetPacket get = new GetPacket(String.format("/show/del_post?pid=%d", pid));
		return sendPacket(in, get, seqNum);
	}

	public int likeTopic(UICallBack callBack, int pid, String act, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// act is passed through unencoded; the caller chooses its value.
		GetPacket get = new GetPacket(String.format("/show/like?pid=%d&act=%s", pid, act));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 发表
	 * 
	 * @param callBack
	 * @param content
	 * @param brandsStr
	 * @param brandsPoint
	 * @param tagsType
	 * @param locationStr
	 * @param locationPoint
	 * @param sceneId
	 * @param f
	 * @param seqNum
	 * @return
	 */
	public int publishDiscovery(UICallBack callBack, String content, String brandsStr, String brandsPoint, String tagsType, String locationStr, String locationPoint,
			long sceneId, File f, int seqNum) {
		// This upload uses the FileUpInPacket constructor without a parser class.
		FileUpInPacket in = new FileUpInPacket(callBack, mContext, seqNum);
		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("content", content);
		// Each optional text field is added only when StringUtil.isEmptyString reports it
		// non-empty, so the key is absent rather than blank.
		if (!StringUtil.isEmptyString(brandsStr))
			urlParams.put("brand", brandsStr);
		if (!StringUtil.isEmptyString(brandsPoint)) {
			urlParams.put("brand_point_scale", brandsPoint);
		}
		if (!StringUtil.isEmptyString(tagsType)) {
			urlParams.put("tag_type", tagsType);
		}
		if (!StringUtil.isEmptyString(locationStr))
			urlParams.put("location", locationStr);
		if (!StringUtil.isEmptyString(locationPoint)) {
			urlParams.put("location_point_scale", locationPoint);
		}
		// A sceneId of zero or below leaves scene out of the map; a positive one is boxed as a
		// Long.
		if (sceneId > 0)
			urlParams.put("scene", sceneId);
		// The image goes in under POST_FILE; content is always put, even when empty.
		urlParams.put(POST_FILE, f);
		MapPostPacket post = new MapPostPacket("/show/add?", urlParams);
		return sendPacket(in, post, seqNum);
	}

	// 设置消息已读
	public int setMsgRead(UICallBack callBack, long msgId, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// The message id is printed with %d as mid.
		GetPacket getw = new GetPacket(String.format("/user/read_msg?mid=%d", msgId));
		return sendPacket(in, getw, seqNum);
	}

	// 获取当前用户消息列表
	public int getMsgList(UICallBack callBack, int seqNum) {
		// getMsgList and getSysMsgList share MessageParser; only the path differs.
		BaseInPacket in = new BaseInPacket(callBack, mContext, MessageParser.class);
		GetPacket getw = new GetPacket("/user/get_msg?");
		return sendPacket(in, getw, seqNum);
	}

	// 获取系统消息列表
	public int getSysMsgList(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MessageParser.class);
		GetPacket getw = new GetPacket("/user/get_system_msg?");
		return sendPacket(in, getw, seqNum);
	}

	// 检查新消息
	public int checkNewMsg(UICallBack callBack, int seqNum) {
		// Fetches the new-message check with no parameters; the reply is read by
		// CheckNewMessageParser.
		BaseInPacket in = new BaseInPacket(callBack, mContext, CheckNewMessageParser.class);
		GetPacket getw = new GetPacket("/user/check_new_msg?");
		return sendPacket(in, getw, seqNum);
	}

	public int checkNewVersion(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, CheckNewVersionParser.class);
		GetPacket getw = new GetPacket("/utril/version_update?");
		return sendPacket(in, getw, seqNum);
	}

	public int reportData(UICallBack callBack, String content, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// Uri.encode writes a space as %20, so a model such as "Model A" becomes "Model%20A"; the
		// OS release string is formatted in unencoded.
		String model = Build.MODEL;
		URL reportDataUrl = null;
		try {
			model = Uri.encode(model);
			// The full URL passes through OutPacket.addUrlGetParam before the URL object is made;
			// any exception in these steps is printed and leaves reportDataUrl null.
			String url = OutPacket.addUrlGetParam(String.format("https://rp.app-report.example?device_name=%s&os_version=%s", model, Build.VERSION.RELEASE));
			reportDataUrl = new URL(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null URL skips sending and returns -1; otherwise the content is posted as a form field
		// to the built URL.
		if (null != reportDataUrl) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("content", content);
			MapPostPacket post = new MapPostPacket(reportDataUrl, paramMap);
			return sendPacket(in, post, seqNum);
		}
		return -1;
	}

	public int login(UICallBack callBack, String uname, String password, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, UserInfoParser.class);
		HashMap<String, String> map = new HashMap<String, String>();
		// The same password is posted as both password and password_conf, as regedit also does.
		map.put("email", uname);
		map.put("password", password);
		map.put("password_conf", password);
		MapPostPacket post = new MapPostPacket("/user/login?", map);
		return sendPacket(in, post, seqNum);
	}

	public int regedit(UICallBack callBack, String uname, String password, int seqNum) {
		// Same fields as login but with no parser class and the /user/register path.
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("email", uname);
		map.put("password", password);
		map.put("password_conf", password);
		MapPostPacket post = new MapPostPacket("/user/register?", map);
		return sendPacket(in, post, seqNum);
	}

	public int findPassword(UICallBack callBack, String email, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("email", email);
		// Only the email is posted; no parser class is given.
		MapPostPacket post = new MapPostPacket("/user/get_password?", map);
		return sendPacket(in, post, seqNum);
	}

	public int changePassword(UICallBack callBack, String pwd, String oldPassword, long uid, String token, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, String> map = new HashMap<String, String>();
		// password carries the old password, while password_new and password_new_conf both carry
		// pwd, so the confirmation always matches.
		map.put("password", oldPassword);
		map.put("password_new_conf", pwd);
		map.put("uid", String.valueOf(uid));
		map.put("token", token);
		map.put("password_new", pwd);
		MapPostPacket post = new MapPostPacket("/user/change_password?", map);
		return sendPacket(in, post, seqNum);
	}

	/**
	 * 检验邀请码是否有效.
	 * 
	 * @param callBack
	 * @param invi_code
	 * @param seqNum
	 * @return
	 */
	public int checkCode(UICallBack callBack, String invi_code, int seqNum) {
		// Uses the BaseInPacket constructor that takes no parser argument; the code goes into the
		// query unencoded.
		BaseInPacket in = new BaseInPacket(callBack, mContext);
		GetPacket get = new GetPacket(String.format("/user/invitation_active?invi_code=%s", invi_code));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 获取设置信息
	 * 
	 * @param callBack
	 * @param seqNum
	 * @return
	 */
	public int getSettingData(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, SettingParser.class);
		GetPacket get = new GetPacket("/user/user_setting_attr?");
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 获取活动
	 * 
	 * @param callBack
	 * @param seqNum
	 * @return
	 */
	public int getCheckSaleActive(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, KafeiSaleParser.class);
		GetPacket get = new GetPacket("/coupon/check_activies?");
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 发送建议
	 * 
	 * @param callBack
	 * @param msg
	 * @param email
	 * @param type
	 * @param seqNum
	 * @return
	 */
	public int sendSuggestInfo(UICallBack callBack, String msg, String email, String type, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("content", msg);
		map.put("email", email);
		map.put("type", type);
		// uid is not a parameter but comes from GApp's current state, turned into text with
		// String.valueOf for the string map.
		map.put("uid", String.valueOf(GApp.instance().getUid()));
		MapPostPacket get = new MapPostPacket("/user/feedback?", map);
		return sendPacket(in, get, seqNum);
	}

	public int delReply(UICallBack callBack, String pid, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// pid is sent under the key id, as given and unencoded.
		GetPacket get = new GetPacket(String.format("/show/del_reply?id=%s", pid));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 获得闪屏图片
	 * 
	 * @param date
	 * @param seqNum
	 * @return
	 */
	public int getSplashPic(UICallBack callBack, String date, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, SplashParser.class);
		// The date string is placed in the query as given, and the reply goes to SplashParser.
		GetPacket get = new GetPacket(String.format("/app/get_screen_image?date=%s", date));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 获得签到的数据
	 * 
	 * @param callBack
	 * @param seqNum
	 * @return
	 */
	public int getSignData(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, SignParser.class);
		GetPacket get = new GetPacket("/user/check_in?");
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 获得我的收藏列表
	 * 
	 * @param callBack
	 * @param type
	 * @param page_size
	 * @param page
	 * @param seqNum
	 * @return
	 */
	public int getMyFavoriteList(UICallBack callBack, String type, int page_size, int page, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MyFavoriteParaser.class);
		// The signature takes page_size before page, but the query lists page first; type "a",
		// page_size 20, page 1 gives type=a&page=1&page_size=20.
		GetPacket get = new GetPacket(String.format("/user/get_my_favorite?type=%s&page=%d&page_size=%d", type, page, page_size));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 获取品牌信息
	 * 
	 * @param callBack
	 * @param brandid
	 * @param seqNum
	 * @return
	 */
	public int getBrandNews(UICallBack callBack, long brandid, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, BrandNewsParser.class);
		// Brand news is requested under /ideas with the brand id printed as %d under the key
		// brand.
		GetPacket get = new GetPacket(String.format("/ideas/get_news?brand=%d", brandid));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 获得优惠卡列表
	 * 
	 * @param callBack
	 * @param seqNum
	 * @return
	 */
	public int getCouponList(UICallBack callBack, long coupon_id, int page, int pageSize, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, CouponListParser.class);
		// coupon_id, page and pageSize are printed with %d in that order.
		GetPacket get = new GetPacket(String.format("/coupon/get_coupons?coupon_id=%d&page=%d&page_size=%d", coupon_id, page, pageSize));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 发送票据数据
	 * 
	 * @param callBack
	 * @param brandId
	 * @param shopid
	 * @param promoCode
	 * @param price
	 * @param date
	 * @param files
	 * @param desc
	 * @param seqNum
	 * @return
	 */
	public int postRecieptData(UICallBack callBack, long brandId, long shopid, String promoCode, String price, String date, ArrayList<String> files, String desc,
			int seqNum) {
		// The receipt upload reads its reply with RecieptInfoParser; brandId and shopid are boxed
		// as Longs.
		FileUpInPacket in = new FileUpInPacket(callBack, mContext, RecieptInfoParser.class, seqNum);
		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("brand_id", brandId);
		if (!StringUtil.isEmptyString(promoCode)) {
			// promo_code is added only when non-empty, while price, date, shop_id and comment are
			// always put.
			urlParams.put("promo_code", promoCode);
		}
		urlParams.put("price", price);
		urlParams.put("date", date);
		urlParams.put("shop_id", shopid);
		urlParams.put("comment", desc);
		// files is a list of path strings here, stored under POST_FILES rather than as File
		// objects.
		urlParams.put(POST_FILES, files);
		MapPostPacket post = new MapPostPacket("/v2/wallet/save_bill?", urlParams);
		return sendPacket(in, post, seqNum);
	}

	/**
	 * 获取可用的品牌列表
	 * 
	 * @param callBack
	 * @param seqNum
	 * @return
	 */
	public int getRecieptBrandList(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, BrandEnableParser.class);
		GetPacket get = new GetPacket("/v2/brand/get_gvip_brands_detail?");
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 获取当前品牌的所有专柜
	 * 
	 * @param callBack
	 * @param brandId
	 * @param seqNum
	 * @return
	 */
	public int getRecieptShopListByBrandId(UICallBack callBack, long brandId, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, GvipShopListByBrandIdParser.class);
		GetPacket get = new GetPacket(String.format("/v2/brand/get_brand_all_shops?brand_id=%d", brandId));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 获取品牌的返利信息
	 * 
	 * @param callBack
	 * @param brandId
	 * @param price
	 * @param seqNum
	 * @return
	 */
	public int getBrandRebate(UICallBack callBack, long brandId, String price, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, BrandRebateParser.class);
		// price stays a string and goes in unencoded; getPromoRebate adds promo_code and reads its
		// reply with the same parser.
		GetPacket get = new GetPacket(String.format("/v2/brand/get_brand_rebate?brand_id=%d&price=%s", brandId, price));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 测试当前的优惠码是否可用 返回折扣信息
	 * 
	 * @param callBack
	 * @param brandId
	 * @param promoStr
	 * @param price
	 * @param seqNum
	 * @return
	 */
	public int getPromoRebate(UICallBack callBack, long brandId, String promoStr, String price, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, BrandRebateParser.class);
		// Neither promoStr nor price is encoded before formatting.
		GetPacket get = new GetPacket(String.format("/v2/brand/check_brand_promo?brand_id=%d&promo_code=%s&price=%s", brandId, promoStr, price));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 获取消费票据的信息
	 * 
	 * @param callBack
	 * @param id
	 * @param seqNum
	 * @return
	 */
	public int getRecieptData(UICallBack callBack, String id, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, RecieptInfoParser.class);
		// The id string is sent as tally_id; getCashing uses the same key with a different path
		// and parser.
		GetPacket get = new GetPacket(String.format("/v2/wallet/get_bill?tally_id=%s", id));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 发送提现信息
	 * 
	 * @param callBack
	 * @param sid
	 * @param channel
	 * @param type
	 * @param name
	 * @param account
	 * @param tel
	 * @param addr
	 * @param nums
	 * @param pwd
	 * @param email
	 * @param seqNum
	 * @return
	 */
	public int saveCash(UICallBack callBack, long sid, String channel, String type, String name, String account, String tel, String addr, int nums, String pwd,
			String email, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, RecieptInfoParser.class);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// sid is boxed as a Long and nums as an Integer in the Object map.
		map.put("sid", sid);
		if (null != channel && !"".equals(channel))
			map.put("channel", channel);
		map.put("name", name);
		map.put("type", type);
		map.put("account", account);
		map.put("contact", tel);
		map.put("address", addr);
		map.put("nums", nums);
		map.put("password", pwd);
		map.put("email", email);
		MapPostPacket mappost = new MapPostPacket("/v2/wallet/save_cashing?", map);
		return sendPacket(in, mappost, seqNum);
	}

	/**
	 * 获取提现的信息
	 * 
	 * @param callBack
	 * @param id
	 * @param seqNum
	 * @return
	 */
	public int getCashing(UICallBack callBack, String id, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, CashInfoParser.class);
		GetPacket get = new GetPacket(String.format("/v2/wallet/get_cashing?tally_id=%s", id));
		return sendPacket(in, get, seqNum);
	}

	public int isSetPassword(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// Another no-argument String.format, so the path is sent unchanged.
		GetPacket get = new GetPacket(String.format("/v2/wallet/is_set_password?"));
		return sendPacket(in, get, seqNum);
	}

	public int setPassword(UICallBack callBack, String pwd, String repwd, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Both values are posted as given; no check that pwd equals repwd is made here.
		map.put("password", pwd);
		map.put("password_conf", repwd);
		MapPostPacket mappost = new MapPostPacket("/v2/wallet/set_password?", map);
		return sendPacket(in, mappost, seqNum);
	}

	public int checkPwd(UICallBack callBack, String pwd, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("password", pwd);
		// Only the password is posted; no parser class is given.
		MapPostPacket mappost = new MapPostPacket("/v2/wallet/check_password?", map);
		return sendPacket(in, mappost, seqNum);
	}

	public int getExchangeMallList(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, ExchangeMallListParser.class);
		GetPacket get = new GetPacket(String.format("/v2/wallet/credit_shop?"));
		return sendPacket(in, get, seqNum);
	}

	public int getCredit_Item(UICallBack callBack, long sid, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// sid is a long printed with %d; no parser class is given.
		GetPacket get = new GetPacket(String.format("/v2/wallet/get_credit_item?sid=%d", sid));
		return sendPacket(in, get, seqNum);
	}

	public int activeWallet(UICallBack callBack, String activeCode, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// The activation code goes into the query unencoded.
		GetPacket get = new GetPacket(String.format("/v2/wallet/active_wallet?active_code=%s", activeCode));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 获取用户钱包信息
	 * 
	 * @param callBack
	 * @param seqNum
	 * @return
	 */
	public int getWalletSummay(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, WalletSummayParser.class);
		GetPacket get = new GetPacket("/v2/wallet/get_wallet_summay?");
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 获取钱包流水信息
	 * 
	 * @param callBack
	 * @param page
	 * @param page_size
	 * @param seqNum
	 * @return
	 */
	public int getWalletDetailList(UICallBack callBack, int page, int page_size, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, WalletDetailListParser.class);
		// page and page_size are printed with %d in that order.
		GetPacket get = new GetPacket(String.format("/v2/wallet/get_wallet_tally?page=%d&page_size=%d", page, page_size));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 设置钱包流水都已读
	 * 
	 * @param callBack
	 * @param seqNum
	 * @return
	 */
	public int setWalletDetailRead(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// Marks wallet entries read with a plain GET and no parameters.
		GetPacket get = new GetPacket("/v2/wallet/read_wallet_msg?");
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 保存反馈信息
	 * 
	 * @param callBack
	 * @param type
	 * @param tel
	 * @param email
	 * @param tally_id
	 *            已绑定的票据，不绑定可空
	 * @param content
	 * @param f
	 * @param seqNum
	 * @return
	 */
	public int saveFeedback(UICallBack callBack, String type, String tel, String email, String tally_id, String content, ArrayList<File> f, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Unlike postRecieptData, this upload uses a plain BaseInPacket; the File list is stored
		// under the literal "files" key, the same text as POST_FILES.
		map.put("type", type);
		map.put("tel", tel);
		map.put("email", email);
		// tally_id is put even when empty or null.
		map.put("tally_id", tally_id);
		map.put("content", content);
		map.put("files", f);
		MapPostPacket mappost = new MapPostPacket("/feedback/save_feedback?", map);
		return sendPacket(in, mappost, seqNum);
	}

	/**
	 * 获取钱包反馈信息列表
	 * 
	 * @param callBack
	 * @param seqNum
	 * @return
	 */
	public int getFeedBackList(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, FeedBackParser.class);
		GetPacket get = new GetPacket("/feedback/get_feedbacks?");
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 获取钱包反馈信息
	 * 
	 * @param callBack
	 * @param fid
	 * @param seqNum
	 * @return
	 */
	public int getFeedBackDetail(UICallBack callBack, long fid, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, FeedBackParser.class);
		// The feedback id is sent as subject_id; the same key appears in saveReply and
		// readFeedbackMsg.
		GetPacket get = new GetPacket(String.format("/feedback/get_feedback?subject_id=%d", fid));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 回复反馈信息
	 * 
	 * @param callBack
	 * @param sid
	 * @param type
	 * @param tel
	 * @param email
	 * @param tally_id
	 * @param content
	 * @param f
	 * @param seqNum
	 * @return
	 */
	public int saveReply(UICallBack callBack, long sid, String type, String tel, String email, String tally_id, String content, ArrayList<File> f, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// subject_id is the only field beyond those that saveFeedback posts; the rest, including
		// the "files" list, match it.
		map.put("subject_id", sid);
		map.put("type", type);
		map.put("tel", tel);
		map.put("email", email);
		map.put("tally_id", tally_id);
		map.put("content", content);
		map.put("files", f);
		MapPostPacket mappost = new MapPostPacket("/feedback/save_reply?", map);
		return sendPacket(in, mappost, seqNum);
	}

	/**
	 * 获取个人提现账户信息
	 * 
	 * @param callBack
	 * @param seqNum
	 * @return
	 */
	public int getPersonWalletInfo(UICallBack callBack, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, CashInfoParser.class);
		// A fixed path with no parameters, read by CashInfoParser like getCashing.
		GetPacket get = new GetPacket(String.format("/v2/wallet/get_wallet_account?"));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 设置反馈已读
	 * 
	 * @param callBack
	 * @param wid
	 * @param seqNum
	 * @return
	 */
	public int readFeedbackMsg(UICallBack callBack, long wid, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// Sets a feedback item read by subject_id, with no parser class.
		GetPacket get = new GetPacket(String.format("/feedback/set_feedback_read?subject_id=%d", wid));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * 解锁品牌
	 * 
	 * @param callBack
	 * @param brandid
	 * @param seqNum
	 * @return
	 */
	public int unlockBrand(UICallBack callBack, long brandid, int seqNum) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// The brand id is printed with %d; no parser class is given.
		GetPacket get = new GetPacket(String.format("/v2/brand/unlock_brand?brand_id=%d", brandid));
		return sendPacket(in, get, seqNum);
	}

	/**
	 * The only method here that takes a FileCallBack: FileInPacket gets the target file, and
	 * FileGetPacket gets the absolute URL. A malformed url is printed and -1 is returned without
	 * sending.
	 */
	public int downloadFile(FileCallBack callback, String url, File file, int seqNum) {
		FileInPacket in = new FileInPacket(callback, file, null);
		try {
			FileGetPacket getw = new FileGetPacket(new URL(url), null);
			return sendPacket(in, getw, seqNum);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return -1;
	}
}
