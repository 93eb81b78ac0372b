/*
 * Builds the related-goods list under a goods detail page as rows of two cells, drawn from two
 * sections: relaLookGoods first, then relaCategoryGoods. Each section is padded to an even number
 * of cells, so a flat cell index maps to row index / 2. getItem turns that index back into an
 * entry, or into null for a padding cell. The first row of each section carries a title, and
 * tapping a cell's image opens GoodsDetailActivity for that goods id.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.GoodsBaseInfo;
import com.belnenia.ui.activity.GoodsDetailActivity;
import com.belnenia.ui.view.ProgressImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CropBitmapDisplayer;

import java.util.ArrayList;

import com.belnenia.util.Utils;

public class GoodsDetailListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GoodsBaseInfo> relaLookGoods;
	private ArrayList<GoodsBaseInfo> relaCategoryGoods;
	private LayoutInflater inflater;
	private DisplayImageOptions option;

	public GoodsDetailListAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shared options for every cell image: a background colour while loading, for empty URLs
		// and on failure; memory and disk caching; and a crop to a 150dp square in RGB_565.
		option = new DisplayImageOptions.Builder().showImageOnLoading(R.color.image_default_bg).showImageForEmptyUri(R.color.image_default_bg)
				.showImageOnFail(R.color.image_default_bg).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new CropBitmapDisplayer(Utils.dipToPx(context, 150), Utils.dipToPx(context, 150))).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void refreshView(ArrayList<GoodsBaseInfo> relaLookGoods, ArrayList<GoodsBaseInfo> relaCategoryGoods) {
		// The update is skipped only when both lists are null; otherwise both fields are replaced,
		// so a section passed as null is dropped.
		if (relaLookGoods != null || relaCategoryGoods != null) {
			this.relaLookGoods = relaLookGoods;
			this.relaCategoryGoods = relaCategoryGoods;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		if (relaLookGoods != null) {
			// Rows per section are the size rounded up to whole pairs; 5 look goods and 3 category
			// goods give 3 + 2 = 5 rows.
			count += relaLookGoods.size() / 2 + relaLookGoods.size() % 2;
		}
		if (relaCategoryGoods != null) {
			count += relaCategoryGoods.size() / 2 + relaCategoryGoods.size() % 2;
		}
		return count;
	}

	@Override
	public GoodsBaseInfo getItem(int index) {
		// Looks up index in relaLookGoods if it is in range, otherwise in relaCategoryGoods at index
		// minus the look section's cell count (its size rounded up to even).
		int lookSize = relaLookGoods != null ? relaLookGoods.size() : 0;
		if (index < lookSize) {
			return relaLookGoods.get(index);
		}
		// Skips the padding cell of an odd look section: with lookSize 5, index 5 gives -1 and so
		// null, while index 6 gives category item 0.
		int relaIndex = index - lookSize - lookSize % 2;
		return relaCategoryGoods != null && relaIndex >= 0 && relaCategoryGoods.size() > relaIndex ? relaCategoryGoods.get(relaIndex) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TempView temp;
		if (convertView == null || convertView.getTag() == null) {
			temp = new TempView();
			convertView = inflater.inflate(R.layout.item_goods_detail_relation_double, null);
			temp.titleLayout = convertView.findViewById(R.id.titleLayout);
			temp.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			temp.itemLayout1 = (convertView.findViewById(R.id.itemLayout1));
			temp.itemLayout2 = (convertView.findViewById(R.id.itemLayout2));
			convertView.setTag(temp);
		} else {
			temp = (TempView) convertView.getTag();
		}
		// Flat index of this row's left cell.
		int index = position * 2;
		// The first row titles whichever section comes first; with an empty or null look section,
		// the list starts with the category section.
		if (index == 0) {
			temp.titleLayout.setVisibility(View.VISIBLE);
			if (relaLookGoods != null && relaLookGoods.size() > 0) {
				temp.titleTextView.setText("心情搭配");
			} else {
				temp.titleTextView.setText("相关推荐");
			}
		} else {
			// The category section starts at lookSize rounded up to even, so with 5 look goods its
			// title sits on row 3 (index 6).
			if (relaLookGoods != null && (index == relaLookGoods.size() || index == relaLookGoods.size() + 1)) {
				temp.titleLayout.setVisibility(View.VISIBLE);
				temp.titleTextView.setText("相关推荐");
			} else {
				temp.titleLayout.setVisibility(View.GONE);
			}
		}

		GoodsBaseInfo info1 = getItem(index);
		GoodsBaseInfo info2 = null;
		// In the look section the right cell is filled only if another look item exists, so an odd
		// section ends with an empty right cell rather than borrowing a category item.
		if (relaLookGoods != null && index < relaLookGoods.size()) {//如果是最后一个item且是在有心情数据的情况下
			if (index + 1 < relaLookGoods.size()) {
				info2 = getItem(index + 1);
			}
		} else if (position == getCount() - 1) {//如果是最后一行
			if (relaCategoryGoods.size() % 2 == 0) {
				info2 = getItem(index + 1);
			}
		} else {
			info2 = getItem(index + 1);
		}
		setItemView(temp.itemLayout1, info1);
		setItemView(temp.itemLayout2, info2);
		return convertView;
	}

	private void setItemView(View item, final GoodsBaseInfo info) {
		// INVISIBLE keeps the cell's space in the row, so a lone item does not stretch or shift.
		if (info == null) {
			item.setVisibility(View.INVISIBLE);
		} else {
			item.setVisibility(View.VISIBLE);
			ProgressImageView imageView = (ProgressImageView) item.findViewById(R.id.imageView);
			TextView priceTextView = (TextView) item.findViewById(R.id.priceTextView);
			View lookImageView = item.findViewById(R.id.lookImageView);
			TextView firstTextView = (TextView) item.findViewById(R.id.firstTextView);
			TextView secondTextView = (TextView) item.findViewById(R.id.secondTextView);
			ImageLoader.getInstance().displayImage(info.image, imageView, option, null, imageView.getImageProgressListener());
			priceTextView.setVisibility(View.VISIBLE);
			priceTextView.setText("￥" + info.price);
			lookImageView.setVisibility(View.GONE);
			secondTextView.setVisibility(View.VISIBLE);
			firstTextView.setText(info.brandName);
			secondTextView.setText(info.name);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the image gets this listener, and goods with an id of 0 or below open
					// nothing.
					switch (v.getId()) {
					case R.id.imageView:
						if (info.id > 0) {
							GoodsDetailActivity.startGoodsDetailActivity(context, info.id);
						}
						break;
					default:
						break;
					}
				}
			};
			imageView.setOnClickListener(listener);
		}
	}

	public class TempView {
		private View titleLayout;
		private TextView titleTextView;
		private View itemLayout1;
		private View itemLayout2;
	}
}
