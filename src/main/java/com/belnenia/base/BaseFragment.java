/*
 * Base fragment that holds an optional result listener and a back-press hook that subclasses can
 * override.
 */
package com.belnenia.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	
	
	protected OnfragmentResultListener listener = null;
	
	public void setFragmentResultListener(OnfragmentResultListener l){
		listener = l;
	}
	
	public interface OnfragmentResultListener{
		public void  OnFragmentResult(int requstCode,int resultCode,Intent data);
	}
	
	public OnfragmentResultListener getFragmentResultListener(){
		return listener;
	}
	
	
	/**
	 * The base version returns false.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
