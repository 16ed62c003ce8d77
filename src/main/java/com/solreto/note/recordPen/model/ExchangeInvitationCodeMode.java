/*
 * Holds the outcome of exchanging an invitation code: int status and isDiscount values plus the
 * InvitationCodeMode details, all set and read through plain accessors.
 */
package com.solreto.note.recordPen.model;

public class ExchangeInvitationCodeMode {

    /**
     * The field name starts with a capital, so it differs by case from the setter parameter and is
     * assigned without this.
     */
    private InvitationCodeMode InvitationCode;
    private int isDiscount;
    private int status;

    public InvitationCodeMode getInvitationCode() {
        return InvitationCode;
    }

    public int getIsDiscount() {
        return isDiscount;
    }

    public int getStatus() {
        return status;
    }

    public void setInvitationCode(InvitationCodeMode invitationCode) {
        InvitationCode = invitationCode;
    }

    public void setIsDiscount(int isDiscount) {
        this.isDiscount = isDiscount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
