/*
 * Carries one in-game order: the role id, name and level, the server id, the product id, the
 * cpOrderId and a remark, set once in the constructor and read through getters. Because it is
 * Serializable, it can be put into an Intent or a Bundle whole.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * 游戏下单信息
 */
public class PurchaseInfo implements Serializable {
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String productId;
    private String cpOrderId;
    private String remark;

    /**
     * All seven parameters are Strings, so arguments in the wrong order still compile; pass them
     * as roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getRemark() {
        return remark;
    }
}
