/*
 * Hosts the app's main tabbed screen and drives startup once it opens. onCreate first replays any
 * cached forced-update reply; only when none blocks does it build the tab bar (initView) and start
 * push, location and the first server requests (initData). Tab clicks go through showFragment,
 * which hides every other tab's fragment and either shows the existing one or builds it from
 * mTabMap. Server replies return to onSuccessful, keyed by the token sent with each request. A
 * Handler loop polls for new messages every 10 seconds while logged in; onResume starts it and
 * onDestroy stops it.
 */
package com.belnenia.ui.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.base.BaseFragment;
import com.belnenia.data.BusinessEventDB;
import com.belnenia.data.DatabaseManager;
import com.belnenia.data.pref.PrefManager;
import com.belnenia.data.pref.UserPrefManager;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.VersionInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.methods.MyLocationManager;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.AppInitParser;
import com.belnenia.network.http.packet.CheckNewMessageParser;
import com.belnenia.network.http.packet.CheckNewVersionParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.network.http.packet.SignParser;
import com.belnenia.service.DownloadService;
import com.belnenia.ui.discount.DiscountFragment2;
import com.belnenia.ui.inspiration.FindInspirationFragment;
import com.belnenia.ui.me.InsertInviteCodeActivity;
import com.belnenia.ui.me.MyFragment;
import com.belnenia.ui.view.SignDialog;
import com.belnenia.ui.wallet.MyWalletFragment;
import com.belnenia.ui.wallet.ScanBrandListActivity;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.LogUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.HashMap;

/**
 * Serves as the click listener for the camera tab and as the UICallBack for every request it
 * sends, telling replies apart only by the int token passed with each request.
 */
public class MainActivity2 extends BaseActivity implements View.OnClickListener, UICallBack {

	private static final int HANDLER_DELAY_LOAD_THIS_VIEW = 0x00;
	private static final int HANDLER_DELAY_LOAD_OTHER_VIEW = 0x01;

	/**
	 * Request tokens echoed back to onSuccessful, except HANDLER_CHECK_NEW_MSG, which is a Handler
	 * message code; the two sets are compared in different places.
	 */
	private static final int CHECK_LOGIN_STATUS = 0x02;
	private static final int HANDLER_CHECK_NEW_MSG = 0x03;
	private static final int GET_SIGN_DATA = 0x04;
	private static final int CHECK_NEW_MSG = 0x05;
	private static final int GET_APP_INIT = 0x06;
	private static final int CHECK_NEW_VERSION = 0x01;

	public static final String cacheKey = "splash";
	/**
	 * Holds the last forced-update reply so it can be replayed at the next launch; onCreate
	 * deletes it when the installed version code has grown.
	 */
	private static final String updateCacheKey = "MainActivityUpdate";
	public static final String signCacheKey = "sign";
	public static final String appInitCacheKey = "MainActivityAppInit";

	public static final String TAB_INDEX = "index";
	public static final String TAB_INSPIRATION = "inspiration";
	public static final String TAB_CASH = "cash";
	public static final String TAB_ABOUT_ME = "me";

	/**
	 * Iterated by showFragment to hide every tab but the chosen one, so a tab whose tag is not
	 * listed here would stay visible under the others.
	 */
	private static String[] tags = new String[] { TAB_INDEX, TAB_INSPIRATION, TAB_CASH, TAB_ABOUT_ME };

	/**
	 * Static and filled in initView before the first showFragment call; fragments are created by
	 * reflection from these classes, so each needs an accessible no-argument constructor.
	 */
	public static HashMap<String, Class<? extends BaseFragment>> mTabMap = new HashMap<String, Class<? extends BaseFragment>>();

	/**
	 * Starting tab; initView resets it to the index tab.
	 */
	public String tag = TAB_INDEX;
	private TextView indexTv;
	private TextView inspirationTv;

	private TextView cashTv;
	private TextView meTv;
	private ImageView takepic;
	private ImageView pointIv;

	/**
	 * Created as a field, so it is bound to the UI thread's looper; codes 33 and 34 arrive from
	 * outside this class, and MyFragment is handed this handler when it is created.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 33:// 登录状态变化
				onLoginStateChanged();
				break;
			case 34:// 城市变化
				onCityChanged();
				break;
			// Sends a request and re-queues itself 10 seconds later, but only while logged in;
			// after logout no new message is queued and the loop ends.
			case HANDLER_CHECK_NEW_MSG:

				if (GApp.instance().isLogin()) {
					GApp.instance().getWtHttpManager().checkNewMsg(MainActivity2.this, CHECK_NEW_MSG);
					handler.sendEmptyMessageDelayed(HANDLER_CHECK_NEW_MSG, 10 * 1000);
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * 上一次检查更新的时间
	 */
	private long lastUpdateTime = 0;
	/**
	 * 上次退出的时间
	 */
	private long lastExitTime = 0;

	private String TAG = "mainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// On the first launch after an upgrade, e.g. stored 5 and installed 6, stores 6 and drops
		// the cached update reply so an old forced prompt is not shown to the new build.
		int lastVerCode = PrefManager.getPrefInt("pref.current.ver.code", 0);
		int currentVercode = Utils.getAppVersionCode(MainActivity2.this);
		if (currentVercode > lastVerCode) {
			PrefManager.setPrefInt("pref.current.ver.code", currentVercode);
			CacheFileUtil.deleteCache(updateCacheKey);
		}
		/*
		 * 检查更新，如果发现需要强制更新的话那先不添加其他东西
		 */
		CacheFileUtil.getCache(updateCacheKey, new CacheFileUtil.CacheListener() {

			@Override
			public void onGetCache(String jsonStr) {
				boolean isNeedInit = true;
				if (!TextUtils.isEmpty(jsonStr)) {
					CheckNewVersionParser parser = new CheckNewVersionParser();
					parser.parser(jsonStr);
					VersionInfo versionInfo = parser.versionInfo;
					// 强制更新
					if (versionInfo != null && versionInfo.update == 1 && versionInfo.isForce) {
						showUpdateDialog(versionInfo);
						isNeedInit = false;
					}
				}
				if (isNeedInit) {
					initView();
					initData();
				}
			}
		});
	}

	/**
	 * The map must be filled before showFragment reads it, and executePendingTransactions makes
	 * the index fragment exist before handleIntent may switch to another tab.
	 */
	private void initView() {
		tag = TAB_INDEX;
		indexTv = (TextView) findViewById(R.id.tab_index);
		indexTv.setOnClickListener(new TabClick(TAB_INDEX));
		inspirationTv = (TextView) findViewById(R.id.tab_inspiration);
		inspirationTv.setOnClickListener(new TabClick(TAB_INSPIRATION));
		cashTv = (TextView) findViewById(R.id.tab_cash);
		cashTv.setOnClickListener(new TabClick(TAB_CASH));
		meTv = (TextView) findViewById(R.id.tab_me);
		meTv.setOnClickListener(new TabClick(TAB_ABOUT_ME));
		takepic = (ImageView) findViewById(R.id.tab_takepic);
		takepic.setOnClickListener(this);
		pointIv = (ImageView) findViewById(R.id.iv_feedback_msg_point);

		mTabMap.put(TAB_INDEX, DiscountFragment2.class);
		mTabMap.put(TAB_INSPIRATION, FindInspirationFragment.class);
		mTabMap.put(TAB_CASH, MyWalletFragment.class);
		mTabMap.put(TAB_ABOUT_ME, MyFragment.class);
		// showFragment(View) reads the clicked view's tag as a String, so each tab view in the
		// layout must carry a tag equal to one of the TAB_ keys.
		showFragment(findViewByTag(tag));
		getSupportFragmentManager().executePendingTransactions();
		handleIntent(getIntent());
	}

	/**
	 * 根据intent中的tab跳转到相应界面
	 * 
	 * @param intent
	 */
	private void handleIntent(Intent intent) {
		// Only "wallet" and "inspiration" switch tabs; any other value, or no extra, leaves the
		// current tab in place.
		if (intent.hasExtra("tab")) {
			String tab = intent.getStringExtra("tab");
			if ("wallet".equals(tab)) {
				showFragment(findViewByTag(TAB_CASH));
			} else if ("inspiration".equals(tab)) {
				showFragment(findViewByTag(TAB_INSPIRATION));
			}
		}

	}

	/**
	 * Any unknown tag, null included, falls back to the index tab view.
	 */
	private View findViewByTag(String tag) {
		View view;
		if (TAB_ABOUT_ME.equals(tag)) {
			view = meTv;
		} else if (TAB_INSPIRATION.equals(tag)) {
			view = inspirationTv;
		} else if (TAB_CASH.equals(tag)) {
			view = cashTv;
		} else {
			view = indexTv;
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Login is checked before wallet activation; each failed check opens the matching screen,
		// shows a toast and returns without opening the scan list.
		case R.id.tab_takepic:
			if (!GApp.instance().isLogin()) {
				LoginActivity.startLoginActivity(MainActivity2.this, -1);
				ToastUtil.showShort("请先登录");
				return;
			}
			if (!GApp.instance().isWalletActive()) {
				startActivity(new Intent(this, InsertInviteCodeActivity.class));
				ToastUtil.showShort("请先激活您的GVIP");
				return;
			}
			ScanBrandListActivity.startThisActivity(MainActivity2.this);
			BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("sxp1", 0));
			break;

		default:
			break;
		}
	}

	/**
	 * Registers push with the device id and tags it with the GPS city, then runs a single location
	 * fix, then fires the startup requests.
	 */
	private void initData() {

		XGPushManager.registerPush(this.getApplicationContext(), Utils.getDeviceId());
		final MyLocationManager lm = MyLocationManager.getInstance();

		XGPushManager.setTag(this, lm.getGpsCityPinyin());

		// Captured before location starts so the comparison below measures how far the device
		// moved since the last run.
		final LatLng lastLatLng = lm.getLastKnowLatLng();
		lm.startLocation(new AMapLocationListener() {

			// Only the map-location callback acts; these platform callbacks stay empty.
			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(AMapLocation location) {
				// Stops after the first fix. If the new point is 800 m from the old one the index
				// feed reloads; at 300 m it does not.
				lm.stopLocation(this);
				LatLng newLatLng = lm.getLastKnowLatLng();
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_INDEX);
				if (fragment != null && fragment instanceof DiscountFragment2) {
					if (AMapUtils.calculateLineDistance(lastLatLng, newLatLng) > 500) {
						((DiscountFragment2) fragment).getFeatureData();
					}
				}
			}
		});

		// App init and login status are sent at once; sign data follows after a 500 ms delay on
		// the UI thread.
		getAppInit();
		checkLoginStatus();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getSignData();
			}
		}, 500);

		// Writes the start event and reports pending events on a separate thread so the database
		// and network work does not run on the UI thread.
		new Thread() {
			@Override
			public void run() {
				BusinessEventInfo info = new BusinessEventInfo("start", 0);
				BusinessEventDB.saveEventInfo(info);
				BusinessEventHelper.getInstance().reportData();
			}
		}.start();
	}

	private void getUpdateData() {
		GApp.instance().getWtHttpManager().checkNewVersion(this, CHECK_NEW_VERSION);
	}

	private void getSignData() {
		GApp.instance().getWtHttpManager().getSignData(this, GET_SIGN_DATA);
	}

	private void getAppInit() {
		GApp.instance().getWtHttpManager().getAppInit(this, GET_APP_INIT);
	}

	private void checkLoginStatus() {
		GApp.instance().getWtHttpManager().checkLoginStatus(this, CHECK_LOGIN_STATUS);
	}

	/**
	 * Removes any queued poll before sending a new one so repeated onResume calls do not start
	 * parallel polling chains.
	 */
	private void startCheckNewMsgThread() {
		if (GApp.instance().isLogin()) {
			stopCheckNewMsgThread();
			handler.sendEmptyMessage(HANDLER_CHECK_NEW_MSG);
		}
	}

	private void stopCheckNewMsgThread() {
		handler.removeMessages(HANDLER_CHECK_NEW_MSG);
	}

	/**
	 * Calls the index fragment's onResume directly so it refreshes for the new login state, then
	 * reloads sign data.
	 */
	public void onLoginStateChanged() {
		// 修改相应的index的fragment的内容

		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_INDEX);
		if (fragment != null && fragment instanceof DiscountFragment2) {
			fragment.onResume();
		}
		getSignData();
	}

	public void onCityChanged() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_INDEX);
		if (fragment != null && fragment instanceof DiscountFragment2) {
			((DiscountFragment2) fragment).getFeatureData();
		}
	}

	/**
	 * Rebuilds the red dots from stored values: feedback count above 0, wallet state above 0, and
	 * inspiration when the server day exceeds the stored date, e.g. 20 against 19 shows it.
	 */
	public void setNewMsgState() {
		int feedback_num = UserPrefManager.getPrefInt("pref.feedback.msg", 0);
		findViewById(R.id.iv_feedback_msg_point).setVisibility(feedback_num > 0 ? View.VISIBLE : View.GONE);

		int walletState = UserPrefManager.getPrefInt("pref.key.wallet.detail.state", 0);
		findViewById(R.id.iv_cash_msg_point).setVisibility(walletState > 0 ? View.VISIBLE : View.GONE);
		// setCrashRedPoint and setInspirationRedPoint only ever hide their dot, so with a false
		// value they repeat the hide and with true they change nothing.
		setCrashRedPoint(walletState > 0);

		long cur = UserPrefManager.getPrefLong("pref.key.inspiration.current_date", 0);
		long cur_system = UserPrefManager.getPrefLong("pref.key.inspiration.current_day", 0);
		findViewById(R.id.iv_inspiration_msg_point).setVisibility((cur_system - cur) > 0 ? View.VISIBLE : View.GONE);
		setInspirationRedPoint((cur_system - cur) > 0);

		int fnum = UserPrefManager.getPrefInt("pref.feedback.msg", 0);

		// With the default of 0 this holds, so the profile tab is updated even when there is no
		// feedback, as long as that fragment has been created.
		if (fnum >= 0) {
			MyFragment myfragment = (MyFragment) getSupportFragmentManager().findFragmentByTag(TAB_ABOUT_ME);
			if (myfragment != null) {
				myfragment.updateFeedbackState(fnum);
			}
		}
	}

	public void setInspirationRedPoint(boolean show) {
		if (!show) {
			findViewById(R.id.iv_inspiration_msg_point).setVisibility(View.GONE);
		}
	}

	public void setCrashRedPoint(boolean show) {
		if (!show) {
			findViewById(R.id.iv_cash_msg_point).setVisibility(View.GONE);
		}
	}

	private void setFeedBackView() {
		int feedback_num = PrefManager.getPrefInt("pref.feedback.msg", 0);
		pointIv.setVisibility(feedback_num > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCacel(int token) {
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Only a failed login-status reply is acted on; other failed replies are ignored.
		if (ResultData.hasSuccess(resultData)) {
			switch (token) {
			case CHECK_NEW_VERSION:

				// The cast relies on the reply's parser matching the request token.
				CheckNewVersionParser parser = (CheckNewVersionParser) resultData.inflater();
				VersionInfo versionInfo = parser.versionInfo;
				if (versionInfo != null) {
					showUpdateDialog(versionInfo);
					// Only forced replies are cached, which is what lets onCreate block a later
					// launch from the cache alone.
					if (versionInfo.isForce) {
						CacheFileUtil.saveCache(updateCacheKey, resultData.getDataStr());
					}
				}
				break;
			case GET_SIGN_DATA:
				SignParser signParser = (SignParser) resultData.inflater();
				if (signParser != null) {
					// The dialog is only shown while the status is not yet checked, but the reply
					// is cached either way.
					SignDialog signDialog = new SignDialog(this, signParser.status, signParser.signDay, signParser.creditArray);
					if (!SignDialog.isChecked(signParser.status)) {
						signDialog.show();
					}
					CacheFileUtil.saveCache(signCacheKey, resultData.getDataStr());
				}

				break;
			case GET_APP_INIT:
				AppInitParser p = (AppInitParser) resultData.inflater();
				if (p != null) {
					// Stores the server settings in prefs, where other screens can read them, and
					// caches the raw reply.
					PrefManager.setPrefInt("pref.first.menu.tab", p.FIRST_MENU_TAB);
					PrefManager.setPrefFloat("pref.share.invite.code.credit", p.shareInviteCodeCredit);
					PrefManager.setPrefFloat("pref.scan.receipt.parent.credit", p.scanReceiptParentCredit);
					PrefManager.setPrefFloat("pref.scan.receipt.child.credit", p.scanReceiptChildCredit);
					CacheFileUtil.saveCache(appInitCacheKey, resultData.getDataStr());
				}
				break;
			case CHECK_NEW_MSG:
				CheckNewMessageParser checkNewMsgParser = (CheckNewMessageParser) resultData.inflater();
				// Writes the counts first, then setNewMsgState re-reads them to redraw the dots.
				UserPrefManager.setPrefBoolean("pref.new.msg", checkNewMsgParser.newSnsMsgNum > 0);
				UserPrefManager.setPrefBoolean("pref.new.sys.msg", checkNewMsgParser.newSysMsgNum > 0);
				UserPrefManager.setPrefInt("pref.feedback.msg", checkNewMsgParser.newFeedbackNum);
				UserPrefManager.setPrefInt("pref.key.wallet.detail.state", checkNewMsgParser.walletTally);
				UserPrefManager.setPrefLong("pref.key.inspiration.current_day", checkNewMsgParser.currentDay);
				setNewMsgState();
				break;
			default:
				break;
			}

		} else if (token == CHECK_LOGIN_STATUS) {
			// A 301 code on the login check opens the login screen.
			if (resultData.code == 301) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		dismissDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 43200000 ms is 12 hours; lastUpdateTime starts at 0 and is not saved, so the first
		// resume of each instance always checks.
		long currentTime = System.currentTimeMillis();
		// 距上次检查更新超过12小时则检查更新
		if ((currentTime - lastUpdateTime) > 43200000L) {
			lastUpdateTime = currentTime;
			getUpdateData();
		}
		// 开始检查新消息
		startCheckNewMsgThread();
		setNewMsgState();
	}

	/**
	 * Back presses at 0 ms and 1200 ms exit after logging a stop event; presses at 0 ms and 2000
	 * ms only show the toast again and reset the timer.
	 */
	public void onBackPressed() {
		if ((System.currentTimeMillis() - lastExitTime) <= 1500) {
			BusinessEventInfo info = new BusinessEventInfo("stop", 0);
			BusinessEventDB.saveEventInfo(info);
			finish();
		} else {
			ToastUtil.showShort("再按一次退出");
			lastExitTime = System.currentTimeMillis();
		}

	};

	/**
	 * 显示升级提示
	 * 
	 * @param versionInfo
	 */
	private void showUpdateDialog(final VersionInfo versionInfo) {
		// No prompt while a download is running or when the reply does not flag an update.
		if (DownloadService.isServiceRunning()) {
			return;
		}
		if (versionInfo == null || versionInfo.update != 1) {
			return;
		}
		try {
			AlertDialog updateDialog = new AlertDialog.Builder(this).setTitle("有新版本").setMessage(versionInfo.updateMsg).setPositiveButton("升级", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The stored APK is installed directly only if it is the last finished
					// download for this URL, exists and passes the APK check; otherwise the
					// download service is started with the URL and version.
					String filePath = DownloadService.getLocalPathByUrl(versionInfo.url);
					String lastFinishPath = PrefManager.getPrefString("pref.new.ver.app.finish.local.path", "");
					File file = new File(filePath);
					boolean exists = file.exists();
					boolean available = Utils.isApkAvailable(filePath);
					if (lastFinishPath.equals(filePath) && exists && available) {
						HandlerOutsideIntentActivity.startInstallNewApp(MainActivity2.this, filePath);
					} else {
						Intent intent = new Intent(MainActivity2.this, DownloadService.class);
						intent.putExtra("url", versionInfo.url);
						intent.putExtra("version", versionInfo.version);

						startService(intent);
					}
					// For a forced update both buttons close this screen, and the dialog cannot be
					// cancelled by back or an outside tap.
					if (versionInfo.isForce) {
						finish();
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (versionInfo.isForce) {
						finish();
					}
				}
			}).create();

			updateDialog.setCancelable(!versionInfo.isForce);
			updateDialog.setCanceledOnTouchOutside(!versionInfo.isForce);
			updateDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onForeGround() {
		getSignData();
	}

	@Override
	protected void onDestroy() {
		// Stops polling first so the handler does not keep sending requests, then reports events
		// and closes the database before the base teardown.
		stopCheckNewMsgThread();
		BusinessEventHelper.getInstance().reportData();
		DatabaseManager.close();
		super.onDestroy();

	}

	/**
	 * The tab view marked selected; updateClickView clears the previous one before marking the new
	 * one.
	 */
	public View mCurrClickView;

	private void updateClickView(View v) {
		if (mCurrClickView != null)
			mCurrClickView.setSelected(false);
		if (v != null)
			v.setSelected(true);
		mCurrClickView = v;
	}

	private void showFragment(View v) {
		if (v != null) {
			updateClickView(v);
			showFragmentByTag((String) v.getTag());
		}
	}

	/**
	 * 跳转
	 * 
	 * @param tag
	 */
	public void showFragmentByTag(String tag) {
		addFragment(tag, null);
	}

	/**
	 * 打开一个fragment
	 * 
	 * @param tag
	 * @param data
	 */
	public void addFragment(String tag, Bundle data) {
		// Always uses the tab container and hides the other tabs.
		showFragment(tag, data, R.id.tab_frament_container, Boolean.TRUE.booleanValue());
	}

	/**
	 * Reused by every showFragment call and overwritten each time.
	 */
	Fragment fragment;

	FragmentTransaction fragmentTransaction;

	/**
	 * Logs an event when the inspiration tab is opened, hides the other tabs, then adds a new
	 * fragment or shows the existing one, all in one transaction.
	 */
	private void showFragment(String tag, Bundle data, int viewContainer, boolean hideBehind) {
		LogUtil.show(TAG, "tag=" + tag);
		if (TAB_INSPIRATION.equals(tag)) {
			BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("lg1", 0));
		}
		FragmentManager mFragmentManager = getSupportFragmentManager();
		fragment = mFragmentManager.findFragmentByTag(tag);
		fragmentTransaction = mFragmentManager.beginTransaction();
		if (hideBehind) {
			for (String tabTag : tags) {
				if (!tabTag.equals(tag)) { // 隐藏其他tag

					Fragment oldfragment = mFragmentManager.findFragmentByTag(tabTag);
					if (oldfragment != null) {
						fragmentTransaction.hide(oldfragment);
					}
				}
			}
		}

		if (fragment == null) {// 如果已经不存在
			// 创建
			LogUtil.show(TAG, "fragment=null");
			// An unknown tag gives a null class; the NullPointerException from newInstance is
			// caught, nothing is added, and the transaction still commits the hides.
			Class<? extends Fragment> fragmentClass = mTabMap.get(tag);
			try {
				fragment = fragmentClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fragment != null) {
				LogUtil.show(TAG, "new fragment !=null");
				fragment.setArguments(data);
				if (TAB_ABOUT_ME.equals(tag)) {
					((MyFragment) fragment).setHandle(handler);
				}
				fragmentTransaction.add(viewContainer, fragment, tag);

			} else {
				LogUtil.show(TAG, "new fragment null");
			}
		} else {
			fragmentTransaction.show(fragment);
			// isVisible() is read before the transaction commits, so it reflects the fragment's
			// state before this show.
			fragment.setUserVisibleHint(fragment.isVisible());
			LogUtil.show(TAG, "fragment show isAdd=" + fragment.isAdded() + ",hidden" + fragment.isHidden() + ",tag=" + fragment.getTag());

		}

		// Allows the commit after the state is saved instead of throwing, at the cost of losing
		// the change if the activity is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	public static void startMainActivity(Context context) {
		Intent intent = new Intent(context, MainActivity2.class);
		context.startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * onClick opens the tab named by the clicked view's own tag; indexTag does not take part.
	 */
	public class TabClick implements View.OnClickListener {

		String indexTag = TAB_INDEX;

		public TabClick(String tag) {
			indexTag = tag;
		}

		@Override
		public void onClick(View v) {
			showFragment(v);
		}
	}

	/**
	 * The "scan" tag applies the same login and wallet checks as the camera button; any other tag
	 * opens that tab, and a reselect only acts on "scan".
	 */
	public class MyTabListener implements ActionBar.TabListener {
		private final String mTag;

		public MyTabListener(Context context, String _tag) {
			mTag = _tag;
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
			if (mTag.equals("scan")) {
				if (!GApp.instance().isLogin()) {
					LoginActivity.startLoginActivity(MainActivity2.this, -1);
					ToastUtil.showShort("请先登录");
					return;
				}
				if (!GApp.instance().isWalletActive()) {
					startActivity(new Intent(MainActivity2.this, InsertInviteCodeActivity.class));
					ToastUtil.showShort("请先激活您的GVIP");
					return;
				}
				ScanBrandListActivity.startThisActivity(MainActivity2.this);
				BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("sxp1", 0));
			}
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
			if (mTag.equals("scan")) {
				if (!GApp.instance().isLogin()) {
					LoginActivity.startLoginActivity(MainActivity2.this, -1);
					ToastUtil.showShort("请先登录");
					return;
				}
				if (!GApp.instance().isWalletActive()) {
					startActivity(new Intent(MainActivity2.this, InsertInviteCodeActivity.class));
					ToastUtil.showShort("请先激活您的GVIP");
					return;
				}
				ScanBrandListActivity.startThisActivity(MainActivity2.this);
				BusinessEventHelper.getInstance().saveEventInfo(new BusinessEventInfo("sxp1", 0));
			} else {

				showFragment(findViewByTag(mTag));
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		}
	}

}
