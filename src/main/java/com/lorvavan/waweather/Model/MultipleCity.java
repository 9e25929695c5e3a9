/*
 * A mutable holder for one city's weather entry: five String fields and one int, each with a
 * getter and setter that store or return the value unchanged. There is no validation, so fields
 * stay null, or 0 for the image id, until a caller sets them.
 */
package com.lorvavan.waweather.Model;

public class MultipleCity {
    private String mCityName;
    private String mTemp;
    private int mImageId;
    private String mCond;
    private String mCityCode;
    private String mC;

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public String getTemp() {
        return mTemp;
    }

    public void setTemp(String temp) {
        mTemp = temp;
    }

    public int getImageId() {
        return mImageId;
    }

    public void setImageId(int imageId) {
        mImageId = imageId;
    }

    public String getCond() {
        return mCond;
    }

    public void setCond(String cond) {
        mCond = cond;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public void setCityCode(String cityCode) {
        mCityCode = cityCode;
    }

    public String getC() {
        return mC;
    }

    public void setC(String c) {
        mC = c;
    }
}
