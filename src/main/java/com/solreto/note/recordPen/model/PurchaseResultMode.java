/*
 * Result of a purchase: the balance, a status and the resulting PurchaseDownloadMode, passed
 * through unchanged.
 */
package com.solreto.note.recordPen.model;

public class PurchaseResultMode {

    private double accountBalance;
    private PurchaseDownloadMode offlineFileInfo;
    private int status;

    /**
     * The primitive field is boxed on return, so this never returns null; the matching setters
     * unbox, so passing null to setAccountBalance or setStatus throws NullPointerException.
     */
    public Double getAccountBalance() {
        return accountBalance;
    }

    public PurchaseDownloadMode getOfflineFileInfo() {
        return offlineFileInfo;
    }

    public Integer getStatus() {
        return status;
    }

    public void setAccountBalance(Double accountBalance) {
        this.accountBalance = accountBalance;
    }

    public void setOfflineFileInfo(PurchaseDownloadMode offlineFileInfo) {
        this.offlineFileInfo = offlineFileInfo;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
