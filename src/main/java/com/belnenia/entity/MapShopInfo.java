package com.belnenia.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one map shop with location, flags, offer counts, its goods and its brand's display data.
 */
public class MapShopInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public long shopId;
	public String shopName = "";
	public String shopAddress = "";
	public String shopTel = "";
	/**
	 * Coordinates and distance default to 0 until filled.
	 */
	public double shopLat = 0;
	public double shopLng = 0;
	public String shopCity = "";
	/**
	 * Starts null; each MapGoodsInfo in it may point back here through shopInfo.
	 */
	public ArrayList<MapGoodsInfo> goodsList;
	public boolean isBuyerShop = false;
	public double shopDistance = 0;
	public boolean shopIsGvip = false;
	public int shopDiscount = 0;
	public int shoprebate = 0;
	//brand
	public long brandId = 0;
	public String brandDisplayName = "";
	public String brandDesc = "";
	public String brandLogo = "";
	public String brandBgImage = "";
}
