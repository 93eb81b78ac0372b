package com.belnenia.entity;

import java.io.Serializable;

/**
 * Holds one tag's name, brandId, float X and Y position and type.
 */
public class DiscoveryTagInfo implements Serializable {
    public long brandId = 0;
    public String tagName = "";
    public float tagPositionX = 0;
    public float tagPositionY = 0;
    public int tagType = 0; // 0:brand, 1:shop
}
