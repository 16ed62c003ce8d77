/*
 * Holds the pricing of one purchasable package as a plain mutable bean. Each field is reached only
 * through its own getter and setter. There is no validation, no derived value and no shared state,
 * so whatever a caller or mapper writes is returned unchanged.
 */
package com.solreto.note.recordPen.model;

public class SetmealPackagesBean {
    private String appleProductId;
    /**
     * Amounts are stored as double, so adding or comparing prices can show binary rounding, such
     * as 0.1 plus 0.2 not equalling 0.3 exactly.
     */
    private double cnyPrice;
    private String googleProductId;
    private double price;
    private String symbol;
    /**
     * A primitive int, so a package whose id was never set reads as 0 rather than null.
     */
    private int setmealId;
    private double unitPrice;
    private double cnyUnitPrice;
    private double discountPrice;
    private double cnyDiscountPrice;
    private String tips;
    /**
     * The unit of duration is not given here, and nothing relates it to the unit prices.
     */
    private int duration;
    /**
     * An int rather than a boolean, with no meaning attached to its values. Nothing in this class
     * links it to discountPrice or cnyDiscountPrice, so callers decide how to read it.
     */
    private int isDiscount;

    public String getAppleProductId() {
        return appleProductId;
    }

    public double getCnyPrice() {
        return cnyPrice;
    }

    public String getGoogleProductId() {
        return googleProductId;
    }

    public double getPrice() {
        return price;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getSetmealId() {
        return setmealId;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public double getCnyUnitPrice() {
        return cnyUnitPrice;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public double getCnyDiscountPrice() {
        return cnyDiscountPrice;
    }

    public String getTips() {
        return tips;
    }

    public int getDuration() {
        return duration;
    }

    public int getIsDiscount() {
        return isDiscount;
    }

    public void setAppleProductId(String appleProductId) {
        this.appleProductId = appleProductId;
    }

    public void setCnyPrice(double cnyPrice) {
        this.cnyPrice = cnyPrice;
    }

    public void setGoogleProductId(String googleProductId) {
        this.googleProductId = googleProductId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setSetmealId(int setmealId) {
        this.setmealId = setmealId;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setCnyUnitPrice(double cnyUnitPrice) {
        this.cnyUnitPrice = cnyUnitPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setCnyDiscountPrice(double cnyDiscountPrice) {
        this.cnyDiscountPrice = cnyDiscountPrice;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIsDiscount(int isDiscount) {
        this.isDiscount = isDiscount;
    }
}
