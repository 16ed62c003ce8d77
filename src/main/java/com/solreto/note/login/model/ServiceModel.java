/*
 * Serializable data holder describing one service listing. It records who offers the service (user
 * id, username, identity name, photo, nationality) and what it is (id, title, type, region,
 * provided-way code). It also keeps the price range and unit, counters for accesses and paid
 * orders, an average rank, a distance and a modification time. Every getter and setter returns or
 * stores its value unchanged, so whatever fills the object decides the values; the class applies
 * no defaults beyond Java's zero and null.
 */
package com.solreto.note.login.model;

import java.io.Serializable;

public class ServiceModel implements Serializable {

    /**
     * Kept as a long, unlike the other whole-number fields, so values beyond the int range, such
     * as 3,000,000,000, fit without overflow.
     */
    private long modifyTime;
    private String username;
    /**
     * The average rank is held as an int, so any fractional part must already be dropped or
     * rounded before setServiceRankedAvg is called.
     */
    private int serviceRankedAvg;
    private String identityName;
    private String photo;
    private String serviceTitle;
    private int userId;
    private String serviceProvidedRegion;
    private int servicePaidCount;
    private String serviceType;
    /**
     * servicePriceMax and servicePriceMin are independent ints. No setter checks that the minimum
     * stays at or below the maximum, so both are stored exactly as given.
     */
    private int servicePriceMax;
    /**
     * Numeric code stored as given; this class defines no meaning for its values.
     */
    private int serviceProvidedWay;
    private String servicePriceUnit;
    private int servicePriceMin;
    /**
     * The only floating-point field. It reads 0.0 when never set, which a reader cannot tell apart
     * from a real zero distance.
     */
    private double distance;
    private int serviceAccessCount;
    private String nationality;
    private int serviceId;


    public double getDistance() {
        return distance;
    }

    public String getIdentityName() {
        return identityName;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getNationality() {
        return nationality;
    }

    public String getPhoto() {
        return photo;
    }

    public int getServiceAccessCount() {
        return serviceAccessCount;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getServicePaidCount() {
        return servicePaidCount;
    }

    public int getServicePriceMax() {
        return servicePriceMax;
    }

    public int getServicePriceMin() {
        return servicePriceMin;
    }

    public String getServicePriceUnit() {
        return servicePriceUnit;
    }

    public String getServiceProvidedRegion() {
        return serviceProvidedRegion;
    }

    public int getServiceProvidedWay() {
        return serviceProvidedWay;
    }

    public int getServiceRankedAvg() {
        return serviceRankedAvg;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public String getServiceType() {
        return serviceType;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setIdentityName(String identityName) {
        this.identityName = identityName;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setServiceAccessCount(int serviceAccessCount) {
        this.serviceAccessCount = serviceAccessCount;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setServicePaidCount(int servicePaidCount) {
        this.servicePaidCount = servicePaidCount;
    }

    public void setServicePriceMax(int servicePriceMax) {
        this.servicePriceMax = servicePriceMax;
    }

    public void setServicePriceMin(int servicePriceMin) {
        this.servicePriceMin = servicePriceMin;
    }

    public void setServicePriceUnit(String servicePriceUnit) {
        this.servicePriceUnit = servicePriceUnit;
    }

    public void setServiceProvidedRegion(String serviceProvidedRegion) {
        this.serviceProvidedRegion = serviceProvidedRegion;
    }

    public void setServiceProvidedWay(int serviceProvidedWay) {
        this.serviceProvidedWay = serviceProvidedWay;
    }

    public void setServiceRankedAvg(int serviceRankedAvg) {
        this.serviceRankedAvg = serviceRankedAvg;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
