/*
 * Holds app-wide constants and mutable statics. These are the screen size that GApp fills in at
 * start, the names of the app lifecycle events, the storage directories and the keys for the
 * "system" shared preferences file. Loading the class creates the directories on external storage.
 */
package com.belnenia;

import android.os.Environment;

import java.io.File;

public class Global {

	/**
	 * Always the shorter screen side, set in GApp.onCreate; it stays 0 until then.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	public static final boolean DEBUG_TOAST = false;
	
	/**
	 * Event names saved through BusinessEventHelper; BaseActivity records the foreground and
	 * background ones.
	 */
	public static final String BUSINESS_EVENT_APP_START = "start";
	public static final String BUSINESS_EVENT_APP_STOP = "stop";
	public static final String BUSINESS_EVENT_APP_FOREGROUND = "foreground";
	public static final String BUSINESS_EVENT_APP_BACKGROUND = "background";
	
	/**
	 * Every directory lies under a hidden ".belnenia" folder on external storage and is computed
	 * once, when the class is first loaded.
	 */
	public static String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.belnenia";
	/**
	 * Subfolders of APP_DIR; APP_DIR, LOG_DIR and DATA_CACHE_DIR are non-final, so changing them
	 * later does not move PHOTO_PATH, which was built from the original APP_DIR.
	 */
	public static String LOG_DIR = APP_DIR + "/log";
	public static String DATA_CACHE_DIR = APP_DIR + "/cacheData";
	public static final String PHOTO_PATH = APP_DIR + "/photo";

	static{
		// mkdirs leaves existing folders alone and returns false rather than throwing when a
		// folder cannot be made, so the catch handles only exceptions such as a security refusal.
		try {
			// 创建缓存目录
			new File(APP_DIR).mkdirs();
			new File(LOG_DIR).mkdirs();
			new File(DATA_CACHE_DIR).mkdirs();
			new File(PHOTO_PATH).mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Name of the preferences file that GApp.getSharedSettings opens; the PREF_KEY constants below
	 * are keys stored in it.
	 */
	public static final String PREFERENCES_FILE_SYSTEM = "system";
	/*用户配置首选项键*/
	public static final String PREF_KEY_PERSON_NAME = "pref.person_name";
	public static final String PREF_KEY_PERSON_TEL = "pref.person_tel";
	public static final String PREF_KEY_PERSON_EMAIL = "pref.person_email";
	public static final String PREF_KEY_PERSON_ADDR = "pref.person_addr";
	public static final String PREF_KEY_PERSON_ALIPAY = "pref.person_alipay";
	public static final String PREF_KEY_PERSON_WEBCHAT = "pref.person_wechat";
	public static final String PREF_KEY_NEW_SYS_MSG = "pref.new.sys.msg";
	public static final String PREF_KEY_NEW_SNS_MSG = "pref.new.msg";
	public static final String PREF_KEY_CURRENT_VER_CODE = "pref.current.ver.code";
	public static final String PREF_KEY_NEW_VER_APP_FINISH_LOCAL_PATH = "pref.new.ver.app.finish.local.path";
	public static final String PREF_KEY_FEEDBACK_MSG = "pref.feedback.msg"; // 紧急反馈信息
	public static final String PREF_KEY_CURRENT_INSPIRATION_DATE = "pref.key.inspiration.current_date"; // 每日一句当前日期
	public static final String PREF_KEY_INSPIRATION_MSG = "pref.key.inspiration.current_day"; // 当前每日一句的信息
	
	public static final String PREF_KEY_WALLET_DETAIL_STATE = "pref.key.wallet.detail.state"; // 钱包账单状态
	public static final String PREF_KEY_FIRST_MENU_TAB = "pref.first.menu.tab";   //首页菜单
	
	public static final String PREF_KEY_ISSETTING_PWD = "pref.user.is_setting_pwd";//状态判断 是否是第一次好输入支付密码
	public static final String PREF_KEY_USER_IS_GET_SHARE_CREDIT = "pref.user.is.get.share.credit"; // 用户是否是第一次查看奖励
	
	public static final String PRE_KEY_LAST_CREDIT_ID = "pref.key.wallet_credit_id"; // 最大支付ID
	public static final String PREF_KEY_SCAN_RECEIPT_PARENT_CREDIT = "pref.scan.receipt.parent.credit"; // 扫描小票，上級奖励
	public static final String PREF_KEY_SCAN_RECEIPT_CHILD_CREDIT = "pref.scan.receipt.child.credit"; // 扫描小票，邀请的孩子奖励
	public static final String PREF_KEY_SHARE_INVITE_CODE_CREDIT = "pref.share.invite.code.credit"; // 分享邀请码的奖励
	
	public static final String PREF_KEY_LAST_SNAP_READ_DATE = "pref.key.last.snap.read.date"; // 上次读取图片时间
	
	public static final String PRE_KEY_ONE_USED = "pref.key.isoneUser";//是否为新用户
	
	
	
	public static final String PREF_KEY_IS_OPEN_SELECT_STYLE_VIEW = "pref.is.open.select.style.view"; // 首页选择风格是否打开
	public static final String PREF_KEY_IS_FIRST_TO_WALLET_ACTIVE = "pref.key.is.first.to.wallet.active"; // 首页未激活钱包时，打开钱包是否是第一次
	public static final String PREF_KEY_IS_FIRST_TO_SCAN_XIAOPIAO = "pref.key.is.first.to.scan.xiaopiao"; // 是否从引导中扫描小票
	
	public static final String PREF_KEY_UNLOCK_BRAND_ID = "pref.unlock.brand.id";   //专场商家ID
	
	
	
	
}
