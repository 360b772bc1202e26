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

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
