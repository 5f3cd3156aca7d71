/*
 * Debounces clicks through one static timestamp shared by every caller.
 */
package com.lorroto.home;

public class DelayedUtil extends Thread {

    /**
     * Starts at 0, so the first call passes for any realistic interval.
     */
    private static long lastClickTime;

    // 距上次有效点击不足 time 毫秒时返回 false，否则记录本次点击并返回 true
    public static synchronized boolean isSlowClick(long time) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < time) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }
}
