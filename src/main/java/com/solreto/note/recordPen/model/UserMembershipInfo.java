package com.solreto.note.recordPen.model;

import java.io.Serializable;

/**
 * The account's membership as QUERY_USER_INFO returns it: the rank (-1 none, 0 free, 1 pro,
 * 2 unlimited) and the minutes of the membership and of bought packages. Stored whole in the
 * preferences, so it and its parts are Serializable.
 */
public class UserMembershipInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int rank;
    /** Minutes of the membership; null when there is none. */
    private MembershipPackageTime vipTime;
    /** Minutes bought in packages; null when none were bought. */
    private MembershipPackageTime packageTime;

    public int getRank() {
        return rank;
    }

    public MembershipPackageTime getVipTime() {
        return vipTime;
    }

    public MembershipPackageTime getPackageTime() {
        return packageTime;
    }

    /** A pool of minutes: its size, what is left and when it is renewed (epoch milliseconds). */
    public static class MembershipPackageTime implements Serializable {
        private static final long serialVersionUID = 1L;

        private int totalMinutes;
        private int remainingMinutes;
        private long resetTime;

        public int getTotalMinutes() {
            return totalMinutes;
        }

        public int getRemainingMinutes() {
            return remainingMinutes;
        }

        public long getResetTime() {
            return resetTime;
        }
    }
}
