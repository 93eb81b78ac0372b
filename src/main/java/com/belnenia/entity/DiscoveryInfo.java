package com.belnenia.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one discovery post with its tags, author, picture, counts and like state.
 */
public class DiscoveryInfo implements Serializable {
    public int did;
    public ArrayList<DiscoveryTagInfo> tagList;
    public UserBaseInfo user;
    public String content;
    public String publishTime;
    /**
     * Counts arrive both as ints (commentNum, likeNum, total, viewCount) and as Strings (like_cnt,
     * score_count, reply_cnt); nothing here converts between them.
     */
    public int commentNum;
    public String location;
    public String price_label;
    public String picUrl;
    public String price;
    public ArrayList<UserBaseInfo> praiseUserList;
    public int likeNum;
    public String like;
    public String share_url;
    public String like_cnt;
    public String dateKey;

    public int isbest = 0;//精华
    public boolean isLike = false;//是否已赞
    /**
     * Picture height and width default to 0 when not supplied.
     */
    public int pheight = 0;
    public int pwidth = 0;
    public int total = 0;//评论数
    public String small_picUrl;
    public int viewCount = 0;//浏览量
    public String score_count;//点赞总数
    public String score;//是否点赞
    public String score_time;//点赞时间
    public String score_total;
    public boolean delPermission = false;//删除按钮
    public String reply_cnt;
    public String post_time;
    public String post_time_str;
}
