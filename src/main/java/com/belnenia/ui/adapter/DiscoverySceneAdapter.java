/*
 * Shows a list of scenes, each row an image loaded by URL with the scene's name, and reuses row
 * views through a small holder kept in the view tag. refreshView swaps in a new list and redraws,
 * ignoring null, and getList returns whichever list is current.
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
import com.belnenia.entity.DiscoverySceneInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DiscoverySceneAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor argument, which may be null; getCount then reports zero.
	 */
	private List<DiscoverySceneInfo> list = new ArrayList<DiscoverySceneInfo>();

	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;

	public DiscoverySceneAdapter(Context context, List<DiscoverySceneInfo> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null argument keeps the current list and triggers no redraw.
	 */
	public void refreshView(ArrayList<DiscoverySceneInfo> list) {
		if (list != null) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	public List<DiscoverySceneInfo> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public DiscoverySceneInfo getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = null;
		DiscoverySceneInfo info = list.get(position);
		if (info != null) {
			TempView tempView = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_discovery_scene_item, null);
				tempView = new TempView();
				tempView.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				tempView.textView = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(tempView);
			} else {
				tempView = (TempView) convertView.getTag();
			}
			imageLoader.displayImage(info.sceneImage, tempView.imageView);
			tempView.textView.setText(info.sceneName);
			view = convertView;
		}
		return view;
	}

	private class TempView {
		ImageView imageView;
		TextView textView;
		
	}

}
