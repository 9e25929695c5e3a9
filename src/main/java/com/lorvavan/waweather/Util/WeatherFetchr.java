/*
 * Builds the addresses for geocoding and for real-time and forecast weather, and reads each answer
 * into a string through one HttpURLConnection helper.
 */
package com.lorvavan.waweather.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the geocoding and weather services' JSON. Each call returns the body, or null when the
 * call fails. The system property waweather.server, when set, is the base address of both
 * services (the stand-in server of stubs/ in runs and tests).
 */
public class WeatherFetchr {
    private static final String GEOCODING_SERVER = "https://maps.googleapis.com";
    private static final String WEATHER_SERVER = "https://api.caiyunapp.com";
    private static final String GEOCODING_KEY = "YOUR_API_KEY";
    private static final String WEATHER_TOKEN = "YOUR_TOKEN";

    /**
     * The property is read on every call, so setting it later changes the requests made after
     * that.
     */
    private static String server(String realServer) {
        return System.getProperty("waweather.server", realServer);
    }

    public String getUrlString(String urlSpec) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlSpec).openConnection();
            try {
                // Any status other than 200, even 201 or 204, gives null without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;
                // read returns -1 at the end of the stream; with a 1024-byte buffer it never
                // returns 0, so the loop ends only at the end.
                while ((bytesRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }
                // The body is always decoded as UTF-8, whatever charset the response names.
                return out.toString("UTF-8");
            } finally {
                // disconnect runs on every path once the connection is open, including the early
                // null return and any exception.
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String fetchLngLatByAddress(String address) {
        try {
            // Only the address is URL-encoded: spaces become "+" and non-ASCII characters become
            // percent-encoded UTF-8 bytes.
            return getUrlString(server(GEOCODING_SERVER) + "/maps/api/geocode/json?address="
                    + URLEncoder.encode(address, "UTF-8") + "&key=" + GEOCODING_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * lngLat is "lng,lat", for example "116.4,39.9".
     */
    public String fetchRealtimeWeather(String lngLat) {
        // lngLat goes into the path unencoded, so with "116.4,39.9" the address ends in
        // /116.4,39.9/realtime.json.
        return getUrlString(server(WEATHER_SERVER) + "/v2/" + WEATHER_TOKEN + "/" + lngLat + "/realtime.json");
    }

    public String fetchWeatherForecast(String lngLat) {
        return getUrlString(server(WEATHER_SERVER) + "/v2/" + WEATHER_TOKEN + "/" + lngLat + "/forecast.json");
    }
}
