/*
 * Binds a list of DiscoveryInfo posts to list rows and handles the actions those rows offer:
 * like/unlike, share, delete and opening a user profile. getView reuses an inflated row through
 * the DiscoveryItem holder and fills it from the post. It sizes the picture and tag overlay to the
 * image's aspect ratio, places tags at fractional coordinates, and lists the avatars of users who
 * liked the post. Liking changes the post object in memory at once, then sends the request.
 * Deleting only sends the request; the adapter's own network callbacks report the result and tell
 * the owning Handler.
 */
package com.belnenia.ui.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.belnenia.entity.DiscoveryInfo;
import com.belnenia.entity.DiscoveryTagInfo;
import com.belnenia.entity.MUserInfo;
import com.belnenia.entity.UserBaseInfo;
import com.belnenia.methods.TopicTextHelper;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.third.ShareHelper;
import com.belnenia.ui.activity.LoginActivity;
import com.belnenia.ui.discovery.PersonActivity;
import com.belnenia.ui.view.ProgressImageView;
import com.belnenia.ui.view.TagLayout;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import com.belnenia.util.Utils;

/**
 * Acts as its own UICallBack, so every request it starts reports back to onSuccessful or
 * onNetError, with the token it passed telling the calls apart.
 */
public class DiscoveryAdapter extends BaseAdapter implements UICallBack {
    /**
     * Held by reference, not copied, so like toggles made here also change the caller's list; null
     * is allowed and reads as an empty list.
     */
    private ArrayList<DiscoveryInfo> mlist = null;

    private Context context;
    private Fragment fragment;
    /**
     * Receives a message after a successful delete, because the adapter does not remove the post
     * from mlist itself.
     */
    private Handler handler;

    /**
     * Tokens passed with each request and matched in the callbacks; only the delete token is acted
     * on there.
     */
    static int TOKEN_LIKE = 34;
    static int TOKEN_UNLIKE = 36;
    private static int TOKEN_DEL_TOPIC = 18;

    /**
     * Passed to TopicTextHelper with each post's content when the row is bound; empty until
     * setTopicStr is called.
     */
    private String topicStr = "";

    public DiscoveryAdapter(Context mContext,
                            ArrayList<DiscoveryInfo> list, Handler handler) {
        this.mlist = list;
        this.context = mContext;
        this.handler = handler;
    }

    /**
     * Takes its context from the fragment's activity, so the fragment must already be attached;
     * keeping the fragment lets the login screen be started from it.
     */
    public DiscoveryAdapter(Fragment mSquareFragment,
                            ArrayList<DiscoveryInfo> list, Handler handler) {
        this.mlist = list;
        this.fragment = mSquareFragment;
        this.context = mSquareFragment.getActivity();
        this.handler = handler;
    }

    /**
     * Takes effect for rows bound after this call; call notifyDataSetChanged for visible rows to
     * pick it up.
     */
    public void setTopicStr(String topicStr) {
        this.topicStr = topicStr;
    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public DiscoveryInfo getItem(int pos) {
        return mlist == null ? null : mlist.get(pos);
    }

    public ArrayList<DiscoveryInfo> getList() {
        return mlist;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * A reused row keeps its old listeners, drawables and child views, so every branch below sets
     * or clears each of them for the current post.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        DiscoveryItem item = null;
        // Views are looked up only when a row is first inflated; after that the holder is read
        // back from the row's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_discovery_list, null);

            item = new DiscoveryItem();
            item.userHeaderIv = (ImageView) convertView
                    .findViewById(R.id.iv_item_discory_header);
            item.userNameTv = (TextView) convertView
                    .findViewById(R.id.tv_item_discory_uname);
            item.userTypeTv = (TextView) convertView
                    .findViewById(R.id.tv_item_discory_utype);
            item.pTimeTv = (TextView) convertView
                    .findViewById(R.id.tv_item_discory_time);
            item.pViewCountTv = (TextView) convertView.findViewById(R.id.tvItemDiscoryViewCount);
            item.picIv = (ProgressImageView) convertView.findViewById(R.id.iv_item_discovry_pic);
            item.contentTv = (TextView) convertView
                    .findViewById(R.id.tv_item_discory_content);
            item.commentNumTv = (TextView) convertView
                    .findViewById(R.id.tv_item_discory_comment_num);
            item.likeNumTv = (TextView) convertView
                    .findViewById(R.id.tv_item_discory_like_num);
            item.likeBt = (ImageButton) convertView
                    .findViewById(R.id.bt_item_discory_like);
            item.optionTv = (TextView) convertView
                    .findViewById(R.id.tv_item_discovery_option);
            item.shareBt = (ImageView) convertView
                    .findViewById(R.id.bt_item_discovery_share);
            item.likeLayout = convertView.findViewById(R.id.item_like_layout);
            item.tagLayout = (TagLayout) convertView.findViewById(R.id.tagLayout);
            item.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);
            // Turns off dragging so tags in the list stay where the data puts them.
            item.tagLayout.setTouchMoveEnable(false);
            convertView.setTag(item);
        } else {
            item = (DiscoveryItem) convertView.getTag();
        }
        final DiscoveryInfo discoveryInfo = mlist.get(pos);
        // One listener per bind, tied to this post, serves the avatar, name, delete and share
        // views; its onClick picks the action by view id.
        DiscoveryItemClickEvent clickEvent = new DiscoveryItemClickEvent(discoveryInfo);

        ImageLoader.getInstance().displayImage(discoveryInfo.user.headUrl,
                item.userHeaderIv,
                GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_default, 0, R.drawable.icon_default));
        item.userNameTv.setText(discoveryInfo.user.userName);
        item.userTypeTv.setText(discoveryInfo.user.userTitle);
        item.pTimeTv.setText(discoveryInfo.publishTime);
        item.pViewCountTv.setText("浏览(" + discoveryInfo.viewCount + ")次");

        item.userHeaderIv.setOnClickListener(clickEvent);
        item.userNameTv.setOnClickListener(clickEvent);

        // The longer side of the image gets the full screen width and the shorter side is scaled
        // to keep the ratio. For example, pw 600 and ph 800 on a 1080-pixel screen gives height
        // 1080 and width 1080 × 0.75 = 810. Equal sides, including both zero, give a 1080 × 1080
        // square.
        int ph = discoveryInfo.pheight;
        int pw = discoveryInfo.pwidth;
        // The tag layout's FrameLayout params are reused for the picture too, so the picture and
        // tag layer always share the same size.
        FrameLayout.LayoutParams imglp = (FrameLayout.LayoutParams) item.tagLayout.getLayoutParams();
        int w = Global.screenWidth;
        if (ph == pw) {
            imglp.width = w;
            imglp.height = w;
        } else if (ph > pw) {
            imglp.height = w;
            float sp = (float) pw / ph;
            imglp.width = (int) (w * sp);
        } else if (pw > ph) {
            imglp.width = w;
            float sp = (float) ph / pw;
            imglp.height = (int) (w * sp);
        }
        item.picIv.setLayoutParams(imglp);
        item.tagLayout.setLayoutParams(imglp);

        ImageLoader.getInstance().displayImage(discoveryInfo.picUrl,
                item.picIv, null, null,
                item.picIv.getImageProgressListener());

        // Empty content hides the text view, so a reused row does not keep the previous post's
        // text.
        String content = discoveryInfo.content;
        if (!StringUtil.isEmptyString(content)) {
            TopicTextHelper.getInstance().setContentText(context, item.contentTv, content, topicStr);
            item.contentTv.setVisibility(View.VISIBLE);
        } else {
            item.contentTv.setVisibility(View.GONE);
        }

        item.commentNumTv.setText(discoveryInfo.commentNum + "");

        if (discoveryInfo.isLike) {
            item.likeBt.setImageResource(R.drawable.icon_like_selected);
        } else {
            item.likeBt.setImageResource(R.drawable.icon_like);
        }
        item.likeNumTv.setText(discoveryInfo.likeNum + "");
        // Bounds start at 5 pixels on the left and are set by hand because setCompoundDrawables,
        // unlike the intrinsic-bounds variant, needs them.
        if (discoveryInfo.isbest == 1) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_best);
            drawable.setBounds(5, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            item.userNameTv.setCompoundDrawables(null, null, drawable, null);
        } else {
            item.userNameTv.setCompoundDrawables(null, null, null, null);
        }
        // The delete option appears for the post's own author or when the server grants
        // delPermission; otherwise it is hidden, so a recycled row does not keep it.
        if (GApp.instance().getUid() == discoveryInfo.user.userId || discoveryInfo.delPermission) {
            item.optionTv.setText("删除");
            item.optionTv.setVisibility(View.VISIBLE);
            item.optionTv.setOnClickListener(clickEvent);
        } else {
            item.optionTv.setVisibility(View.GONE);
        }
        // Copied to final locals so the anonymous listener can capture them.
        final ImageButton button = item.likeBt;
        final TextView view = item.likeNumTv;
        item.likeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-out users are sent to the login screen instead, started from the fragment
                // when there is one so the result returns to it.
                if (GApp.instance().isLogin()) {
                    if (discoveryInfo.isLike) {
                        discoveryInfo.isLike = false;
                        discoveryInfo.likeNum--;
                        ArrayList<UserBaseInfo> userList = discoveryInfo.praiseUserList;
                        // Removes the local user's entry in place; the list reference is then
                        // stored back and the post reset in mlist at the same position.
                        removeMyselfInPraiseList(userList);
                        discoveryInfo.praiseUserList = userList;
                        mlist.set(pos, discoveryInfo);
                        GApp.instance().getWtHttpManager().likeTopic(DiscoveryAdapter.this, discoveryInfo.did, "del", TOKEN_UNLIKE);
                    } else {
                        discoveryInfo.isLike = true;
                        discoveryInfo.likeNum++;
                        ArrayList<UserBaseInfo> userList = discoveryInfo.praiseUserList;
                        // The result must be assigned back, because the helper creates a new list
                        // when the post had none.
                        userList = addMyselfInPraiseList(userList);

                        discoveryInfo.praiseUserList = userList;
                        mlist.set(pos, discoveryInfo);
                        GApp.instance().getWtHttpManager().likeTopic(DiscoveryAdapter.this, discoveryInfo.did, "add", TOKEN_LIKE);
                    }
                    // Rebinds rows so the heart icon, count and avatar strip show the change at
                    // once; the request result does not alter this local state.
                    DiscoveryAdapter.this.notifyDataSetChanged();
                } else {
                    if (fragment != null)
                        LoginActivity.startLoginActivity(
                                fragment, 25);
                    else {
                        LoginActivity.startLoginActivity(context, 25);
                    }
                }
            }
        });

        item.shareBt.setOnClickListener(clickEvent);

        DiscoveryInfo info = mlist.get(pos);
        // Tags from the previous post on a reused row are cleared before the new ones are added.
        item.tagLayout.removeAllViews();
        if (info.tagList != null && info.tagList.size() > 0) {
            for (DiscoveryTagInfo tagInfo : info.tagList) {
                TextView tagItemLayout = (TextView) LayoutInflater.from(this.context).inflate(R.layout.discovery_tag_layout, null);
                tagItemLayout.setText(tagInfo.tagName);

                switch (tagInfo.tagType) {
                    case 0:
                    case 2:
                        tagItemLayout.setBackgroundResource(R.drawable.tag_left_bg);
                        break;
                    case 1:
                    case 3:
                        tagItemLayout.setBackgroundResource(R.drawable.tag_right_bg);
                        break;
                    case 4:
                        tagItemLayout.setBackgroundResource(R.drawable.tag_location_bg);
                        break;
                }
                // Tag positions are fractions of the picture size; for example, 0.5 and 0.25 on an
                // 810 × 1080 picture put the tag's top-left corner at (405, 270).
                int x = (int) (tagInfo.tagPositionX * imglp.width);
                int y = (int) (tagInfo.tagPositionY * imglp.height);
                item.tagLayout.addTagViewByLeftTop(tagItemLayout, x, y);
            }
        }
        // avatars of users who liked the post
        setPraiseLayout(item.praiseLayout, discoveryInfo.praiseUserList);

        return convertView;
    }

    /**
     * Rebuilds the avatar strip from scratch each bind and hides it when the list is null or
     * empty.
     */
    private void setPraiseLayout(LinearLayout praiseLayout, final ArrayList<UserBaseInfo> praiseUserList) {

        praiseLayout.removeAllViews();

        if (praiseUserList != null && praiseUserList.size() > 0) {

            praiseLayout.setVisibility(View.VISIBLE);


            int padding = Utils.dipToPx(context, 2);
            // Each avatar is a square one-ninth of the screen width minus 15 dp on each side; on a
            // 1080-pixel screen at density 3 that is (1080 − 90) / 9 = 110 pixels.
            int praiseW = (int) ((Global.screenWidth - 2 * Utils.dipToPx(context, 15)) / 9.0f);
            // Nine likers fit exactly and are all shown; with ten or more, eight avatars are shown
            // and the ninth slot holds the "more" icon added below.
            int praiseSize = praiseUserList.size() > 9 ? 8 : praiseUserList.size();
            for (int i = 0; i < praiseSize; i++) {
                final UserBaseInfo user = praiseUserList.get(i);

                ImageView imageView = new ImageView(context);
                imageView.setPadding(padding, padding, padding, padding);
                ImageLoader.getInstance().displayImage(user.headUrl, imageView,
                        GApp.instance().getCircleDisplayImageOptions(R.drawable.icon_default,
                                R.drawable.icon_default, R.drawable.icon_default));
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PersonActivity.startPersonActivity(context, user);
                    }
                });
                praiseLayout.addView(imageView, new LinearLayout.LayoutParams(praiseW, praiseW));
            }

            if (praiseUserList.size() > 9) {
                ImageView imageView = new ImageView(context);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setImageResource(R.drawable.praise_head_image_more_icon);
                praiseLayout.addView(imageView, new LinearLayout.LayoutParams(praiseW, praiseW));
            }

        } else {
            praiseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an entry from the logged-in user's profile and puts it first, so the newest liker
     * appears leftmost. It returns a new list when given null, otherwise the same list changed in
     * place.
     */
    public static ArrayList<UserBaseInfo> addMyselfInPraiseList(ArrayList<UserBaseInfo> userList) {
        if (null == userList) {
            userList = new ArrayList<>();
        }

        UserBaseInfo meUser = new UserBaseInfo();
        MUserInfo mUserInfo = GApp.instance().getUserInfo();
        meUser.userId = mUserInfo.userId;
        meUser.userName = mUserInfo.userName;
        meUser.headUrl = mUserInfo.headUrl;
        meUser.userTitle = mUserInfo.userTitle;

        // No check for an existing entry is made, so calling this twice for one post adds the user
        // twice.
        userList.add(0, meUser);
        return userList;
    }

    /**
     * Removes at most one entry whose userId matches the logged-in uid, the one nearest the end;
     * null or empty lists are left alone.
     */
    public static void removeMyselfInPraiseList(ArrayList<UserBaseInfo> userList) {
        if (null != userList && userList.size() > 0) {

            long uid = GApp.instance().getUid();
            int size = userList.size();
            // The loop stops right after removing, so removing by index while looping is safe.
            for (int i = size - 1; i >= 0; i--) {
                UserBaseInfo user = userList.get(i);
                if (user.userId == uid) {
                    userList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * View holder stored in each row's tag so rebinding avoids repeated findViewById lookups.
     */
    public class DiscoveryItem {
        private ImageView userHeaderIv;
        private TextView userNameTv;
        private TextView userTypeTv;

        private TextView pTimeTv;
        private TextView pViewCountTv;

        private TagLayout tagLayout;  //tag 布局

        private ProgressImageView picIv;
        private TextView contentTv;
        private TextView commentNumTv;
        private TextView likeNumTv;
        private ImageButton likeBt;
        private View likeLayout;
        private ImageView shareBt;
        private TextView optionTv;

        private LinearLayout praiseLayout;
    }

    /**
     * Replaces the adapter's list reference with the caller's list, not a copy, and redraws all
     * rows.
     */
    public void refreshList(ArrayList<DiscoveryInfo> list) {
        mlist = list;
        notifyDataSetChanged();
    }

    /**
     * Holds the post it was made for, so a click acts on that post even if the row is later reused
     * for another one.
     */
    private class DiscoveryItemClickEvent implements View.OnClickListener {
        private DiscoveryInfo discoveryInfo;

        public DiscoveryItemClickEvent(DiscoveryInfo discoveryInfo) {
            this.discoveryInfo = discoveryInfo;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_item_discovery_share: {
                    // Shares the copy of the post's picture that the image loader has on disk,
                    // copied to a path the share helper can use, together with the post's
                    // share_url.
                    File file = ImageLoader.getInstance().getDiskCache().get(discoveryInfo.picUrl);
                    String path = com.belnenia.util.Utils.copyFileTo(file);
                    String content = discoveryInfo.content;
                    if (content == null) {
                        content = "";
                    }
                    // Non-empty content is wrapped in brackets and followed by a comma before it
                    // goes into the share text; missing content adds nothing.
                    if (content != null && !"".equals(content)) {
                        content = "[" + content + "]，";
                    }
                    ShareHelper.instance().shareImgAndUrl(context,
                            "美衣地图－美衣日志",
                            "#美衣地图#" + content + "开启未来逛街体验: http://download.example/dl/3/",
                            path, discoveryInfo.share_url);
                    break;
                }
                case R.id.tv_item_discovery_option: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("是否要删除此贴");
                    // The delete request is sent only after the user confirms; the negative button
                    // has no listener and just closes the dialog.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GApp.instance().getWtHttpManager().delTopic(DiscoveryAdapter.this, discoveryInfo.did, TOKEN_DEL_TOPIC);
                        }
                    });
                    builder.setNegativeButton(
                            "取消",
                            null);
                    builder.create().show();

                    break;
                }
                case R.id.iv_item_discory_header:
                case R.id.tv_item_discory_uname:
                    // The profile opens only when the post has a user; otherwise the click does
                    // nothing.
                    if (discoveryInfo.user != null) {
                        PersonActivity.startPersonActivity(context, discoveryInfo.user);
                    }
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void onCacel(int token) {
    }

    /**
     * Like and unlike results are ignored; only a delete whose ResultData reports success shows a
     * toast and notifies the handler.
     */
    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        if (token == TOKEN_DEL_TOPIC) {
            if (ResultData.hasSuccess(resultData)) {
                ToastUtil.showLong("删除成功！");
                // The owner of the handler is expected to reload or prune the list; the adapter's
                // own data is not changed here.
                handler.sendEmptyMessage(11);
            }
        }
    }

    /**
     * Only delete failures are shown to the user; a failed like or unlike leaves the changed
     * in-memory state as it is.
     */
    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        if (token == TOKEN_DEL_TOPIC) {
            ToastUtil.showLong("删除失败！");
        }
    }
}
