/*
 * Records one named analytics event with its type and app version. The two-argument constructor
 * stamps startTime with the current clock and asks Utils for the version, while the three-argument
 * one takes the version as given and leaves startTime at 0.
 */
package com.belnenia.entity;

import com.belnenia.GApp;
import com.belnenia.util.Utils;

public class BusinessEventInfo {
	public long id = 0;
	public long startTime;
	public long endTime;
	/**
	 * Nothing in this class sets endTime or durationTime; callers must fill them.
	 */
	public long durationTime;
	
	private String eventName = "";
	private int type;
	public static final int TRIGGER_EVENT = 0;
	public static final int PAGE_EVENT = 1;
	private String verStr;
	
	public BusinessEventInfo(String eventName, int type) {
		this.eventName = eventName;
		this.type = type;
		verStr = Utils.getVersionName(GApp.instance());
		startTime = System.currentTimeMillis();
	}
	
	public BusinessEventInfo(String eventName, int type, String verStr) {
		this.eventName = eventName;
		this.type = type;
		this.verStr = verStr;
	}

	public String getEventName() {
		return eventName;
	}

	public int getType() {
		return type;
	}

	public String getVersion() {
		return verStr;
	}

}
