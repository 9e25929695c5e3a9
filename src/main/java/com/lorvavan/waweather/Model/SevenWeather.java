/*
 * A mutable record for one day's forecast, with six String fields and one int image id. Each field
 * has a plain getter and setter. Temperatures, humidity, wind and date are all kept as strings, so
 * any parsing, unit handling or formatting is left to the code that fills and reads it.
 */
package com.lorvavan.waweather.Model;

public class SevenWeather {
    private String mDate;
    private String mWeather;
    private String mTmpMax;
    private String mTmpMin;
    private int mImageId;
    private String mHumidity;
    private String mWind;

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getWeather() {
        return mWeather;
    }

    public void setWeather(String weather) {
        mWeather = weather;
    }

    public String getTmpMax() {
        return mTmpMax;
    }

    public void setTmpMax(String tmpMax) {
        mTmpMax = tmpMax;
    }

    public String getTmpMin() {
        return mTmpMin;
    }

    public void setTmpMin(String tmpMin) {
        mTmpMin = tmpMin;
    }

    public int getImageId() {
        return mImageId;
    }

    public void setImageId(int imageId) {
        mImageId = imageId;
    }

    public String getHumidity() {
        return mHumidity;
    }

    public void setHumidity(String humidity) {
        mHumidity = humidity;
    }

    public String getWind() {
        return mWind;
    }

    public void setWind(String wind) {
        mWind = wind;
    }
}
