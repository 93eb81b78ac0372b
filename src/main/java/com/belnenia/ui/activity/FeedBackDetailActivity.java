/*
 * Shows the thread of one feedback entry, given by the "fid" extra, and lets the user post a reply
 * with up to MAX_PIC pictures. onCreate sends the detail request and the mark-as-read request
 * together; their replies are told apart by token. The detail reply fills list, which ReplyAdapter
 * draws, choosing the left or right layout by comparing each entry's uid with the logged-in uid.
 * Picked pictures are kept in flist and shown as thumbnails in imgLayout. A successful reply
 * clears the form and reloads the thread.
 */
package com.belnenia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.FeedBackInfo;
import com.belnenia.entity.MUserInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.FeedBackParser;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.util.DensityUtil;
import com.belnenia.util.TimeUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 一条反馈的往来：第一条是用户的反馈，后面是客服的回复和用户的追问。列表底部是回复框（可带图）。
 * 打开时把这条反馈设为已读；设为已读或回复成功后结果是 RESULT_OK，反馈列表回来时会重新加载。
 */
public class FeedBackDetailActivity extends BaseActivity implements UICallBack, View.OnClickListener {

	/**
	 * Tokens for the three requests sent to the server.
	 */
	private static final int GET_DETAIL = 0x1a;
	private static final int SAVE_REPLY = 0x1b;
	private static final int SET_READ = 0x1c;
	/** 选图 */
	private static final int PICK_IMAGE = 12;
	/** 回复最多带几张图 */
	private static final int MAX_PIC = 3;

	/**
	 * 0 when the extra is missing; the requests are still sent with it.
	 */
	private long fid;
	private ArrayList<FeedBackInfo> list = new ArrayList<FeedBackInfo>();
	private ReplyAdapter adapter;

	private EditText replyEt;
	private LinearLayout imgLayout;
	private View addBt;
	/**
	 * Kept in step with imgLayout: each addPic adds one file and one thumbnail, and a tap on a
	 * thumbnail removes both.
	 */
	private ArrayList<File> flist = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_detail);
		fid = getIntent().getLongExtra("fid", 0);
		initView();
		showProgressDialog("正在加载中...");
		GApp.instance().getWtHttpManager().getFeedBackDetail(this, fid, GET_DETAIL);
		GApp.instance().getWtHttpManager().readFeedbackMsg(this, fid, SET_READ);
	}

	private void initView() {
		findViewById(R.id.include_back_new).setOnClickListener(this);
		((TextView) findViewById(R.id.include_title_new)).setText("反馈详情");
		ListView lv = (ListView) findViewById(R.id.listView);

		// 回复框放在列表底部
		View foot = LayoutInflater.from(this).inflate(R.layout.view_feedback_detail_foot, null);
		// The name is left blank when no user info is available.
		MUserInfo u = GApp.instance().getUserInfo();
		((TextView) foot.findViewById(R.id.tv_reply_unames)).setText(u != null ? u.userName : "");
		((TextView) foot.findViewById(R.id.tv_reply_now_date)).setText(TimeUtil.dateFormatToString(new Date(), "yyyy-MM-dd HH:mm"));
		replyEt = (EditText) foot.findViewById(R.id.et_reply_content);
		imgLayout = (LinearLayout) foot.findViewById(R.id.feedback_img_layout);
		addBt = foot.findViewById(R.id.feedback_add_bt);
		addBt.setOnClickListener(this);
		foot.findViewById(R.id.feedback_commit).setOnClickListener(this);
		// The reply form sits in a non-selectable footer, so it scrolls below the thread.
		lv.addFooterView(foot, null, false);

		adapter = new ReplyAdapter();
		lv.setAdapter(adapter);
	}

	/** 回复加一张图：50dp 的小图，点一下去掉 */
	private void addPic(String path) {
		// The add button hides once the limit is reached, e.g. the third picture gives size 3 ≥ 3;
		// removing any picture shows the button again.
		final File file = new File(path);
		flist.add(file);
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(50), DensityUtil.dip2px(50));
		lp.rightMargin = DensityUtil.dip2px(10);
		imageView.setImageDrawable(Drawable.createFromPath(path));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flist.remove(file);
				imgLayout.removeView(v);
				addBt.setVisibility(View.VISIBLE);
			}
		});
		imgLayout.addView(imageView, lp);
		addBt.setVisibility(flist.size() >= MAX_PIC ? View.GONE : View.VISIBLE);
	}

	private void commitReply() {
		String content = replyEt.getText().toString();
		// Blank or whitespace-only text is rejected, but the text is sent untrimmed.
		if ("".equals(content.trim())) {
			ToastUtil.showLong("回复内容不能为空！");
			return;
		}
		// 回复沿用这条反馈的类型和小票号
		String type = list.size() > 0 ? list.get(0).type : null;
		String tallyId = list.size() > 0 ? list.get(0).tallId : null;
		MUserInfo u = GApp.instance().getUserInfo();
		showProgressDialog("正在努力提交中...");
		// With no pictures, null is sent instead of an empty list; the email is null when no user
		// info is available.
		GApp.instance().getWtHttpManager().saveReply(this, fid, type, null, u != null ? u.getEmail() : null, tallyId,
				content, flist.size() > 0 ? flist : null, SAVE_REPLY);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.include_back_new:
			onBackPressed();
			break;
		case R.id.feedback_add_bt:
			// Picks from external images; the chosen item's URI comes back in onActivityResult.
			Intent getPicit = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			getPicit.setType("image/*");
			startActivityForResult(getPicit, PICK_IMAGE);
			break;
		case R.id.feedback_commit:
			commitReply();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			// The URI is turned into a file path; a null or empty path is dropped without a
			// message.
			String p = Utils.getFilePath(this, uri);
			if (p != null && !"".equals(p)) {
				addPic(p);
			}
		}
	}

	@Override
	public void onCacel(int token) {
		// Closes any progress dialog left open by a cancelled request.
		dismissDialog();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		switch (token) {
		case GET_DETAIL:
			dismissDialog();
			if (ResultData.hasSuccess(resultData)) {
				FeedBackParser p = (FeedBackParser) resultData.inflater();
				// The list is cleared even when the parser yields nothing, so a reply with no
				// entries shows an empty thread.
				list.clear();
				if (p != null && p.fBackInfos != null) {
					list.addAll(p.fBackInfos);
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showLong("获取反馈失败！");
			}
			break;
		case SAVE_REPLY:
			dismissDialog();
			if (ResultData.hasSuccess(resultData)) {
				ToastUtil.showLong("回复成功！");
				// RESULT_OK tells the caller to reload. The thread is fetched again without a
				// progress dialog, and the result lands in the GET_DETAIL case.
				setResult(Activity.RESULT_OK);
				replyEt.setText("");
				flist.clear();
				imgLayout.removeAllViews();
				addBt.setVisibility(View.VISIBLE);
				GApp.instance().getWtHttpManager().getFeedBackDetail(this, fid, GET_DETAIL);
			} else {
				ToastUtil.showLong("回复失败！");
			}
			break;
		case SET_READ:
			// A failed mark-as-read leaves the result unset and shows nothing.
			if (ResultData.hasSuccess(resultData)) {
				setResult(Activity.RESULT_OK);
			}
			break;
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// Network errors on mark-as-read are silent; other requests close the dialog and show a
		// generic connection failure.
		if (token != SET_READ) {
			dismissDialog();
			ToastUtil.showLong(getResources().getString(R.string.wtools_network_conn_fail));
		}
	}

	/** 一行一条：用户自己的在左边（可带图），客服的在右边 */
	private class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplyItem holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(FeedBackDetailActivity.this).inflate(R.layout.item_feedback_reply_list, null);
				holder = new ReplyItem();
				holder.leftLayout = convertView.findViewById(R.id.left_layout);
				holder.unameTv = (TextView) convertView.findViewById(R.id.tv_reply_uname);
				holder.dateTv = (TextView) convertView.findViewById(R.id.tv_reply_date);
				holder.contentTv = (TextView) convertView.findViewById(R.id.tv_reply_content);
				holder.picLayout = (LinearLayout) convertView.findViewById(R.id.item_pic_layout);
				holder.rightLayout = convertView.findViewById(R.id.right_layout);
				holder.toUnameTv = (TextView) convertView.findViewById(R.id.tv_to_reply_uname);
				holder.toDateTv = (TextView) convertView.findViewById(R.id.tv_to_reply_date);
				holder.toContentTv = (TextView) convertView.findViewById(R.id.tv_to_reply_content);
				convertView.setTag(holder);
			} else {
				holder = (ReplyItem) convertView.getTag();
			}
			FeedBackInfo info = list.get(position);
			// An entry whose uid equals the logged-in uid goes on the left with its pictures;
			// every other entry is labelled 客服 and goes on the right without pictures.
			if (info.uid == GApp.instance().getUid()) {
				holder.leftLayout.setVisibility(View.VISIBLE);
				holder.rightLayout.setVisibility(View.GONE);
				MUserInfo u = GApp.instance().getUserInfo();
				holder.unameTv.setText(u != null ? u.userName : "");
				holder.dateTv.setText(info.reply_datetime_str);
				holder.contentTv.setText(info.content);
				holder.picLayout.removeAllViews();
				if (info.pics != null) {
					for (String url : info.pics) {
						ImageView imageView = new ImageView(FeedBackDetailActivity.this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(50), DensityUtil.dip2px(50));
						lp.rightMargin = DensityUtil.dip2px(10);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holder.picLayout.addView(imageView, lp);
						// Each picture URL is loaded asynchronously into a new 50dp thumbnail.
						ImageLoader.getInstance().displayImage(url, imageView);
					}
				}
			} else {
				holder.leftLayout.setVisibility(View.GONE);
				holder.rightLayout.setVisibility(View.VISIBLE);
				holder.toUnameTv.setText("客服");
				holder.toDateTv.setText(info.reply_datetime_str);
				holder.toContentTv.setText(info.content);
			}
			return convertView;
		}
	}

	/**
	 * Holds the row's views so getView does not look them up again on each bind.
	 */
	private class ReplyItem {
		View leftLayout, rightLayout;
		TextView unameTv, dateTv, contentTv, toUnameTv, toDateTv, toContentTv;
		LinearLayout picLayout;
	}

	/** 打开一条反馈，结果回到 requestCode */
	public static void startFeedBackDetail(Activity activity, long fid, int requestCode) {
		Intent intent = new Intent(activity, FeedBackDetailActivity.class);
		intent.putExtra("fid", fid);
		activity.startActivityForResult(intent, requestCode);
	}
}
