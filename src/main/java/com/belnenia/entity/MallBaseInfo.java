package com.belnenia.entity;

import java.io.Serializable;

/**
 * Holds one mall's summary: name, logo, city, address, phone, coordinates, offer counts and
 * distance.
 */
public class MallBaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public long mallId = 0;
	public String mallName = "";
	public String mallDescription = "";
	public String mallLogo = "";
	public String mallbgImage = "";
	public String mallCity = "";
	public String mallAddress = "";
	public String mallTel = "";
	/**
	 * Longitude and latitude default to 0, so an unset mall sits at 0,0.
	 */
	public double mallLng = 0;
	public double mallLat = 0;
	public int mallDiscountCount = 0;
	public int mallShopDiscountCount = 0;
	public int coupontCount = 0;
	public int gvipCount = 0;
	public double mallDistance = 0;
}
