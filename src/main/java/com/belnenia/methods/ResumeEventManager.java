/*
 * Static registry of foreground listeners that an activity's onResume notifies all together
 * through executeForeGroundListener.
 */
package com.belnenia.methods;

import java.util.ArrayList;

/**
 * 所有使用该类的Activity必须实现OnResumeListener接口，在onForeGround()函数中执行相关逻辑,
 * 最后在Activity的onResume()中调用ResumeEventManager.executeForeGroundListener();
 * */
public class ResumeEventManager {

    /**
     * The static list holds each listener until it is removed, so every addListener needs a
     * matching removeListener; duplicates are kept and called once per add.
     */
    private static ArrayList<OnResumeListener> listenerList = new ArrayList<OnResumeListener>();

    public static void addListener(OnResumeListener listener) {
        listenerList.add(listener);
    }

    public static void removeListener(OnResumeListener listener) {
        listenerList.remove(listener);
    }

    public static void executeForeGroundListener() {
        // A listener that adds or removes listeners from inside onForeGround changes the list
        // during the loop, which makes the iterator throw ConcurrentModificationException.
        for (OnResumeListener listener : listenerList) {
            listener.onForeGround();
        }
    }

    public interface OnResumeListener {
        public void onForeGround();
    }
}
