/*
 * Shows the user's submitted feedback entries in a pull-to-refresh list and opens a detail screen
 * when one is tapped. Creating the activity starts a refresh. The refresh listener shows the error
 * layout as a loading notice and requests the list with token 0x17. onSuccessful fills the shared
 * list and notifies FeedBackAdapter, or else shows the error layout in its no-data or failure
 * form; onNetError shows the failure form. Tapping the error layout hides it and refreshes again,
 * and returning from the detail screen (0x19) or from a successful feedback form (0x18) refreshes
 * as well.
 */
package com.belnenia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.FeedBackInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.FeedBackParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.view.GifView;
import com.belnenia.ui.view.pulltorefresh.IPullToRefresh;
import com.belnenia.ui.view.pulltorefresh.PullToRefreshListView;
import com.belnenia.util.TimeUtil;

import java.util.ArrayList;

public class FeedBackListActivity extends BaseActivity implements UICallBack, View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
	
	PullToRefreshListView lv;
	FeedBackAdapter adapter;
	/**
	 * Backing data for FeedBackAdapter; it is replaced wholesale on each successful load and
	 * indexed by onItemClick.
	 */
	ArrayList<FeedBackInfo> list = new ArrayList<FeedBackInfo>();
	
	/** 网络异常布局 **/
	View errorView;
	GifView errorIcon;
	/**
	 * Bound to the retryBtn view, the retry text used for a failed load; the no-data case uses
	 * retryBtn_noData instead.
	 */
	TextView statusTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_list);
		initView();
	}
	
	private void initView(){
		lv = (PullToRefreshListView) findViewById(R.id.listView);
		findViewById(R.id.include_back_new).setOnClickListener(this);
		findViewById(R.id.include_top_right_tv).setVisibility(View.GONE);
		((TextView) findViewById(R.id.include_title_new)).setText("反馈列表");
		errorView = findViewById(R.id.errorLayout);
		errorView.setOnClickListener(this);
		errorIcon = (GifView) findViewById(R.id.gif_error_icon);
		statusTv = (TextView) findViewById(R.id.retryBtn);
		adapter = new FeedBackAdapter();
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// While loading, the error layout doubles as a loading notice: the gif is swapped,
				// the retry text is hidden and the no-data text shows a loading message until
				// hideErrorView or showErrorView replaces it.
				errorView.setVisibility(View.VISIBLE);
                findViewById(R.id.timeLine).setVisibility(View.GONE);
                errorIcon.setMovieResource(R.drawable.gif_hehe);
                findViewById(R.id.retryBtn).setVisibility(View.GONE);
                findViewById(R.id.retryBtn_noData).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.retryBtn_noData)).setText("正在加载中...");
				httpGetList();
			}

			// Paging is not used; only pull refresh is enabled below.
			@Override
			public void onLoadMore() {
			}
		});
		lv.setOnItemClickListener(this);
		lv.setPullRefreshEnable(true);
		// httpGetList is only called from onRefresh, so the first load relies on this call
		// reaching that listener.
		lv.startRefreshing();
	}
	
	private void httpGetList(){
		// 0x17 is the token echoed back to onSuccessful, which ignores any other token.
		GApp.instance().getWtHttpManager().getFeedBackList(this, 0x17);
	}
	
	 /**
	  * With isNodata true the no-data text is shown and retry hidden; with false the retry text is
	  * shown. Both hide the list and timeLine.
	  */
	 public void showErrorView(boolean isNodata) {
	        errorView.setVisibility(View.VISIBLE);
	        lv.setVisibility(View.GONE);
	        errorIcon.setMovieResource(R.drawable.gif_cry);
	        if (isNodata) {
	            statusTv.setVisibility(View.GONE);
	            findViewById(R.id.retryBtn_noData).setVisibility(View.VISIBLE);
	            ((TextView) findViewById(R.id.retryBtn_noData)).setText(this
	                    .getResources().getString(R.string.error_layout_nodata_text));
	        } else {
	            findViewById(R.id.retryBtn_noData).setVisibility(View.GONE);
	            statusTv.setVisibility(View.VISIBLE);
	        }
	        findViewById(R.id.timeLine).setVisibility(View.GONE);
	    }
	
	public void hideErrorView() {
	    errorView.setVisibility(View.GONE);
	    lv.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCacel(int token) {
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		dismissDialog();
		switch(token){
		case 0x17:
			lv.stopRefresh();
			// Three outcomes: a non-empty list shows the rows; a successful result whose list is
			// null or empty shows the no-data form; a null or failed result shows the failure
			// form.
			if (resultData != null && ResultData.hasSuccess(resultData)){
				// The inflater for this token is cast to FeedBackParser, and parser() fills
				// fBackInfos from the raw data string.
				FeedBackParser p = (FeedBackParser) resultData.inflater();
				p.parser(resultData.getDataStr());
				ArrayList<FeedBackInfo> ps = p.fBackInfos;
				if (ps != null && ps.size() > 0){
					findViewById(R.id.timeLine).setVisibility(View.VISIBLE);
					hideErrorView();
					// Clearing before addAll replaces the rows, so repeated refreshes do not
					// append duplicates.
					list.clear();
					list.addAll(ps);
					adapter.notifyDataSetChanged();
				}else{
					showErrorView(true);
				}
			}else{
				showErrorView(false);
			}
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// Stops the refresh spinner before showing the failure form, so the list is not left
		// refreshing.
		lv.stopRefresh();
		showErrorView(false);
		dismissDialog();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.include_back_new:
			onBackPressed();
			break;
		case R.id.errorLayout:
			// Restores the list before refreshing; onRefresh then shows the error layout again as
			// the loading notice.
			hideErrorView();
			lv.startRefreshing();
			break;
		case R.id.include_top_right_tv:
			FeedbackActivity.startFeedBackActivity(this, 0x18);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A form result refreshes only when feedback was actually sent (RESULT_OK), while a return
		// from the detail screen (0x19) refreshes whatever the result code.
		if (requestCode == 0x18 && resultCode == Activity.RESULT_OK){
			if (lv != null){
				lv.startRefreshing();
			}
		}else if (requestCode == 0x19){
			lv.startRefreshing();
		}
	}

	/**
	 * Reads the activity's list directly, so any change to list must be followed by
	 * notifyDataSetChanged.
	 */
	public class FeedBackAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the row's index into list, which onItemClick relies on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedItem holder = null;
			// Rows without a FeedItem tag are inflated fresh; recycled rows reuse their holder and
			// skip the findViewById lookups.
			if (convertView == null || convertView.getTag() == null){
				convertView = LayoutInflater.from(FeedBackListActivity.this).inflate(R.layout.item_feedback_list, null);
				holder = new FeedItem();
				holder.contentTv = (TextView) convertView.findViewById(R.id.tv_reply_content);
				holder.dateTv = (TextView) convertView.findViewById(R.id.tv_reply_date);
				holder.typeTv = (TextView) convertView.findViewById(R.id.tv_reply_type);
				holder.replyTv = (TextView) convertView.findViewById(R.id.tv_reply_status);
				convertView.setTag(holder);
			}else{
				holder = (FeedItem) convertView.getTag();
			}
			holder.dateTv.setText( TimeUtil.getNewDateFormat(String.valueOf(list.get(position).dateline)));
			holder.typeTv.setText(list.get(position).getType());
			// Status badge: 0 shows "latest reply" in the highlighted style, while 1 ("replied")
			// and -1 ("awaiting reply") use the plain style.
			switch(list.get(position).getStatus()){
			case 0:
				holder.replyTv.setText("最新回复");
				holder.replyTv.setTextColor(getResources().getColor(R.color.color_ef5088));
				holder.replyTv.setBackgroundResource(R.drawable.icon_fenkuang_focus);
				break;
			case 1:
				holder.replyTv.setText("已回复");
				holder.replyTv.setTextColor(getResources().getColor(R.color.color_d2ccc5));
				holder.replyTv.setBackgroundResource(R.drawable.icon_fenkuang);
				break;
			case -1:
				holder.replyTv.setText("待回复");
				holder.replyTv.setTextColor(getResources().getColor(R.color.color_d2ccc5));
				holder.replyTv.setBackgroundResource(R.drawable.icon_fenkuang);
				break;
			}
			holder.contentTv.setText(list.get(position).content);
			return convertView;
		}
		
	}
	
	public class FeedItem{
		TextView contentTv,dateTv,typeTv,replyTv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// id comes from getItemId, so it is the index into list. That entry's fid is passed with
		// request code 0x19, which makes onActivityResult refresh on return.
		FeedBackDetailActivity.startFeedBackDetail(this, list.get((int) id).fid, 0x19);
	}

	/**
	 * Started without a request code, so no result comes back to the caller.
	 */
	public static void startFeedBackList(Context context){
		Intent intent = new Intent(context, FeedBackListActivity.class);
		context.startActivity(intent);
	}
}
