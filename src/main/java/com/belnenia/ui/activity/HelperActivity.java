/*
 * Shows a list of help topics and opens the chosen one in MWebViewActivity. Each topic's title and
 * address come from two parallel string-array resources. onCreate fills the shared list from the
 * resources before the adapter is attached. The adapter reads titles from that list, and a row tap
 * reads both the title and the url from it. A back control in the included header calls
 * onBackPressed.
 */
package com.belnenia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HelperActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	ListView lv;
	/**
	 * One map per row with keys "title" and "url". initData fills it once, and both the adapter
	 * and onItemClick read from it.
	 */
	ArrayList<HashMap<String, String>>list = new ArrayList<HashMap<String,String>>();
	HelpAdatper adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helper);
		initView();
	}

	/**
	 * 界面加载函数
	 */
	private void initView() {
		// Runs before the adapter is created, so the list already holds every row when the
		// ListView first asks for its count.
		initData();
		lv = (ListView) findViewById(R.id.help_listView);
		lv.setOnItemClickListener(this);
		findViewById(com.belnenia.R.id.include_back_new).setOnClickListener(this);
		((TextView)findViewById(com.belnenia.R.id.include_title_new)).setText("指南");
		adapter = new HelpAdatper();
		lv.setAdapter(adapter);
	}

	private void initData() {
		// The two arrays are paired by index, so row i uses title[i] and url[i]. The url array
		// needs at least as many entries as the title array, or url[i] throws
		// ArrayIndexOutOfBoundsException.
		String[] title = getResources().getStringArray(R.array.todo_title);
		String[] url = getResources().getStringArray(R.array.todo_url);
		for(int i=0;i<title.length;i++){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", title[i]);
			map.put("url", url[i]);
			list.add(map);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_back_new:
			onBackPressed();
			break;
		}
	}
	
	public static void startHelpActivity(Context context){
		Intent intent = new Intent(context, HelperActivity.class);
		context.startActivity(intent);
	}
	
	//数据的适配器
	public class HelpAdatper extends BaseAdapter{

		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			FeedItem item = null;
			// A recycled row is reused only when it carries a FeedItem tag. Otherwise item_helper
			// is inflated and its TextView is cached in a new tag, so later binds skip
			// findViewById.
			if (view != null && view.getTag() != null) {
				item = (FeedItem) view.getTag();
			}else{
				view = LayoutInflater.from(HelperActivity.this).inflate(R.layout.item_helper, null);
				item = new FeedItem();
				item.contentTv = (TextView) view.findViewById(R.id.helper_title_tv);
				view.setTag(item);
			}
			
			item.contentTv.setText(list.get(position).get("title").toString());
			
			return view;
		}
		
	}
	public class FeedItem{
		TextView contentTv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The id passed here comes from getItemId, which returns the position. So list.get((int)
		// id) picks the row that was tapped; for example, the third row gives id 2.
		MWebViewActivity.startWebView(HelperActivity.this, list.get((int) id).get("title"), list.get((int) id).get("url"));
	}
	
}
