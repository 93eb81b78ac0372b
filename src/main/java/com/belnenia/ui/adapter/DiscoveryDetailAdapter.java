/*
 * Binds a post-detail list in which position 0 is always a DiscoveryInfo, rendered as a full
 * header with author, picture, positioned tags, content, like and comment counts and liker
 * avatars, and every later position is a DiscoveryCommentInfo, rendered as a comment row. The
 * adapter is also the UICallBack for the delete and like requests it sends. It tells each reply
 * apart by its token and forwards results to the hosting activity as message codes through the
 * shared Handler. The backing list is shared with the caller, and the like toggle changes it in
 * place before redrawing with notifyDataSetChanged.
 */
package com.belnenia.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.entity.DiscoveryCommentInfo;
import com.belnenia.entity.DiscoveryInfo;
import com.belnenia.entity.DiscoveryTagInfo;
import com.belnenia.entity.MUserInfo;
import com.belnenia.entity.UserBaseInfo;
import com.belnenia.methods.TopicTextHelper;
import com.belnenia.network.WTNetWork;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.third.ShareHelper;
import com.belnenia.ui.activity.LoginActivity;
import com.belnenia.ui.discovery.DiscoveryDetailActivity;
import com.belnenia.ui.discovery.PersonActivity;
import com.belnenia.ui.view.ProgressImageView;
import com.belnenia.ui.view.TagLayout;
import com.belnenia.ui.view.face.EmojiconTextView;
import com.belnenia.util.DensityUtil;
import com.belnenia.util.LogUtil;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

public class DiscoveryDetailAdapter extends BaseAdapter implements UICallBack {

	/**
	 * Tokens passed with each HTTP call and compared in onSuccessful and onNetError to tell
	 * delete, unlike and like replies apart; they only need to differ from each other.
	 */
	private static int TOKEN_DEL_TOPIC = 596;
	private static int TOKEN_UNLIKE = 564;
	private static int TOKEN_LIKE = 612;

	/**
	 * Shared with the caller; index 0 must hold the DiscoveryInfo and indexes 1 onward
	 * DiscoveryCommentInfo, because getView casts each item by its position.
	 */
	ArrayList<Object> data;
	Context context;
	/**
	 * Receives message codes (show keyboard, deleted, like changed) that the hosting activity acts
	 * on.
	 */
	Handler handler;

	/**
	 * Divider under the header, reassigned each time row 0 is built.
	 */
	ImageView lineIv = null;

	public DiscoveryDetailAdapter(Context c, ArrayList<Object> list, Handler h) {
		data = list;
		context = c;
		handler = h;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int pos, View vs, ViewGroup arg2) {
		if (pos == 0) {
			final DiscoveryInfo discoveryInfo = (DiscoveryInfo) data.get(0);
			vs = LayoutInflater.from(context).inflate(R.layout.item_discovery_detail, null);
			ImageView userHeaderIv = (ImageView) vs.findViewById(R.id.iv_item_discory_header);
			TextView userNameTv = (TextView) vs.findViewById(R.id.tv_item_discory_uname);
			TextView userTypeTv = (TextView) vs.findViewById(R.id.tv_item_discory_utype);
			TextView pTimeTv = (TextView) vs.findViewById(R.id.tv_item_discory_time);
			TextView pViewCountTv = (TextView) vs.findViewById(R.id.tvItemDiscoryViewCount);
			ProgressImageView picIv = (ProgressImageView) vs.findViewById(R.id.iv_item_discovry_pic);

			TextView contentTv = (TextView) vs.findViewById(R.id.tv_item_discory_content);
			TextView commentNumTv = (TextView) vs.findViewById(R.id.tv_item_discory_comment_num);
			TextView likeNumTv = (TextView) vs.findViewById(R.id.tv_item_discory_like_num);
			ImageButton likeBt = (ImageButton) vs.findViewById(R.id.bt_item_discory_like);

			TextView optionTv = (TextView) vs.findViewById(R.id.tv_item_discovery_option);
			ImageView shareBt = (ImageView) vs.findViewById(R.id.bt_item_discovery_share);
			View likeLayout = vs.findViewById(R.id.item_like_layout);
			TagLayout tagLayout = (TagLayout) vs.findViewById(R.id.tagLayout);
			LinearLayout praiseLayout = (LinearLayout) vs.findViewById(R.id.praiseLayout);

			tagLayout.setTouchMoveEnable(false);

			// One listener shared by the share button, comment area, avatar, name and delete
			// option, dispatching on the clicked view's id.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.bt_item_discovery_share :
							// The share image is taken from the image loader's disk cache entry
							// for picUrl and copied to a file path that is handed to the share
							// call.
							File f = ImageLoader.getInstance().getDiskCache().get(discoveryInfo.picUrl);
							String path = Utils.copyFileTo(f);
							String content = discoveryInfo.content;
							// Non-empty content is wrapped in brackets and followed by a
							// full-width comma before it is spliced into the share text; empty or
							// null content adds nothing.
							if (content != null && !"".equals(content))
								content = "[" + content + "]" + "，";

							ShareHelper.instance().shareImgAndUrl(context, "美衣地图－美衣日志", "#美衣地图#" + content + "开启未来逛街体验: http://share.example/dl/3/",
									path, discoveryInfo.share_url);
							break;

						case R.id.item_comment_layout :
							// The comment area opens nothing itself; the activity shows the soft
							// keyboard when it gets this message.
							handler.sendEmptyMessage(DiscoveryDetailActivity.CODE_SHOW_SOFT);

							break;

						case R.id.iv_item_discory_header :
						case R.id.tv_item_discory_uname :
							PersonActivity.startPersonActivity(context, discoveryInfo.user);
							break;

						case R.id.tv_item_discovery_option :
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage("是否要删除此贴");
							// Deletion asks for confirmation first; only the positive button sends
							// delTopic, and its reply arrives in onSuccessful or onNetError with
							// TOKEN_DEL_TOPIC.
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialogInterface, int arg1) {
									GApp.instance().getWtHttpManager().delTopic(DiscoveryDetailAdapter.this, discoveryInfo.did, TOKEN_DEL_TOPIC);
								}
							});
							builder.setNegativeButton("取消", null);
							builder.create().show();

							break;
					}
				}
			};

			ImageLoader.getInstance().displayImage(discoveryInfo.user.headUrl, userHeaderIv, GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_default, 0, R.drawable.icon_default));
			userNameTv.setText(discoveryInfo.user.userName);
			userTypeTv.setText(discoveryInfo.user.userTitle);
			pTimeTv.setText(discoveryInfo.publishTime);
			pViewCountTv.setText("浏览(" + discoveryInfo.viewCount + ")次");

			userHeaderIv.setOnClickListener(onClickListener);
			userNameTv.setOnClickListener(onClickListener);

			// Fits the picture into a box whose longer side equals the screen width, keeping the
			// aspect ratio; e.g. w=1080, pw=600, ph=800 gives height 1080 and width
			// (int)(1080*0.75)=810. Equal sides, including both zero, take the square branch.
			int ph = discoveryInfo.pheight;
			int pw = discoveryInfo.pwidth;
			FrameLayout.LayoutParams imglp = (FrameLayout.LayoutParams) tagLayout.getLayoutParams();
			int w = Global.screenWidth;

			if (ph == pw) {
				// 方形
				imglp.width = w;
				imglp.height = w;
			} else if (ph > pw) {
				// 高图 直接给定高度 按比例缩小宽度
				imglp.height = w;
				float sp = (float) pw / (float) ph;
				imglp.width = (int) (w * sp);

			} else if (pw > ph) {
				// 宽图 直接给定宽度 按比例缩小高度
				imglp.width = w;
				float sp = (float) ph / (float) pw;
				imglp.height = (int) (w * sp);
			}

			// The same params object goes on both the picture and the tag layer, so tag
			// coordinates match the displayed image.
			picIv.setLayoutParams(imglp);
			tagLayout.setLayoutParams(imglp);

			ImageLoader.getInstance().displayImage(discoveryInfo.picUrl, picIv, null, null, picIv.getImageProgressListener());

			String content = discoveryInfo.content;
			if (!StringUtil.isEmptyString(content)) {
				TopicTextHelper.getInstance().setContentText(context, contentTv, content);
				contentTv.setVisibility(View.VISIBLE);
			} else {
				contentTv.setVisibility(View.GONE);
			}

			commentNumTv.setText("" + discoveryInfo.commentNum);

			if (discoveryInfo.isLike)
				likeBt.setImageResource(R.drawable.icon_like_selected);
			else
				likeBt.setImageResource(R.drawable.icon_like);

			likeNumTv.setText("" + discoveryInfo.likeNum);

			// An isbest of 1 puts a badge to the right of the user name; otherwise drawables are
			// cleared explicitly.
			if (discoveryInfo.isbest == 1) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.icon_best);
				drawable.setBounds(5, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				userNameTv.setCompoundDrawables(null, null, drawable, null);
			} else {
				userNameTv.setCompoundDrawables(null, null, null, null);
			}

			// Delete is offered to the author (uid match) or when delPermission is set; otherwise
			// the option is hidden and gets no listener.
			if (GApp.instance().getUid() == discoveryInfo.user.userId || discoveryInfo.delPermission) {
				optionTv.setText("删除");
				optionTv.setOnClickListener(onClickListener);
			} else {
				optionTv.setVisibility(View.GONE);
			}

			// Updates the local model first: flips isLike, moves likeNum by one, adds or removes
			// the current user in praiseUserList, then sends the request and redraws without
			// waiting for the reply. When not logged in it opens login with CODE_LOGIN instead.
			likeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (GApp.instance().isLogin()) {

						if (discoveryInfo.isLike) {
							discoveryInfo.isLike = false;
							discoveryInfo.likeNum--;

							ArrayList<UserBaseInfo> userList = discoveryInfo.praiseUserList;
							DiscoveryAdapter.removeMyselfInPraiseList(userList);
							discoveryInfo.praiseUserList = userList;

							data.set(pos, discoveryInfo);
							GApp.instance().getWtHttpManager().likeTopic(DiscoveryDetailAdapter.this, discoveryInfo.did, "del", TOKEN_UNLIKE);

						} else {
							discoveryInfo.isLike = true;
							discoveryInfo.likeNum++;

							ArrayList<UserBaseInfo> userList = DiscoveryAdapter.addMyselfInPraiseList(discoveryInfo.praiseUserList);
							discoveryInfo.praiseUserList = userList;

							data.set(pos, discoveryInfo);
							GApp.instance().getWtHttpManager().likeTopic(DiscoveryDetailAdapter.this, discoveryInfo.did, "add", TOKEN_LIKE);

						}

						notifyDataSetChanged();
					} else {
						LoginActivity.startLoginActivity(context, DiscoveryDetailActivity.CODE_LOGIN);
					}
				}
			});

			// Tags are rebuilt from scratch on each bind; tagType 0 and 2 get the left background,
			// 1 and 3 the right one, 4 the location one, and any other value keeps the layout's
			// default.
			tagLayout.removeAllViews();
			if (discoveryInfo.tagList != null && discoveryInfo.tagList.size() > 0) {
				for (DiscoveryTagInfo tagInfo : discoveryInfo.tagList) {
					TextView tagItemLayout = (TextView) LayoutInflater.from(context).inflate(R.layout.discovery_tag_layout, null);
					tagItemLayout.setText(tagInfo.tagName);
					switch (tagInfo.tagType) {
						case 0 :
						case 2 :
							tagItemLayout.setBackgroundResource(R.drawable.tag_left_bg);
							break;
						case 1 :
						case 3 :
							tagItemLayout.setBackgroundResource(R.drawable.tag_right_bg);
							break;
						case 4 :
							tagItemLayout.setBackgroundResource(R.drawable.tag_location_bg);
							break;
					}
					// Tag positions are fractions of the displayed box; with width 810 and
					// tagPositionX 0.5, x = 405 px from the left edge.
					int x = (int) (tagInfo.tagPositionX * imglp.width);
					int y = (int) (tagInfo.tagPositionY * imglp.height);

					tagLayout.addTagViewByLeftTop(tagItemLayout, x, y);
				}
			}

			praiseLayout.removeAllViews();
			if (discoveryInfo.praiseUserList != null && discoveryInfo.praiseUserList.size() > 0) {
				praiseLayout.setVisibility(View.VISIBLE);
				int padding = Utils.dipToPx(context, 2);
				// Each avatar cell is one ninth of the screen width less 15dp on each side, so
				// nine cells fill the row.
				int praiseW = (int) ((Global.screenWidth - Utils.dipToPx(context, 15) * 2) / 9f);
				// Up to nine likers are shown as they are; with ten or more, eight avatars plus a
				// "more" icon fill the nine cells, e.g. 12 likers give 8 avatars and the icon.
				int praiseSize = discoveryInfo.praiseUserList.size() > 9 ? 8 : discoveryInfo.praiseUserList.size();

				for (int i = 0; i < praiseSize; i++) {
					final UserBaseInfo user = discoveryInfo.praiseUserList.get(i);

					ImageView imageView = new ImageView(context);
					imageView.setPadding(padding, padding, padding, padding);
					ImageLoader.getInstance().displayImage(user.headUrl, imageView, GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_default, R.drawable.icon_default, R.drawable.icon_default));
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PersonActivity.startPersonActivity(context, user);
						}
					});
					praiseLayout.addView(imageView, new LinearLayout.LayoutParams(praiseW, praiseW));
				}

				if (discoveryInfo.praiseUserList.size() > 9) {
					ImageView imageView = new ImageView(context);
					imageView.setPadding(padding, padding, padding, padding);
					imageView.setImageResource(R.drawable.praise_head_image_more_icon);
					praiseLayout.addView(imageView, new LinearLayout.LayoutParams(praiseW, praiseW));
				}
			} else {
				praiseLayout.setVisibility(View.GONE);
			}

			shareBt.setOnClickListener(onClickListener);
			vs.findViewById(R.id.item_comment_layout).setOnClickListener(onClickListener);

			lineIv = (ImageView) vs.findViewById(R.id.iv_item_discory_comment_line);

			// The divider shows only when at least one comment follows the header.
			if (data.size() > 1)
				lineIv.setVisibility(View.VISIBLE);
			else
				lineIv.setVisibility(View.GONE);

		} else if (pos > 0) {
			CommentItem item = null;
			if (vs != null && vs.getTag() != null) {
				item = (CommentItem) vs.getTag();
			} else {
				vs = LayoutInflater.from(context).inflate(R.layout.item_discovery_comment, null);
				item = new CommentItem();
				item.headIv = (ImageView) vs.findViewById(R.id.iv_item_comment_header);
				item.nameTv = (TextView) vs.findViewById(R.id.tv_item_comment_uname);
				item.dateTv = (TextView) vs.findViewById(R.id.tv_item_comment_date);
				item.contentTv = (EmojiconTextView) vs.findViewById(R.id.tv_item_comment_content);
				vs.setTag(item);
			}

			// Emoji are drawn 5dp larger than the text size of the view that holds them.
			float txtSize = item.contentTv.getTextSize() + DensityUtil.dip2px(5f);
			item.contentTv.setEmojiconSize((int) txtSize);

			DiscoveryCommentInfo comment = (DiscoveryCommentInfo) data.get(pos);

			if (comment != null) {
				ImageLoader.getInstance().displayImage(comment.user_avatar, item.headIv, GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_default, R.drawable.icon_default, R.drawable.icon_default));
				item.nameTv.setText(comment.user_nickname);
				item.dateTv.setText(comment.post_time_str);

				// A non-empty at field marks a reply, shown as the prefix, at_nickname and the raw
				// content; a null at also takes this branch, since "".equals(null) is false.
				if (!"".equals(comment.at)) {
					item.contentTv.setText("回复" + comment.at_nickname + ": " + comment.content);
				} else {
					String con = "";
					String conTxt = "";
					// Plain comments are decoded both as URL-encoded text and as Base64. The
					// Base64 result is shown unless it is empty and the URL-decoded text is not.
					// If either decode throws, the URL-decoded text is used, which is still empty
					// when URL decoding itself failed.
					try {
						con = URLDecoder.decode(comment.content, "UTF-8");

						byte[] bs = comment.content.getBytes("utf-8");
						bs = Base64.decode(bs, Base64.DEFAULT);
						conTxt = new String(bs, "utf-8");

						if (con != null && !"".equals(con) && "".equals(conTxt))
							conTxt = con;

					} catch (Exception e) {
						LogUtil.show(e.getMessage());
						conTxt = con;
						e.printStackTrace();
					}

					item.contentTv.setText(conTxt);
				}

				// Copied into finals so the click handler can build a minimal MUserInfo for the
				// commenter with a fixed title; uid is parsed as a long only when the avatar is
				// clicked.
				final String uname = comment.user_nickname;
				final String hpic = comment.user_avatar;
				final String uid = comment.uid;

				item.headIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MUserInfo u = new MUserInfo();
						u.userId = Long.valueOf(uid);
						u.userName = uname;
						u.headUrl = hpic;
						u.userTitle = "美衣用户";

						PersonActivity.startPersonActivity(context, u);
					}
				});
			}
		}
		return vs;
	}

	/**
	 * Holder for comment-row views, stored as the row's tag; lineIv is not assigned in this
	 * adapter.
	 */
	public class CommentItem {
		public ImageView headIv;
		public TextView nameTv;
		public TextView dateTv;
		public EmojiconTextView contentTv;
		public ImageView lineIv;
	}

	@Override
	public void onCacel(int arg0) {
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		if (token == TOKEN_DEL_TOPIC && ResultData.hasSuccess(resultData)) {
			ToastUtil.showLong("删除成功！");
			handler.sendEmptyMessage(DiscoveryDetailActivity.CODE_DEL);
		} else if (token == TOKEN_UNLIKE && ResultData.hasSuccess(resultData)) {
			handler.sendEmptyMessage(DiscoveryDetailActivity.CODE_LIKE);
		} else if (token == TOKEN_LIKE && ResultData.hasSuccess(resultData)) {
			handler.sendEmptyMessage(DiscoveryDetailActivity.CODE_LIKE);
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		if (token == TOKEN_DEL_TOPIC) {
			ToastUtil.showLong("删除失败！");
		}

		if (!WTNetWork.isNetConnected()) {
			ToastUtil.showLong(context.getString(R.string.wtools_network_conn_fail));
		}
	}

}
