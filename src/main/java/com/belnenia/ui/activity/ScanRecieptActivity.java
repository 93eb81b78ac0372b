/*
 * Shows a receipt-scan screen made of a brand list, a header with the user's name and number or a
 * not-logged-in prompt, a scan button and a close button. initView sizes the header and the list
 * background from the Global screen size. It then fills the adapter from the cached brand-list
 * JSON. With no cache it shows four built-in brands and requests the list. onSuccessful, keyed by
 * the GET_BRAND_LIST token, refreshes the adapter and writes the response back under the same
 * cache key. The scan button sends the user to login, the brand list or invite-code activation,
 * depending on login and wallet state.
 */
package com.belnenia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.MUserInfo;
import com.belnenia.entity.SortBrandInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.GvipBrandListParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.me.InsertInviteCodeActivity;
import com.belnenia.ui.wallet.ScanBrandListActivity;
import com.belnenia.ui.adapter.GvipBrandListAdapter;
import com.belnenia.ui.view.indexlistview.SortUtil;
import com.belnenia.util.CacheFileUtil;
import com.belnenia.util.DensityUtil;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;

import java.util.ArrayList;

public class ScanRecieptActivity extends BaseActivity implements
View.OnClickListener, UICallBack, AdapterView.OnItemClickListener
{
	/**
	 * Token passed with the brand-list request and matched again in onSuccessful to recognise its
	 * answer.
	 */
	private static final int GET_BRAND_LIST = 0;

	LinearLayout previewLayout;
	ListView lv;
	View listBg;
	private GvipBrandListAdapter adapter;

	View headView;

	private TextView gvipInfoTextView;

	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scan_receipt);
		initView();
	}

	private void initView()
	{
		previewLayout = (LinearLayout) findViewById(R.id.surface_layout);

		lv = (ListView) findViewById(R.id.scan_listview);

		headView = LayoutInflater.from(this).inflate(R.layout.view_scan_header, null);
		gvipInfoTextView = (TextView) headView.findViewById(R.id.gvipInfoTextView);

		LinearLayout head = (LinearLayout) headView.findViewById(R.id.tip_layout);
		ViewGroup.LayoutParams headlp = head.getLayoutParams();
		// The tip strip spans the full screen width and is 20dp tall, converted to pixels by
		// DensityUtil.
		headlp.width = Global.screenWidth;
		headlp.height = DensityUtil.dip2px(20);
		head.setLayoutParams(headlp);

		listBg = (View) findViewById(R.id.list_layout_bg);
		ViewGroup.LayoutParams listBglp = listBg.getLayoutParams();
		listBglp.width = Global.screenWidth;
		// Integer arithmetic truncates; for example, a screen height of 1920 gives 1920*4/7 =
		// 7680/7 = 1097 pixels.
		listBglp.height = Global.screenHeight*4/7;
		listBg.setLayoutParams(listBglp);

		// Must run after gvipInfoTextView is looked up from the header, or the text has no target.
		setGvipData();

		lv.setHeaderDividersEnabled(false);
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		lv.addHeaderView(headView);
		adapter = new GvipBrandListAdapter(this);
		lv.setAdapter(adapter);
		lv.setVisibility(View.VISIBLE);

		// The adapter must already exist, because the cache callback calls adapter.refreshView.
		initListData();

		setOnViewClose(true);

		findViewById(R.id.scan_close_iv).setOnClickListener(this);
		lv.bringToFront();
		lv.setOnItemClickListener(this);

		headView.findViewById(R.id.gvipScanBtn).setOnClickListener(this);

		// The close icon is raised after the list is raised, so it stays drawn above the list.
		findViewById(R.id.scan_close_iv).bringToFront();
	}

	private void setGvipData() {
		if(GApp.instance().isLogin()){
			MUserInfo user = GApp.instance().getUserInfo();
			// Two lines: the user name, then "No." followed by the user id.
			gvipInfoTextView.setText(user.userName+"\nNo."+user.userId);
		}else{
			gvipInfoTextView.setText("未登录\n激活我的GVIP，拍小票就返钱");
		}
	}

	private void initListData() {
		// The same "GvipBrandList" key is written by saveCache in onSuccessful, so a successful
		// load is reused on the next opening.
		CacheFileUtil.getCache("GvipBrandList", new CacheFileUtil.CacheListener() {
			@Override
			public void onGetCache(String cacheJson) {
				// A non-empty cache is shown without any network request; only an empty cache
				// calls getBrandList.
				if(!StringUtil.isEmptyString(cacheJson))
				{
					GvipBrandListParser parser = new GvipBrandListParser();
					parser.parser(cacheJson);
					if(parser.creditBrandList!=null)
					{
						adapter.refreshView(parser.creditBrandList);
					}
					else
					{
						adapter.refreshView(getDefaultListData());
					}
				}
				else
				{
					adapter.refreshView(getDefaultListData());
					getBrandList();
				}
			}
		});
	}

	/**
	 * Builds four placeholder rows, each with a name, a logo address and the same rebate text.
	 */
	private ArrayList<SortBrandInfo> getDefaultListData() {
		ArrayList<SortBrandInfo> list = new ArrayList<SortBrandInfo>();

		SortBrandInfo info1 = new SortBrandInfo(); 
		info1.brandDisplayName = "季候风";
		info1.logo = "http://static.cdn.example/brand/4bba27e78cbe4122326703dd0fbe72c0.jpg";
		info1.info = "1倍积分返利";

		SortBrandInfo info2 = new SortBrandInfo(); 
		info2.brandDisplayName = "臣枫";
		info2.logo = "http://static.cdn.example/brand/4f68773b96c027993ca0dc994537e5d5.jpg";
		info2.info = "1倍积分返利";

		SortBrandInfo info3 = new SortBrandInfo(); 
		info3.brandDisplayName = "樂";
		info3.logo = "http://static.cdn.example/brand/f47b7033083d2fe6ec949e3a59507329.jpg";
		info3.info = "1倍积分返利";

		SortBrandInfo info4 = new SortBrandInfo(); 
		info4.brandDisplayName = "CRZ";
		info4.logo = "http://static.cdn.example/brand/93753c51c36525dbda11d95a94701a59.jpg";
		info4.info = "1倍积分返利";

		list.add(info1);
		list.add(info2);
		list.add(info3);
		list.add(info4);
		// The list sorts by letter, so each row gets the letter of its name, as the parser gives it.
		for (SortBrandInfo info : list) {
			SortUtil.setSortStr(info, info.brandDisplayName);
		}
		return list;
	}

	private void getBrandList()
	{
		// Passes this activity as the UICallBack, so the answer arrives in onSuccessful or
		// onNetError with the GET_BRAND_LIST token.
		GApp.instance().getWtHttpManager().getGvipBrandList(ScanRecieptActivity.this, GET_BRAND_LIST);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.scan_close_iv:
			setOnViewClose(false);
			finish();
			break;
		case R.id.gvipScanBtn:// 扫码按钮点击
			// A user who is not logged in goes to login with -1. A logged-in user with an active
			// wallet goes to the brand list. Any other logged-in user is sent to invite-code
			// entry.
			if (!GApp.instance().isLogin()) {
				LoginActivity.startLoginActivity(this, -1);
				ToastUtil.showShort("请先登录");
			} else if (GApp.instance().isWalletActive()) {
				ScanBrandListActivity.startThisActivity(this);
			} else {
				ToastUtil.showShort("请先激活GVIP");
				startActivity(new Intent(this, InsertInviteCodeActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setOnViewClose(false);
		finish();
	}

	private void setOnViewClose(boolean up)
	{
		lv.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	@Deprecated
	public void onCacel(int token) 
	{

	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token)
	{
		// Unsuccessful results and tokens other than GET_BRAND_LIST are ignored, so the rows
		// already shown stay on screen.
		if(ResultData.hasSuccess(resultData))
		{
			switch (token) {
			case GET_BRAND_LIST:
				GvipBrandListParser p = (GvipBrandListParser) resultData.inflater();
				if(p!=null)
				{
					// A null or empty list leaves the current rows in place.
					if(p.creditBrandList!=null&&p.creditBrandList.size()>0)
					{
						adapter.refreshView(p.creditBrandList);
					}
					// The raw data string is cached whenever the parser is non-null, even when its
					// list is empty.
					CacheFileUtil.saveCache("GvipBrandList", resultData.getDataStr());
				}
				break;
			}
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
	}
}
