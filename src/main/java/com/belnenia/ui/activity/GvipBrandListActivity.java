/*
 * Shows the GVIP brand list and the user's GVIP header. brandList is filled first from the JSON
 * cached under cacheKey and then from the network request, whose success handler clears it,
 * refills it and rewrites the cache. The adapter is given either brandList itself or a filtered
 * copy built from it by the search box. The SideBar jumps to a section and a tap on a row opens
 * BrandDetailActivity. Network results arrive through the UICallBack methods, which pick their
 * branch by the type token.
 */
package com.belnenia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.MUserInfo;
import com.belnenia.entity.SortBrandInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.GvipBrandListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.GvipBrandListAdapter;
import com.belnenia.ui.me.InsertInviteCodeActivity;
import com.belnenia.ui.view.indexlistview.CharacterParser;
import com.belnenia.ui.view.indexlistview.ClearEditText;
import com.belnenia.ui.view.indexlistview.SideBar;
import com.belnenia.ui.wallet.ScanBrandListActivity;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * GVIP商家列表
 * 
 */
public class GvipBrandListActivity extends BaseActivity implements View.OnClickListener, UICallBack {
	/**
	 * Request code for LoginActivity started for a result. onActivityResult rebuilds the header
	 * only when this code returns with RESULT_OK.
	 */
	private static final int RESULT_LOGIN = 1;
	/**
	 * Key for the raw list response. initData reads it, and every successful list response
	 * overwrites it.
	 */
	public static final String cacheKey = "GvipBrandList";
	/**
	 * Type token passed to getGvipBrandList and handed back as type in onSuccessful and
	 * onNetError. It shares the value 1 with RESULT_LOGIN, but the two are only compared in
	 * different callbacks.
	 */
	private static final int GET_BRAND_LIST = 1;
	private static final int SUGGEST = 12;

	/** 返回按钮 */
	private View backBtn;
	/** 扫码按钮 */
	private View gvipScanBtn;
	/** GVIP信息 */
	private TextView gvipInfoTextView;

	private TextView indexListViewDialog;
	private SideBar indexListViewSidebar;

	private ListView listView;
	private ClearEditText searchEditText;

	private View errorLayout;
	private View retryBtn;

	/**
	 * Master list that every filter pass reads. It is cleared and refilled on each successful list
	 * response.
	 */
	private ArrayList<SortBrandInfo> brandList = new ArrayList<SortBrandInfo>();
	private GvipBrandListAdapter adapter;

	private EditText suggestEditText;
	View headView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gvip_shop_list);

		initView();
		initData();
	}

	private void initView() {

		backBtn = findViewById(R.id.backBtn);
		indexListViewDialog = (TextView) findViewById(R.id.indexListViewDialog);
		indexListViewSidebar = (SideBar) findViewById(R.id.indexListViewSidebar);
		searchEditText = (ClearEditText) findViewById(R.id.searchEditText);
		listView = (ListView) findViewById(R.id.listView);
		//添加头部
		headView = LayoutInflater.from(this).inflate(R.layout.activity_gvip_shop_list_header_layout, null);
		// Passing false for isSelectable keeps the header from being a selectable row. The header
		// still takes list position 0, which onItemClick subtracts.
		listView.addHeaderView(headView, null, false);
		gvipInfoTextView = (TextView) headView.findViewById(R.id.gvipInfoTextView);
		gvipScanBtn = headView.findViewById(R.id.gvipScanBtn);

		adapter = new GvipBrandListAdapter(this);
		// The two true flags make ImageLoader pause loading while the list scrolls and while it
		// flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setOnItemClickListener(onItemClickListener);
		listView.setAdapter(adapter);

		errorLayout = findViewById(R.id.errorLayout);
		retryBtn = findViewById(R.id.retryBtn);

		backBtn.setOnClickListener(this);
		gvipInfoTextView.setOnClickListener(this);
		gvipScanBtn.setOnClickListener(this);
		retryBtn.setOnClickListener(this);

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change filters again from the full brandList, so deleting characters
				// widens the results.
				filterDataByKeyStr(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		indexListViewSidebar.setTextView(indexListViewDialog);
		indexListViewSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position;
				// The "折" label goes to the String overload of getPositionForSection; every other
				// label goes to the char overload by its first character. A result of -1 means the
				// section is absent, and the list is left where it is.
				if ("折".equals(s)) {
					position = adapter.getPositionForSection(s);
				} else {
					position = adapter.getPositionForSection(s.charAt(0));
				}
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Tapping the empty search box removes the header. Returning false lets the
				// EditText still take focus and handle the touch.
				if ("".equals(searchEditText.getText().toString())) {
					hideHeadView();
				}
				return false;
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Touching the list while the search box is empty restores the header and posts
				// CODE_EDITVIEW so hander clears focus and hides the keyboard. Returning false
				// keeps scrolling and clicks working.
				if ("".equals(searchEditText.getText().toString())) {
					showHeadView();
					hander.sendEmptyMessage(CODE_EDITVIEW);
				}
				return false;
			}
		});
	}

	private void showHeadView() {
		// The count checks keep at most one header, since adding it twice would show it twice and
		// removing it when absent is skipped.
		if (listView != null && listView.getHeaderViewsCount() == 0) {
			listView.addHeaderView(headView);
		}
	}
	private void hideHeadView() {
		if (listView != null && listView.getHeaderViewsCount() > 0) {
			listView.removeHeaderView(headView);
		}
	}
	private void initData() {
		// The dialog stays up until the cache callback finds non-empty cached JSON or a network
		// callback arrives.
		showProgressDialog("获取数据中...", true);//先用默认的，再去请求

		CacheFileUtil.getCache(cacheKey, new CacheFileUtil.CacheListener() {

			@Override
			public void onGetCache(String cacheJson) {
				// Cached credit brands are appended before show-card brands. onSuccessful clears
				// brandList before refilling, so cache and network entries are not doubled.
				if (!StringUtil.isEmptyString(cacheJson)) {
					GvipBrandListParser gvipBrandListParser = new GvipBrandListParser();
					gvipBrandListParser.parser(cacheJson);
					if (gvipBrandListParser != null) {
						dismissDialog();
						brandList.addAll(gvipBrandListParser.creditBrandList);
						brandList.addAll(gvipBrandListParser.showCardbrandList);
						adapter.refreshView(brandList);
					}
				}
			}
		});
		// The request is sent whether or not the cache had data, so cached content is only shown
		// until fresh data replaces it.
		getBrandList();
		setGvipData();
	}

	private void setGvipData() {
		if (GApp.instance().isLogin()) {
			MUserInfo userInfo = GApp.instance().getUserInfo();
			// For example, userName followed by a line break and "No.42" when userId is 42.
			gvipInfoTextView.setText(userInfo.userName + "\nNo." + userInfo.userId);
		} else {
			gvipInfoTextView.setText("未登录\n激活我的GVIP，拍小票就返钱");
		}

	}

	private void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * The retry path calls this to swap the error layout back to the list while the new request
	 * runs.
	 */
	private void showContentLayout() {
		errorLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/** 获取品牌列表 */
	private void getBrandList() {
		GApp.instance().getWtHttpManager().getGvipBrandList(this, GET_BRAND_LIST);
	};

	/** item的点击监听 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// ListView positions count header views. With one header, tapping position 3 gives
			// adapter index 2, and tapping the header gives -1, which is ignored.
			int clickPosition = position - listView.getHeaderViewsCount();
			if (clickPosition >= 0) {
				BrandBaseInfo item = (BrandBaseInfo) adapter.getList().get(clickPosition);
				Intent intent = new Intent(GvipBrandListActivity.this, BrandDetailActivity.class);
				intent.putExtra("brandId", item.brandId);
				startActivity(intent);
			}
		}
	};

	/** 根据输入框输入值的改变来过滤搜索 */
	private void filterDataByKeyStr(String keyStr) {
		ArrayList<SortBrandInfo> filterDateList = new ArrayList<SortBrandInfo>();

		// An empty key hands the adapter brandList itself, which restores the full list.
		if (TextUtils.isEmpty(keyStr)) {
			filterDateList = brandList;
		} else {
			filterDateList.clear();
			for (SortBrandInfo sortModel : brandList) {
				String name = sortModel.brandDisplayName;
				String pinyin = CharacterParser.getInstance().getSelling(name);
				// A brand matches if its name contains the key ignoring case, or if the spelling
				// from getSelling starts with the key as typed (case-sensitive). For example, "ka"
				// matches a name "Kappa" through the first test.
				if (name.toLowerCase().indexOf(keyStr.toLowerCase()) != -1 || pinyin.startsWith(keyStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		adapter.refreshView(filterDateList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		// Resends the request, shows progress and hides the error layout. The result again goes
		// through onSuccessful or onNetError.
		case R.id.retryBtn:
			getBrandList();
			showProgressDialog("获取数据中...");
			showContentLayout();
			break;
		case R.id.gvipInfoTextView://GVIP信息
			// The GVIP text only reacts when logged out, by sending the user to login.
			if (!GApp.instance().isLogin()) {//没有登录跳到登录页
				startActivityForResult(new Intent(GvipBrandListActivity.this, LoginActivity.class), RESULT_LOGIN);
				ToastUtil.showShort("请先登录");
			}
			break;
		case R.id.gvipScanBtn:// 扫码按钮点击
			if (!GApp.instance().isLogin()) {//没有登录跳到登录页
				startActivityForResult(new Intent(GvipBrandListActivity.this, LoginActivity.class), RESULT_LOGIN);
				ToastUtil.showShort("请先登录");
			} else if (GApp.instance().isWalletActive()) {//激活的话，跳到列表选择
				ScanBrandListActivity.startThisActivity(this);
			} else {//不激活的话，跳到邀请界面
				ToastUtil.showShort("请先激活GVIP");
				startActivity(new Intent(GvipBrandListActivity.this, InsertInviteCodeActivity.class));
			}
			break;
		}

	}

	@Deprecated
	@Override
	public void onCacel(int token) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard whenever the activity leaves the foreground.
		Utils.hideSoftInputMethod(searchEditText);
	}

	@Override
	public void onSuccessful(ResultData data, int tokenObj, int type) {
		// The dialog is dismissed for every result type, before success is checked.
		dismissDialog();
		if (ResultData.hasSuccess(data)) {
			switch (type) {
			case GET_BRAND_LIST:
				final GvipBrandListParser gvipBrandListParser = (GvipBrandListParser) data.inflater();
				if (gvipBrandListParser != null) {
					// Clearing first means the network list replaces anything the cache added.
					brandList.clear();
					brandList.addAll(gvipBrandListParser.creditBrandList);
					brandList.addAll(gvipBrandListParser.showCardbrandList);
					// With no brands, the empty layout is inflated from its ViewStub and its
					// suggestion button opens feedback. The adapter is not refreshed in this
					// branch.
					if (brandList == null || brandList.size() == 0) {
						int layoutId = R.id.emptyDiscountLayout;
						ViewStub footerStub = (ViewStub) findViewById(layoutId);
						View footer = footerStub.inflate();
						ImageView imageView = (ImageView) footer.findViewById(R.id.imageView);
						imageView.setBackgroundResource(R.drawable.empty_brand_discount_icon);
						footer.setVisibility(View.VISIBLE);

						View suggestBtn = footer.findViewById(R.id.tv_suggest);
						suggestBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								FeedbackActivity.startFeedBackActivity(GvipBrandListActivity.this, "suggestion", "");
							}
						});
					} else {
						adapter.refreshView(brandList);
					}
					// The raw response is cached even when the list is empty, so the next launch
					// reads that same result.
					CacheFileUtil.saveCache(cacheKey, data.getDataStr());
				}
				break;
			case SUGGEST:
				suggestEditText.setText("");
				ToastUtil.showLong("感谢您的建议！");
				break;
			}
		}
	}

	@Override
	public void onNetError(int errcode, String errStr, int tokenObj, int type) {
		switch (type) {
		// A failed list request hides the list behind the error layout with its retry button. A
		// SUGGEST failure only dismisses the dialog.
		case GET_BRAND_LIST:
			dismissDialog();
			showErrorLayout();
			break;
		case SUGGEST:
			dismissDialog();
			break;
		}
	}

	/**
	 * The what-code that hander checks before clearing search focus and hiding the keyboard.
	 */
	private static int CODE_EDITVIEW = 2;
	public Handler hander=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==CODE_EDITVIEW){
				searchEditText.clearFocus();
				Utils.hideSoftInputMethod(searchEditText);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login, the header text is rebuilt and the rows are redrawn.
		if (resultCode == RESULT_OK && requestCode == RESULT_LOGIN) {
			setGvipData();
			adapter.notifyDataSetChanged();
		}
	}
}
