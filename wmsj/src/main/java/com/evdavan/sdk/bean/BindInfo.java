package com.evdavan.sdk.bean;

import java.io.Serializable;

/**
 * Which third-party accounts are bound to a platform account (for sharing).
 */
public class BindInfo implements Serializable {

    private boolean qqWeiboBound;
    private boolean sinaWeiboBound;

    public boolean isQQWeiboBound() {
        return qqWeiboBound;
    }

    public void setQQWeiboBound(boolean bound) {
        this.qqWeiboBound = bound;
    }

    public boolean isSinaWeiboBound() {
        return sinaWeiboBound;
    }

    public void setSinaWeiboBound(boolean bound) {
        this.sinaWeiboBound = bound;
    }
}
