/*
 * Turns raw weather values into Chinese display text. It maps condition codes to short labels,
 * epoch seconds to an HH:mm publish time, rain intensity and distance to a sentence, wind
 * direction degrees and speed to a compass label with a strength grade, and a PM2.5 reading to its
 * value with an air-quality grade. The methods keep no state and do not call one another; numeric
 * strings are parsed with Double.parseDouble.
 */
package com.lorvavan.waweather.Util;

import com.lorvavan.waweather.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherInfoUtil {
    /**
     * now_cond must not be null, since a String switch on null throws. Any code not listed,
     * including an empty string, yields "N/A".
     */
    public static String getNowCond(String now_cond) {
        String now_weather;
            switch (now_cond) {
                case "CLEAR_DAY":
                case "CLEAR_NIGHT":
                    now_weather = "晴";
                    break;
                case "PARTLY_CLOUDY_DAY":
                case "PARTLY_CLOUDY_NIGHT":
                    now_weather = "多云";
                    break;
                case "RAIN":
                    now_weather = "雨";
                    break;
                case "SNOW":
                    now_weather = "雪";
                    break;
                case "SLEET":
                    now_weather = "冻雨";
                    break;
                case "WIND":
                    now_weather = "风";
                    break;
                case "HAZE":
                    now_weather = "霾";
                    break;
                case "FOG":
                    now_weather = "雾";
                    break;
                case "CLOUDY":
                    now_weather = "阴";
                    break;
                default:
                    now_weather = "N/A";
                    break;
        }
        return now_weather;
    }
    /**
     * A server_time of 0 means no time and yields an empty string. Otherwise the seconds are
     * multiplied by 1000, so 1500 becomes 1,500,000 ms, formatted as HH:mm in the default time
     * zone, and followed by the R.string.publish text.
     */
    public static String getPublishTime(long server_time){
        String publish_time;
        if (server_time == 0) {
            publish_time = "";
        } else {
            long server_time_millis = server_time * 1000L;
            String pattern="HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            Date date = new Date(server_time_millis);
            String dateHourMinute = simpleDateFormat.format(date);
            publish_time = dateHourMinute + MyApplication.getContext().getString(R.string.publish);
        }
        return publish_time;
    }
    /**
     * Both inputs are rounded to the nearest whole number before the thresholds are applied.
     * Intensity 0.4 rounds to 0 and takes the no-rain label, 9.6 rounds to 10 and takes the
     * moderate label, and a distance of 12.7 prints as 13. Zero or negative intensity reaches the
     * final else.
     */
    public static String getRainInfo(String nearestIntensity, String distance) {
        double intensityValue = Math.round(Double.parseDouble(nearestIntensity));
        double distanceValue = Math.round(Double.parseDouble(distance));
        String rainIntensity;
        if (intensityValue > 0 && intensityValue < 10) {
            rainIntensity = "小雨";
        } else if (intensityValue >= 10 && intensityValue < 25) {
            rainIntensity = "中雨";
        } else if (intensityValue >= 25) {
            rainIntensity = "大雨";
        } else {
            rainIntensity = "无雨";
        }
        return ("最近的降雨带在" + (int) distanceValue + "公里外 " + rainIntensity);
    }
    /**
     * Returns an empty string if either argument is null. A direction or speed that fails to parse
     * is printed and stays 0.0, which reads as north and calm.
     */
    public static String getWindInfo(String direction, String speed) {
        String windInfoResult;
        String windDirection = null;
        String windSpeed;
        if (direction != null && speed != null) {
            double directionValue = 0.0;
            try {
                directionValue = Double.parseDouble(direction);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // North covers both 340 to 360 and 0 to under 20 degrees, because the compass wraps
            // around. The other sectors are 40 or 50 degrees wide; a value outside 0 to 360
            // matches no branch and leaves windDirection null.
            if ((directionValue >= 0 && directionValue < 20) || (directionValue >= 340 && directionValue <= 360)) {
                windDirection = "北风";
            } else if (directionValue >= 20 && directionValue < 70) {
                windDirection = "东北风";
            } else if (directionValue >= 70 && directionValue < 110) {
                windDirection = "东风";
            } else if (directionValue >= 110 && directionValue < 160) {
                windDirection = "东南风";
            } else if (directionValue >= 160 && directionValue < 200) {
                windDirection = "南风";
            } else if (directionValue >= 200 && directionValue < 250) {
                windDirection = "西南风";
            } else if (directionValue >= 250 && directionValue < 290) {
                windDirection = "西风";
            } else if (directionValue >= 290 && directionValue < 340) {
                windDirection = "西北风";
            }

            double speedValue = 0.0;
            try {
                speedValue = Double.parseDouble(speed);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Speed bands run from calm under 1 up to the top label at 117.5 and above. For
            // example, 15 falls in the 11.5 to 19.5 band and 120 reaches the final else.
            if (speedValue < 1) {
                windSpeed = "无风";
            } else if (speedValue >= 1 && speedValue < 5.5) {
                windSpeed = "软风";
            } else if (speedValue >= 5.5 && speedValue < 11.5) {
                windSpeed = "轻风";
            } else if (speedValue >= 11.5 && speedValue < 19.5) {
                windSpeed = "微风";
            } else if (speedValue >= 19.5 && speedValue < 28.5) {
                windSpeed = "和风";
            } else if (speedValue >= 28.5 && speedValue < 38.5) {
                windSpeed = "清风";
            } else if (speedValue >= 38.5 && speedValue < 49.5) {
                windSpeed = "强风";
            } else if (speedValue >= 49.5 && speedValue < 61.5) {
                windSpeed = "疾风";
            } else if (speedValue >= 61.5 && speedValue < 74.5) {
                windSpeed = "大风";
            } else if (speedValue >= 74.5 && speedValue < 88.5) {
                windSpeed = "烈风";
            } else if (speedValue >= 88.5 && speedValue < 102.5) {
                windSpeed = "狂风";
            } else if (speedValue >= 102.5 && speedValue < 117.5) {
                windSpeed = "暴风";
            } else {
                windSpeed = "台风";
            }

            // For calm air the direction is dropped, since a compass point means nothing without
            // wind.
            if (windSpeed.equals("无风")) {
                windInfoResult = windSpeed;
            } else {
                windInfoResult = windDirection + " " + windSpeed;
            }
        } else {
            windInfoResult = "";
        }
        return windInfoResult;
    }
    /**
     * A null argument gives an empty string. Otherwise the value is cut toward zero by the int
     * cast, so 49.9 becomes 49 and is graded in the first band. Negative values and values above
     * 500 match no band and also give an empty string.
     */
    public static String getPm25Info(String pm25) {
        String pm25Result;
        if (pm25 != null) {
            int pm25Value = (int) Double.parseDouble(pm25);
            if (pm25Value >= 0 && pm25Value < 50) {
                pm25Result = "PM2.5: " + pm25Value + " 优";
            } else if (pm25Value >= 50 && pm25Value < 100) {
                pm25Result = "PM2.5: " + pm25Value + " 良";
            } else if (pm25Value >= 100 && pm25Value < 150) {
                pm25Result = "PM2.5: " + pm25Value + " 轻度污染";
            } else if (pm25Value >= 150 && pm25Value < 200) {
                pm25Result = "PM2.5: " + pm25Value + " 中度污染";
            } else if (pm25Value >= 200 && pm25Value < 300) {
                pm25Result = "PM2.5: " + pm25Value + " 重度污染";
            } else if (pm25Value >= 300 && pm25Value <= 500) {
                pm25Result = "PM2.5: " + pm25Value + " 严重污染";
            } else {
                pm25Result = "";
            }
        } else {
            pm25Result = "";
        }
        return pm25Result;
    }
}
