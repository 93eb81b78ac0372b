/*
 * Holds the process-wide state for the app and sets it up at start. The shared pieces are an HTTP
 * manager, the shared preferences and a user record that is cached in memory and backed by
 * UserInfoDB. onCreate installs the crash handler, creates a main-thread Handler, checks the
 * network, stores the screen size in portrait order in Global and configures the image loader. The
 * network notifications and the coupon countdown both post through that Handler, so they depend on
 * onCreate having run first.
 */
package com.belnenia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belnenia.data.UserInfoDB;
import com.belnenia.entity.MUserInfo;
import com.belnenia.network.WTHttpManager;
import com.belnenia.network.WTNetWork;
import com.belnenia.network.WTNetWork.NET_TYPE;
import com.belnenia.network.WTNetWork.OnNetWorkNotifiy;
import com.belnenia.util.CrashHandler;
import com.belnenia.util.LogUtil;
import com.belnenia.util.StringUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class GApp extends Application implements Thread.UncaughtExceptionHandler{


	/**
	 * Set in the constructor, so instance() returns the object the system created for the process.
	 */
	private static GApp app;
	private WTHttpManager mHttp;
	/**
	 * Static, so every caller shares one cached user, and saveUserInfo replaces it.
	 */
	private static MUserInfo  userInfo;
	private SharedPreferences settings; // 本地缓存
	private Handler  mAppHandler;
	private List<OnNetWorkNotifiy> mOnNetWorkNotifyList = new ArrayList<OnNetWorkNotifiy>(); //监听网络变化通知
	
	public static String ACTION_TIMER= "com.belnenia.timer";
	public static String ACTION_CODE_TIMER= "com.belnenia.codetimer";
	public static String KEY_TIMER= "timer";
	public  static String codeUrl = "";
	
	
	public GApp(){
		app = this;
	}
	
	
	@Override
	public void onCreate() {
		try	{
			// Loading AsyncTask here runs its static initialization on the main thread, before any
			// other thread first touches the class.
			Class.forName("android.os.AsyncTask");
		} catch(ClassNotFoundException e) {}
		
		
		super.onCreate();
		//初始化异常捕获器
		CrashHandler.getInstance().init(this);
		
		mAppHandler = new Handler();
		
		WTNetWork.checkNetWork(this);
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// Stores the shorter side as the width whatever the orientation at start; for example, a
		// 1920x1080 landscape display gives screenWidth 1080 and screenHeight 1920.
		if(metrics.widthPixels < metrics.heightPixels){
			Global.screenWidth  = metrics.widthPixels; 
			Global.screenHeight = metrics.heightPixels;
			
		}else{
			Global.screenWidth  = metrics.heightPixels; 
			Global.screenHeight = metrics.widthPixels;
		}
		
		//系统配置图片加载配置
        initImageLoader(this);
	}
	public static GApp instance() {
		if (app == null) app = new GApp();
		return app;
	}
	/**
	 * The "system" preferences file is opened on first use and reused afterwards.
	 */
	public SharedPreferences getSharedSettings() {
		if (settings == null) settings = getSharedPreferences(Global.PREFERENCES_FILE_SYSTEM, Context.MODE_PRIVATE);
		return settings;
	}
	
	public WTHttpManager getWtHttpManager(){
		if(mHttp == null){
			mHttp = new WTHttpManager(this);
		}
		return mHttp;
	}
	
	/**
	 * Reads the database only while nothing is cached, so it reads again each time the stored user
	 * is absent.
	 */
	public MUserInfo getUserInfo(){
		if(userInfo == null){
			userInfo = UserInfoDB.getUserInfo();
		}
		return userInfo;
	}
	
	public long getUid(){
		// Returns 0 when no user is stored.
		return getUserInfo()!=null?getUserInfo().userId:0;
	}
	
	/**
	 * Passing null clears the stored user as well as the cached one, which logs the user out.
	 */
	public void saveUserInfo(MUserInfo user){
		if(user !=null){
			LogUtil.show("user", user.userName+"==="+user.getSex() +"==="+user.getWeight()+"=="+user.headUrl+"=openid=="+user.getOpenid());
			UserInfoDB.saveUserInfo(user);
		}else{
			UserInfoDB.clearUserInfo();
		}
		userInfo = user;
	}
	
	
	/**
	 * Writes straight into the cached userInfo, so a user must already be cached through
	 * getUserInfo or saveUserInfo; the database is updated after the memory copy.
	 */
	public void setInviteCodeParent(long uid, String name) {
		userInfo.inviteParentUid = uid;
		userInfo.inviteParentName = name;
		UserInfoDB.setInviteCodeParent(uid, name);
	}

	
	public void unsetInviteCodeParent() {
		// Uses uid 0 and an empty name as the cleared values.
		setInviteCodeParent(0, "");
	}
	
	
	public void setUserWalletActive(boolean isWalletActive) {
		userInfo.walletActive = isWalletActive ? 1 : 0;
		UserInfoDB.setUserWalletActive(isWalletActive);
	}
	
	
	public void saveUserWalletCredit(double availableCredit, double pendingCredit) {
		userInfo.walletAvailableCredit = availableCredit;
		userInfo.walletPendingCredit = pendingCredit;
		UserInfoDB.saveUserWalletCredit(availableCredit, pendingCredit);
	}
	
	/**
	 * A stored user without a non-empty token still counts as logged out.
	 */
	public boolean isLogin() {
		return getUserInfo() != null && !StringUtil.isEmptyString(getUserInfo().getToken());
		
	}
	
	public boolean isWalletActive() {
		return isLogin() && getUserInfo().isWalletActive();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
	}
	
	
	
	/**
	 * 在主线程中通知所有监听者网络变化
	 * @param netType 当前网络类型
	 */
	public void notifyNetWork(final NET_TYPE netType){
		// Before onCreate has created the handler the notification is dropped; once it has,
		// listeners run on the main thread in the order they registered.
		if(mAppHandler != null){
			mAppHandler.post(new Runnable() {
				@Override
				public void run() {
					for(int i=0; i< mOnNetWorkNotifyList.size(); i++){
						OnNetWorkNotifiy notifiy = mOnNetWorkNotifyList.get(i);
						notifiy.onNetNotify( netType);
					}
				}
			});
		}
	}
	public void registerOnNetChangeNotify(OnNetWorkNotifiy net){
		mOnNetWorkNotifyList.add(net);
	}
	
	public void removeOnNetChangeNotify(OnNetWorkNotifiy net){
		mOnNetWorkNotifyList.remove(net);
	}
	
	
	
	public DisplayImageOptions getDefaultDisplayImageOptions(){
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory; images
		// fade in over 200 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent) // resource or drawable
			    .cacheInMemory(true)
			    .cacheOnDisk(true)
			    .considerExifParams(true)
			    .bitmapConfig(Bitmap.Config.RGB_565)
			    .displayer(new FadeInBitmapDisplayer(200))
			    .build();
		
		return options;
		
	}
	public DisplayImageOptions getRoundDisplayImageOptions(int roundPixels){
		// EXACTLY scales the decoded image to the target view size before the corners are rounded
		// by roundPixels.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent) // resource or drawable
				.showImageOnLoading(android.R.color.transparent)
				.cacheInMemory(true)
			    .cacheOnDisk(true)
			    .imageScaleType(ImageScaleType.EXACTLY)
			    .considerExifParams(true)
			     .displayer(new RoundedBitmapDisplayer(roundPixels))
			     .bitmapConfig(Bitmap.Config.RGB_565)
			    .build();
		
		return options;
		
	}
	/**
	 * The three arguments are drawable resources shown while loading, for an empty URI and on
	 * failure.
	 */
	public DisplayImageOptions getCircleDisplayImageOptions(int onLoadingIcon,int emptyIcon,int onFailIcon){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(onLoadingIcon) // resource or drawable
				.showImageForEmptyUri(emptyIcon)
				.showImageOnFail(onFailIcon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new CircleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		return options;
		
	}
	
	 public void initImageLoader(Context context) {
	        // Thread priority NORM_PRIORITY - 2 is 3, below UI work; memory-cached decodes are
	        // capped at 640x960, only one size per URI is kept in memory, and LIFO loads the most
	        // recently requested image first.
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	                .threadPriority(Thread.NORM_PRIORITY - 2)
	                .denyCacheImageMultipleSizesInMemory()
	                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
	                .memoryCacheExtraOptions(640, 960)
	                .tasksProcessingOrder(QueueProcessingType.LIFO)
	                .defaultDisplayImageOptions(getDefaultDisplayImageOptions())
	                .build();
	        ImageLoader.getInstance().init(config);
	    }

	
	/**
	 * Seconds left in the countdown, read and decremented only on the main-thread handler.
	 */
	public  int codetime=0;
	/** Counts the coupon's time down from mtime seconds, broadcasting each second left and then 0. */
	public void initCodeTimer(int mtime) {
		codetime = mtime;
		// Removing a pending tick first keeps a restart from leaving two countdowns running at
		// once.
		mAppHandler.removeCallbacks(codeTick);
		mAppHandler.post(codeTick);
	}

	/**
	 * For example, initCodeTimer(3) broadcasts 3, 2, 1 and 0 about one second apart and then stops
	 * rescheduling; a zero or negative start broadcasts once.
	 */
	private final Runnable codeTick = new Runnable() {
		@Override
		public void run() {
			sendBroadcast(new Intent(ACTION_CODE_TIMER).putExtra(KEY_TIMER, codetime));
			if (codetime > 0) {
				codetime--;
				mAppHandler.postDelayed(this, 1000);
			}
		}
	};
}
