package com.solreto.note.recordPen.newUI.bean;

import java.util.List;

/**
 * One page of recharge records. nextPage is the next page number, or 0 when this is the last page.
 */
public class RechargeRecordBean {
    private int nextPage;
    private List<BilllistBean> rechargeList;

    public int getNextPage() {
        return nextPage;
    }

    public List<BilllistBean> getRechargeList() {
        return rechargeList;
    }

    /**
     * One recharge: when it was made (ms) and its order number.
     */
    public static class BilllistBean {
        private long createTime;
        private String sn;

        public long getCreateTime() {
            return createTime;
        }

        public String getSn() {
            return sn;
        }
    }
}
