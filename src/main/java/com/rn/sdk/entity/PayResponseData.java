/*
 * Flattens a cno, a pay type and a Product into one immutable value, whose getters and toString
 * expose the product fields directly.
 */
package com.rn.sdk.entity;

public class PayResponseData {

    private String cno;
    private String payType;

    private String productId;
    private String productName;
    private String productDesc;
    private String productCharge;
    private String productGold;

    /**
     * Product values are copied once here, so later changes to the Product's public fields are not
     * seen; a null product throws NullPointerException at the first getter call.
     */
    public PayResponseData(String cno, String payType, Product product) {
        this.cno = cno;
        this.payType = payType;
        productId = product.getId();
        productName = product.getName();
        productDesc = product.getDesc();
        productCharge = product.getCharge();
        productGold = product.getGold();
    }

    public String getCno() {
        return cno;
    }

    public String getPayType() {
        return payType;
    }

    public String getProductCharge() {
        return productCharge;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductGold() {
        return productGold;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    @Override
    public String toString() {
        // Product fields appear as id, name, desc, charge and gold, without the product prefix.
        return "PayResponseData [ cno=" + cno + ", payType=" + payType + ", id=" + productId + ", name=" + productName + ", desc=" + productDesc
                + ", charge=" + productCharge + ", gold=" + productGold + " ]";
    }
}
