package com.evdavan.sdk.bean;

/**
 * One red-envelope record: type 0 spent on a gift exchange, 1 obtained.
 */
public class RedEnvelope {

    private int type;
    private int value;
    /** The first record of a group shows the group's header. */
    private boolean mark;
    private String content;
    /** Time in ms. */
    private long time;

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public boolean hasMark() {
        return mark;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
