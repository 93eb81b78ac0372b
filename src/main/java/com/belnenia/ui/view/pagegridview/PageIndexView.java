/*
 * Draws page-indicator dots for a PageGridViewLayout and highlights the current page.
 * bindScrollViewGroup stores the page count, draws the dots, then registers a listener that
 * redraws them on each screen change.
 */
package com.belnenia.ui.view.pagegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnenia.R;

import com.belnenia.util.Utils;

/**
 * 特征：
 * 		可以滚动的游引
 * 
 *
 */
public class PageIndexView extends LinearLayout {
	
	private Context context;
	private int count;
	
	/**
	 * The child count is read only here, so pages added after binding are not counted.
	 */
	public void bindScrollViewGroup(PageGridViewLayout scrollViewGroup) {
		count = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup.setOnScreenChangeListener(new PageGridViewLayout.OnScreenChangeListener() {
			@Override
			public void onScreenChange(int currentIndex) {
				generatePageControl(currentIndex);
			}
		});
	}
	
	public PageIndexView(Context context) {
		super(context);
		init(context);
	}
	
	public PageIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
	}

	private void generatePageControl(int currentIndex) {
		removeAllViews();
		int pageNum = 6;
		int pageNo = currentIndex + 1;
		int pageSum = count;
		// One page or none draws no dots.
		if(pageSum > 1){
			//当前偏移数
			int currentNum = (pageNo % pageNum == 0)? (pageNo/pageNum - 1)*pageNum : (pageNo/pageNum)*pageNum;
			if (currentNum < 0){
				currentNum = 0;
			}
			for(int i = 0; (i < pageNum) && (((currentNum + i + 1) <= pageSum) && (pageSum >= 2)); i ++){
				ImageView imageView = new ImageView(context);
				if(currentNum + i + 1 == pageNo){
					imageView.setImageResource(R.drawable.discovery_scene_index_selected);
				}else {
					imageView.setImageResource(R.drawable.discovery_scene_index_unselect);
				}
				int minW = Utils.dipToPx(context, 15);
				imageView.setMinimumWidth(minW);
				addView(imageView);
			}
		}
		
		
	}

}
