/*
 * Binds inspiration entries to rows with a content picture, the author's avatar, the author's
 * name, a title and an excerpt. A TempView-style holder, InspirationItem, is kept in each row's
 * tag so reused rows skip the findViewById calls. refreshList replaces the list and tells the view
 * to redraw, and a null list gives zero rows.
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
import com.belnenia.ui.view.ProgressImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Inspiration List
 */
public class CategoryInspirationListAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<InspirationInfo> list;

	public CategoryInspirationListAdapter(Context c, ArrayList<InspirationInfo> mlist) {
		this.context = c;
		this.list = mlist;
	}

	@Override
	public int getCount() {
		return (null == list) ? 0 : list.size();
	}

	@Override
	public InspirationInfo getItem(int arg0) {
		// A null list gives a null item instead of an exception.
		return (null == list) ? null : list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pos, View v, ViewGroup pv) {
		InspirationItem item;
		// A reused view without a tag is inflated again, because the else branch casts the tag to
		// InspirationItem.
		if (v == null || v.getTag() == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_inspiration_content, null);
			item = new InspirationItem();
			item.contentImageView = (ProgressImageView) v.findViewById(R.id.contentImageView);
			item.headImageView = (ImageView) v.findViewById(R.id.headImageView);
			item.nameTextView = (TextView) v.findViewById(R.id.nameTextView);
			item.titleTextView = (TextView) v.findViewById(R.id.titleTextView);
			item.descTextView = (TextView) v.findViewById(R.id.descTextView);

			v.setTag(item);
		} else {
			item = (InspirationItem) v.getTag();
		}
		InspirationInfo info = list.get(pos);
		// A null entry skips all binding, so the returned row keeps whatever content it already
		// had.
		if (info != null) {

			// The content picture reports download progress to its ProgressImageView through the
			// view's own listener.
			ImageLoader.getInstance().displayImage(info.picUrl, item.contentImageView, null, null,
					item.contentImageView.getImageProgressListener());
			// The avatar is loaded with circle display options, and the same default icon is
			// passed for all three drawable arguments.
			ImageLoader.getInstance().displayImage(info.userHeadUrl, item.headImageView,
					GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_default, R.drawable.icon_default, R.drawable.icon_default));

			item.nameTextView.setText(info.userName);
			item.titleTextView.setText(info.title);
			item.descTextView.setText(info.excerpt);
		}
		return v;
	}

	public void refreshList(ArrayList<InspirationInfo> list) {
		// Accepts null, which then counts as an empty list.
		this.list = list;
		notifyDataSetChanged();
	}

	public class InspirationItem {
		ProgressImageView contentImageView;
		ImageView headImageView;
		TextView nameTextView;
		TextView titleTextView;
		TextView descTextView;
	}
}
