package com.belnenia.entity;

/**
 * Holds one message with its text, links, status and type codes.
 */
public class MessageInfo {
    public static final int STAUTS_NEW = 0;
    public static final int STATUS_READ = 1;
    public long msgId = 0;
    public int type;
    public String msgTitle;
    public String msgContent;
    public String url;
    public String updateTime;
    public String quote = "";
    public String postImageUrl = "";
    public String iconUrl = "";
    public long pid;
    public String topic;
    /**
     * No initializer, so msgStatus starts at 0, which is STAUTS_NEW; STATUS_READ is 1.
     */
    public int msgStatus;
    public int subType;

    // 提示类型：0,点评,1,评分,2,喜欢,3,系统信息
    public static final int NOTICE_MSG_TYPE_NORMAL = 0;
    /**
     * The notice type codes run 0 to 3, with the same values reused by the status codes 0 and 1.
     */
    public static final int NOTICE_MSG_TYPE_SCORE = 1;
    public static final int NOTICE_MSG_TYPE_LIKE = 2;
    public static final int NOTICE_MSG_TYPE_SYSTEM = 3;
}
