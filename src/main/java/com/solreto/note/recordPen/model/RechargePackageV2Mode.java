/*
 * Second form of the recharge package list: packages are split into online and offline lists of
 * the same RechargePackage type, next to an isDiscount int and an InvitationCodeMode. Compared
 * with RechargePackageMode, each package adds timeLength and subtitle and stores
 * currencyDenomination as a String, and the top level has no account balance. All values are
 * stored and returned as given, and either list is null until set.
 */
package com.solreto.note.recordPen.model;

import java.util.List;

public class RechargePackageV2Mode {

    /**
     * An int with no range check; nothing in this class applies a discount to any price.
     */
    private int isDiscount;
    /**
     * The field name starts with a capital letter, unlike its setter parameter.
     */
    private InvitationCodeMode InvitationCode;
    private List<RechargePackage> online;
    private List<RechargePackage> offline;


    public InvitationCodeMode getInvitationCode() {
        return InvitationCode;
    }

    public int getIsDiscount() {
        return isDiscount;
    }

    public List<RechargePackage> getOffline() {
        return offline;
    }

    public List<RechargePackage> getOnline() {
        return online;
    }

    /**
     * The lowercase parameter does not shadow the capitalised field, so the plain assignment
     * writes the field without needing this.
     */
    public void setInvitationCode(InvitationCodeMode invitationCode) {
        InvitationCode = invitationCode;
    }

    public void setIsDiscount(int isDiscount) {
        this.isDiscount = isDiscount;
    }

    public void setOffline(List<RechargePackage> offline) {
        this.offline = offline;
    }

    public void setOnline(List<RechargePackage> online) {
        this.online = online;
    }


    /**
     * The prices are independent doubles; the class neither derives setmealPrice from price nor
     * converts between hkdPrice and cnyPrice.
     */
    public static class RechargePackage {

        private int id;
        private String name;
        private String currencyDenomination;
        private double price;
        private double setmealPrice;
        /**
         * A long, so it holds values beyond the int range that RecordDetailNew uses for its
         * timeLength.
         */
        private long timeLength;
        private String unit;
        private String symbol;
        private double hkdPrice;
        private double cnyPrice;
        private String subtitle;
        private String googleProductId;

        public double getCnyPrice() {
            return cnyPrice;
        }

        public String getCurrencyDenomination() {
            return currencyDenomination;
        }

        public String getGoogleProductId() {
            return googleProductId;
        }

        public double getHkdPrice() {
            return hkdPrice;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public double getSetmealPrice() {
            return setmealPrice;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getSymbol() {
            return symbol;
        }

        public long getTimeLength() {
            return timeLength;
        }

        public String getUnit() {
            return unit;
        }

        public void setCnyPrice(double cnyPrice) {
            this.cnyPrice = cnyPrice;
        }

        public void setCurrencyDenomination(String currencyDenomination) {
            this.currencyDenomination = currencyDenomination;
        }

        public void setGoogleProductId(String googleProductId) {
            this.googleProductId = googleProductId;
        }

        public void setHkdPrice(double hkdPrice) {
            this.hkdPrice = hkdPrice;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setSetmealPrice(double setmealPrice) {
            this.setmealPrice = setmealPrice;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public void setTimeLength(long timeLength) {
            this.timeLength = timeLength;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        /**
         * Prints ten of the twelve fields; timeLength and subtitle are left out, so they do not
         * show in this string.
         */
        @Override
        public String toString() {
            return "RechargePackage{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", currencyDenomination='" + currencyDenomination + '\'' +
                    ", price=" + price +
                    ", setmealPrice=" + setmealPrice +
                    ", unit='" + unit + '\'' +
                    ", symbol='" + symbol + '\'' +
                    ", hkdPrice=" + hkdPrice +
                    ", cnyPrice=" + cnyPrice +
                    ", googleProductId='" + googleProductId + '\'' +
                    '}';
        }
    }

}
