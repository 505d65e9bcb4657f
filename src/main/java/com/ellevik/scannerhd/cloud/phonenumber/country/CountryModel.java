/*
 * Plain holder for one country entry, with its name, area number and optional flag. Extending
 * BaseSortData lets SortUtils attach sort data so CountrySelectActivity can order the list.
 */
package com.ellevik.scannerhd.cloud.phonenumber.country;

import com.ellevik.scannerhd.core.base.BaseSortData;

public class CountryModel extends BaseSortData {
    private String countryName;
    private String areaNumber;
    /**
     * Stays null when the resource entry has only two parts.
     */
    private String flag;

    public String getAreaNumber() {
        return areaNumber;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getFlag() {
        return flag;
    }

    public void setAreaNumber(String areaNumber) {
        this.areaNumber = areaNumber;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

}
