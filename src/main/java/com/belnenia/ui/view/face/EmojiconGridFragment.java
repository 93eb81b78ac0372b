/*
 * One page of an emoji picker: a grid whose adapter shows the array Emojicon.PAGES[page]. The page
 * index travels in the fragment arguments, so a recreated fragment rebuilds the same page. A tap
 * passes the tapped Emojicon to the host activity when it implements OnEmojiconClickedListener;
 * otherwise the tap is ignored.
 */
package com.belnenia.ui.view.face;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.belnenia.R;
import com.belnenia.ui.view.face.emoji.Emojicon;

/**
 * 表情面板的一页：格子里排着这一页的表情，点一个就告诉所在的 Activity
 * （它实现 OnEmojiconClickedListener 时）。
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String ARG_PAGE = "page";

	/**
	 * Keeping the page in arguments rather than in a field lets the framework restore it after
	 * recreation.
	 */
	static EmojiconGridFragment newInstance(int page) {
		EmojiconGridFragment fragment = new EmojiconGridFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emojicon_grid, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
		gridView.setAdapter(new EmojiAdapter(getActivity(), Emojicon.PAGES[getArguments().getInt(ARG_PAGE)]));
		gridView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getActivity() instanceof OnEmojiconClickedListener) {
			((OnEmojiconClickedListener) getActivity()).onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
		}
	}

	public interface OnEmojiconClickedListener {
		public void onEmojiconClicked(Emojicon emojicon);
	}

	private static class EmojiAdapter extends ArrayAdapter<Emojicon> {

		EmojiAdapter(Context context, Emojicon[] emojicons) {
			super(context, R.layout.emojicon_item, emojicons);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when the grid offers one and inflates only otherwise. The
			// text is set on every call because a reused cell still shows its old emoji.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.emojicon_item, parent, false);
			}
			((EmojiconTextView) convertView.findViewById(R.id.emojicon_icon)).setText(getItem(position).getEmoji());
			return convertView;
		}
	}
}
