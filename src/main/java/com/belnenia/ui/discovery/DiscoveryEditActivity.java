/*
 * Lets the user annotate a local photo with brand tags, one location tag, an optional scene badge
 * and text with topic references, then uploads it. onCreate wires the views and requests the user
 * config. The network callbacks fill brandList, myBrandList and sceneList and cache the raw data,
 * and the get...List helpers fall back to that cache. Touches on tagLayout record a point where
 * brand and location tags are later placed, and tagHashMap ties each tag view to its type so
 * httpPublish can serialize text, relative positions and types. Publishing may first overwrite the
 * photo file with a composed bitmap, and the file at path is deleted on success and on destroy.
 */
package com.belnenia.ui.discovery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.DiscoverySceneInfo;
import com.belnenia.entity.DiscoveryTagInfo;
import com.belnenia.entity.TopicInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.DiscoveryUserConfigParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.network.http.packet.TopicListParser;
import com.belnenia.ui.activity.LoginActivity;
import com.belnenia.ui.adapter.DiscoverySceneAdapter;
import com.belnenia.ui.adapter.DiscoverySearchBrandAdapter;
import com.belnenia.ui.adapter.DiscoverySearchTopicAdapter;
import com.belnenia.ui.view.TagLayout;
import com.belnenia.ui.view.indexlistview.CharacterParser;
import com.belnenia.ui.view.pagegridview.PageGridViewLayout;
import com.belnenia.ui.view.pagegridview.PageIndexView;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.FastBlur;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.belnenia.util.Utils;

public class DiscoveryEditActivity extends BaseActivity implements View.OnClickListener, UICallBack {
	/**
	 * Request tokens passed to the HTTP manager and matched in onSuccessful and onNetError to tell
	 * the publish reply from the user config reply.
	 */
	private static final int TOKEN_PUBLIC = 1;
	private static final int TOKEN_USER_CONFIG = 2;
	/**
	 * Cache key under which the raw user config data is saved and later reparsed by the get...List
	 * helpers.
	 */
	private static final String cacheUserConfigKey = "discoveryUserConfig";
	/**
	 * Local file of the photo being edited. It is read for display, overwritten when a composed
	 * image is saved, and deleted on success or destroy.
	 */
	private String			path		= "";
	/**
	 * Id of the chosen scene. 0 means none, and any value above 0 makes saveAndPublic compose the
	 * scene badge into the upload.
	 */
	private long			sceneId		= 0;

	private TagLayout					tagLayout;
	private EditText					photoEt;
	private ImageView					sceneImageView, sceneBgImageView, contentImageView;
	private View						searchLayout, chooseLayout, sceneLayout, locationInputLayout, searchTopicLayout, locationTagBtn, brandTagBtn, sceneTagBtn, locationInputOkBtn;
	private DiscoverySearchBrandAdapter	searchAdapter;
	private EditText					searchEditText, locationInputEditText, searchTopicEditText;
	private DiscoverySearchTopicAdapter	searchTopicAdapter;
	private ArrayList<TopicInfo>		topicList;
	private ListView					searchListView, searchTopicListView;
	private PageGridViewLayout			scenePageLayout;
	private PageIndexView				pageIndexView;
	/**
	 * Every tag view in tagLayout needs an entry here, because httpPublish reads each tag view's
	 * type from this map; addTagView and removeTagView keep the two in step.
	 */
	private HashMap<View, DiscoveryTagInfo>	tagHashMap	= new HashMap<View, DiscoveryTagInfo>();
	private ArrayList<DiscoverySceneInfo>	sceneList;
	private ArrayList<String>			myBrandList, brandList;
	/**
	 * Square blurred-fill version of a portrait photo, or the photo loaded by composeSceneBitmap.
	 * It is null when neither was made, and it is recycled in onDestroy.
	 */
	private Bitmap newContentBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_edit);

		// The caller must supply the photo path, as startDiscoveryEditActivity does; an empty path
		// finishes the activity.
		path = getIntent().getStringExtra("path");
		if (StringUtil.isEmptyString(path)) {
			finish();
		}

		initView();
		initData();
	}

	private void initView() {
		ImageButton returnBt = (ImageButton) findViewById(R.id.include_top_back);
		
		ImageButton morefl = (ImageButton) findViewById(R.id.include_top_more_bt);
		morefl.setVisibility(View.VISIBLE);
		morefl.setBackgroundResource(R.drawable.publish_selector);
		TextView titleTv = (TextView) findViewById(R.id.include_top_title);
		titleTv.setText("照片编辑");
		titleTv.setTextColor(getResources().getColor(R.color.color_333333));

		photoEt = (EditText) this.findViewById(R.id.edit_photo_discovery);
		photoEt.addTextChangedListener(photoEditTextTextWatcher);
		
		sceneImageView = (ImageView) findViewById(R.id.sceneImageView);
		sceneBgImageView = (ImageView) findViewById(R.id.sceneBgImageView);
		tagLayout = (TagLayout) findViewById(R.id.tagLayout);
		// The touch listener only records the down point and returns false, so the same touch
		// still reaches the click handler that opens the choose menu.
		tagLayout.setOnTouchListener(tagLayoutOnTouchListener);
		tagLayout.setOnTagClickListener(onTagClickListener);

		contentImageView = (ImageView) findViewById(R.id.contentImageView);
		// Loading starts here, before the remaining views are bound; the result arrives later
		// through the loading listener.
		initContentImageView();

		searchLayout = findViewById(R.id.searchLayout);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchListView = (ListView) findViewById(R.id.searchListView);
		searchAdapter = new DiscoverySearchBrandAdapter(this);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(searchListOnItemClickListener);
		searchEditText.addTextChangedListener(searchEditTextTextWatcher);
		
		searchTopicLayout = findViewById(R.id.searchTopicLayout);
		searchTopicEditText = (EditText) findViewById(R.id.searchTopicEditText);
		searchTopicListView = (ListView) findViewById(R.id.searchTopicListView);
		searchTopicAdapter = new DiscoverySearchTopicAdapter(this);
		searchTopicListView.setAdapter(searchTopicAdapter);
		searchTopicListView.setOnItemClickListener(searchTopicListOnItemClickListener);
		searchTopicEditText.addTextChangedListener(searchTopicEditTextTextWatcher);

		chooseLayout = findViewById(R.id.chooseLayout);
		brandTagBtn = findViewById(R.id.brandTagBtn);
		sceneTagBtn = findViewById(R.id.sceneTagBtn);
		locationTagBtn = findViewById(R.id.locationTagBtn);

		sceneLayout = findViewById(R.id.sceneLayout);
		scenePageLayout = (PageGridViewLayout) findViewById(R.id.scenePageLayout);
		pageIndexView = (PageIndexView) findViewById(R.id.pageIndexView);

		locationInputLayout = findViewById(R.id.locationInputLayout);
		locationInputEditText = (EditText) findViewById(R.id.locationInputEditText);
		locationInputEditText.addTextChangedListener(locationInputEditTextTextWatcher);
		locationInputOkBtn = findViewById(R.id.locationInputOkBtn);

		returnBt.setOnClickListener(this);
		morefl.setOnClickListener(this);
		
		tagLayout.setOnClickListener(this);
		sceneImageView.setOnClickListener(this);
		locationInputOkBtn.setOnClickListener(this);
		sceneLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		findViewById(R.id.chooseLayout).setOnClickListener(this);
		findViewById(R.id.cancelSearchBtn).setOnClickListener(this);
		findViewById(R.id.cancelTopicSearchBtn).setOnClickListener(this);

		brandTagBtn.setOnClickListener(this);
		sceneTagBtn.setOnClickListener(this);
		locationTagBtn.setOnClickListener(this);
	}

	private void initData() {
		getUserConfig();
	}

	private void initContentImageView() {
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), contentImageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					// A portrait image (width below height) becomes a square whose side equals its
					// height: the centered square crop is blurred and the full photo is drawn over
					// it. Example 600x900: crop 600x600 starting at y=150, blur it, then compose
					// onto 900x900 with the photo at x 150..750.
					if (loadedImage.getWidth() < loadedImage.getHeight()) {
						Bitmap blurBitmap = Bitmap.createBitmap(loadedImage, 0, (loadedImage.getHeight() - loadedImage.getWidth()) / 2, loadedImage.getWidth(), loadedImage.getWidth());
						blurBitmap = FastBlur.doBlur(blurBitmap, 15, true);
						Bitmap newBitmap = composeBitmap(loadedImage, blurBitmap, loadedImage.getHeight(), loadedImage.getHeight());
						contentImageView.setImageBitmap(newBitmap);
						newContentBitmap = newBitmap;
					}
					ViewGroup.LayoutParams lp = contentImageView.getLayoutParams();
					// A composed square is shown at screen width in both dimensions. Otherwise the
					// height follows the image's aspect ratio, e.g. a 1000x500 image on a
					// 1080-wide screen gets 540.
					if (newContentBitmap != null) {
						lp.width = Global.screenWidth;
						lp.height = Global.screenWidth;
					} else {
						lp.width = Global.screenWidth;
						lp.height = (int) (Global.screenWidth * ((float) loadedImage.getHeight() / loadedImage.getWidth()));
					}
					contentImageView.setLayoutParams(lp);
				}
			}
		});
	}

	/**
	 * Rebuilds the scene picker as pages of 4 by 2 grids from getSceneList, each grid showing a
	 * slice of the scenes; nothing is added when the list is null.
	 */
	private void setSceneLayout() {
		int horizontalCount = 4, verticalCount = 2;
		scenePageLayout.removeAllViews();

		ArrayList<DiscoverySceneInfo> sceneList = getSceneList();
		if (sceneList != null) {
			int size = sceneList.size();
			// Page count is the ceiling of size over 8, e.g. 10 scenes give 2 pages holding items
			// 0..7 and then 8..9. An empty list gives 0 pages.
			int onePageCount = (int) Math.ceil(size / Float.valueOf(horizontalCount * verticalCount));
			for (int i = 0; i < onePageCount; i++) {
				GridView appPage = new GridView(this);
				appPage.setSelector(android.R.color.transparent);
				appPage.setNumColumns(horizontalCount);
				int spaceW = Utils.dipToPx(this, 10);
				appPage.setVerticalSpacing(spaceW);

				// end is clamped so the last page's slice stops at the list size.
				int end = (i + 1) * horizontalCount * verticalCount;
				if (end > size) {
					end = size;
				}
				// subList is a view backed by sceneList, so each page's adapter reads the same
				// scene objects.
				List<DiscoverySceneInfo> gridViewList = sceneList.subList(i * horizontalCount * verticalCount, end);
				appPage.setAdapter(new DiscoverySceneAdapter(this, gridViewList));
				appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Picking a scene shows the badge, sets sceneId and closes the picker.
						DiscoverySceneInfo info = (DiscoverySceneInfo) parent.getAdapter().getItem(position);
						addSceneTagView(info);
						hideSceneLayout();
					}
				});
				scenePageLayout.addView(appPage);
			}
			// Resets to the first page, then binds the page indicator to the rebuilt layout.
			scenePageLayout.setCurrentScreenIndex(0);
			pageIndexView.bindScrollViewGroup(scenePageLayout);
		}
	}

	private void getUserConfig() {
		// The reply arrives in onSuccessful under TOKEN_USER_CONFIG; until then the list getters
		// read the cached copy.
		GApp.instance().getWtHttpManager().getDiscoveryUserConfig(this, TOKEN_USER_CONFIG);
	}

	/**
	 * 发帖
	 */
	public void httpPublish(String content, String path) {
		// Builds the upload fields from the tags in tagLayout. Non-location tags go into three
		// parallel "[#]"-separated lists: text, "x,y" fractions of the layout size, and type. The
		// location tag (type 4) fills its own pair.
		String brandsStr = "", brandsPoint = "", tagsType = "";
		String locationStr = "", locationPoint = "";
		ArrayList<View> viewList = tagLayout.getAllTagView();
		for (View view : viewList) {
			DiscoveryTagInfo info = tagHashMap.get(view);
			if (info.tagType == 4) {
				locationStr = ((TextView) view).getText().toString();
				// Positions are the tag view's left and top as fractions of tagLayout, formatted "x,y".
				locationPoint = (float) view.getLeft() / tagLayout.getWidth() + "," + (float) view.getTop() / tagLayout.getHeight();
			} else {
				brandsStr = brandsStr + "[#]" + ((TextView) view).getText().toString();
				brandsPoint += "[#]" + (float) view.getLeft() / tagLayout.getWidth() + "," + (float) view.getTop() / tagLayout.getHeight();
				// Types 0 and 1 are the left and right brand tag sides chosen in
				// searchListOnItemClickListener.
				if (info.tagType == 0) {
					tagsType += "[#]0";
				} else if (info.tagType == 1) {
					tagsType += "[#]1";
				}
			}
		}
		// Each entry was prefixed with "[#]", so the first three characters are dropped from all
		// three lists together. Example: tags A at (0.25,0.4) with type 0 and B at (0.6,0.1) with
		// type 1 give "A[#]B", "0.25,0.4[#]0.6,0.1" and "0[#]1". With no brand tags, all three
		// lists stay empty.
		if (brandsStr.startsWith("[#]")) {
			brandsStr = brandsStr.substring(3);
			brandsPoint = brandsPoint.substring(3);
			tagsType = tagsType.substring(3);
		}
		File imageFile = new File(path);
		// The reply comes back in onSuccessful or onNetError under TOKEN_PUBLIC.
		GApp.instance().getWtHttpManager().publishDiscovery(this, content, brandsStr, brandsPoint, tagsType, locationStr, locationPoint, sceneId, imageFile, TOKEN_PUBLIC);
	}

	/**
	 * Inflates a tag label and picks its background by type: 0 is left, 1 is right, 4 is location,
	 * and any other value keeps the layout's default. It then places the label in tagLayout at the
	 * given point and registers its info in tagHashMap.
	 */
	private TextView addTagView(String str, int centerPointX, int centerPointY, int type) {
		TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.discovery_tag_layout, null);
		switch (type) {
		case 0:
			textView.setBackgroundResource(R.drawable.tag_left_bg);
			break;
		case 1:
			textView.setBackgroundResource(R.drawable.tag_right_bg);
			break;
		case 4:
			textView.setBackgroundResource(R.drawable.tag_location_bg);
			break;
		}
		textView.setText(str);
		tagLayout.addTagView(textView, centerPointX, centerPointY);
		DiscoveryTagInfo tagInfo = new DiscoveryTagInfo();
		tagInfo.tagName = str;
		tagInfo.tagType = type;
		tagHashMap.put(textView, tagInfo);
		return textView;
	}

	/**
	 * Removes the view from both tagLayout and tagHashMap, so publishing never meets a view
	 * without info.
	 */
	private void removeTagView(View v) {
		tagLayout.removeView(v);
		tagHashMap.remove(v);
	}

	/**
	 * The single location tag, or null. addLocationTagView removes any earlier one first, so at
	 * most one exists.
	 */
	private View locationTagView;

	private void addLocationTagView(String str, int centerPointX, int centerPointY) {
		removeLocationTagView();
		// An empty text shows the placeholder location label instead of an empty tag.
		locationTagView = addTagView(StringUtil.isEmptyString(str) ? "地点" : str, centerPointX, centerPointY, 4);
	}

	/**
	 * Called by the location input watcher on every edit. If the tag was deleted, this recreates
	 * it at the last touch point; otherwise it only changes the text.
	 */
	private void updateLocationTagText(String str) {
		if (locationTagView == null) {
			addLocationTagView(str, (int) lastTagLayoutTouchX, (int) lastTagLayoutTouchY);
		} else {
			str = StringUtil.isEmptyString(str) ? "地点" : str;
			((TextView) locationTagView).setText(str);
		}
	}

	private void removeLocationTagView() {
		if (locationTagView != null) {
			removeTagView(locationTagView);
			locationTagView = null;
		}
	}

	/**
	 * Shows the scene badge over the photo and records sceneId. saveAndPublic later captures these
	 * views through their drawing caches.
	 */
	private void addSceneTagView(DiscoverySceneInfo sceneInfo) {
		sceneImageView.setVisibility(View.VISIBLE);
		sceneBgImageView.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(sceneInfo.sceneImage, sceneImageView);
		sceneId = sceneInfo.sceneId;
	}

	private void removeSceneTagView() {
		sceneImageView.setVisibility(View.GONE);
		sceneBgImageView.setVisibility(View.GONE);
		sceneImageView.setImageBitmap(null);
		// Resetting sceneId to 0 stops saveAndPublic from composing the scene into the upload.
		sceneId = 0;
	}

	private void showSceneLayout() {
		sceneLayout.setVisibility(View.VISIBLE);
		// Pages are rebuilt on each opening, so they reflect the current scene list.
		setSceneLayout();
	}

	private void hideSceneLayout() {
		sceneLayout.setVisibility(View.GONE);
	}

	private void showSearchLayout() {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(800);
		searchLayout.startAnimation(animation);
		searchLayout.setVisibility(View.VISIBLE);
		// Starts with the user's own brands; clearing the text below also fires the watcher, which
		// refreshes with the same list.
		searchAdapter.refreshView(getMyBrandList());
		searchEditText.setText("");
		com.belnenia.util.Utils.showSoftInputMethod(searchEditText);
	}

	private void hideSearchLayout() {
		com.belnenia.util.Utils.hideSoftInputMethod(searchEditText);
		searchLayout.setVisibility(View.GONE);
	}

	private void showSearchTopicLayout() {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(800);
		searchTopicLayout.startAnimation(animation);
		searchTopicLayout.setVisibility(View.VISIBLE);
		// Clearing the text fires the topic watcher, which shows the full topic list with its
		// title view.
		searchTopicAdapter.refreshView(getTopicList());
		searchTopicEditText.setText("");
		com.belnenia.util.Utils.showSoftInputMethod(searchTopicEditText);
	}

	private void hideSearchTopicLayout() {
		com.belnenia.util.Utils.hideSoftInputMethod(searchTopicEditText);
		searchTopicLayout.setVisibility(View.GONE);
	}
	
	private void showLocationInputView() {
		// The content editor is hidden while the location input is open and restored by
		// hideLocationInputView.
		findViewById(R.id.contentEditLayout).setVisibility(View.GONE);
		locationInputLayout.setVisibility(View.VISIBLE);
		com.belnenia.util.Utils.showSoftInputMethod(locationInputEditText);
	}

	private void hideLocationInputView() {
		findViewById(R.id.contentEditLayout).setVisibility(View.VISIBLE);
		locationInputLayout.setVisibility(View.GONE);
		com.belnenia.util.Utils.hideSoftInputMethod(locationInputEditText);
	}

	private void showChooseLayout() {
		findViewById(R.id.noticeTextView).setVisibility(View.GONE);
		chooseLayout.setVisibility(View.VISIBLE);

		// The menu fades in over 300 ms, while the three buttons run the same animation staggered
		// by 0, 80 and 160 ms.
		AlphaAnimation animation0 = new AlphaAnimation(0f, 1f);
		animation0.setDuration(300);
		chooseLayout.startAnimation(animation0);

		Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.discovery_choose_show_anim);
		brandTagBtn.startAnimation(animation1);

		Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.discovery_choose_show_anim);
		animation2.setStartOffset(80);
		sceneTagBtn.startAnimation(animation2);

		Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.discovery_choose_show_anim);
		animation3.setStartOffset(160);
		locationTagBtn.startAnimation(animation3);
	}

	private void hideChooseLayout() {
		chooseLayout.setVisibility(View.GONE);
	}

	private void showDeleteTagDialog(String message, DialogInterface.OnClickListener okEvent) {
		// The negative button has no listener, so it just closes the dialog; only the positive
		// button runs okEvent.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setNegativeButton("取消", null).setPositiveButton("确定", okEvent);
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标签区域
		case R.id.tagLayout:
			// A tap on the tag area first closes an open location input. Only when no input is
			// open does it show the choose menu, whose buttons place tags at the point the touch
			// listener just recorded.
			if (locationInputLayout.getVisibility() == View.VISIBLE) {
				hideLocationInputView();
			} else {
				showChooseLayout();
			}
			break;
		case R.id.sceneImageView:
			showDeleteTagDialog("请问您要删除场景吗?", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					removeSceneTagView();
				}
			});
			break;
		case R.id.chooseLayout:
			hideChooseLayout();
			break;
		case R.id.brandTagBtn:
			hideChooseLayout();
			showSearchLayout();
			break;
		case R.id.sceneTagBtn:
			hideChooseLayout();
			showSceneLayout();
			break;
		case R.id.locationTagBtn:
			hideChooseLayout();
			// When no location tag exists, one is created first at the last touch point. Clearing
			// the input fires its watcher, which then updates this tag instead of creating
			// another.
			if (locationTagView == null) {
				addLocationTagView("", (int) lastTagLayoutTouchX, (int) lastTagLayoutTouchY);
				locationInputEditText.setText("");
			}
			showLocationInputView();
			break;
		case R.id.sceneLayout:
			hideSceneLayout();
			break;
		case R.id.locationInputOkBtn:
			hideLocationInputView();
			break;
		case R.id.searchLayout:
			hideSearchLayout();
			break;
		case R.id.cancelSearchBtn:
			hideSearchLayout();
			break;
		case R.id.searchTopicLayout:
		case R.id.cancelTopicSearchBtn:
			hideSearchTopicLayout();
			break;
		case R.id.include_top_back:
			onBackPressed();
			break;
		case R.id.include_top_more_bt:
			// Guests are sent to login with request code 32 and nothing is uploaded. For logged-in
			// users, the progress dialog is dismissed by the network callbacks.
			String txt = photoEt.getText().toString();
			if (GApp.instance().isLogin()) {
				showProgressDialog("正在发布中...");
				saveAndPublic(txt);
			} else {
				LoginActivity.startLoginActivity(this, 32);
				ToastUtil.showShort("请先登录后再发布~");
			}
		default:
			break;
		}
	}

	/**
	 * 有合成图片时先保存到原路径再发布
	 */
	private void saveAndPublic(final String contentStr) {
		// With a scene chosen, the upload is the photo plus the scene badge; otherwise it is the
		// blurred square if one was made. With neither, the original file is uploaded as is.
		final Bitmap uploadBitmap = sceneId > 0 ? composeSceneBitmap() : newContentBitmap;
		if (uploadBitmap == null || uploadBitmap.isRecycled()) {
			httpPublish(contentStr, path);
		} else {
			// The JPEG is written at quality 100 over the photo file on a background thread. The
			// same path is uploaded only after the stream is closed.
			new Thread() {
				public void run() {
					try {
						FileOutputStream fout = new FileOutputStream(new File(path));
						uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
						fout.flush();
						fout.close();
						httpPublish(contentStr, path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Last ACTION_DOWN point in tagLayout coordinates. Brand and location tags are placed here,
	 * and x also picks the brand tag side.
	 */
	private float	lastTagLayoutTouchX	= 0, lastTagLayoutTouchY = 0;

	private View.OnTouchListener	tagLayoutOnTouchListener	= new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastTagLayoutTouchX = event.getX();
				lastTagLayoutTouchY = event.getY();
			}
			return false;
		}
	};

	/**
	 * Tapping a tag asks for confirmation before deleting it. The location tag is recognized by
	 * identity, so its field is cleared as well.
	 */
	private TagLayout.OnTagClickListener	onTagClickListener	= new TagLayout.OnTagClickListener() {

		@Override
		public void onClick(final View v) {
			if (v == locationTagView) {
				showDeleteTagDialog("请问您要删除地点信息吗?", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeLocationTagView();
					}
				});
			} else {
				showDeleteTagDialog("请问您要删除这个标签吗?", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeTagView(v);
					}
				});
			}
		}
	};

	private AdapterView.OnItemClickListener	searchListOnItemClickListener	= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String tagStr = searchAdapter.getItem(position);
			int type = 0;
			// Touches past half the screen width get type 1, the right-side background; all others
			// get type 0.
			if (lastTagLayoutTouchX > Global.screenWidth / 2) {
				type = 1;
			}
			// The first row is the add-brand entry, which wraps the typed text in quotes.
			// substring drops the five-character prefix and the closing quote, so the entry for
			// abc yields abc.
			if (position == 0 && tagStr.startsWith("添加品牌")) {
				tagStr = tagStr.substring(5, tagStr.length() - 1);
			}
			addTagView(tagStr, (int) lastTagLayoutTouchX, (int) lastTagLayoutTouchY, type);
			hideSearchLayout();
		}
	};

	private TextWatcher	searchEditTextTextWatcher	= new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text shows the user's own brands. Otherwise the list starts with the add-brand
			// entry, followed by brands from brandList and then myBrandList that contain the text
			// ignoring case or whose getSelling value starts with it.
			String filterStr = s.toString();
			ArrayList<String> filterDateList = new ArrayList<String>();
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = getMyBrandList();
			} else {
				filterDateList.add("添加品牌\"" + filterStr + "\"");
				for (String brands : getBrandList()) {
					String pinyin = CharacterParser.getInstance().getSelling(brands);
					if (brands.toLowerCase().indexOf(filterStr.toLowerCase()) != -1 || pinyin.startsWith(filterStr.toString())) {
						filterDateList.add(brands);
					}
				}
				for (String brands : getMyBrandList()) {
					String pinyin = CharacterParser.getInstance().getSelling(brands);
					if (brands.toLowerCase().indexOf(filterStr.toLowerCase()) != -1 || pinyin.startsWith(filterStr.toString())) {
						filterDateList.add(brands);
					}
				}
			}
			searchAdapter.refreshView(filterDateList);
		}
	};
	
	private TextWatcher	photoEditTextTextWatcher	= new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Opens the topic search whenever a change leaves a '#' just before the cursor.
			int length = s.length();
			if(length > 0){
				int index = photoEt.getSelectionStart();
				if (index > 0) {
					String temp = "" + s.charAt(index-1);
					if("#".equals(temp)){
						showSearchTopicLayout();
					}
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener	searchTopicListOnItemClickListener	= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				TopicInfo info = searchTopicAdapter.getItem(position);
				// Topic titles start with '#', which the user already typed, so the title is
				// appended from its second character. For example, text "hi #" and title "#abc#"
				// give "hi #abc#". The cursor is then moved to the end.
				Editable ss = photoEt.getText().append(info.topicTitle, 1, info.topicTitle.length());
				photoEt.setText(ss);
				photoEt.setSelection(ss.length());
			}catch(Exception e){
				e.printStackTrace();
			}
			hideSearchTopicLayout();
		}
	};
	
	private TextWatcher	searchTopicEditTextTextWatcher	= new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String filterStr = s.toString();
			ArrayList<TopicInfo> filterDateList = new ArrayList<TopicInfo>();
			// Empty text shows the title view and the full topic list. Otherwise the first row is
			// a new topic built as "#text#", followed by topics whose title contains the text
			// ignoring case or whose getSelling value starts with it.
			if (TextUtils.isEmpty(filterStr)) {
				searchTopicAdapter.setTitleViewShow(true);
				filterDateList = getTopicList();
			} else {
				searchTopicAdapter.setTitleViewShow(false);
				TopicInfo info = new TopicInfo();
				info.topicTitle =  "#" + filterStr + "#";
				filterDateList.add(info);
				for (TopicInfo infoItem : getTopicList()) {
					String pinyin = CharacterParser.getInstance().getSelling(infoItem.topicTitle);
					if (infoItem.topicTitle.toLowerCase().indexOf(filterStr.toLowerCase()) != -1 || pinyin.startsWith(filterStr.toString())) {
						filterDateList.add(infoItem);
					}
				}
			}
			searchTopicAdapter.refreshView(filterDateList);
		}
	};
	
	private TextWatcher	locationInputEditTextTextWatcher	= new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// Every edit is mirrored into the location tag.
			updateLocationTagText(str);
		}
	};

	@Override
	public void onCacel(int token) {
		// Cancelled requests only dismiss the progress dialog.
		dismissDialog();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		switch (token) {
		case TOKEN_PUBLIC:
			// On success the photo file is deleted and the screen closes; an unsuccessful result
			// only dismisses the dialog.
			if (ResultData.hasSuccess(resultData)) {
				ToastUtil.showShort("发布成功！");
				com.belnenia.util.Utils.delPicByPath(path);
				finish();
			}
			break;
		case TOKEN_USER_CONFIG:
			if (ResultData.hasSuccess(resultData)) {
				// Stores the lists for this session and caches the raw data, so later visits can
				// start from the cache.
				DiscoveryUserConfigParser parser = (DiscoveryUserConfigParser) resultData.inflater();
				brandList = parser.brandList;
				myBrandList = parser.myBrandList;
				sceneList = parser.sceneList;
				CacheFileUtil.saveCache(cacheUserConfigKey, resultData.getDataStr());
			}
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		dismissDialog();
		switch (token) {
		case TOKEN_PUBLIC:
			// Only a publish failure is reported; after a failed config request, the getters fall
			// back to the cache.
			ToastUtil.showShort("发布失败！");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The photo file at path is deleted whenever the screen is destroyed, whether or not it
		// was published.
		com.belnenia.util.Utils.delPicByPath(path);
		path = null;
		if (newContentBitmap != null) {
			newContentBitmap.recycle();
			newContentBitmap = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not call the superclass; the activity finishes only after the confirmation's
		// positive button.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否放弃该图片并离开当前界面?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create().show();
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent it) {
		super.onActivityResult(request, result, it);
	}

	/**
	 * 合成图片
	 * 
	 * @param front 前景
	 * @param bg 背景
	 * @param width 合成图片的宽度
	 * @param height 合成图片的高度
	 */
	private Bitmap composeBitmap(Bitmap front, Bitmap bg, int width, int height) {
		// Draws bg stretched to width by height, then front scaled to the full height with its
		// aspect ratio kept and centered horizontally. If either input is null, bg is returned
		// unchanged. Example: front 600x900 with height 900 gives wfixed = 900/900*600 = 600,
		// placed from (900-600)/2 = 150 to 750.
		Bitmap newb = bg;
		if (front != null && bg != null) {
			int frontW = front.getWidth();
			int frontH = front.getHeight();

			// 创建指定大小的位图
			newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas cv = new Canvas(newb);
			// 在 0，0坐标开始画入背景
			Rect srcR = new Rect(0, 0, bg.getWidth(), bg.getHeight());
			Rect desR = new Rect(0, 0, width, height);
			cv.drawBitmap(bg, srcR, desR, null);
			// 按高度缩放后水平居中画入前景
			Rect srcR1 = new Rect(0, 0, frontW, frontH);
			int wfixed = (int) ((float) height / frontH * frontW);
			int hfixed = height;
			Rect desR1 = new Rect((width - wfixed) / 2, 0, (width + wfixed) / 2, hfixed);
			cv.drawBitmap(front, srcR1, desR1, null);
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		}
		return newb;
	}

	/**
	 * Renders the upload at the content view's on-screen size. The content bitmap is stretched
	 * over it, then the scene backdrop is drawn at the bottom-left and the scene badge at the
	 * bottom-right, both taken from their views' drawing caches.
	 */
	private Bitmap composeSceneBitmap() {
		int bgW = contentImageView.getWidth(), bgH = contentImageView.getHeight();
		if (newContentBitmap == null) {
			ImageSize size = new ImageSize(bgW, bgH);
			// With no blurred square, the original photo is loaded synchronously at the view size.
			// It is kept in newContentBitmap, so onDestroy recycles it.
			newContentBitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(path), size);
		}

		Bitmap newb = Bitmap.createBitmap(bgW, bgH, Bitmap.Config.ARGB_8888);

		Canvas cv = new Canvas(newb);
		// 在 0，0坐标开始画入背景
		Rect srcR = new Rect(0, 0, newContentBitmap.getWidth(), newContentBitmap.getHeight());
		Rect desR = new Rect(0, 0, bgW, bgH);
		cv.drawBitmap(newContentBitmap, srcR, desR, null);

		// 在底部画入场景背景
		sceneBgImageView.setDrawingCacheEnabled(true);
		Bitmap shadowBitmap = sceneBgImageView.getDrawingCache();
		cv.drawBitmap(shadowBitmap, 0, bgH - shadowBitmap.getHeight(), null);

		// 在右下角画入场景
		sceneImageView.setDrawingCacheEnabled(true);
		Bitmap sceneBitmap = sceneImageView.getDrawingCache();
		cv.drawBitmap(sceneBitmap, bgW - sceneBitmap.getWidth(), bgH - sceneBitmap.getHeight(), null);

		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newb;
	}

	/**
	 * Built once from the cached topic data, in the order feature, mine, hot; later calls return
	 * the same list.
	 */
	private ArrayList<TopicInfo> getTopicList() {
		if (topicList == null) {
			topicList = new ArrayList<TopicInfo>();
			String cacheJson = CacheFileUtil.getCacheSync("discoveryTopic");
			TopicListParser parser = new TopicListParser();
			parser.parser(cacheJson);
			topicList.addAll(parser.featureList);
			topicList.addAll(parser.mineList);
			topicList.addAll(parser.hotList);
		}
		return topicList;
	}
	
	/**
	 * Falls back to parsing the cached user config when the network reply has not set the field;
	 * each of these getters parses the cache separately.
	 */
	private ArrayList<String> getMyBrandList() {
		if (myBrandList == null) {
			String cacheJson = CacheFileUtil.getCacheSync(cacheUserConfigKey);
			DiscoveryUserConfigParser parser = new DiscoveryUserConfigParser();
			parser.parser(cacheJson);
			myBrandList = parser.myBrandList;
		}
		return myBrandList;
	}

	private ArrayList<String> getBrandList() {
		if (brandList == null) {
			String cacheJson = CacheFileUtil.getCacheSync(cacheUserConfigKey);
			DiscoveryUserConfigParser parser = new DiscoveryUserConfigParser();
			parser.parser(cacheJson);
			brandList = parser.brandList;
		}
		return brandList;
	}

	private ArrayList<DiscoverySceneInfo> getSceneList() {
		if (sceneList == null) {
			String cacheJson = CacheFileUtil.getCacheSync(cacheUserConfigKey);
			DiscoveryUserConfigParser parser = new DiscoveryUserConfigParser();
			parser.parser(cacheJson);
			sceneList = parser.sceneList;
		}
		return sceneList;
	}

	/**
	 * Entry point that passes the photo path as the "path" extra that onCreate requires.
	 */
	public static void startDiscoveryEditActivity(Context c, String path) {
		Intent it = new Intent(c, DiscoveryEditActivity.class);
		it.putExtra("path", path);
		c.startActivity(it);
	}
}
