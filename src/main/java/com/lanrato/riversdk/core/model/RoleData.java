/*
 * Holds a server code, a role id and a role name, set once in the constructor and exposed through
 * getters only.
 */
package com.lanrato.riversdk.core.model;

public class RoleData {
    private final String serverCode;
    private final String roleId;
    private final String roleName;

    public RoleData(String serverCode, String roleId, String roleName) {
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public String getServerCode() {
        return serverCode;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}
