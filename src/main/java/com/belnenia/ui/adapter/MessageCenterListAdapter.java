/*
 * Lists messages in the message center, one row per MessageInfo, and reuses recycled rows through
 * a ViewHolder kept in each row's tag. Each bind sets the sender icon, the title and an unread
 * mark driven by msgStatus. It also sets a caption that differs between a plain comment and a
 * reply with quoted text, the body rendered by TopicTextHelper, and an optional post thumbnail.
 * refreshList and setMsgRead change the data and then call notifyDataSetChanged so the list
 * redraws.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.MessageInfo;
import com.belnenia.methods.TopicTextHelper;
import com.belnenia.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 消息中心列表
 * 
 */
public class MessageCenterListAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * The empty list is replaced by the constructor argument, which may itself be null. getCount
	 * treats null as zero rows.
	 */
	private ArrayList<MessageInfo>list=new ArrayList<MessageInfo>();
	private LayoutInflater inflater;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public MessageCenterListAdapter(Context context, ArrayList<MessageInfo> list){
		
		this.context=context;
		this.list=list;
		// The inflater is fetched once here and reused for every new row.
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void refreshList(ArrayList<MessageInfo> list){
		
		// A null list is ignored, and the current list stays on screen.
		if(list!=null){
			this.list=list;
			notifyDataSetChanged();
		}
	}
	
	/*获取messageList*/
	public ArrayList<MessageInfo> getList(){
		
		// Returns the live list, not a copy, so changes made through it appear after the next
		// notifyDataSetChanged.
		return this.list;
	}

	@Override
	public int getCount() {
		
		return list==null?0:list.size();
	}

	@Override
	public MessageInfo getItem(int index) {
		
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MessageInfo messageInfo=list.get(position);
		if(messageInfo==null){
			
			return null;
		}
		
		ViewHolder viewHolder;
		// Only a new row looks up its child views. A recycled row takes them back from its tag.
		if(convertView == null){
			
			viewHolder = new ViewHolder();
			convertView =inflater.inflate(R.layout.activity_message_list_item, null);
			viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			viewHolder.newImageView = (ImageView) convertView.findViewById(R.id.newImageView);
			viewHolder.shuomingTextView = (TextView) convertView.findViewById(R.id.shuomingTextView);
			viewHolder.quoteTextView = (TextView) convertView.findViewById(R.id.quoteTextView);
			viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
			viewHolder.postImageView = (ImageView) convertView.findViewById(R.id.postImageView);
			convertView.setTag(viewHolder);
		}else{
			
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The icon is loaded again on every bind, with the same default drawable passed in all
		// three slots of the circular display options.
		imageLoader.displayImage(messageInfo.iconUrl, viewHolder.iconImageView, GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_default, R.drawable.icon_default, R.drawable.icon_default));
		viewHolder.titleTextView.setText(messageInfo.msgTitle);
		// A msgStatus of 0 shows the unread mark. setMsgRead sets the status to 1, which hides the
		// mark.
		viewHolder.newImageView.setVisibility(messageInfo.msgStatus==0 ? View.VISIBLE : View.GONE);
		
		String shuoming;
		// Both branches set quoteTextView's visibility, so a recycled row that showed a quote does
		// not keep it.
		if(StringUtil.isEmptyString(messageInfo.quote)){
			
			shuoming="给您留下了评论";
			viewHolder.quoteTextView.setVisibility(View.GONE);
		}else{
			
			shuoming="回复了您的评论";
			viewHolder.quoteTextView.setVisibility(View.VISIBLE);
			viewHolder.quoteTextView.setText("回复了\""+ messageInfo.quote+"\":");
		}
		// The caption joins the update time, a space and the phrase chosen above.
		viewHolder.shuomingTextView.setText(messageInfo.updateTime+" "+shuoming);
			
		TopicTextHelper.getInstance().setContentText(context, viewHolder.contentTextView, messageInfo.msgContent);
		
		// Hiding the thumbnail when there is no URL keeps a recycled row from showing the previous
		// message's picture.
		if(!StringUtil.isEmptyString(messageInfo.postImageUrl)){
			
			viewHolder.postImageView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(messageInfo.postImageUrl, viewHolder.postImageView);
		}else{
			
			viewHolder.postImageView.setVisibility(View.GONE);
		}
		
		return convertView;
	} 
	
	/**
	 * Caches the row's child views so getView can skip findViewById for recycled rows.
	 */
	private class ViewHolder{
		
		ImageView iconImageView;//头像
		TextView titleTextView;//标题
		ImageView newImageView;//未读标志
		TextView shuomingTextView;//回复说明
		TextView quoteTextView;//引用
		TextView contentTextView;//消息内容
		ImageView postImageView;//缩略图
	}
	
	/*标记用户已阅读消息*/
	public void setMsgRead(int position){
		
		// The item is changed in place and stored back at its index. An out-of-range position
		// throws from ArrayList.get.
		MessageInfo msgInfo = list.get(position);
		msgInfo.msgStatus=1;
		list.set(position, msgInfo);
		notifyDataSetChanged();
	}
}
