package com.belnenia.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one look with its titles, description, image, share link and goods list.
 */
public class LookDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public long lookId = 0;
	public String title = "";
	public String desc = "";
	public String subject = "";
	public String subjectEn = "";
	public String image = "";
	public String createTime = "";
	/**
	 * favorite, good and snap are ints defaulting to 0; goodsList starts null.
	 */
	public int favorite = 0;
	public int good = 0;
	public int snap = 0;
	public ArrayList<GoodsBaseInfo> goodsList = null;
	public String shareUrl = "";
}
