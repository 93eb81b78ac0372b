/*
 * Binds a list of favorites of four kinds (brand, mall, shop and item) to rows of one shared
 * layout. getView inflates the layout only when no tagged row can be reused. It caches the row's
 * views in a MyFavoriteItem holder stored as the row's tag. It then picks a branch by the entry's
 * type string to fill the title and show or hide each optional view. Each branch sets the
 * visibility of every optional view, so a recycled row keeps nothing from the kind it showed
 * before. The rounded picture is loaded through the shared ImageLoader for every non-null entry.
 */
package com.belnenia.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.entity.FavoriteInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyFavoriteAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so a caller that edits this list must call
	 * notifyDataSetChanged before the rows redraw.
	 */
	private ArrayList<FavoriteInfo> data;
	private Context context;

	public MyFavoriteAdapter(Context context, ArrayList<FavoriteInfo> data) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyFavoriteItem mItem = null;
		// A recycled row without a tag is treated like no row at all and reinflated, because the
		// holder is needed below.
		if (convertView == null || convertView.getTag() == null) {
			// With a null parent, the layout_ attributes on the XML root are not applied and the
			// list supplies default params.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_favorite, null);
			mItem = new MyFavoriteItem();
			mItem.picIv = (ImageView) convertView
					.findViewById(R.id.item_favorite_iv);
			mItem.titleTv = (TextView) convertView
					.findViewById(R.id.item_title);
			mItem.infoTv = (TextView) convertView
					.findViewById(R.id.item_info_tag);
			mItem.brandTv = (TextView) convertView
					.findViewById(R.id.item_tag_brand);
			mItem.distanceTv = (TextView) convertView
					.findViewById(R.id.item_road_num);
			mItem.locationTv = (TextView) convertView
					.findViewById(R.id.item_tag_location);
			mItem.mallTv = (TextView) convertView
					.findViewById(R.id.item_tag_shop);
			mItem.img_discount = (ImageView) convertView
					.findViewById(R.id.item_img_tag_discount);
			mItem.img_gvipIv = (ImageView) convertView
					.findViewById(R.id.item_img_tag_gvip);
			mItem.img_saleIv = (ImageView) convertView
					.findViewById(R.id.item_img_tag_sale);
			mItem.img_promotionIv = (ImageView) convertView
					.findViewById(R.id.item_img_tag_big_sale);
			mItem.roadTagTv = (TextView) convertView
					.findViewById(R.id.item_road_tv);
			// Storing the holder lets later calls for this row skip every findViewById lookup.
			convertView.setTag(mItem);
		} else {
			mItem = (MyFavoriteItem) convertView.getTag();
		}
		FavoriteInfo info = data.get(position);
		// A null entry skips all binding, including the picture, so a recycled row keeps whatever
		// it showed last.
		if (info != null) {
			// The constant comes first in equals, so a null type matches no branch instead of
			// throwing. A type outside the four also falls through and leaves the text and tag
			// views as last bound.
			if ("brand".equals(info.type)) {
				// 品牌
				mItem.titleTv.setText(info.brand_name);
				mItem.infoTv.setVisibility(View.VISIBLE);
				// Only brand rows show the info line, which is parsed from HTML markup into styled
				// text.
				mItem.infoTv.setText(Html.fromHtml(info.info));
				// Each tag image appears only for a strictly positive flag, and zero or negative
				// hides it. The same four checks repeat in every branch.
				mItem.img_discount.setVisibility(info.discount > 0 ? View.VISIBLE
						: View.GONE);
				mItem.img_saleIv
						.setVisibility(info.coupon > 0 ? View.VISIBLE
								: View.GONE);
				mItem.img_gvipIv.setVisibility(info.gvip > 0 ? View.VISIBLE
						: View.GONE);
				mItem.img_promotionIv
						.setVisibility(info.promotion > 0 ? View.VISIBLE
								: View.GONE);
				// Brand rows hide every location view. The distance text size is left unset
				// because that view is gone.
				mItem.distanceTv.setVisibility(View.GONE);
				mItem.locationTv.setVisibility(View.GONE);
				mItem.mallTv.setVisibility(View.GONE);
				mItem.brandTv.setVisibility(View.GONE);
				mItem.roadTagTv.setVisibility(View.GONE);
			} else if ("mall".equals(info.type)) {
				// 商场
				mItem.titleTv.setText(info.mall_name);
				mItem.infoTv.setVisibility(View.GONE);
				mItem.img_discount.setVisibility(info.discount > 0 ? View.VISIBLE
						: View.GONE);
				mItem.img_saleIv
						.setVisibility(info.coupon > 0 ? View.VISIBLE
								: View.GONE);
				mItem.img_gvipIv.setVisibility(info.gvip > 0 ? View.VISIBLE
						: View.GONE);
				mItem.img_promotionIv
						.setVisibility(info.promotion > 0 ? View.VISIBLE
								: View.GONE);
				mItem.distanceTv.setVisibility(View.VISIBLE);
				// The distance is divided by 1000 and shown with at most one decimal and no
				// trailing zero: 12340 gives "12.3" and 5000 gives "5".
				mItem.distanceTv.setText(new DecimalFormat("###.#")
						.format(info.distance / 1000.0));
				mItem.locationTv.setVisibility(View.VISIBLE);
				mItem.locationTv.setText(info.address);
				mItem.mallTv.setVisibility(View.GONE);
				mItem.brandTv.setVisibility(View.GONE);
				mItem.roadTagTv.setVisibility(View.VISIBLE);
				// The threshold tests the undivided distance, not the shown value. 12340 is at
				// least 10 and gets 15 sp, and only raw values under 10 get 20 sp.
				if (info.distance >= 10.) {
					mItem.distanceTv.setTextSize(15);
				} else {
					mItem.distanceTv.setTextSize(20);
				}
			} else if ("shop".equals(info.type)) {
				// 店铺
				mItem.titleTv.setText(info.brand_name);
				mItem.infoTv.setVisibility(View.GONE);
				mItem.img_discount.setVisibility(info.discount > 0 ? View.VISIBLE
						: View.GONE);
				mItem.img_saleIv
						.setVisibility(info.coupon > 0 ? View.VISIBLE
								: View.GONE);
				mItem.img_gvipIv.setVisibility(info.gvip > 0 ? View.VISIBLE
						: View.GONE);
				mItem.img_promotionIv
						.setVisibility(info.promotion > 0 ? View.VISIBLE
								: View.GONE);
				mItem.distanceTv.setVisibility(View.VISIBLE);
				mItem.distanceTv.setText(new DecimalFormat("###.#")
						.format(info.distance / 1000.0));
				mItem.locationTv.setVisibility(View.VISIBLE);
				mItem.locationTv.setText(info.address);
				// Shop rows add the shop_name line to what a mall row shows, and the brand line
				// stays hidden.
				mItem.mallTv.setVisibility(View.VISIBLE);
				mItem.mallTv.setText(info.shop_name);
				mItem.brandTv.setVisibility(View.GONE);
				mItem.roadTagTv.setVisibility(View.VISIBLE);
				if (info.distance >= 10.) {
					mItem.distanceTv.setTextSize(15);
				} else {
					mItem.distanceTv.setTextSize(20);
				}
			} else if ("item".equals(info.type)) {
				// 单品
				mItem.titleTv.setText(info.item_name);
				mItem.infoTv.setVisibility(View.GONE);
				mItem.img_discount.setVisibility(info.discount > 0 ? View.VISIBLE
						: View.GONE);
				mItem.img_saleIv
						.setVisibility(info.coupon > 0 ? View.VISIBLE
								: View.GONE);
				mItem.img_gvipIv.setVisibility(info.gvip > 0 ? View.VISIBLE
						: View.GONE);
				mItem.img_promotionIv
						.setVisibility(info.promotion > 0 ? View.VISIBLE
								: View.GONE);
				mItem.distanceTv.setVisibility(View.VISIBLE);
				mItem.distanceTv.setText(new DecimalFormat("###.#")
						.format(info.distance / 1000.0));
				// Item rows drop the address but show the shop and brand lines, and keep the
				// distance and its size rule.
				mItem.locationTv.setVisibility(View.GONE);
				mItem.mallTv.setVisibility(View.VISIBLE);
				mItem.mallTv.setText(info.shop_name);
				mItem.brandTv.setVisibility(View.VISIBLE);
				mItem.brandTv.setText(info.brand_name);
				mItem.roadTagTv.setVisibility(View.VISIBLE);
				if (info.distance >= 10.) {
					mItem.distanceTv.setTextSize(15);
				} else {
					mItem.distanceTv.setTextSize(20);
				}
			}
			// Loaded for any non-null entry whatever its type, using the app's shared rounded
			// options with argument 15.
			ImageLoader.getInstance().displayImage(info.image, mItem.picIv,
					GApp.instance().getRoundDisplayImageOptions(15));
		}
		return convertView;
	}

	/**
	 * Holds one row's views, found once at inflation and read back from the row's tag on reuse.
	 */
	public class MyFavoriteItem {
		public ImageView picIv, img_gvipIv, img_saleIv, img_promotionIv,img_discount;
		public TextView titleTv, infoTv, brandTv, mallTv, locationTv,
				distanceTv, roadTagTv;
	}
}
