/*
 * Plain mutable holder of seven payment fields, each with a getter and setter and no checks, so
 * any value, null, zero or negative, passes through exactly as the game sets it.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * Payment parameters filled by the game.
 */
public class PayParamsModel {
    /**
     * Defaults to 0.0 until set; as a double, a decimal price such as 0.99 is held only
     * approximately.
     */
    private double amount;
    private String currency;
    private String roleName;
    private String productUnit;
    /**
     * Defaults to 0 when the game does not set it.
     */
    private int productCount;
    private String productId;
    /**
     * Stays null unless the game sets it.
     */
    private String cp_orderid;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCp_orderid() {
        return cp_orderid;
    }

    public void setCp_orderid(String cp_orderid) {
        this.cp_orderid = cp_orderid;
    }
}
