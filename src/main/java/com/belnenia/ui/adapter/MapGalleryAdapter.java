/*
 * BaseAdapter whose subclasses must accept a MyGallery through setGallery.
 */
package com.belnenia.ui.adapter;

import android.widget.BaseAdapter;

import com.belnenia.ui.view.MyGallery;

public abstract class MapGalleryAdapter extends BaseAdapter {

	
	public abstract void setGallery(MyGallery gallery);
}
