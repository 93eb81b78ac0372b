/*
 * Backs a list of topic tags in which consecutive entries with the same topicType form a group.
 * The first row of each group shows a title named after the type, and every other row shows a
 * divider line instead. refreshView swaps in new data, and setTitleViewShow can turn all group
 * titles off. getView reads both through isShowTitleView, so a change from setTitleViewShow takes
 * effect on the next redraw.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.TopicInfo;

import java.util.ArrayList;

/**
 * 发现页面的搜索标签页的列表adapter
 */
public class DiscoverySearchTopicAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<TopicInfo> list = new ArrayList<TopicInfo>();
	/**
	 * Master switch for group titles; when false, every row gets the divider and no title.
	 */
	private boolean isNeedShowTitleView = true;

	public DiscoverySearchTopicAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 刷新数据
	 * @param topics
	 */
	public void refreshView(ArrayList<TopicInfo> topics) {
		// A null argument is ignored and the current list is kept; otherwise the caller's list
		// object itself is held.
		if (topics != null) {
			list = topics;
			notifyDataSetChanged();
		}
	}

	public ArrayList<TopicInfo> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public TopicInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		final TopicInfo info = list.get(position);
		if (info != null) {
			TempView temp;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_discovery_search_topic_listview_item, null);
				temp = new TempView();
				temp.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
				temp.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
				temp.divideLine = convertView.findViewById(R.id.divideLine);
				convertView.setTag(temp);
			} else {
				temp = (TempView) convertView.getTag();
			}

			// Title and divider are toggled together on every bind because a recycled row keeps
			// the visibility from its last position.
			if (isShowTitleView(position)) {
				temp.titleTextView.setVisibility(View.VISIBLE);
				temp.divideLine.setVisibility(View.GONE);
				String nameText = "";
				// Types other than 1, 2 or 3 get an empty title text.
				if (info.topicType == 1) {
					nameText = "活动标签";
				} else if (info.topicType == 2) {
					nameText = "热门标签";
				} else if (info.topicType == 3) {
					nameText = "我的标签";
				}
				temp.titleTextView.setText(nameText);
			} else {
				temp.titleTextView.setVisibility(View.GONE);
				temp.divideLine.setVisibility(View.VISIBLE);
			}

			temp.contentTextView.setText(info.topicTitle);
			view = convertView;
		}
		return view;
	}

	/**
	 * 设置是否需要展示title的header
	 * @param isShow
	 */
	public void setTitleViewShow(boolean isShow) {
		isNeedShowTitleView = isShow;
	}

	/**
	 * 是否需要展示组标题
	 * @param position
	 * @return
	 */
	private boolean isShowTitleView(int position) {
		if (!isNeedShowTitleView) {
			return false;
		}
		if (position > 0) {
			// A row starts a group when its type differs from the row above; for types [1, 1, 2],
			// titles appear at positions 0 and 2.
			return list.get(position - 1).topicType != list.get(position).topicType;
		}
		return true;
	}

	private class TempView {
		TextView titleTextView;
		TextView contentTextView;
		View divideLine;
	}
}
