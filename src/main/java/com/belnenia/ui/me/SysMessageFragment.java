package com.belnenia.ui.me;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.MessageInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.MessageParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.MWebViewActivity;
import com.belnenia.ui.adapter.MessageCenterListAdapter;
import com.belnenia.ui.discovery.DiscoveryDetailActivity;
import com.belnenia.ui.discovery.DiscoveryTopicActivity;
import com.belnenia.util.StringUtil;

import java.util.ArrayList;

public class SysMessageFragment extends Fragment implements UICallBack, AdapterView.OnItemClickListener, View.OnClickListener{
	
	private static final int GET_MSG_DATA = 1;
	
	private View nodataLayout, errorLayout, loadingView;
	private ListView listView;
	private MessageCenterListAdapter adapter;
	
	private OnNewMsgListener mListener;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_discovery_msg_fragment, container, false);
		initView(v);
		initData();
		return v;
	}
	
	private void initView(View v) {
		nodataLayout = v.findViewById(R.id.include_nodata_layout);
		listView = (ListView) v.findViewById(R.id.listView);
		loadingView = v.findViewById(R.id.loadingView);
		errorLayout = v.findViewById(R.id.errorLayout);
		
		adapter = new MessageCenterListAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		v.findViewById(R.id.retryBtn).setOnClickListener(this);
	}
	
	public void initData(){
		showProgressView();
		getMsgData();
	}


	private void getMsgData() {
		GApp.instance().getWtHttpManager().getSysMsgList(this, GET_MSG_DATA);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		MessageInfo msgInfo = adapter.getItem(position);
		if(msgInfo.type == 0 && msgInfo.subType == 3){
			if(!StringUtil.isEmptyString(msgInfo.url)){
				MWebViewActivity.startWebView(getActivity(), "", msgInfo.url);
			}
			
		}else if(msgInfo.type == 1 && msgInfo.subType == 0){
			if(!StringUtil.isEmptyString(msgInfo.topic)){
				DiscoveryTopicActivity.startThisActivity(getActivity(), msgInfo.topic);
			}
			
		}else{
			//其余消息打开分享详情
			DiscoveryDetailActivity.startDiscoveryDetailActivity(getActivity(), (int)msgInfo.pid);
		}
	}
	
	private int getNewMsgNum(){
		ArrayList<MessageInfo> list = adapter.getList();
		int newNum = 0;
		if(list != null){

			for (MessageInfo messageInfo : list) {
				if(messageInfo.msgStatus == 0){
					newNum++;
				}
			}
			
		}
		
		return newNum;
		
	}
	
	public void refreshList(ArrayList<MessageInfo> list) {
		if(list == null || list.size() == 0){
			showNoDataLayout();
		}else{
			adapter.refreshList(list);
		}
		
		if(mListener != null){
			mListener.onMsgNumChange(getNewMsgNum());
		}
		
		
	}
	
	private void setMsgRead(long mid) {
		GApp.instance().getWtHttpManager().setMsgRead(this, mid, -1);
	}
	
	private void showNoDataLayout(){
		
		nodataLayout.setVisibility(View.VISIBLE); 	
		((TextView)(nodataLayout.findViewById(R.id.noticeTextView))).setText("暂无消息~");
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		
	}
	
	private void showErrorView(){   
		
		nodataLayout.setVisibility(View.GONE); 		
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);	
		
	}

	private void showProgressView() {
		nodataLayout.setVisibility(View.GONE); 
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		
	}
	
	private void showListView(){

		nodataLayout.setVisibility(View.GONE); 		
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);

		}

	@Override
	public void onCacel(int token) {
		
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		
		if(!ResultData.hasSuccess(resultData))
		{
			if(token == GET_MSG_DATA){
				showErrorView();
			}
			return;
		}
		
		switch (token) {
		
		case GET_MSG_DATA:
			showListView();
			MessageParser parser = (MessageParser)resultData.inflater();
			if(mListener != null){
				mListener.onMsgNumChange(getNewMsgNum());
			}
			refreshList(parser.msgList);
			
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		showErrorView();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.retryBtn:
			showListView();
			initData();
			break;
		}
		
	}
	
	public interface OnNewMsgListener{
		
		void onMsgNumChange(int msgNum);
		
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof OnNewMsgListener) {
                mListener = (OnNewMsgListener) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnArticleSelectedListener");
        }
    }


}
