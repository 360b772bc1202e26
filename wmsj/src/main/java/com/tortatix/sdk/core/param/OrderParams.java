/*
 * Extends the base order with the paying role's details, all kept as text.
 */
package com.tortatix.sdk.core.param;

/**
 * The game's order with the paying role.
 */
public class OrderParams extends BaseOrderParams {
    private String roleId;
    private String roleName;
    /**
     * Level, VIP, balance and party name are strings, so numeric values are stored as given
     * without parsing.
     */
    private String lv;
    private String vip;
    private String balance;
    private String partyName;
    /**
     * serverName sits beside the int serverId inherited from BaseOrderParams; the two are set
     * separately.
     */
    private String serverName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
