/*
 * Binds category entries to rows that each show a title and an image. ImageLoader downloads the
 * image and reports its progress to the row's ProgressImageView. refreshList swaps in a new list,
 * and a null list gives zero rows.
 */
package com.belnenia.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.CategoryInfo;
import com.belnenia.ui.view.ProgressImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 *         设施列表适配器
 * 
 */
public class CategoryAdapter extends BaseAdapter {

	private Context context;
	/** 服务列表 */
	private ArrayList<CategoryInfo> mlist = null;

	public CategoryAdapter(Context context, ArrayList<CategoryInfo> list) {
		this.mlist = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public CategoryInfo getItem(int pos) {
		// With no list this gives null instead of throwing.
		if (mlist == null) {
			return null;
		}
		return mlist.get(pos);
	}

	public ArrayList<CategoryInfo> getList() {
		return mlist;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int pos, View vs, ViewGroup root) {
		Item item;
		// Inflates a row and its holder only when no view is offered for reuse; otherwise it reads
		// the holder from the tag.
		if (vs == null) {
			vs = LayoutInflater.from(context).inflate(R.layout.item_category, null);
			item = new Item();
			item.imageView = (ProgressImageView) vs.findViewById(R.id.imageView);
			item.textView = (TextView) vs.findViewById(R.id.textView);
			vs.setTag(item);
		} else {
			item = (Item) vs.getTag();
		}
		CategoryInfo info = mlist.get(pos);
		item.textView.setText(info.title);
		// No display options or loading listener are given. The progress listener comes from the
		// image view itself.
		ImageLoader.getInstance().displayImage(info.imageUrl, item.imageView, null, null,
				item.imageView.getImageProgressListener());
		return vs;
	}

	public void refreshList(ArrayList<CategoryInfo> list) {
		// Unlike the other refresh methods, this stores null as well, which getCount and getItem
		// then treat as empty.
		this.mlist = list;
		notifyDataSetChanged();
	}

	public class Item {
		private ProgressImageView imageView;
		private TextView textView;
	}

}
