/*
 * Builds a vertical LinearLayout of three rows inflated from the password grid item layout, each
 * with its text set to "1", and returns it as the fragment's view.
 */
package com.belnenia.ui.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.R;
import com.belnenia.base.BaseFragment;

public class KeyBoardFragment extends BaseFragment{
	private LinearLayout parentLayout;//显示键盘的布局
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createLinealayout();
	}
	
	private View createLinealayout(){
		//键盘的父布局
		parentLayout=new LinearLayout(getActivity());
		LinearLayout.LayoutParams lps=new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// setMargins takes raw pixels, so these margins do not scale with screen density.
		lps.setMargins(25, 0, 25, 2);
		parentLayout.setLayoutParams(lps);
		
		int count = 0;
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		while(count < 3){
			// Inflating with a null parent drops the root layout attributes of the item XML, so
			// addView gives each row default vertical LinearLayout params.
			View tvLayout = LayoutInflater.from(getActivity()).inflate(R.layout.activity_password_griditem, null);
			TextView item = (TextView) tvLayout.findViewById(R.id.num_grid_item);
			item.setText("1");
			parentLayout.addView(tvLayout);
			count++;
		}
		return parentLayout;
	}
	
}
