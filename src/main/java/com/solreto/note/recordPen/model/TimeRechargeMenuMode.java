/*
 * Wraps a recharge menu reply: a message plus a list of SetmeallistBean items. Each item carries
 * several prices, a name, a currency symbol, a time length with its unit string, and an id.
 * Nothing is computed; the beans only store and return what was set.
 */
package com.solreto.note.recordPen.model;

import java.util.List;

public class TimeRechargeMenuMode {

    private String message;
    /**
     * Null until set. The getter hands back the stored list itself, so changes made through it
     * show up in this object.
     */
    private List<SetmeallistBean> setmeallist;

    public String getMessage() {
        return message;
    }

    public List<SetmeallistBean> getSetmeallist() {
        return setmeallist;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSetmeallist(List<SetmeallistBean> setmeallist) {
        this.setmeallist = setmeallist;
    }

    public static class SetmeallistBean {
        /**
         * Prices are boxed Double, so a missing price stays null, and unboxing it into a double
         * throws NullPointerException. This differs from timeLength, a primitive int that defaults
         * to 0.
         */
        private Double cnyPrice;
        private String googleProductId;
        private Double hkdPrice;
        private String name;
        private Double price;
        private Double setmealPrice;
        private String symbol;
        private int timeLength;
        /**
         * The id is a String here, unlike the int ids used by other beans in this package.
         */
        private String id;

        public Double getCnyPrice() {
            return cnyPrice;
        }

        public String getGoogleProductId() {
            return googleProductId;
        }

        public Double getHkdPrice() {
            return hkdPrice;
        }

        public String getName() {
            return name;
        }

        public Double getPrice() {
            return price;
        }

        public String getSymbol() {
            return symbol;
        }

        public int getTimeLength() {
            return timeLength;
        }

        public String getUnit() {
            return unit;
        }

        public String getId() {
            return id;
        }

        /**
         * Declared after the getters; field order in the source has no effect on behaviour.
         */
        private String unit;

        public void setCnyPrice(Double cnyPrice) {
            this.cnyPrice = cnyPrice;
        }

        public Double getSetmealPrice() {
            return setmealPrice;
        }

        public void setSetmealPrice(Double setmealPrice) {
            this.setmealPrice = setmealPrice;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setGoogleProductId(String googleProductId) {
            this.googleProductId = googleProductId;
        }

        public void setHkdPrice(Double hkdPrice) {
            this.hkdPrice = hkdPrice;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public void setTimeLength(int timeLength) {
            this.timeLength = timeLength;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
