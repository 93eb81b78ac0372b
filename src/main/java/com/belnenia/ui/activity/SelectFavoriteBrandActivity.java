/*
 * Lets the user mark favourite brands in a searchable, letter-indexed list and submit the changes.
 * initData shows a progress dialog and requests all brands. The response fills brandList with hot
 * brands first, then the rest, and myFilterList is pointed at the same list so searches run over
 * the full set. Tapping a row toggles that brand's id in the adapter. The OK button sends
 * favourite ids first and unfavourite ids after that succeeds, then finishes with RESULT_OK.
 * Tokens tell the shared onSuccessful and onNetError callbacks which request answered.
 */
package com.belnenia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.BrandBaseInfo;
import com.belnenia.entity.SortBrandInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.BrandListByStyleParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.SelectFavoriteBrandAdapter;
import com.belnenia.ui.view.indexlistview.CharacterParser;
import com.belnenia.ui.view.indexlistview.ClearEditText;
import com.belnenia.ui.view.indexlistview.SideBar;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class SelectFavoriteBrandActivity extends BaseActivity implements
		View.OnClickListener, UICallBack
{
	/**
	 * Three tokens, one per request kind, switched on in onSuccessful and onNetError.
	 */
	private static final int GET_BRAND_LIST = 1;
	private static final int SET_FAVORITE_BRAND_LIST = 2;
	private static final int SET_UNFAVORITE_BRAND_LIST = 3;

	private View backBtn;

	private ClearEditText searchEditText;
	private ListView listView;

	private TextView indexListViewDialog;
	private SideBar indexListViewSidebar;

	private View errorLayout;
	private View retryBtn;

	/**
	 * Given to the adapter at construction; after a load, myFilterList refers to this same list
	 * object.
	 */
	private ArrayList<SortBrandInfo> brandList = new ArrayList<SortBrandInfo>();
	private ArrayList<SortBrandInfo> myFilterList = new ArrayList<SortBrandInfo>();
	private SelectFavoriteBrandAdapter adapter;
	
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.activity_select_favorite_brand);

		initView();
		initData();
	}

	private void initView()
	{
		backBtn = (View) findViewById(R.id.backBtn);
		searchEditText = (ClearEditText) findViewById(R.id.searchEditText);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new SelectFavoriteBrandAdapter(this,brandList);
		// Universal Image Loader pauses image loading while the list scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setOnItemClickListener(onItemClickListener);
		listView.setAdapter(adapter);

		indexListViewDialog = (TextView) findViewById(R.id.indexListViewDialog);
		indexListViewSidebar = (SideBar) findViewById(R.id.indexListViewSidebar);
		errorLayout = findViewById(R.id.errorLayout);
		retryBtn = findViewById(R.id.retryBtn);

		backBtn.setOnClickListener(this);
		retryBtn.setOnClickListener(this);
		findViewById(R.id.okBtn).setOnClickListener(this);

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Every text change reruns the filter over myFilterList.
				filterDataByKeyStr(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		indexListViewSidebar.setTextView(indexListViewDialog);
		indexListViewSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s) 
			{
				int position;
				// The sidebar entry "热" jumps to the hot section by its full label; every other
				// entry is looked up by its first character, and -1 means no such section, so the
				// list does not move.
				if("热".equals(s))
				{
					position = adapter.getPositionForSection("热门");
				}
				else
				{
					position = adapter.getPositionForSection(s.charAt(0));
				}
				if (position != -1) 
				{
					listView.setSelection(position);
				}
			}
		});
	}

	private void initData() 
	{
		// The dialog is closed again in onSuccessful or onNetError.
		showProgressDialog("获取数据中...",true);
		getBrandList();
	}

	private void showErrorLayout()
	{
		errorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void showContentLayout()
	{
		errorLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	private void getBrandList()
	{
		GApp.instance().getWtHttpManager().getBrandListByStyle(SelectFavoriteBrandActivity.this,"",GET_BRAND_LIST);
	}
	
	private void setFavoriteBrandList(String brandIds,boolean isFavorite)
	{
		// Sends 1 for favourite and 0 for unfavourite, and picks the matching token so
		// onSuccessful knows which step finished.
		GApp.instance().getWtHttpManager().setBrandFavorite(SelectFavoriteBrandActivity.this, brandIds, (isFavorite?1:0) ,(isFavorite?SET_FAVORITE_BRAND_LIST:SET_UNFAVORITE_BRAND_LIST));
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Row positions count header views; with one header, position 3 maps to index 2 of the
			// adapter list.
			int i = position - listView.getHeaderViewsCount();
			BrandBaseInfo info = (BrandBaseInfo) adapter.getList().get(i);
			if(adapter.isFavorite(info.brandId))
			{
				adapter.removeFavoriteId(info.brandId);
			}
			else
			{
				adapter.addFavoriteId(info.brandId);
			}
			// After 500 ms the handler clears any search text. Through the TextWatcher this
			// refilters with an empty string and shows the full list again.
			handler.sendEmptyMessageDelayed(0, 500);
		}
	};
	
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String keyword = searchEditText.getText().toString();
			// An empty keyword is left alone, so the TextWatcher is not triggered a second time.
			if (!TextUtils.isEmpty(keyword))
			{
				searchEditText.setText("");
				Utils.hideSoftInputMethod(searchEditText);
			}
		}
	};
	
	/**
	 * 根据关键字，进行模糊搜索
	 */
	private void filterDataByKeyStr(String filterStr)
	{
		ArrayList<SortBrandInfo> filterDateList = new ArrayList<SortBrandInfo>();
		// With an empty filter, myFilterList itself is shown, not a copy.
		if(TextUtils.isEmpty(filterStr))
		{
			filterDateList = myFilterList;
		}
		else
		{
			filterDateList.clear();
			for(SortBrandInfo sortModel : myFilterList)
			{
				String name = sortModel.brandDisplayName;
				String pinyin = CharacterParser.getInstance().getSelling(name);
				// A brand matches on a case-insensitive substring of its name or on a prefix of
				// the string CharacterParser.getSelling returns for it; for example, "rz" matches
				// "CRZ" because "crz".indexOf("rz") is 1.
				if (name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1 || pinyin.startsWith(filterStr.toString()))
				{
					filterDateList.add(sortModel);
				}
			}
		}
		adapter.refreshView(filterDateList);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		case R.id.okBtn:
			showProgressDialog("数据提交中...");
			String brandIds = adapter.getFavoriteBrandIdStr();
			String unLikeBrandIds = adapter.getUnFavoriteBrandIdStr();
			if(!TextUtils.isEmpty(brandIds))
			{
				// Favourites go first; when they succeed, onSuccessful sends any unfavourite ids
				// as a second request.
				setFavoriteBrandList(brandIds,true);
			}
			else if(!TextUtils.isEmpty(unLikeBrandIds))
			{
				setFavoriteBrandList(unLikeBrandIds,false);
			}
			else
			{
				// Nothing changed, so no request is made and the progress dialog opened above is
				// closed here.
				dismissDialog();
				ToastUtil.showShort("选择未发生变化");
			}
			break;

		case R.id.retryBtn:
			// Requests the list again and swaps the error layout back for the list while it loads.
			getBrandList();
			showProgressDialog("获取数据中...");
			showContentLayout();
			break;
			
		default:
			break;
		}
	}

	@Override
	@Deprecated
	public void onCacel(int token)
	{}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token)
	{
		// Closes the dialog on every answer, so each branch below that sends another request must
		// reopen it.
		dismissDialog();
		if(ResultData.hasSuccess(resultData))
		{
			switch (token)
			{
			case GET_BRAND_LIST:
				
				BrandListByStyleParser p = (BrandListByStyleParser) resultData.inflater();
				if(p!=null)
				{
					brandList.clear();
					// Hot brands are added first, so their rows come before the rest.
					brandList.addAll(p.hotBrandList);
					brandList.addAll(p.brandList);
					myFilterList = brandList;
					// An empty result leaves whatever the adapter already shows.
					if(brandList!=null&&brandList.size()>0)
						adapter.refreshView(brandList);
				}
				break;
				
			case SET_FAVORITE_BRAND_LIST:
				
				// Unfavourite ids are read again from the adapter; if there are none, the single
				// favourite request completes the submit.
				String unLikeBrandIds = adapter.getUnFavoriteBrandIdStr();
				if(!TextUtils.isEmpty(unLikeBrandIds))
				{
					showProgressDialog("数据提交中...");
					setFavoriteBrandList(unLikeBrandIds,false);
				}
				else
				{
					ToastUtil.showShort("添加品牌成功");
					setResult(RESULT_OK);
					finish();
				}
				break;
				
			case SET_UNFAVORITE_BRAND_LIST:
				ToastUtil.showShort("喜欢品牌更改成功");
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token)
	{
		switch (token)
		{
		// Only a failed brand-list load shows the retry layout; failed submits close the progress
		// dialog and show a message.
		case GET_BRAND_LIST:
			dismissDialog();
			showErrorLayout();
			break;
		case SET_FAVORITE_BRAND_LIST:
		case SET_UNFAVORITE_BRAND_LIST:
			dismissDialog();
			ToastUtil.showShort("数据提交失败");
			break;
		}
	}

	/**
	 * -1 starts the screen with no result expected; any other value is used as the request code.
	 */
	public static void startThisActivity(Activity activity,int resultCode){
		Intent intent = new Intent(activity, SelectFavoriteBrandActivity.class);
		if(resultCode!=-1){
			activity.startActivityForResult(intent, resultCode);
		}else{
			activity.startActivity(intent);
		}
	}
	/**
	 * The Fragment variant starts the screen through the fragment, so the result goes to that
	 * fragment's onActivityResult.
	 */
	public static void startThisActivity(Fragment fragment,int resultCode){
		Intent intent = new Intent(fragment.getActivity(), SelectFavoriteBrandActivity.class);
		if(resultCode!=-1){
			fragment.startActivityForResult(intent, resultCode);
		}else{
			fragment.startActivity(intent);
		}
	}

}
