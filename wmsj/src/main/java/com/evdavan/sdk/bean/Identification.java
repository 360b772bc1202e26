package com.evdavan.sdk.bean;

import java.io.Serializable;

/**
 * Real-name information of an account.
 */
public class Identification implements Serializable {

    private String realName;
    private String idNumber;
    /** Whether changing account data first asks for the id number. */
    private boolean needCheck;

    public String getRealName() {
        return realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public boolean isNeedCheck() {
        return needCheck;
    }

    public void setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
    }
}
