/*
 * Plain holder grouping one duration value with a membership list and a packages list; the getters
 * return the stored objects as set, with no copying or defaults, so any of them is null until set.
 */
package com.solreto.note.recordPen.model;

import java.util.List;

public class PackageMembershipListMode {

    private SetmealDurationBean duration;
    private List<SetmealMembershipBean> membershipList;
    private List<SetmealPackagesBean> packagesList;

    public SetmealDurationBean getDuration() {
        return duration;
    }

    public List<SetmealMembershipBean> getMembershipList() {
        return membershipList;
    }

    public List<SetmealPackagesBean> getPackagesList() {
        return packagesList;
    }

    public void setDuration(SetmealDurationBean duration) {
        this.duration = duration;
    }

    public void setMembershipList(List<SetmealMembershipBean> membershipList) {
        this.membershipList = membershipList;
    }

    public void setPackagesList(List<SetmealPackagesBean> packagesList) {
        this.packagesList = packagesList;
    }
}
