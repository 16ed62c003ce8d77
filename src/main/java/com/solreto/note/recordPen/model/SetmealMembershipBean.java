/*
 * Holds one purchasable plan as plain fields, set and read through accessors, with no validation,
 * derived values or links between fields. Prices come in two groups of three: the cny-prefixed
 * price, discount price and unit price, and the unprefixed ones. Nothing here computes any price
 * from another. The class is not Serializable.
 */
package com.solreto.note.recordPen.model;

public class SetmealMembershipBean {

    /**
     * appleProductId and googleProductId are kept side by side as separate strings; either one is
     * null until set.
     */
    private String appleProductId;

    /**
     * The prices are doubles, so binary rounding applies: 0.1 + 0.2 gives 0.30000000000000004.
     * Round or format a price before showing or comparing it.
     */
    private double cnyDiscountPrice;
    private double cnyPrice;
    private double cnyUnitPrice;
    private double discountPrice;
    private int duration;

    private String googleProductId;

    //是否在打折
    private int isDiscount;
    //是否在订阅
    private int isSubscribe;
    //持续周期
    private int period;
    //售卖价格
    private double price;
    /**
     * setmealId, type, isDiscount and isSubscribe are plain ints with no range checks, so any
     * value that is set comes back as given.
     */
    private int setmealId;

    /**
     * symbol is stored apart from every price; nothing here joins it to a value or formats a price
     * with it.
     */
    private String symbol;
    private String tips;
    private int type;
    private double unitPrice;

    public String getAppleProductId() {
        return appleProductId;
    }

    public double getCnyDiscountPrice() {
        return cnyDiscountPrice;
    }

    public double getCnyPrice() {
        return cnyPrice;
    }

    public double getCnyUnitPrice() {
        return cnyUnitPrice;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public int getDuration() {
        return duration;
    }

    public String getGoogleProductId() {
        return googleProductId;
    }

    public int getIsDiscount() {
        return isDiscount;
    }

    public int getIsSubscribe() {
        return isSubscribe;
    }

    public int getPeriod() {
        return period;
    }

    public double getPrice() {
        return price;
    }

    public int getSetmealId() {
        return setmealId;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTips() {
        return tips;
    }

    public int getType() {
        return type;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setAppleProductId(String appleProductId) {
        this.appleProductId = appleProductId;
    }

    public void setCnyDiscountPrice(double cnyDiscountPrice) {
        this.cnyDiscountPrice = cnyDiscountPrice;
    }

    public void setCnyPrice(double cnyPrice) {
        this.cnyPrice = cnyPrice;
    }

    public void setCnyUnitPrice(double cnyUnitPrice) {
        this.cnyUnitPrice = cnyUnitPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGoogleProductId(String googleProductId) {
        this.googleProductId = googleProductId;
    }

    public void setIsDiscount(int isDiscount) {
        this.isDiscount = isDiscount;
    }

    public void setIsSubscribe(int isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSetmealId(int setmealId) {
        this.setmealId = setmealId;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }
}
