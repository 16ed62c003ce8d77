/*
 * Holds an account balance and the list of recharge packages on offer, each a SetmeallistBean.
 * Values pass through setters and getters unchanged; no totals, currency conversions or lookups
 * are computed here.
 */
package com.solreto.note.recordPen.model;

import java.util.ArrayList;

public class RechargePackageMode {

    /**
     * Kept as an int, so unlike the double balances in the purchase models it cannot hold a
     * fractional amount such as 12.5.
     */
    private int accountBalance;
    private ArrayList<SetmeallistBean> setmeallist;

    public int getAccountBalance() {
        return accountBalance;
    }

    public ArrayList<SetmeallistBean> getSetmeallist() {
        return setmeallist;
    }

    public void setAccountBalance(int accountBalance) {
        this.accountBalance = accountBalance;
    }

    public void setSetmeallist(ArrayList<SetmeallistBean> setmeallist) {
        this.setmeallist = setmeallist;
    }

    /**
     * Each package carries several prices side by side (price, setmealPrice, hkdPrice, cnyPrice)
     * plus unit and symbol strings; nothing here converts between them or picks one, so which to
     * show is decided outside this class.
     */
    public static class SetmeallistBean {

        private int id;
        private String name;
        /**
         * An int here, while RechargePackageV2Mode.RechargePackage stores the same-named value as
         * a String.
         */
        private int currencyDenomination;
        private double price;
        private double setmealPrice;
        private String unit;
        private String symbol;
        private double hkdPrice;
        private double cnyPrice;
        /**
         * Returned as set, with no check that it is present or non-empty.
         */
        private String googleProductId;

        public double getCnyPrice() {
            return cnyPrice;
        }

        public int getCurrencyDenomination() {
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

        public String getSymbol() {
            return symbol;
        }

        public String getUnit() {
            return unit;
        }

        public void setCnyPrice(double cnyPrice) {
            this.cnyPrice = cnyPrice;
        }

        public void setCurrencyDenomination(int currencyDenomination) {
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

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
