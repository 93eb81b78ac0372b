/*
 * Shows a read-only profile for a user passed in through the launching intent: a circular avatar,
 * the user's name and title, and a blurred copy of the avatar as the header background. onCreate
 * reads the UserBaseInfo extra and finishes if it is absent. Otherwise initView wires the views,
 * hands the user id to the embedded UserDiscoveryFragment, then initData fills the text and starts
 * the image loads. When the header image loads, setHeadBgImageView scales and blurs it on a
 * background thread and posts the result back to the UI thread. startPersonActivity is the entry
 * point that packs the extra under the key onCreate reads.
 */
package com.belnenia.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.UserBaseInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.FastBlur;
import com.belnenia.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PersonActivity extends BaseActivity implements View.OnClickListener , UICallBack {
	
	/**
	 * Extra key shared by startPersonActivity and onCreate; both must use it or the user never
	 * arrives and the screen closes at once.
	 */
	private static String PERSON_USERINFO_KEY = "userinfo"; 
	
	/**
	 * Copied from userInfo.userId in onCreate before initView passes it to the fragment; it stays
	 * 0 only when the activity finishes without a user.
	 */
	private long uid = 0 ;
	private UserBaseInfo userInfo = null ;
	private ImageView avatorIv;
	private TextView userNameTv;
	private ImageView header;
	private TextView utype ;
	private ImageView topLeftBtn ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		// A missing extra yields null, which sends control to finish() instead of initView.
		userInfo = (UserBaseInfo)getIntent().getSerializableExtra(PERSON_USERINFO_KEY);
		if(userInfo != null){
			uid = userInfo.userId ;
			initView();
		}else{
			finish();
		}
		
	}
	
	private void initView() {
		avatorIv =  (ImageView) findViewById(R.id.pro_avatar);
		header = (ImageView) findViewById(R.id.iv_bg_me); //头部背景
		userNameTv = (TextView) findViewById(R.id.pro_name);
		utype = (TextView)findViewById(R.id.pro_type);
		topLeftBtn = (ImageView)findViewById(R.id.topLeftBtn);
		topLeftBtn.setVisibility(View.GONE);
		avatorIv.setOnClickListener(this);
		findViewById(R.id.iv_person_back).setOnClickListener(this);
		// The fragment comes from the activity_person layout, so it exists once setContentView has
		// run; the cast assumes that layout declares a UserDiscoveryFragment.
		UserDiscoveryFragment udf = (UserDiscoveryFragment)getSupportFragmentManager().findFragmentById(R.id.userDiscoveryFragment);
		udf.setUserId(uid);
		if(userInfo != null) initData();
	}

	private void initData() {
		if(userInfo != null){
			String typeStr = userInfo.userTitle;
			// When StringUtil reports the title empty, the user_type string resource is shown
			// instead.
			if(!StringUtil.isEmptyString(typeStr)){
				utype.setText(typeStr);
			}else{
				utype.setText(getResources().getString(R.string.user_type));
			}
			// The same headUrl is loaded twice: here into the circular avatar, and again in
			// setHeadImageView for the header.
			ImageLoader.getInstance().displayImage(userInfo.headUrl, avatorIv,GApp.instance().getCircleDisplayImageOptions(0, 0, 0));
			userNameTv.setText(userInfo.userName);
			setHeadImageView();
		}
	}
	private void setHeadImageView(){
		if(userInfo != null){
			final String headerUrl = userInfo.headUrl;
			ImageLoader.getInstance().displayImage(headerUrl, header, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed load still gives the header the plain img_setting_bg drawable
					// rather than leaving it blank.
					setHeadBgImageView(null);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// the default avatar gets the plain background instead of a blurred one
					if("http://static.photo-app.example/user/default_avatar.png".equals(headerUrl)){
						setHeadBgImageView(null);
					}else{
						setHeadBgImageView(loadedImage);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
	}
	private void setHeadBgImageView(final Bitmap bitmap){
		if(bitmap == null){
			header.setImageResource(R.drawable.img_setting_bg);
		}else{
			new Thread(){
				@Override
				public void run() {
					// The scale shrinks the blur work. For example, a screenWidth of 1080 gives a
					// 270 by 270 square, whatever the avatar's own aspect ratio.
					Bitmap newBimap = Bitmap.createScaledBitmap(bitmap, Global.screenWidth/4, Global.screenWidth/4,false);
					// The third argument is true only when createScaledBitmap returned a different
					// object from the loaded bitmap.
					final Bitmap blurBimap = FastBlur.doBlur(newBimap, 8, newBimap != bitmap);
					// Views may only be changed on the UI thread, so the blurred result is handed
					// back through runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							header.setImageBitmap(blurBimap);		
						}
					});
				}
			}.start();
		}
	}

	/**
	 * The UICallBack methods are empty; the shown code starts no request that would call them.
	 */
	@Override
	public void onCacel(int token) {
		
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_person_back:
			finish();
			break;
		}
	}
	
	/**
	 * Packs the user under PERSON_USERINFO_KEY, which onCreate reads back.
	 */
	public static void startPersonActivity(Context c ,UserBaseInfo userInfo){
		Intent it = new Intent(c,PersonActivity.class);
		it.putExtra(PERSON_USERINFO_KEY, userInfo);
		c.startActivity(it);
	}

}
