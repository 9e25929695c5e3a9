/*
 * Stand-in for the two outside services the app calls, which can't be reached here: the geocoding
 * service (an address to its lng and lat) and the weather service (real-time weather and the daily
 * forecast for a lng,lat). It runs on the JDK's own HTTP server on 127.0.0.1 and answers from a
 * places file (stubs/places.tsv), read anew for each request, with the fields the app's parsers read.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class WeatherServer {
    private final HttpServer mServer;
    private final Path mPlaces;

    /**
     * Starts the server on a free port of 127.0.0.1.
     */
    public WeatherServer(Path places) throws IOException {
        mPlaces = places;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/maps/api/geocode/json", this::geocode);
        // The token segment of the path is never checked, so any token gets an answer, unlike the
        // real weather service, which refuses an unknown token.
        mServer.createContext("/v2/", this::weather);
        mServer.start();
    }

    /**
     * The base address of both services, for the app's waweather.server setting.
     */
    public String getAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Each place: name, lng, lat, temperature, skycon, pm25, wind direction, wind speed,
     * description, then five days of "max,min,humidity,wind direction,wind speed,skycon".
     */
    private List<String[]> places() throws IOException {
        List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(mPlaces, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split("\t"));
            }
        }
        return places;
    }

    private void geocode(HttpExchange exchange) throws IOException {
        String address = null;
        for (String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
            if (parameter.startsWith("address=")) {
                address = URLDecoder.decode(parameter.substring("address=".length()), "UTF-8");
            }
        }
        List<String> results = new ArrayList<>();
        for (String[] place : places()) {
            if (place[0].equals(address)) {
                // Results carry only geometry.location, unlike the real geocoding service, whose
                // results also carry address_components and formatted_address.
                results.add("{\"geometry\":{\"location\":{\"lat\":" + place[2] + ",\"lng\":" + place[1] + "}}}");
            }
        }
        send(exchange, 200, "{\"status\":\"" + (results.isEmpty() ? "ZERO_RESULTS" : "OK")
                + "\",\"results\":[" + String.join(",", results) + "]}");
    }

    /**
     * /v2/{token}/{lng},{lat}/realtime.json and forecast.json, for the place nearest lng,lat.
     */
    private void weather(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 5 || !(path[4].equals("realtime.json") || path[4].equals("forecast.json"))) {
            send(exchange, 404, "{\"status\":\"failed\",\"error\":\"not found\"}");
            return;
        }
        double lng;
        double lat;
        try {
            String[] lngLat = path[3].split(",");
            if (lngLat.length != 2) {
                throw new NumberFormatException(path[3]);
            }
            lng = Double.parseDouble(lngLat[0]);
            lat = Double.parseDouble(lngLat[1]);
        } catch (NumberFormatException e) {
            send(exchange, 200, "{\"status\":\"failed\",\"error\":\"invalid location\"}");
            return;
        }
        String[] nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Any coordinates get the weather of the nearest listed place, however far away it is,
        // rather than weather for that spot.
        for (String[] place : places()) {
            double dLng = Double.parseDouble(place[1]) - lng;
            double dLat = Double.parseDouble(place[2]) - lat;
            if (dLng * dLng + dLat * dLat < nearestDistance) {
                nearestDistance = dLng * dLng + dLat * dLat;
                nearest = place;
            }
        }
        String head = "{\"status\":\"ok\",\"server_time\":" + System.currentTimeMillis() / 1000 + ",\"result\":";
        send(exchange, 200, head + (path[4].equals("realtime.json") ? realtime(nearest) : forecast(nearest)) + "}");
    }

    private static String realtime(String[] place) {
        return "{\"status\":\"ok\",\"temperature\":" + place[3] + ",\"skycon\":\"" + place[4] + "\",\"pm25\":"
                + place[5] + ",\"wind\":{\"direction\":" + place[6] + ",\"speed\":" + place[7] + "}}";
    }

    private static String forecast(String[] place) {
        List<String> temperature = new ArrayList<>();
        List<String> humidity = new ArrayList<>();
        List<String> wind = new ArrayList<>();
        List<String> skycon = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < 5; i++) {
            String[] day = place[9 + i].split(",");
            String date = "\"date\":\"" + today.plusDays(i) + "\"";
            temperature.add("{" + date + ",\"max\":" + day[0] + ",\"min\":" + day[1] + "}");
            humidity.add("{" + date + ",\"avg\":" + day[2] + "}");
            wind.add("{" + date + ",\"avg\":{\"direction\":" + day[3] + ",\"speed\":" + day[4] + "}}");
            skycon.add("{" + date + ",\"value\":\"" + day[5] + "\"}");
        }
        return "{\"status\":\"ok\",\"hourly\":{\"description\":\"" + place[8].replace("\\", "\\\\").replace("\"", "\\\"")
                + "\"},\"daily\":{\"temperature\":[" + String.join(",", temperature) + "],\"humidity\":["
                + String.join(",", humidity) + "],\"wind\":[" + String.join(",", wind) + "],\"skycon\":["
                + String.join(",", skycon) + "]}}";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
