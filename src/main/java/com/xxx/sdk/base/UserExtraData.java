/*
 * Plain holder the game fills through setters and passes to XXXPlatform.submitExtraData. Only
 * dataType and the role and server fields have getters; the times, money and vip have setters
 * only.
 */
package com.xxx.sdk.base;

/**
 * Role data the game reports. dataType tells what happened: TYPE_ENTER_GAME reports the role login
 * and TYPE_LEVEL_UP its grade to the XXX server. Times are Unix seconds.
 */
public class UserExtraData {
    /**
     * Only these two values make XXXPlatform.submitExtraData start a server report; any other
     * dataType reaches the user plugin alone.
     */
    public static final int TYPE_ENTER_GAME = 3;
    public static final int TYPE_LEVEL_UP = 4;

    private int dataType;
    private String roleID;
    private String roleName;
    /**
     * Kept as a String, so callers pass the level as text.
     */
    private String roleLevel;
    private String serverID;
    private String serverName;
    private long roleCreateTime;
    private long roleLevelUpTime;
    private int moneyNum;
    private String vip;

    public int getDataType() {
        return dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
