package com.belnenia.entity;

import java.io.Serializable;

/**
 * Holds one product's summary: id, name, float price, image, brand name, description, creation
 * time and a lookId.
 */
public class GoodsBaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public long id = 0;
	public String name = "";
	public float price = 0;
	public String image = "";
	public String brandName = "";
    public String desc;
	public String createTime; // 创建时间
	public int lookId = 0;
}
