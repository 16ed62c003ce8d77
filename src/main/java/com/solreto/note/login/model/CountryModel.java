/*
 * Plain serializable data holder for one country entry: a numeric id, code, language and address
 * strings, a first-letter char, a first pin-yin string and a parent flag. Each field is read and
 * written through its own getter and setter, with no checks or conversions.
 */
package com.solreto.note.login.model;

import java.io.Serializable;

public class CountryModel implements Serializable {

    private int id;
    private String countryCode;
    private String countryLanguage;
    private String address;
    private char firstLetter;
    private String firstPinYin;
    /**
     * Starts false, and only setIsParent changes it.
     */
    private boolean isParent;

    public String getAddress() {
        return address;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryLanguage() {
        return countryLanguage;
    }

    public char getFirstLetter() {
        return firstLetter;
    }

    public String getFirstPinYin() {
        return firstPinYin;
    }

    public int getId() {
        return id;
    }

    public boolean isIsParent() {
        return isParent;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryLanguage(String countryLanguage) {
        this.countryLanguage = countryLanguage;
    }

    public void setFirstLetter(char firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }
}
