/*
 * Carries one order from the game as plain mutable fields; setters store values as given without
 * checks, so unset strings read null and unset ints read 0.
 */
package com.tortatix.sdk.core.param;

/**
 * The game's order: its number, price, server and product.
 */
public class BaseOrderParams {
    /**
     * Kept as text, so leading zeros or letters in the game's order number are preserved.
     */
    private String orderNum;
    /**
     * Price, server id, exchange rate and product count are ints with no range checks here, so
     * zero or negative values pass through unchanged.
     */
    private int price;
    private int serverId;
    private int exchangeRate;
    private String productId;
    private int productCount;
    private String productName;
    private String productDesc;
    /**
     * Free text the game attaches to the order; it is stored and returned unchanged.
     */
    private String ext;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
