package com.belnenia.entity;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Holds one map marker: position, attached objects, image and icon settings.
 */
public class MapMarkerInfo {
    public LatLng position;
    /**
     * Starts empty and typed as Object, so readers must cast entries back.
     */
    public ArrayList<Object> objectList = new ArrayList<Object>();
    public String imageUrl = "";
    public boolean isGvip = false;
	public int defaultIconId = 0;
}
