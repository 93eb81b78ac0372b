/*
 * Displays a list of discounts as a gallery under a row of type tabs, with a cursor that slides
 * between tabs, a description line and an action label. refreshList decides from the types present
 * whether to show three tabs (types 4, 1 and 2, each marked available or not) or a single
 * promotion tab when type 3 appears. Selecting a gallery item updates the description, the action
 * label and the cursor, and reports to OnDiscountListener. Tapping a tab selects the first item of
 * its type, and tapping the label forwards the current item by type.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.entity.Discount;
import com.belnenia.ui.adapter.DiscountGalleryAdapter;
import com.belnenia.util.StringUtil;

import java.util.ArrayList;

import com.belnenia.util.Utils;

/**
 * 折扣Widget
 * 
 */
public class DiscountCommonView extends LinearLayout implements View.OnClickListener {
	/**
	 * Shared by refreshList, the selection listener, setIndexPosition and onClick; null hides the
	 * whole widget.
	 */
	private ArrayList<Discount> discountList;
	private OnDiscountListener listener;

	private ImageView cashTitleImageView;
	private ImageView gvipCardImageView;
	private ImageView discountImageView;
	private ImageView promotionImageView;
	private ImageView cursorImageView;
	private TextView declareTextView;
	private TextView descTextView;
	private DiscountGallery discountGallery;

	private DiscountGalleryAdapter adapter;
	private boolean isMallType = false;
	/**
	 * Index of the item the cursor last moved to; -1 means none yet, so the first selection always
	 * counts as a change.
	 */
	private int currentPosition = -1;
	

	public DiscountCommonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DiscountCommonView(Context context) {
		super(context);
		initView();
	}

	/**
	 * 刷新列表
	 */
	public void refreshList(ArrayList<Discount> list) {
		discountList = list;
		// Reset on each refresh so the next gallery selection moves the cursor even if its index
		// matches the old one.
		currentPosition = -1;
		isMallType = false;
		if (discountList != null) {
			setVisibility(View.VISIBLE);
			boolean hasCreditType = false;
			boolean hasGvipType = false;
			boolean hasDiscountType = false;

			// Each flag is set by the first entry of its type; the scan stops at the first type 3
			// entry, and the flags go unused in that case.
			for (Discount discount : discountList) {
				if (!hasCreditType && discount.type == 4){
					hasCreditType = true;
				} else if (!hasGvipType && discount.type == 1) {
					hasGvipType = true;
				} else if (!hasDiscountType && discount.type == 2) {

					hasDiscountType = true;
				} else if (discount.type == 3){
					// isMallType is reset on each refresh, so only a list containing type 3 uses
					// the promotion layout and the centred cursor.
					isMallType = true;
					break;
				}
			}

			if(isMallType){
				promotionImageView.setVisibility(View.VISIBLE);
				cashTitleImageView.setVisibility(View.GONE);
				gvipCardImageView.setVisibility(View.GONE);
				discountImageView.setVisibility(View.GONE);
				//显示促销可用状态
				promotionImageView.setImageResource(R.drawable.discount_title_promotion_icon_able);
			}else{
				promotionImageView.setVisibility(View.GONE);
				// Plain wrap-content params drop the centre gravity that mall mode gives the
				// cursor, returning it to the left edge where the animation offsets start.
				cursorImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				cashTitleImageView.setVisibility(View.VISIBLE);
				gvipCardImageView.setVisibility(View.VISIBLE);
				discountImageView.setVisibility(View.VISIBLE);
				
				
				//若有现金券,显示可用状态,否则显示禁用状态
				cashTitleImageView.setImageResource(hasCreditType ? R.drawable.discount_title_credit_icon_able
						: R.drawable.discount_title_credit_icon_disable);
				//若有GVIP折扣,显示可用状态,否则显示禁用状态
				gvipCardImageView.setImageResource(hasGvipType ? R.drawable.discount_title_gvip_icon_able
						: R.drawable.discount_title_gvip_icon_disable);
				//若有折扣,显示可用状态,否则显示禁用状态
				discountImageView.setImageResource(hasDiscountType ? R.drawable.discount_title_discount_icon_able
						: R.drawable.discount_title_discount_icon_disable);
			}
		} else {
			setVisibility(View.GONE);
		}
		// The adapter is refreshed even for a null list.
		adapter.refreshList(discountList);
	}

	private void initView() {
		setOrientation(VERTICAL);

		// 添加可点的类型标题
		LinearLayout titleLayout = new LinearLayout(getContext());
		cashTitleImageView = new ImageView(getContext());
		cashTitleImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		gvipCardImageView = new ImageView(getContext());
		gvipCardImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		discountImageView = new ImageView(getContext());
		discountImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		promotionImageView = new ImageView(getContext());
		promotionImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		cashTitleImageView.setOnClickListener(this);
		gvipCardImageView.setOnClickListener(this);
		discountImageView.setOnClickListener(this);

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, Utils.dipToPx(getContext(), 50));
		titleLayout.setLayoutParams(params);
		// Zero width with weight 1 makes the visible tabs share the row equally; with three tabs
		// each takes a third, which setIndexPosition assumes with getWidth()/3.
		LayoutParams childParams = new LayoutParams(0, LayoutParams.FILL_PARENT, 1);
		titleLayout.addView(cashTitleImageView, childParams);
		titleLayout.addView(gvipCardImageView, childParams);
		titleLayout.addView(discountImageView, childParams);
		titleLayout.addView(promotionImageView, childParams);
		addView(titleLayout);


		FrameLayout discountLayout = new FrameLayout(getContext());
		// A 110 dp band: the cursor sits at its top-left and the gallery is pinned to the bottom.
		LayoutParams discountParams = new LayoutParams(LayoutParams.FILL_PARENT, Utils.dipToPx(getContext(), 110));
		discountLayout.setLayoutParams(discountParams);
		discountLayout.setBackgroundResource(R.drawable.gvip_big_bg2);
		
		//Cursor(类型指示符)
		cursorImageView = new ImageView(getContext());
		cursorImageView.setImageResource(R.drawable.discount_cursor_icon);
		cursorImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		//Gallery
		discountGallery = new DiscountGallery(getContext());
		FrameLayout.LayoutParams galleryLp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		galleryLp.gravity = Gravity.BOTTOM;
		discountGallery.setLayoutParams(galleryLp);
		discountLayout.addView(cursorImageView);
		discountLayout.addView(discountGallery);
		addView(discountLayout);

		descTextView = new TextView(getContext());
		descTextView.setTextColor(getResources().getColor(R.color.color_666666));
		descTextView.setTextSize(15);
		int dip15 = Utils.dipToPx(getContext(), 15);
		descTextView.setPadding(dip15, dip15, dip15, dip15);
		addView(descTextView);

		declareTextView = new TextView(getContext());
		declareTextView.setTextColor(getResources().getColor(R.color.color_ef5088));
		declareTextView.setTextSize(15);
		declareTextView.setCompoundDrawablePadding(dip15 / 3);
		LayoutParams declareLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		declareLp.gravity = Gravity.CENTER_HORIZONTAL;
		declareTextView.setLayoutParams(declareLp);
		declareTextView.setVisibility(View.GONE);
		declareTextView.setOnClickListener(this);
		addView(declareTextView);

		// In the layout editor, the adapter and selection listener are not created.
		if (!isInEditMode()) {
			initData();
		}
	}

	private void initData() {
		adapter = new DiscountGalleryAdapter(getContext(), null);
		discountGallery.setAdapter(adapter);
		discountGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The size check admits a position equal to size; that get throws, and the catch
				// below prints the trace and leaves the views unchanged.
				if (discountList != null && discountList.size() >= position) {
					try {
						Discount dis = discountList.get(position);//此处防止下标越界
						if (listener != null) {
							listener.onItemSelected(dis, position);
						}
						setIndexPosition(position);
						if (!StringUtil.isEmptyString(dis.description)) {
							descTextView.setText(dis.description);
						} else {
							descTextView.setText("");
						}
						// Only types 4 and 1 get the action label, matching the two label actions
						// routed in onClick.
						if (dis.type == 4) {
							declareTextView.setVisibility(View.VISIBLE);
							declareTextView.setText("拍小票 得现金");
							declareTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.discount_scan_icon, 0, 0,0);
						} else if (dis.type == 1) {
							declareTextView.setVisibility(View.VISIBLE);
							declareTextView.setText("点击出示GVIP卡");
							declareTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.discount_gvip_icon, 0, 0,0);
						} else {
							declareTextView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void setIndexPosition(int position) {
		if(position !=currentPosition ){
			//类型变化,才做动画
			Discount newDis = discountList.get(position);
			Discount currentDis = new Discount();
			if(currentPosition>=0){
				currentDis = discountList.get(currentPosition);
			}
			if(newDis.type != currentDis.type){
				if(isMallType){
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Mall mode has one tab, so the cursor is centred instead of animated.
					params.gravity = Gravity.CENTER_HORIZONTAL;
					cursorImageView.setLayoutParams(params);
				}else{
					// Columns follow the tab order: type 1 is column 1, type 2 is column 2, and
					// any other type is column 0.
					int lastMoveIndex = 0;
					int moveIndex = 0;
					if(currentDis != null){
						if(currentDis.type == 1){
							lastMoveIndex = 1;
						}else if(currentDis.type == 2){
							lastMoveIndex = 2;
						}
					}
					if(newDis.type == 1){
						moveIndex = 1;
					}else if(newDis.type == 2){
						moveIndex = 2;
					}
					int width =  cursorImageView.getWidth();
					int itemWidth = getWidth()/3;
					// Example: a widget 1080 px wide and a cursor 60 px wide give itemWidth 360
					// and itemLeftOffset 150, so moving from type 1 to type 2 slides x from 510 to
					// 870.
					int itemLeftOffset = (itemWidth - width)/2;
					AnimationSet animationSet = new AnimationSet(true);
					Animation moveAnimation = new TranslateAnimation(lastMoveIndex * itemWidth + itemLeftOffset, moveIndex*itemWidth+itemLeftOffset, 0, 0);
					animationSet.addAnimation(moveAnimation);
					// TranslateAnimation moves only the drawing, so fillAfter keeps the cursor at
					// the end point; each new animation starts from a computed column, not from
					// the drawn position.
					animationSet.setFillAfter(true);
					animationSet.setDuration(100);//设置时间
					cursorImageView.startAnimation(animationSet);
				}
			}
			// Updated even when the type did not change, so later moves start from this item's
			// type.
			currentPosition = position;
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping a tab selects the first item of that type in the gallery with animation; if no
		// item has that type, nothing happens.
		if (discountList != null) {
			if (v == cashTitleImageView) {
				for (int i = 0; i < discountList.size(); i++) {
					if (discountList.get(i).type == 4) {
						discountGallery.setSelection(i,true);
						break;
					}
				}
			} else if (v == gvipCardImageView) {
				for (int i = 0; i < discountList.size(); i++) {
					if (discountList.get(i).type == 1) {
						discountGallery.setSelection(i,true);
						break;
					}
				}
			} else if (v == discountImageView) {
				for (int i = 0; i < discountList.size(); i++) {
					if (discountList.get(i).type == 2) {
						discountGallery.setSelection(i,true);
						break;
					}
				}
			} else if (v == declareTextView) {
				// The label acts on the gallery's current item: type 4 goes to onScanClick, type 1
				// goes to onGvipClick, and nothing is reported without a listener.
				int position =  discountGallery.getSelectedItemPosition();
				Discount discount = discountList.get(position);
				if (listener == null) {
					return;
				}
				if(discount.type == 4){
					listener.onScanClick(discount,position);
				}else if(discount.type == 1){
					listener.onGvipClick(discount,position);
				}
			}
		}
	}

	public void setOnDiscountListener(OnDiscountListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for the host: onItemSelected fires on each gallery selection whose item can be
	 * read, and onScanClick and onGvipClick fire when the action label is tapped for a type 4 or
	 * type 1 item.
	 */
	public interface OnDiscountListener {
		public void onItemSelected(Discount discount, int position);
		public void onScanClick(Discount discount, int position);
		public void onGvipClick(Discount discount, int position);
	}
}
