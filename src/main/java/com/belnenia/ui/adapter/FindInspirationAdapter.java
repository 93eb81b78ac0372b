/*
 * Lists inspiration posts, each with a picture, author avatar and name, title and excerpt, grouped
 * by category keyword. A row whose keyword differs from the row above shows a category header.
 * That header's more button opens CategoryInspirationListActivity for the category's display name
 * and keyword. The list is passed in the constructor or replaced through refreshList, and getView
 * reads the neighbouring entry from it to decide on headers.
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
import com.belnenia.entity.InspirationInfo;
import com.belnenia.ui.inspiration.CategoryInspirationListActivity;
import com.belnenia.ui.view.ProgressImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FindInspirationAdapter extends BaseAdapter {
	private ArrayList<InspirationInfo> list;
	private Context context;

	public FindInspirationAdapter(Context context, ArrayList<InspirationInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public InspirationInfo getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<InspirationInfo> getList() {
		return list;
	}

	@Override
	public View getView(int pos, View contentView, ViewGroup parent) {
		InspirationItem item = null;
		// A recycled view without a tag is inflated anew, since the holder is needed to bind.
		if (contentView == null || contentView.getTag() == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.item_find_inspiration_content, null);
			item = new InspirationItem();
			item.contentImageView = (ProgressImageView) contentView.findViewById(R.id.contentImageView);
			item.headImageView = (ImageView) contentView.findViewById(R.id.headImageView);
			item.nameTextView = (TextView) contentView.findViewById(R.id.nameTextView);
			item.titleTextView = (TextView) contentView.findViewById(R.id.titleTextView);
			item.descTextView = (TextView) contentView.findViewById(R.id.descTextView);
			item.categoryLayout = contentView.findViewById(R.id.categoryLayout);
			item.categoryTextView = (TextView) contentView.findViewById(R.id.categoryTextView);
			item.moreView = contentView.findViewById(R.id.moreView);
			contentView.setTag(item);
		} else {
			item = (InspirationItem) contentView.getTag();
		}
		final InspirationInfo info = list.get(pos);
		if (info != null) {
			// Passing the view's own progress listener lets ProgressImageView follow the download
			// of the picture.
			ImageLoader.getInstance().displayImage(info.picUrl, item.contentImageView, null, null, item.contentImageView.getImageProgressListener());
			// The avatar is drawn as a circle, with the same default icon given for all three
			// placeholder slots.
			ImageLoader.getInstance().displayImage(info.userHeadUrl, item.headImageView,
					GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_default, R.drawable.icon_default, R.drawable.icon_default));
			item.nameTextView.setText(info.userName);
			item.titleTextView.setText(info.title);
			item.descTextView.setText(info.excerpt);
			// The header shows on the first row and whenever the previous keyword is null or
			// differs; with keywords [a, a, b], headers appear at positions 0 and 2. Two adjacent
			// null keywords both get a header.
			boolean isShowCategoryLayout = true;
			if (pos > 0) {
				InspirationInfo frontInfo = list.get(pos - 1);
				if (frontInfo.categoryKeyword != null && frontInfo.categoryKeyword.equals(info.categoryKeyword)) {
					isShowCategoryLayout = false;
				}
			}
			if (isShowCategoryLayout) {//不同的时候
				item.categoryLayout.setVisibility(View.VISIBLE);
				item.categoryTextView.setVisibility(View.VISIBLE);
				item.categoryTextView.setText(info.categoryDisplayName);
				item.categoryLayout.setVisibility(isShowCategoryLayout ? View.VISIBLE : View.GONE);
				// A fresh listener is attached on each bind and captures this row's info, so a
				// recycled row never opens the category of its former position.
				item.moreView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CategoryInspirationListActivity.startThisActivity(context, info.categoryDisplayName, info.categoryKeyword);
					}
				});
			} else {
				// Rows inside a group hide the whole header block.
				item.categoryLayout.setVisibility(View.GONE);
			}
		}
		return contentView;
	}

	public class InspirationItem {
		ProgressImageView contentImageView;// 内容的展示图
		ImageView headImageView;// 用户的头像
		TextView nameTextView;// 用户的名称
		TextView titleTextView;// 内容的标题
		TextView descTextView;//内容的描述
		View categoryLayout;//一级分类标题
		TextView categoryTextView;//一级分类标题
		View moreView;//更多
	}

	/**
	 * Replaces the data by reference and redraws; null makes the list empty.
	 */
	public void refreshList(ArrayList<InspirationInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
