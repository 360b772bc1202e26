/*
 * Holds the game's role as plain fields set one by one; unset strings stay null and zoneId stays
 * 0.
 */
package com.tortatix.sdk.core.open;

/**
 * The game's role, submitted to the core server by SDKBase.submitUserInfo.
 */
public class UserInfo {
    private String roleId;
    private String roleName;
    private String lv;
    /**
     * The zone is an int while the level is text, so a caller holding a numeric level must convert
     * it before setLv.
     */
    private int zoneId;
    private String zoneName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
