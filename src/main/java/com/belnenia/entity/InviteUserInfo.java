package com.belnenia.entity;

import java.io.Serializable;

/**
 * Holds one invited user's uid, name and a double credit amount.
 */
public class InviteUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public long uid;
    public String name;
    public double crediteNum;
}
