package com.solreto.note.recordPen.newUI.bean;

import java.util.List;

/**
 * One page of membership purchases. The list's name is spelled as the server sends it.
 */
public class VIPRecordBean {
    private List<MemberRechargrLsitBean> memberRechargrLsit;

    public List<MemberRechargrLsitBean> getMemberRechargrLsit() {
        return memberRechargrLsit;
    }

    /**
     * One purchase: amount paid, when (ms), the package's name, the order number, and the currency
     * (unit 1 CNY, otherwise USD).
     */
    public static class MemberRechargrLsitBean {
        private String amount;
        private long createTime;
        private String setmealName;
        private String sn;
        private int unit;

        public String getAmount() {
            return amount;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getSetmealName() {
            return setmealName;
        }

        public String getSn() {
            return sn;
        }

        public int getUnit() {
            return unit;
        }
    }
}
