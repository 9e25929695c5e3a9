package com.lorvavan.waweather.Model;

/**
 * One city of the local city list: its weather code, such as CN101010100, and its Chinese name.
 */
public class City {
    private String mCityCode;
    private String mCityNameCh;

    public City(String cityCode, String cityNameCh) {
        mCityCode = cityCode;
        mCityNameCh = cityNameCh;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public String getCityNameCh() {
        return mCityNameCh;
    }
}
