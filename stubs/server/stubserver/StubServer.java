/*
 * Stand-in for the three web services the app calls, answered on 127.0.0.1 by the JDK's HTTP server:
 *  - the Dark Sky forecast API:  GET /forecast/{key}/{lat},{lng}
 *  - Google's geocoding API:     GET /maps/api/geocode/json?address={text} or ?latlng={lat},{lng}
 *  - an IP-location service (the ipwho.is shape): GET /
 * Every answer is computed from the request and the clock: places and time zones from Debian's tzdata
 * (zone1970.tab, iso3166.tab), sunrise and sunset from the solar position (NOAA equations), temperature and
 * sky from latitude, season and hour, plus a variation seeded from the place and the hour.
 * Run: java stubs/server/stubserver/StubServer.java [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class StubServer {

    /** A place of the tzdata table: the principal city of a time zone. */
    static final class Place {
        final String city, country, code, zone;
        final double lat, lng;

        Place(String city, String country, String code, String zone, double lat, double lng) {
            this.city = city;
            this.country = country;
            this.code = code;
            this.zone = zone;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static List<Place> places;
    private static List<String[]> ipTable;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/forecast/")) {
                // The first path segment, the API key, is never read, so any key works here,
                // whereas the real Dark Sky API rejects an unknown key; query options such as
                // units, exclude or lang are also ignored, so every answer is in US units with
                // currently, hourly and daily always filled.
                String[] parts = path.substring("/forecast/".length()).split("/");
                String[] ll = parts.length == 2 ? parts[1].split(",") : new String[0];
                // A Time Machine request (lat,lng,time) splits into three fields and gets a 400
                // here, while the real service answers it with the weather for that time.
                if (ll.length != 2) {
                    send(ex, 400, obj("code", 400, "error", "The given location is invalid."));
                    return;
                }
                // Every value comes from the model in Weather, computed from the place and the
                // clock rather than from observations, and the response has none of the minutely,
                // alerts or flags blocks that a real Dark Sky answer can carry.
                send(ex, 200, forecast(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]),
                        System.currentTimeMillis() / 1000));
            } else if (path.equals("/maps/api/geocode/json")) {
                // No key is required or checked, unlike Google's Geocoding API, which denies
                // requests that lack a valid key.
                geocode(ex, q);
            } else if (path.equals("/")) {
                // The location is found by looking up the caller's own address in a local CIDR
                // table; asking about another address, which ipwho.is takes as GET /{ip}, falls
                // through to the 404 branch here.
                send(ex, 200, ipLocation(ex.getRemoteAddress().getAddress()));
            } else {
                send(ex, 404, obj("code", 404, "error", "Not found: " + path));
            }
        } catch (NumberFormatException e) {
            send(ex, 400, obj("code", 400, "error", "Invalid number: " + e.getMessage()));
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = json(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- places ----

    static synchronized List<Place> places() throws IOException {
        if (places != null) return places;
        Map<String, String> countries = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("/usr/share/zoneinfo/iso3166.tab"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length >= 2) countries.put(f[0], f[1]);
        }
        List<Place> list = new ArrayList<>();
        Set<String> zones = ZoneId.getAvailableZoneIds();
        for (String line : Files.readAllLines(Paths.get("/usr/share/zoneinfo/zone1970.tab"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 3 || !zones.contains(f[2])) continue;
            String code = f[0].split(",")[0];
            int split = Math.max(f[1].lastIndexOf('+'), f[1].lastIndexOf('-'));
            String city = f[2].substring(f[2].lastIndexOf('/') + 1).replace('_', ' ');
            list.add(new Place(city, countries.getOrDefault(code, code), code, f[2],
                    iso6709(f[1].substring(0, split)), iso6709(f[1].substring(split))));
        }
        places = list;
        return places;
    }

    /** ±DDMM[SS] or ±DDDMM[SS] to degrees. */
    private static double iso6709(String s) {
        boolean seconds = s.length() == 7 || s.length() == 8;
        int degDigits = seconds ? s.length() - 5 : s.length() - 3;
        double v = Integer.parseInt(s.substring(1, 1 + degDigits))
                + Integer.parseInt(s.substring(1 + degDigits, 3 + degDigits)) / 60.0
                + (seconds ? Integer.parseInt(s.substring(3 + degDigits)) / 3600.0 : 0);
        return round(s.charAt(0) == '-' ? -v : v, 6);
    }

    static Place nearest(double lat, double lng) throws IOException {
        Place best = null;
        double bestDist = Double.MAX_VALUE;
        for (Place p : places()) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    /** Great-circle distance in radians (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- geocoding ----

    private static void geocode(HttpExchange ex, Map<String, String> q) throws IOException {
        String address = q.get("address"), latlng = q.get("latlng");
        List<Object> results = new ArrayList<>();
        // Only the names of tzdata principal cities and their countries are matched, prefix
        // matches first and then substring matches, capped at ten results, whereas the real
        // service geocodes any address, street or landmark.
        if (address != null && !address.trim().isEmpty()) {
            String text = address.trim().toLowerCase(Locale.ROOT);
            List<Object> contains = new ArrayList<>();
            for (Place p : places()) {
                String city = p.city.toLowerCase(Locale.ROOT), full = (p.city + ", " + p.country).toLowerCase(Locale.ROOT);
                if (city.startsWith(text) || full.startsWith(text)) results.add(result(p));
                else if (city.contains(text) || full.contains(text)) contains.add(result(p));
            }
            results.addAll(contains);
            results = results.subList(0, Math.min(10, results.size()));
        } else if (latlng != null && latlng.matches("\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+)\\s*,\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+)\\s*")) {
            String[] ll = latlng.split(",");
            // Reverse geocoding gives exactly one locality result, the nearest tzdata city however
            // far away it is, where the real service returns a list of results from street level
            // up to country.
            results.add(result(nearest(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()))));
        } else {
            send(ex, 400, obj("error_message", "Invalid request. Missing the 'address' or 'latlng' parameter.",
                    "results", new ArrayList<>(), "status", "INVALID_REQUEST"));
            return;
        }
        send(ex, 200, obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    private static Map<String, Object> result(Place p) {
        // The place_id here is the zone name in URL-safe Base64, not an ID that Google's geocoding
        // or places services would accept.
        return obj("formatted_address", p.city + ", " + p.country,
                "address_components", list(
                        obj("long_name", p.city, "short_name", p.city, "types", list("locality", "political")),
                        obj("long_name", p.country, "short_name", p.code, "types", list("country", "political"))),
                "geometry", obj("location", obj("lat", p.lat, "lng", p.lng)),
                "place_id", Base64.getUrlEncoder().withoutPadding().encodeToString(p.zone.getBytes(StandardCharsets.UTF_8)),
                "types", list("locality", "political"));
    }

    // ---- IP location ----

    private static synchronized List<String[]> ipTable() throws IOException {
        if (ipTable != null) return ipTable;
        List<String[]> rows = new ArrayList<>();
        String file = System.getProperty("stubserver.iptable", "stubs/server/stubserver/ip-places.tab");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (!line.startsWith("#") && f.length == 2) rows.add(f);
        }
        ipTable = rows;
        return ipTable;
    }

    static Map<String, Object> ipLocation(InetAddress address) throws IOException {
        String ip = address.getHostAddress(), type = address.getAddress().length == 4 ? "IPv4" : "IPv6";
        for (String[] row : ipTable()) {
            if (!inRange(address, row[0])) continue;
            for (Place p : places()) {
                if (p.zone.equals(row[1])) {
                    // The answer holds only the city, country, code and coordinates; the real
                    // ipwho.is answer carries more fields, such as region and timezone.
                    return obj("success", true, "ip", ip, "type", type, "city", p.city, "country", p.country,
                            "country_code", p.code, "latitude", p.lat, "longitude", p.lng);
                }
            }
        }
        // Any address outside the table gets success false with this message, even one that a real
        // lookup would locate.
        return obj("success", false, "ip", ip, "message", "Reserved range");
    }

    private static boolean inRange(InetAddress address, String cidr) throws IOException {
        String[] f = cidr.split("/");
        byte[] net = InetAddress.getByName(f[0]).getAddress(), a = address.getAddress();
        if (net.length != a.length) return false;
        int bits = f.length > 1 ? Integer.parseInt(f[1]) : a.length * 8;
        for (int i = 0; i < bits; i++) {
            int mask = 0x80 >> (i % 8);
            if ((net[i / 8] & mask) != (a[i / 8] & mask)) return false;
        }
        return true;
    }

    // ---- forecast ----

    static Map<String, Object> forecast(double lat, double lng, long now) throws IOException {
        ZoneId zone = ZoneId.of(nearest(lat, lng).zone);
        Weather w = new Weather(lat, lng, zone);
        ZonedDateTime local = Instant.ofEpochSecond(now).atZone(zone);
        long hour0 = local.truncatedTo(ChronoUnit.HOURS).toEpochSecond();

        Map<String, Object> currently = w.at(hour0).toMap();
        // Apart from time, currently repeats the values of the first hourly entry, so it changes
        // only on the hour instead of tracking present conditions as the real API does.
        currently.put("time", now);
        List<Map<String, Object>> hours = new ArrayList<>();
        for (int i = 0; i < 48; i++) hours.add(w.at(hour0 + i * 3600L).toMap());
        List<Map<String, Object>> days = new ArrayList<>();
        for (int i = 0; i < 8; i++) days.add(w.day(local.toLocalDate().plusDays(i)));

        return obj("latitude", lat, "longitude", lng, "timezone", zone.getId(),
                "offset", zone.getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds() / 3600.0,
                "currently", currently,
                "hourly", obj("summary", mode(hours, "summary"), "icon", mode(hours, "icon"), "data", hours),
                "daily", obj("summary", mode(days, "summary"), "icon", mode(days, "icon"), "data", days));
    }

    private static String mode(List<Map<String, Object>> data, String key) {
        Map<Object, Integer> counts = new HashMap<>();
        Object best = null;
        for (Map<String, Object> d : data) {
            int c = counts.merge(d.get(key), 1, Integer::sum);
            if (best == null || c > counts.get(best)) best = d.get(key);
        }
        return (String) best;
    }

    static String summary(double cloud, double precip) {
        if (precip >= 0.3) return "Heavy Rain";
        if (precip >= 0.1) return "Rain";
        if (precip >= 0.02) return "Light Rain";
        if (precip > 0) return "Drizzle";
        return cloud < 0.2 ? "Clear" : cloud < 0.5 ? "Partly Cloudy" : cloud < 0.85 ? "Mostly Cloudy" : "Overcast";
    }

    static String icon(double cloud, double precip, double tempF, double wind, double humidity, boolean day) {
        if (precip > 0) return precipType(tempF);
        if (wind >= 20) return "wind";
        if (humidity >= 0.93 && wind < 6) return "fog";
        if (cloud >= 0.85) return "cloudy";
        if (cloud >= 0.2) return day ? "partly-cloudy-day" : "partly-cloudy-night";
        return day ? "clear-day" : "clear-night";
    }

    static String precipType(double tempF) {
        return tempF <= 32 ? "snow" : tempF <= 35 ? "sleet" : "rain";
    }

    /** The weather model of one place: every value is a function of the place and the time. */
    static final class Weather {
        final double lat, lng;
        final ZoneId zone;
        final Map<LocalDate, long[]> suns = new HashMap<>();

        Weather(double lat, double lng, ZoneId zone) {
            this.lat = lat;
            this.lng = lng;
            this.zone = zone;
        }

        /** Sunrise and sunset (unix seconds) of a local date; polar night: both at solar noon, polar day: the whole day. */
        long[] sun(LocalDate date) {
            long[] cached = suns.get(date);
            if (cached != null) return cached;
            double[] s = solar(date.getDayOfYear() - 1);
            long midnight = date.atStartOfDay(zone).toEpochSecond();
            long nextMidnight = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
            long noon = date.toEpochDay() * 86400 + Math.round((720 - 4 * lng - s[1]) * 60);
            while (noon < midnight) noon += 86400;
            while (noon >= nextMidnight) noon -= 86400;
            double phi = Math.toRadians(lat);
            double cosH = (Math.cos(Math.toRadians(90.833)) - Math.sin(phi) * Math.sin(s[0]))
                    / (Math.cos(phi) * Math.cos(s[0]));
            long[] sun;
            if (cosH > 1) sun = new long[]{noon, noon};
            else if (cosH < -1) sun = new long[]{midnight, nextMidnight - 1};
            else {
                long half = Math.round(Math.toDegrees(Math.acos(cosH)) * 4 * 60);
                sun = new long[]{noon - half, noon + half};
            }
            suns.put(date, sun);
            return sun;
        }

        /** Cosine of the solar zenith angle at a time. */
        double sunHeight(long t) {
            ZonedDateTime utc = Instant.ofEpochSecond(t).atZone(ZoneId.of("UTC"));
            double minutes = utc.getHour() * 60 + utc.getMinute();
            double[] s = solar(utc.getDayOfYear() - 1 + (minutes / 60 - 12) / 24);
            double hourAngle = Math.toRadians((minutes + s[1] + 4 * lng) / 4 - 180);
            double phi = Math.toRadians(lat);
            return Math.sin(phi) * Math.sin(s[0]) + Math.cos(phi) * Math.cos(s[0]) * Math.cos(hourAngle);
        }

        Hour at(long t) {
            ZonedDateTime z = Instant.ofEpochSecond(t).atZone(zone);
            double th = t / 3600.0;
            long[] sun = sun(z.toLocalDate());
            Hour h = new Hour();
            h.time = t;
            h.day = t >= sun[0] && t < sun[1];
            h.cloud = clamp((0.5 * noise(3, 48, th) + 0.35 * noise(4, 6, th) + 0.15 * noise(5, 2, th) - 0.25) / 0.55, 0, 1);

            double s = Math.sin(Math.toRadians(lat));
            double mean = 27 - 30 * s * s;
            double season = -Math.cos(2 * Math.PI * (z.getDayOfYear() - 20) / 365.25) * (lat < 0 ? -1 : 1);
            double hour = z.getHour() + z.getMinute() / 60.0;
            ZonedDateTime sunrise = Instant.ofEpochSecond(sun[0]).atZone(zone);
            double rise = sun[0] == sun[1] || sun[1] - sun[0] > 86000 ? 6
                    : clamp(sunrise.getHour() + sunrise.getMinute() / 60.0, 3, 11);
            double cycle = hour >= rise && hour < 15 ? -Math.cos(Math.PI * (hour - rise) / (15 - rise))
                    : Math.cos(Math.PI * ((hour < rise ? hour + 24 : hour) - 15) / (rise + 9));
            double celsius = mean + 12 * Math.abs(s) * season + (2.5 + 2.5 * (1 - h.cloud)) * cycle
                    + 6 * (noise(1, 24, th) - 0.5) + 6 * (noise(2, 96, th) - 0.5);
            h.temp = celsius * 9 / 5 + 32;

            h.precip = h.cloud > 0.7 ? 0.4 * Math.pow((h.cloud - 0.7) / 0.3, 2) : 0;
            h.probability = clamp((h.cloud - 0.55) / 0.35, 0, 1);
            h.humidity = clamp(0.5 + 0.3 * h.cloud - 0.15 * cycle + 0.2 * (noise(6, 12, th) - 0.5), 0.1, 1);
            if (h.precip > 0) h.humidity = Math.max(h.humidity, 0.8 + 0.5 * (h.cloud - 0.7));
            double gamma = Math.log(h.humidity) + 17.62 * celsius / (243.12 + celsius);
            h.dewPoint = 243.12 * gamma / (17.62 - gamma) * 9 / 5 + 32;
            h.pressure = 1013 + 12 * (0.4 - h.cloud) + 6 * (noise(7, 72, th) - 0.5);
            h.wind = 2 + 16 * Math.pow(noise(8, 12, th), 1.5) + 6 * Math.abs(s) * noise(9, 48, th);
            h.bearing = (int) (360 * noise(10, 24, th)) % 360;
            h.apparent = h.temp <= 50 && h.wind > 3
                    ? 35.74 + 0.6215 * h.temp - 35.75 * Math.pow(h.wind, 0.16) + 0.4275 * h.temp * Math.pow(h.wind, 0.16)
                    : h.temp >= 80 ? 0.5 * (h.temp + 61 + (h.temp - 68) * 1.2 + h.humidity * 100 * 0.094) : h.temp;
            h.uv = (int) Math.round(10 * Math.pow(Math.max(0, sunHeight(t)), 2) * (1 - 0.5 * h.cloud));
            boolean fog = h.precip == 0 && h.humidity >= 0.93 && h.wind < 6;
            h.visibility = fog ? 2 : 10 - Math.min(8, 20 * h.precip);
            h.ozone = 280 + 60 * Math.abs(s) + 30 * (noise(11, 48, th) - 0.5);
            return h;
        }

        Map<String, Object> day(LocalDate date) {
            long start = date.atStartOfDay(zone).toEpochSecond(), end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
            List<Hour> hours = new ArrayList<>();
            for (long t = start; t < end; t += 3600) hours.add(at(t));
            Hour min = hours.get(0), max = hours.get(0), wettest = hours.get(0);
            double appMin = Double.MAX_VALUE, appMax = -Double.MAX_VALUE, precip = 0, prob = 0, dew = 0, hum = 0,
                    pres = 0, wind = 0, cloud = 0, vis = 0, temp = 0;
            int uv = 0;
            for (Hour h : hours) {
                if (h.temp < min.temp) min = h;
                if (h.temp > max.temp) max = h;
                if (h.precip > wettest.precip) wettest = h;
                appMin = Math.min(appMin, h.apparent);
                appMax = Math.max(appMax, h.apparent);
                prob = Math.max(prob, h.probability);
                uv = Math.max(uv, h.uv);
                precip += h.precip / hours.size();
                dew += h.dewPoint / hours.size();
                hum += h.humidity / hours.size();
                pres += h.pressure / hours.size();
                wind += h.wind / hours.size();
                cloud += h.cloud / hours.size();
                vis += h.visibility / hours.size();
                temp += h.temp / hours.size();
            }
            long[] sun = sun(date);
            Map<String, Object> m = obj("time", start,
                    "summary", summary(cloud, precip), "icon", icon(cloud, precip, temp, wind, hum, true),
                    "sunriseTime", sun[0], "sunsetTime", sun[1],
                    "moonPhase", round((((start + 43200 - 947182440) / 86400.0 / 29.530588853) % 1 + 1) % 1, 2),
                    "precipIntensity", round(precip, 4), "precipIntensityMax", round(wettest.precip, 4),
                    "precipProbability", round(prob, 2));
            if (wettest.precip > 0) m.put("precipType", precipType(wettest.temp));
            m.putAll(obj("temperatureMin", round(min.temp, 2), "temperatureMinTime", min.time,
                    "temperatureMax", round(max.temp, 2), "temperatureMaxTime", max.time,
                    "apparentTemperatureMin", round(appMin, 2), "apparentTemperatureMax", round(appMax, 2),
                    "dewPoint", round(dew, 2), "humidity", round(hum, 2), "pressure", round(pres, 1),
                    "windSpeed", round(wind, 2), "windBearing", hours.get(hours.size() / 2).bearing,
                    "cloudCover", round(cloud, 2), "uvIndex", uv, "visibility", round(vis, 2)));
            return m;
        }

        /** Smooth value noise in 0..1 over time (hours), knots every {@code span} hours, seeded by place and channel. */
        double noise(int channel, int span, double hours) {
            long k = (long) Math.floor(hours / span);
            double f = hours / span - k;
            f = f * f * (3 - 2 * f);
            return random(channel, k) * (1 - f) + random(channel, k + 1) * f;
        }

        double random(int channel, long knot) {
            long x = Math.round(lat * 100) * 0x9E3779B97F4A7C15L + Math.round(lng * 100) * 0xC2B2AE3D27D4EB4FL
                    + channel * 0x165667B19E3779F9L + knot * 0xD6E8FEB86659FD93L;
            x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
            x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
            x ^= x >>> 31;
            return (x >>> 11) / (double) (1L << 53);
        }
    }

    /** Declination (radians) and equation of time (minutes) for a fractional day of the year (NOAA). */
    static double[] solar(double dayOfYear) {
        double g = 2 * Math.PI / 365 * dayOfYear;
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        return new double[]{decl, eqTime};
    }

    /** One hour (or moment) of weather in Dark Sky's units. */
    static final class Hour {
        long time;
        boolean day;
        double temp, apparent, dewPoint, humidity, pressure, wind, cloud, visibility, ozone, precip, probability;
        int bearing, uv;

        Map<String, Object> toMap() {
            Map<String, Object> m = obj("time", time, "summary", summary(cloud, precip),
                    "icon", icon(cloud, precip, temp, wind, humidity, day),
                    "precipIntensity", round(precip, 4), "precipProbability", round(probability, 2));
            if (precip > 0) m.put("precipType", precipType(temp));
            m.putAll(obj("temperature", round(temp, 2), "apparentTemperature", round(apparent, 2), "dewPoint", round(dewPoint, 2),
                    "humidity", round(humidity, 2), "pressure", round(pressure, 1), "windSpeed", round(wind, 2),
                    "windBearing", bearing, "cloudCover", round(cloud, 2), "uvIndex", uv,
                    "visibility", round(visibility, 2), "ozone", round(ozone, 1)));
            return m;
        }
    }

    // ---- small helpers ----

    static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(v * f) / f;
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    static List<Object> list(Object... items) {
        return Arrays.asList(items);
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                quote(sb, (String) e.getKey());
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object item : (List<?>) v) {
                sb.append(sep);
                write(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof String) {
            quote(sb, (String) v);
        } else if (v instanceof Double) {
            sb.append(BigDecimal.valueOf((Double) v).stripTrailingZeros().toPlainString());
        } else {
            sb.append(v);
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }
}
