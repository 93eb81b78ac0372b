/*
 * Builds the account page: an avatar with a blurred backdrop, name and id, a feedback badge, the
 * current city, and rows that open favorites, feedback, invite code, info, settings, sign-in
 * history, help and the agreement page. checkLoginView is the hub. It shows either the user layout
 * or the login prompt and requests fresh user info. When the uid differs from lastUserId, it also
 * sends message 33 to the handler given through setHandle. onResume, setUserVisibleHint and
 * several activity results call it. Network replies arrive at onSuccessful or onNetError and are
 * split by token into user info, logout and invite check. Logout runs through a confirm dialog,
 * then a progress dialog and the request, and on success clears the stored user and opens login.
 */
package com.belnenia.ui.me;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseFragment;
import com.belnenia.data.pref.UserPrefManager;
import com.belnenia.entity.BusinessEventInfo;
import com.belnenia.entity.MUserInfo;
import com.belnenia.methods.BusinessEventHelper;
import com.belnenia.methods.MyLocationManager;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.network.http.packet.SignParser;
import com.belnenia.ui.activity.CityListActivity;
import com.belnenia.ui.activity.FeedbackActivity;
import com.belnenia.ui.activity.HelperActivity;
import com.belnenia.ui.activity.LoginActivity;
import com.belnenia.ui.activity.MWebViewActivity;
import com.belnenia.ui.view.OptionDialog;
import com.belnenia.ui.view.SignDialog;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.FastBlur;
import com.belnenia.util.LogUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MyFragment extends BaseFragment implements View.OnClickListener,
		UICallBack {
	private ImageView header, headerBg;
	private TextView unameTv, gvipTv, likeTag, feedTv;
	private TextView cityTagTv;
	private LinearLayout userlayout, loginLayout;
	/**
	 * Tokens and request codes that route network replies and activity results; request code 100
	 * is used for the city list.
	 */
	private static int TOKEN_GETUSER = 564;
	private static int CODE_LOGIN = 32, CODE_SETTING = 33, CODE_MY_INFO = 34;
	private static int TOKEN_REQUEST_INVITE = 547;
	/**
	 * Supplied by the host through setHandle. It gets message 33 when the user changes and 34 when
	 * the city changes.
	 */
	private Handler mhHandler;
	/**
	 * Uid last rendered. It starts at 0, so the first check runs only when getUid returns
	 * something other than 0.
	 */
	private long lastUserId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vs = inflater.inflate(R.layout.fragment_my, container, false);
		initView(vs);
		return vs;
	}

	private void initView(View vs) {
		vs.findViewById(R.id.item_my_like).setOnClickListener(this);
		vs.findViewById(R.id.main_top_city).setOnClickListener(this);
		vs.findViewById(R.id.item_my_suggest).setOnClickListener(this);
		vs.findViewById(R.id.item_my_sign).setOnClickListener(this);

		vs.findViewById(R.id.item_my_invite_code).setOnClickListener(this);
		vs.findViewById(R.id.item_my_info).setOnClickListener(this);
		vs.findViewById(R.id.main_top_system).setOnClickListener(this);

		vs.findViewById(R.id.item_my_xieyi).setOnClickListener(this);
		vs.findViewById(R.id.item_my_help).setOnClickListener(this);
		vs.findViewById(R.id.item_my_wallect).setOnClickListener(this);
		vs.findViewById(R.id.item_my_exit).setOnClickListener(this);
		cityTagTv = (TextView) vs.findViewById(R.id.item_my_city_tag);
		likeTag = (TextView) vs.findViewById(R.id.item_my_like_tag);
		feedTv = (TextView) vs.findViewById(R.id.item_my_feedback_nums);
		vs.findViewById(R.id.item_goto_login).setOnClickListener(this);
		userlayout = (LinearLayout) vs.findViewById(R.id.user_layout);
		loginLayout = (LinearLayout) vs.findViewById(R.id.item_login_layout);
		header = (ImageView) vs.findViewById(R.id.pro_avatar);
		header.setOnClickListener(this);
		headerBg = (ImageView) vs.findViewById(R.id.pro_header_bg);
		unameTv = (TextView) vs.findViewById(R.id.item_my_uname);
		unameTv.setOnClickListener(this);
		gvipTv = (TextView) vs.findViewById(R.id.item_my_gvip);
		gvipTv.setOnClickListener(this);

		// Read once at creation, and set again when CityListActivity returns OK.
		cityTagTv.setText(MyLocationManager.getInstance().getCurrentCityCn());
	}

	public void setHandle(Handler m) {
		mhHandler = m;
	}

	private void initUserInfo() {
		// Nothing is rendered when logged out or once the fragment has no activity.
		if (!GApp.instance().isLogin() ||getActivity() == null) {
			return;
		}
		final MUserInfo u = GApp.instance().getUserInfo();
		// setUserVisibleHint can fire before onCreateView, so every view may still be null here.
		if (header != null) {
			ImageLoader.getInstance().displayImage(u.headUrl, header,
					GApp.instance().getCircleDisplayImageOptions(0, 0,
							R.drawable.icon_default));
		}

		// The backdrop loads the same avatar URL with a listener. A failed load falls back to the
		// static background, and a loaded image is blurred.
		if (headerBg != null) {
			ImageLoader.getInstance().displayImage(u.headUrl, headerBg,
					new ImageLoadingListener() {
						public void onLoadingStarted(String imageUri, View view) {
						}

						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							setHeadBgImageView(null);
						}

						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// the default avatar gets the plain background instead of a blur
							if ("http://static.app.example/user/app_default.png".equals(u.headUrl)) {
								setHeadBgImageView(null);
							} else {
								setHeadBgImageView(loadedImage);
							}
						}

						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		}

		if (unameTv != null)
			unameTv.setText(u.userName);
		if (gvipTv != null)
			gvipTv.setText("GVIP：" + String.valueOf(u.userId));
		// Unread feedback count from preferences; the default of 0 hides the badge.
		int fnum = UserPrefManager.getPrefInt("pref.feedback.msg", 0);
		if (fnum <= 0) {
			if (feedTv != null) {
				feedTv.setVisibility(View.GONE);
			}
		} else {
			if (feedTv != null) {
				feedTv.setVisibility(View.VISIBLE);
			}
			if (feedTv != null)
				feedTv.setText(String.valueOf(fnum));
		}
	}

	private void checkLoginView() {
		if (GApp.instance().isLogin()) {
			// The request runs asynchronously. initUserInfo draws the cached profile right away,
			// and likeTag stays empty until the TOKEN_GETUSER reply fills it.
			GApp.instance()
					.getWtHttpManager()
					.getUserInfo(this, GApp.instance().getUid(), TOKEN_GETUSER);
			initUserInfo();
			if (likeTag != null) {
				likeTag.setText("");
			}
			if (userlayout != null)
				userlayout.setVisibility(View.VISIBLE);
			if (loginLayout != null)
				loginLayout.setVisibility(View.GONE);
		} else {
			if (userlayout != null)
				userlayout.setVisibility(View.INVISIBLE);
			if (loginLayout != null)
				loginLayout.setVisibility(View.VISIBLE);
		}
		// Updating lastUserId here means onResume and setUserVisibleHint skip later checks for the
		// same user, and the host handler is told only once per user change.
		if(lastUserId!=GApp.instance().getUid()){
		if (mhHandler != null) {
			mhHandler.sendEmptyMessage(33);
		}
		lastUserId = GApp.instance().getUid();
		}
	}

	/**
	 * Sets the feedback badge from outside; any count of 0 or below hides it.
	 */
	public void updateFeedbackState(int d) {
		if (feedTv != null) {
			LogUtil.show("update feedbackState:" + d);
			if (d > 0) {
				feedTv.setVisibility(View.VISIBLE);
				feedTv.setText(String.valueOf(d));
			} else {
				feedTv.setVisibility(View.GONE);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_avatar:
		case R.id.item_my_uname:
		case R.id.item_my_gvip:
			// Avatar, name and id all open the personal info screen, and each click records a
			// usage event code.
			PersonInfoActivity.startPersonInfoActivity(getActivity());
			BusinessEventHelper.getInstance().saveEventInfo(
					new BusinessEventInfo("wd2", 0));
			break;
		case R.id.item_my_exit:
			showExitDialog();
			break;
		case R.id.item_goto_login: {
			Intent loginIt = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(loginIt, CODE_LOGIN);
		}
			break;
		case R.id.invite_num1:
		case R.id.invite_num2:
		case R.id.invite_num3:
		case R.id.invite_num4: {

			// Clears the error text and posts message 1 to update, which focuses editor and opens
			// the keyboard.
			errorTv.setText("");
			errorTv.setVisibility(View.INVISIBLE);
			update.sendEmptyMessage(1);
			editor.setFocusable(true);
		}
			break;
		case R.id.main_top_city:
			startActivityForResult(new Intent(getActivity(),
					CityListActivity.class), 100);
			BusinessEventHelper.getInstance().saveEventInfo(
					new BusinessEventInfo("wd1", 0));
			break;
		case R.id.item_my_like:
			// Favorites and feedback open only when logged in; otherwise the click does nothing.
			if (GApp.instance().isLogin()) {
				MyFavoriteActivity.startMyFavorite(getActivity());
				BusinessEventHelper.getInstance().saveEventInfo(
						new BusinessEventInfo("wd3", 0));
			}
			break;
		case R.id.item_my_suggest:
			if (GApp.instance().isLogin()) {
				FeedbackActivity.startFeedBackActivity(getActivity());
				BusinessEventHelper.getInstance().saveEventInfo(
						new BusinessEventInfo("wd4", 0));
			}
			break;

		case R.id.item_my_invite_code:
			startActivity(new Intent(getActivity(), MyInviteCodeActivity.class));
			BusinessEventHelper.getInstance().saveEventInfo(
					new BusinessEventInfo("wd7", 0));
			break;
		case R.id.item_my_info:
			startActivityForResult(new Intent(getActivity(), MyInfoActivity.class), CODE_MY_INFO);
			break;
		case R.id.main_top_system:
			startActivityForResult(new Intent(getActivity(), SettingActivity.class), CODE_SETTING);
			break;

		case R.id.item_my_sign:
			// Builds the sign dialog from the cached "sign" JSON; an empty cache shows a toast
			// instead.
			CacheFileUtil.getCache("sign", new CacheFileUtil.CacheListener() {

				@Override
				public void onGetCache(String json) {
					if (!TextUtils.isEmpty(json)) {
						 SignParser signParser = new SignParser();
						 signParser.parser(json);
						 // When SignDialog.isChecked accepts the parsed status, it is replaced
						 // with "continous" before the dialog is built.
						 if (SignDialog.isChecked(signParser.status)){
							 signParser.status = "continous";
						 }
						 SignDialog  signDialog = new SignDialog(MyFragment.this.getActivity(), signParser.status, signParser.signDay, signParser.creditArray);
						 signDialog.setAnim(false);
						 signDialog.show();
					} else {
						ToastUtil.showShort("暂无签到记录");
					}
				}
			});

			break;
		case R.id.item_my_help:
			HelperActivity.startHelpActivity(getActivity());
			BusinessEventHelper.getInstance().saveEventInfo(
					new BusinessEventInfo("wd5", 0));
			break;
		case R.id.item_my_xieyi:
			MWebViewActivity.startWebView(getActivity(), "用户许可协议",
					"http://client.app.example/help/legal.html?");
			BusinessEventHelper.getInstance().saveEventInfo(
					new BusinessEventInfo("wd6", 0));
			break;
		}
	}

	private int CODE_LOGOUT = 565;
	/**
	 * Created on first logout and reused afterwards; it is dismissed by the logout callbacks.
	 */
	ProgressDialog dialog = null;

	private void logout() {
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
		}
		dialog.setMessage("正在登出...");
		dialog.show();
		MUserInfo u = GApp.instance().getUserInfo();
		if (u != null) {
			GApp.instance().getWtHttpManager().Logout(this, CODE_LOGOUT);
		}
	}

	/**
	 * Holds whichever dialog showExitDialog last opened; the update handler and a successful
	 * invite check also dismiss it.
	 */
	Dialog ds = null;

	private void showExitDialog() {
		// The confirm button starts logout and the cancel button only closes the dialog.
		ds = OptionDialog.showSingleDialog(getActivity(), "退出提示",
				"是否要退出账户？", "退出", "取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						logout();
						ds.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						ds.dismiss();
					}
				});

	}

	/**
	 * A null bitmap restores the static background; otherwise a blurred copy is made on a worker
	 * thread.
	 */
	private void setHeadBgImageView(final Bitmap bitmap) {
		if (bitmap == null) {
			headerBg.setImageResource(R.drawable.img_setting_bg);
		} else {
			// blur a downscaled copy off the UI thread
			new Thread() {
				public void run() {

					// Scaled to a square a quarter of the screen width wide, so a 1080-pixel
					// screen gives 270x270 before blurring.
					Bitmap newBimap = Bitmap.createScaledBitmap(bitmap,
							Global.screenWidth / 4, Global.screenWidth / 4,
							false);
					if (newBimap == null) {
						newBimap = bitmap;
					}

					// The third argument is true only when a scaled copy was actually made.
					final Bitmap blurBimap = FastBlur.doBlur(newBimap, 8,
							newBimap != bitmap);
					// If the fragment has lost its activity by the time the blur finishes, the
					// result is dropped.
					if (getActivity() != null)
						getActivity().runOnUiThread(new Runnable() {

							public void run() {
								headerBg.setImageBitmap(blurBimap);
							}
						});
				};
			}.start();
		}
	}

	public void clearUserInfo() {
		GApp.instance().saveUserInfo(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view is rebuilt only when the uid has changed since the last render.
		if (lastUserId != GApp.instance().getUid()) {
			checkLoginView();
		}
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (lastUserId != GApp.instance().getUid()) {
			checkLoginView();
		}
	}

	public void onCacel(int token) {

	}

	EditText editor = null;
	/**
	 * Message 1 focuses editor, shows the keyboard and resets oldStr. Message 0 hides the keyboard
	 * and closes ds, but only when editor is set.
	 */
	Handler update = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				editor.setFocusable(true);
				Utils.showSoftInputMethod(editor);
				oldStr = "";
			} else if (msg.what == 0) {
				if (editor != null) {
					Utils.hideSoftInputMethod(editor);
					if (ds != null)
						ds.dismiss();
				}

			}
		}
	};
	String oldStr = "";
	String now = "";
	String all = "";
	public TextView errorTv;
	private TextView editText1, editText2, editText3, editText4;
	private TextView walletTv;
	public TextView saleTv;

	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// On a successful invite check the dialog closes and the stored user is saved with
		// invitation state 3. A failure shows the server message both inline and as a toast.
		if (token == TOKEN_REQUEST_INVITE) {
			if (ResultData.hasSuccess(resultData)) {
				if (ds != null)
					ds.dismiss();
				ToastUtil.showLong("验证成功！");
				MUserInfo u = GApp.instance().getUserInfo();
				u.setInvitation_state(3);
				GApp.instance().saveUserInfo(u);
			} else if (resultData != null) {
				errorTv.setText(resultData.messageDes);
				errorTv.setVisibility(View.VISIBLE);
				ToastUtil.showLong(resultData.messageDes);
			}
		} else if (token == TOKEN_GETUSER) {
			// Only coupon_list and favorite_brand are copied into the stored user; the rest of the
			// cached profile is kept.
			if (resultData != null && ResultData.hasSuccess(resultData)) {
				MUserInfo us = resultData.getLoginInfo();
				if (us != null) {
					likeTag.setText(us.favorite_brand);
					MUserInfo u = GApp.instance().getUserInfo();
					u.coupon_list = us.coupon_list;
					u.favorite_brand = us.favorite_brand;
					GApp.instance().saveUserInfo(u);
				}
			}
		} else if (token == CODE_LOGOUT) {
			// After logging out, login opens with CODE_LOGIN, so its result returns to
			// onActivityResult.
			if (ResultData.hasSuccess(resultData)) {
				dialog.dismiss();
				clearUserInfo();
				LoginActivity.startLoginActivity(this, CODE_LOGIN);
			} else {
				if (dialog != null)
					dialog.dismiss();
				if (resultData != null && !TextUtils.isEmpty(resultData.messageDes))
					ToastUtil.showShort(resultData.messageDes);
				else
					ToastUtil.showShort("登出失败");
			}
		}

	}

	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// Only logout failures are shown to the user; a failed user-info request leaves the cached
		// profile on screen.
		if (token == CODE_LOGOUT) {
			if (dialog != null)
				dialog.dismiss();
			ToastUtil.showShort(TextUtils.isEmpty(errorDesc) ? "登出失败" : errorDesc);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.getActivity() != null) {
			// A successful login redraws the page, and any other result finishes the host
			// activity, so backing out of login closes this screen.
			if (requestCode == CODE_LOGIN) {
				if (resultCode == Activity.RESULT_OK) {
					checkLoginView();
				} else {
					this.getActivity().finish();
				}
			}
			if (requestCode == CODE_SETTING) {
				if (resultCode == Activity.RESULT_OK) {
					checkLoginView();
				}
			}
			if (requestCode == CODE_MY_INFO) {
				if (resultCode == Activity.RESULT_OK) {
					checkLoginView();
				}
			}
			// After a city change, the label is refreshed and the host handler is sent message 34.
			if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
				cityTagTv.setText(MyLocationManager.getInstance()
						.getCurrentCityCn());
				if (mhHandler != null) {
					mhHandler.sendEmptyMessage(34);
				}
			}
		}
	}
}
