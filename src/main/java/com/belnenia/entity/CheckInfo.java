package com.belnenia.entity;

import android.widget.CompoundButton;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds selection state: an int source, the CompoundButton currently in view and the selected
 * strings.
 */
public class CheckInfo implements Serializable {
    public int from;
    public CompoundButton currentView;
    public ArrayList<String> selected;
}
