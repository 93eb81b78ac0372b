/*
 * Shows shops in a list, with each row holding the brand's circular logo, the brand and shop
 * names, the address, two optional badges and the shop distance. refreshView swaps in a new list
 * and redraws. getView reuses rows through the TempView holder kept in each row's tag.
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
import com.belnenia.entity.ShopBaseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShopDiscountAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ShopBaseInfo> list;

	public ShopDiscountAdapter(Context context, ArrayList<ShopBaseInfo> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refreshView(ArrayList<ShopBaseInfo> sourceList) {
		// Null is ignored, so the current rows stay on screen.
		if (sourceList != null) {
			list = sourceList;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ShopBaseInfo getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup vg) {
		final ShopBaseInfo shop = list.get(pos);
		if (shop == null) {
			return null;
		}

		TempView tv = null;
		// The holder is built only when a row is inflated; recycled rows return their holder from
		// the tag.
		if (v == null) {
			tv = new TempView();
			v = inflater.inflate(R.layout.map_list_shop_item, null);
			tv.logoImageView = (ImageView) v.findViewById(R.id.logoImageView);
			tv.brandNameTextView = (TextView) v
					.findViewById(R.id.brandNameTextView);
			tv.shopNameTextView = (TextView) v
					.findViewById(R.id.shopNameTextView);
			tv.addressTextView = (TextView) v
					.findViewById(R.id.addressTextView);
			tv.discountImageView = (View) v
					.findViewById(R.id.discountImageView);
			tv.secondDiscountImageView = (View) v
					.findViewById(R.id.secondDiscountImageView);
			tv.disTextView = (TextView) v.findViewById(R.id.disTextView);
			v.setTag(tv);
		} else {
			tv = (TempView) v.getTag();
		}

		// The same default circle icon is passed for all three placeholder images.
		ImageLoader.getInstance().displayImage(
				shop.brandObj.logo,
				tv.logoImageView,
				GApp.instance().getCircleDisplayImageOptions(
						R.drawable.brand_default_circle_icon,
						R.drawable.brand_default_circle_icon,
						R.drawable.brand_default_circle_icon));
		tv.brandNameTextView.setText(shop.brandObj.brandDisplayName);
		tv.shopNameTextView.setText(shop.shopName);
		tv.addressTextView.setText(shop.shopAddress);

		// A gvip above zero shows the first badge and any other value hides it, which also resets
		// a recycled row; discount drives the second badge the same way.
		if (shop.gvip > 0) {
			tv.discountImageView.setVisibility(View.VISIBLE);
		} else {
			tv.discountImageView.setVisibility(View.GONE);
		}

		if (shop.discount > 0) {
			tv.secondDiscountImageView.setVisibility(View.VISIBLE);
		} else {
			tv.secondDiscountImageView.setVisibility(View.GONE);
		}

		// Divides by 1000 and keeps at most one decimal with no trailing zeros: 1234 gives "1.2"
		// and 3000 gives "3".
		DecimalFormat df = new DecimalFormat("###.#");
		String disStr = df.format(shop.shopDistance / 1000D);
		tv.disTextView.setText(disStr);
		return v;
	}

	private class TempView {
		public ImageView logoImageView;
		public TextView brandNameTextView;
		public TextView shopNameTextView;
		public TextView addressTextView;
		public View discountImageView;
		public View secondDiscountImageView;
		public TextView disTextView;
	}

}
