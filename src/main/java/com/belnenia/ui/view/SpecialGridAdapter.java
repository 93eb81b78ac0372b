/*
 * Lays out a flat list as rows of `column` cells for a ListView. getCount turns the item count
 * into a row count. getView builds each row once as a horizontal LinearLayout of equal-weight
 * cells from createItemView and caches the cells in a Holder tag. On every bind it asks the
 * subclass to fill each cell through getGridView, passing the flat item index. Cells whose flat
 * index is not below getNormalListSize are made invisible rather than removed, so the last row
 * keeps its column widths.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 多条目Gridview&ListView
 * </p>
 * 
 */
public abstract class SpecialGridAdapter extends BaseAdapter {
	protected Context mContext;
	private List list = new ArrayList();
	private int column = 3;// 默认分成3列
	private int columMargin = 0;// 两边留白

	public SpecialGridAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public SpecialGridAdapter(Context mContext, List list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {

		int size = 0;
		if (list == null) {
			size = 0;
		} else {
			size = list.size();
			// Rounds up: 7 items in 3 columns give 7 / 3 = 2 full rows plus 1 partial row, so 3
			// rows.
			int extra = size % column == 0 ? 0 : 1;
			size = size / column + extra;
		}
		return size;
	}

	/**
	 * Caps which flat indexes getView shows. With this default of 0 every cell is hidden, so a
	 * subclass that fills cells overrides it.
	 */
	public int getNormalListSize() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			LinearLayout grid = new LinearLayout(mContext);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);

			grid.setLayoutParams(lp);
			for (int i = 0; i < column; i++) {
				View gridItem = createItemView();
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				// Outer edges get the full margin and inner sides half, so neighbouring cells end
				// up about one full margin apart. With 20 px and 3 columns the cells get 20/10,
				// 10/10 and 10/20.
				if (i == 0) {
					llp.leftMargin = columMargin;
					llp.rightMargin = columMargin / 2;
				} else if (i == column - 1) {
					llp.leftMargin = columMargin / 2;
					llp.rightMargin = columMargin;
				} else {
					llp.leftMargin = columMargin / 2;
					llp.rightMargin = columMargin / 2;
				}
				gridItem.setLayoutParams(llp);
				grid.addView(gridItem);
				holder.views[i] = gridItem;
			}
			convertView = grid;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Row 2 with 3 columns covers flat indexes 6, 7 and 8. If getNormalListSize is 7, only
		// index 6 is shown.
		int bigPosition =  position * column;
		int normalSize = getNormalListSize();
		for (int i = 0; i < column; i++) {
			if (bigPosition + i < normalSize) {
				holder.views[i].setVisibility(View.VISIBLE);
				getGridView(bigPosition + i, holder.views[i],
						(ViewGroup) convertView);
			} else {
				holder.views[i].setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public void setColumMargin(int pix) {
		columMargin = pix;
	}

	public View[] getViewsByConvertView(View convertView) {

		// Without a Holder tag the caller gets an array of `column` nulls.
		View[] views = new View[column];

		if (convertView != null && convertView.getTag() != null) {
			Holder holder = (Holder) convertView.getTag();
			views = holder.views;
		}

		return views;
	}

	public List getArrayList() {
		return list;
	}

	public void setArrayList(List list) {
		this.list = list;
	}

	/**
	 * The array length is taken from column when the row is first built.
	 */
	private class Holder {
		View[] views = new View[column];
	}

	public abstract View createItemView();

	public abstract void getGridView(int position, View convertView,
			ViewGroup parent);
}
