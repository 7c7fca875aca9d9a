package com.pelderix.ads;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdUnit {
    /**
     * Stays -1 until setIndex is called, and is reported as is.
     */
    private int loadCount = -1;
    protected int loadState = 0;
    private long startTime = 0L;
    private String requestId;
    protected AtomicBoolean expired = new AtomicBoolean(false);

    public abstract String getAdType();

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setLoadStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void expire() {
        Logger.d("set ad unit : " + getAdType() + " out of time");
        this.expired.set(true);
    }

    public void finishLoad() {
        this.loadState = 1;
    }

    public void markFailed() {
        this.loadState = 2;
    }

    /**
     * Only state 1, set by finishLoad, counts as ready. The initial 0 and the 2 from markFailed
     * do not.
     */
    public boolean isReady() {
        return this.loadState == 1;
    }

    public int getIndex() {
        return this.loadCount;
    }

    public void setIndex(int loadCount) {
        this.loadCount = loadCount;
    }

    public void reportEvent(Context context, String action, int code, String message, int status) {
        String adType = getAdType();
        // If setLoadStartTime was never called, startTime stays 0, so duration is the current epoch
        // time in milliseconds rather than an elapsed time.
        long duration = System.currentTimeMillis() - getStartTime();
        int loadCount = getIndex();
        AdUtils.reportEvent(context, adType, action, code, message, status, duration, loadCount, this.requestId);
    }
}
