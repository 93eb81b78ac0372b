package com.belnenia.entity;

/**
 * Holds one comment entirely as strings, ids included, with a second id, nickname and content kept
 * in the at_ fields.
 */
public class DiscoveryCommentInfo {
    public String post_time;
    public String id;
    public String at_id;
    public String at;
    public String content;
    public String user_avatar;
    public String user_nickname;
    public String uid;
    public String pid;
    public String at_content;
    public String at_nickname;
    public String post_time_str;
}
