package com.belnenia.entity;

import java.io.Serializable;

/**
 * Holds one barcode image link and description, a description, a count and a type.
 */
public class GvipInfo implements Serializable {

	public String barCodeUrl = ""; // 第三方条码图片链接
	public String barCodeDesc = ""; // 第三方条码描述
	public String gvipDesc = "";
	public int gvipCount = 0;
	/**
	 * Default 0 equals TYTP_SHOW_CARD, whereas 0 in DiscountFeatureInfo.gvipType is
	 * GVIP_TYPE_NO_GVIP.
	 */
	public int gvipType = 0;
	public final static int TYTP_SHOW_CARD = 0;
	public final static int TYPE_CREDIT = 1;
	
	private static final long serialVersionUID = 1L;
}
