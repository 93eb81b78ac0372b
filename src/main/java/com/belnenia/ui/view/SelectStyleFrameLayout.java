/*
 * Lays out toggleable text labels as a scattered tag cloud. addView only records a TextView and
 * its payload in viewList. The first global layout, when the frame's size is known, runs setView
 * once to measure each label, compute its position and add it to the frame with margins. Later
 * labels are positioned from the rectangles of earlier ones, so items are placed in index order.
 * Clicking a label toggles its selection, recolors its background and notifies the
 * OnSelectListener; getSelectObjList reports the payloads currently selected.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

//选择标签

public class SelectStyleFrameLayout extends FrameLayout {

	private ArrayList<ItemView> viewList = new ArrayList<ItemView>();
	private int whiteColor;
	private int redColor;
	public final static int WEIGHT_1 = 50;
	public final static int WEIGHT_2 = 30;
	public final static int WEIGHT_3 = 20;
	public final static int WEIGHT_4 = 20;
	private OnSelectListener onSelectListener;

	public SelectStyleFrameLayout(Context context) {
		super(context);
		init();
	}

	public SelectStyleFrameLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	public SelectStyleFrameLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		init();
	}
	
	private void init(){
		whiteColor = Color.parseColor("#ffffff");
		redColor = Color.parseColor("#5fef5088");
		ViewTreeObserver vto = getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			// Keeps setView from running again on later layout passes. Items added after the first
			// pass stay in viewList but are not added to the frame.
			boolean isSet = false;
			@Override 
			public void onGlobalLayout() { 
				if(!isSet){
					setView(viewList);
					isSet = true;
				}
			} 
		});
	}
	
	
	public void addView(String text,int weight,boolean isSelected,Object obj){
		TextView textView = new TextView(getContext());
		textView.setTextColor(whiteColor);
		textView.setText(text);
		// Long texts step down the sp size in a cascade: a WEIGHT_1 text of 12 characters drops to
		// 30 and then to 20. WEIGHT_3 and WEIGHT_4 are equal, so the last step keeps 20.
		if (weight==WEIGHT_1 && text.length()>=9) {
			weight = WEIGHT_2;
		}
		if (weight==WEIGHT_2 && text.length()>=12) {
			weight = WEIGHT_3;
		}
		if (weight==WEIGHT_3 && text.length()>=15) {
			weight = WEIGHT_4;
		}
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP ,weight);
		setTextViewSelectState(textView,isSelected);
		ItemView itemView = new ItemView();
		itemView.textView = textView;
		itemView.textView.setOnClickListener(onClickEvent);
		itemView.isSelected = isSelected;
		itemView.obj = obj;
		viewList.add(itemView);
	}
	
	private OnClickListener onClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finds the item whose TextView is the clicked view by identity, toggles it, and stops
			// at the first match.
			for(int i = 0;i<viewList.size();i++){
				ItemView itemView = viewList.get(i);
				if (itemView.textView != v) {
					continue;
				}
				itemView.isSelected = !itemView.isSelected;
				
				setTextViewSelectState(itemView.textView, itemView.isSelected);
				viewList.set(i, itemView);
				
				if(onSelectListener != null){
					onSelectListener.onChanged(itemView.obj,itemView.isSelected);
				}
				break;
			}
		}
	};
	
	private void setTextViewSelectState(TextView textView,boolean isSelected){
		if(isSelected){
			textView.setBackgroundColor(redColor);
		}else{
			textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	}
	
	/**
	 * Each rect is stored on its item before the next iteration, because getRect for later
	 * positions reads the rects of items 0, 1, 3, 4, 5 and 6.
	 */
	private void setView(ArrayList<ItemView> list){
		for(int i = 0; i< list.size(); i++){
			ItemView itemView = list.get(i);
			Rect rect = getRect(itemView.textView,i);
			LayoutParams lp = new FrameLayout.LayoutParams(rect.width(), rect.height());
			lp.leftMargin = rect.left;
			lp.topMargin = rect.top;
			itemView.rect = rect;
			itemView.textView.setLayoutParams(lp);
			super.addView(itemView.textView);
		}
	}
	
	private Rect getRect(TextView textView,int position){
		int viewW = getWidth();
		int viewH = getHeight();
		// Measuring with 0 specs (UNSPECIFIED) gives the label's natural size, independent of the
		// frame.
		textView.measure(0, 0);
		int width = textView.getMeasuredWidth();
		int height = textView.getMeasuredHeight();
		Rect rect = new Rect(0, 0, width, height);
		
		switch (position) {
		case 0:
			// Centered horizontally, with the top at one third of the free height: in a 1000x900
			// frame, a 200x90 label goes to (400, 270).
			rect.offsetTo((viewW - width)/2 , (viewH - height)/3);
			break;
		case 1:
			Rect mRect = viewList.get(0).rect;
			// Placed below item 0 and to its right, at a random offset within the remaining width;
			// if it does not fit, it is pinned to the right edge.
			float moveX = viewW -  (mRect.right + width);
			int newLeft = 0;
			if (moveX < 0) {
				newLeft = viewW - width;
			}else{
				int shiftX = (int) (Math.random() * moveX);
				newLeft = mRect.right + shiftX;
			}
			
			int newTop = mRect.bottom;
			rect.offsetTo(newLeft, newTop);
			break;
		case 2:
			mRect = viewList.get(0).rect;
			// Placed above item 0, at a random left edge between 0 and item 0's left minus this
			// label's width.
			newLeft = (mRect.left - width);
			if (newLeft < 0) {
				newLeft = 0;
			}else{
				newLeft = (int) (Math.random() * newLeft );
			}
			newTop = mRect.top - height;
			rect.offsetTo(newLeft, newTop);
			break;
		case 3:
			mRect = viewList.get(0).rect;
			// Placed above item 0, starting at its center and shifted right by at most half the
			// spare width.
			newLeft = mRect.centerX();
			if (newLeft + width > viewW) {
				newLeft = viewW - width;
			}else{
				newLeft += (int) (Math.random() *(( viewW - newLeft - width)/2));
			}
			newTop = mRect.top - height;
			rect.offsetTo(newLeft, newTop);
			break;
		case 4:
			mRect = viewList.get(0).rect;
			// Placed below item 0 on its left side, at a random left edge within half the room to
			// item 0's left.
			newLeft = (mRect.left - width);
			if (newLeft < 0) {
				newLeft = 0;
			}else{
				newLeft = (int) (Math.random() * (newLeft / 2) );
			}
			newTop = mRect.bottom;
			rect.offsetTo(newLeft, newTop);
			break;
		case 5:
			mRect = viewList.get(4).rect;
			// Placed below item 4, in the gap before item 1's left edge, using at most half of the
			// free gap; otherwise it ends exactly at item 1's left edge.
			float maxw = viewList.get(1).rect.left - mRect.right - width;
			if (maxw > 0) {
				newLeft = mRect.right + (int) (Math.random() * ( maxw / 2.0f ));
			}else{
				newLeft = viewList.get(1).rect.left - width;
			}
			newTop = mRect.bottom;
			rect.offsetTo(newLeft, newTop);
			break;
		case 6:
			mRect = viewList.get(5).rect;
			// Placed below item 5, starting from its center plus a random part of the remaining
			// width, or pinned to the right edge when no room is left.
			float maxx = viewW -  mRect.centerX() - width;
			if (maxx > 0) {
				newLeft = mRect.centerX() + (int) (Math.random() * maxx );
			}else{
				newLeft = viewW - width;
			}
			newTop = mRect.bottom;
			rect.offsetTo(newLeft, newTop);
			break;
		case 7:
			mRect = viewList.get(3).rect;
			// Placed near item 3's center plus up to 20 dp, kept between item 0's right edge and
			// the frame's right edge. When the room right of item 0 is narrower than the label, it
			// goes to the right edge below item 6 instead of below item 3.
			newLeft = mRect.centerX() + (int)(Math.random()*dip2px(20));
			int first = viewList.get(0).rect.right;
			if (newLeft < first) {
				newLeft = first;
			}else if(newLeft + width > viewW){
				newLeft = viewW - width;
			}
			
			if (viewW - first < width) {
				newLeft = viewW - width;
				newTop = viewList.get(6).rect.bottom + (int) (Math.random()*dip2px(20));
			} else {
				newTop = mRect.bottom +(int) (Math.random()*dip2px(20));
			}
			
			rect.offsetTo(newLeft, newTop);
			break;
		// Positions from 8 on keep their measured size at the frame's top-left corner.
		default:
			break;
		}
		return rect;
	}
	
	/**
	 * Returns a new list holding the payloads of selected items, in insertion order.
	 */
	public ArrayList<Object> getSelectObjList(){
		ArrayList<Object> objList = new ArrayList<Object>();
		for(ItemView ev:viewList) {
			if(ev.isSelected){
				objList.add(ev.obj);
			}
		}
		return objList;
	}

	
	private class ItemView {
		private TextView textView;
		private Rect rect;
		private boolean isSelected = false;
		private Object obj;
	}
	
	public int dip2px(float dipValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 20 dp at density
        // 1.5 gives 30.
        return (int) (dipValue * scale + 0.5f);
    }

	 public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}


	public interface OnSelectListener {
		 void onChanged(Object obj,boolean isSelected);
	 }
}
