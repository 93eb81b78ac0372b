package com.belnenia.entity;

import java.io.Serializable;

/**
 * Holds one map product's name, price, brand and owning MapShopInfo.
 */
public class MapGoodsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public long goodsId;
	public String goodsName = "";
	public String goodsDesc = "";
	public String goodsLogo = "";
	public float goodsPrice = 0;
	//brand
	public long brandId = 0;
	public String brandName = "";
	
	/**
	 * Shop and goods can reference each other; Java serialization writes each object in such a
	 * cycle once.
	 */
	public MapShopInfo shopInfo;
}
