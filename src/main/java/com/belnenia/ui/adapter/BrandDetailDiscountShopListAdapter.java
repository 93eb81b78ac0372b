/*
 * Feeds a list of shops to a list view that shows only the first shop until expanded, then every
 * shop. getCount reads the isExpand flag, and expand and collaps set that flag before calling
 * notifyDataSetChanged so the view asks for the count again. getTotalCount reports the full size
 * in either state. getView inflates a row once, keeps its child views in a TempView tag, and fills
 * in the name, the distance and four badge icons from the shop fields.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.ShopBaseInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 
 *         品牌Discount列表适配器
 * 
 */
public class BrandDetailDiscountShopListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<ShopBaseInfo> list;

	/**
	 * Starts collapsed, so a new adapter shows at most one row until expand is called.
	 */
	private boolean isExpand = false;

	public BrandDetailDiscountShopListAdapter(Context context, ArrayList<ShopBaseInfo> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 刷新页面
	 * 
	 * @param mlist
	 *            品牌Discount列表
	 */
	public void refreshView(ArrayList<ShopBaseInfo> mlist) {
		// A null argument is ignored, which leaves the current list and the rows unchanged.
		if (mlist != null) {
			list = mlist;
			notifyDataSetChanged();
		}
	}

	public ArrayList<ShopBaseInfo> getList() {
		return list;
	}

	@Override
	public int getCount() {
		if (list != null) {
			if (isExpand) {
				return list.size();
			}
			// When collapsed, a non-empty list gives one row and an empty list gives none; for
			// example, five shops give a count of 1 collapsed and 5 expanded.
			return list.size() == 0 ? 0 : 1;
		}
		return 0;
	}

	public int getTotalCount() {
		// Gives the size of the whole list whatever the expand state is, unlike getCount.
		return (null == list) ? 0 : list.size();
	}

	@Override
	public ShopBaseInfo getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = null;
		ShopBaseInfo info = list.get(position);
		if (info != null) {
			TempView tempView = null;
			// A recycled view without a tag is inflated again too, because the else branch casts
			// getTag to TempView.
			if (convertView == null || null == convertView.getTag()) {
				convertView = inflater.inflate(R.layout.activity_brand_detail_discount_list_item, null);
				tempView = new TempView();
				tempView.discountShopNameTextView = (TextView) convertView.findViewById(R.id.discountShopNameTextView);
				tempView.discountShopDisTextView = (TextView) convertView.findViewById(R.id.discountShopDisTextView);
				tempView.disIv = (ImageView) convertView.findViewById(R.id.brand_detail_item_discount);
				tempView.gvipIv = (ImageView) convertView.findViewById(R.id.brand_detail_item_gvip);
				tempView.saleIv = (ImageView) convertView.findViewById(R.id.brand_detail_item_sale);
				tempView.largeIv = (ImageView) convertView.findViewById(R.id.brand_detail_item_big_sale);

				convertView.setTag(tempView);
			} else {
				tempView = (TempView) convertView.getTag();
			}
			tempView.discountShopNameTextView.setText(info.shopName);
			DecimalFormat df = new DecimalFormat("###.#");
			// The distance is divided by 1000 and shown with at most one decimal and no trailing
			// zero; for example, 1234 gives "1.2" and 2000 gives "2".
			String disStr = df.format(((double) info.shopDistance / 1000));
			tempView.discountShopDisTextView.setText(disStr);

			// Each badge shows only when its field is positive. GONE is set as well as VISIBLE
			// because a recycled row keeps the visibility it had for its previous shop.
			tempView.disIv.setVisibility(info.discount > 0 ? View.VISIBLE : View.GONE);
			tempView.gvipIv.setVisibility(info.gvip > 0 ? View.VISIBLE : View.GONE);
			tempView.saleIv.setVisibility(info.rebate_count > 0 ? View.VISIBLE : View.GONE);
			tempView.largeIv
					.setVisibility(info.mallDiscount > 0 ? View.VISIBLE : View.GONE);
			view = convertView;
		}
		return view;
	}

	/**
	 * Holds the row's child views so a reused row skips the findViewById lookups.
	 */
	private class TempView {

		TextView discountShopNameTextView;
		TextView discountShopDisTextView;
		ImageView disIv;
		ImageView gvipIv;
		ImageView saleIv;
		ImageView largeIv;

	}

	public boolean isExpand() {
		return isExpand;
	}

	public void expand() {
		// Each state change calls notifyDataSetChanged so that the count from getCount takes
		// effect.
		isExpand = true;
		notifyDataSetChanged();
	}

	public void collaps() {
		isExpand = false;
		notifyDataSetChanged();
	}

}
