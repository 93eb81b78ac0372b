package com.belnenia.entity;

import java.io.Serializable;

/**
 * Holds one inspiration article with author, excerpt, links and category keys.
 */
public class InspirationInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int CONTENT_TYPE_TEXT = 0;
    public static final int CONTENT_TYPE_URL = 1;
    public long id;
    public String picUrl;
    public String title;
    public String excerpt;
    public String content;
    public String userName;
    public String userHeadUrl;
    public String publicTime;
    public String url;
    public String shareUrl;
    public String userId;
    /**
     * Defaults to CONTENT_TYPE_TEXT; CONTENT_TYPE_URL is the only other code.
     */
    public int contentType = CONTENT_TYPE_TEXT;
    public String categoryDisplayName = "";
    public String categoryKeyword = "";
}
