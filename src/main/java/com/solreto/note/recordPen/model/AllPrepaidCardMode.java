package com.solreto.note.recordPen.model;

import java.util.List;

/**
 * The user's prepaid cards (membership cards and time packs), or the free cards when asked with
 * cardType "0".
 */
public class AllPrepaidCardMode {
    private List<CardListBean> cardList;

    public List<CardListBean> getCardList() {
        return cardList;
    }

    /**
     * One card. status: 1 valid, 2 soon overdue, other values overdue. timeLength is in minutes;
     * the dates are display text.
     */
    public static class CardListBean {
        private String createTime;
        private String endTime;
        private int status;
        private int timeLength;

        public String getCreateTime() {
            return createTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getStatus() {
            return status;
        }

        public int getTimeLength() {
            return timeLength;
        }
    }
}
