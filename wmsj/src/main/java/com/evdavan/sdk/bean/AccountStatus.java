package com.evdavan.sdk.bean;

/**
 * A status message for the float view (AccountApi.queryAccountStatus). Status is the message
 * type: 0 profile, 1 friend request, 2 new message, 3 system message, 4 bind account, 5 games.
 */
public class AccountStatus {

    private int status;
    private String title;
    private String content;
    private long messageId;

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getMessageId() {
        return messageId;
    }
}
