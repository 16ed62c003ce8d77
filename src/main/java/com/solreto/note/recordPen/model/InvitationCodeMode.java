/*
 * Holds one invitation code with its creation time, end time and discount ratio; every field is a
 * String kept exactly as received.
 */
package com.solreto.note.recordPen.model;

public class InvitationCodeMode{

    private String createTime;
    private String discountRatio;
    private String endTime;
    private String invitationCode;

    public String getCreateTime() {
        return createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    /**
     * Reads discountRatio through an is-prefixed name yet returns the String, so a value such as
     * "0.8" comes back as text and must be parsed before arithmetic.
     */
    public String isDiscountRatio() {
        return discountRatio;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDiscountRatio(String discountRatio) {
        this.discountRatio = discountRatio;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }
}
