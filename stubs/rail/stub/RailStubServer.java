/*
 * Every train list is built only from the loaded data files and the request, and a date parameter
 * is only parsed to check its form. So every valid date gets the same trains, whereas a real
 * timetable differs by day.
 */
package rail.stub;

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
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN SERVER. It stands for the remote servers that the app calls and that no machine here
 * can reach: the THSR and TRA sites, the TDX transport data API with its sign-in, and the app's
 * settings host. It serves each host under a first path segment named after it
 * (/www.thsrc.com.tw/TimeTable/Search, ...) on a free loopback port, and computes every answer
 * from the request and from its own data files in stubs/data. The app is pointed at it with the
 * system property jie.http.base.
 *
 * The TDX sign-in is a plain stand-in: any client gets a token, and the TDX data endpoints
 * answer 401 without a token it gave.
 */
public class RailStubServer {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter DASH_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** A stop of a train: station name, arrival and departure "HH:mm". */
    static class Stop {
        String name;
        String arrival;
        String departure;
    }

    static class Train {
        String code;
        String type;
        String status;
        String notes;
        String cars;
        String discount;
        List<Stop> stops = new ArrayList<>();

        int indexOf(String station) {
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).name.equals(station)) {
                    return i;
                }
            }
            return -1;
        }
    }

    private final Path dataDir;
    private final HttpServer server;
    private final Map<String, String[]> thsrStations = new LinkedHashMap<>();
    private final Map<String, String[]> traStations = new LinkedHashMap<>();
    private final Map<String, String[]> traTypes = new HashMap<>();
    private final List<Train> thsrTrains = new ArrayList<>();
    private final List<Train> traTrains = new ArrayList<>();
    private final Map<String, String[]> traTickets = new HashMap<>();
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, Integer> failures = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Integer> answered = Collections.synchronizedMap(new HashMap<>());
    private volatile String config;

    public RailStubServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        load();
        config = read("config.json");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on a free loopback port and points the app at it. */
    public static RailStubServer start() throws IOException {
        RailStubServer stub = new RailStubServer(Paths.get("stubs", "data"));
        stub.server.start();
        System.setProperty("jie.http.base", stub.getBase());
        return stub;
    }

    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes every request to the path (host and path, no query) answer with the status; 0 ends it. */
    public void fail(String hostAndPath, int status) {
        if (status == 0) {
            failures.remove(hostAndPath);
        } else {
            failures.put(hostAndPath, status);
        }
    }

    /** How many requests to the path (host and path, no query) have been answered. */
    public int answered(String hostAndPath) {
        return answered.getOrDefault(hostAndPath, 0);
    }

    /** Takes back every fail() and setConfig(). */
    public void reset() throws IOException {
        failures.clear();
        config = read("config.json");
    }

    /** Replaces the remote config that the settings host serves. */
    public void setConfig(String json) {
        config = json;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    private List<String[]> records(String name) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : read(name).split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) {
                list.add(line.trim().split("\\|", -1));
            }
        }
        return list;
    }

    private void load() throws IOException {
        for (String[] r : records("thsr.txt")) {
            if (r[0].equals("S")) {
                thsrStations.put(r[2], r);
            } else {
                Train train = new Train();
                train.code = r[1];
                train.cars = r[2];
                train.discount = r[3];
                for (String s : r[4].split(",")) {
                    Stop stop = new Stop();
                    stop.name = s.split("=")[0];
                    stop.departure = s.split("=")[1];
                    stop.arrival = minus(stop.departure, stop.name.equals("臺北") || stop.name.equals("臺中") || stop.name.equals("左營") ? 3 : 2);
                    train.stops.add(stop);
                }
                thsrTrains.add(train);
            }
        }
        for (String[] r : records("tra.txt")) {
            if (r[0].equals("S")) {
                traStations.put(r[2], r);
            } else if (r[0].equals("Y")) {
                traTypes.put(r[1], r);
            } else {
                Train train = new Train();
                train.code = r[1];
                train.type = r[2];
                train.status = r[3];
                train.notes = r[4];
                for (String s : r[5].split(",")) {
                    Stop stop = new Stop();
                    stop.name = s.split("=")[0];
                    stop.arrival = s.split("=")[1].split("/")[0];
                    stop.departure = s.split("=")[1].split("/")[1];
                    train.stops.add(stop);
                }
                traTrains.add(train);
            }
        }
        for (String[] r : records("tra-tickets.txt")) {
            traTickets.put(r[0], r);
        }
    }

    static String minus(String time, int minutes) {
        return LocalTime.parse(time).minusMinutes(minutes).toString();
    }

    static String duration(String from, String to) {
        int minutes = (LocalTime.parse(to).toSecondOfDay() - LocalTime.parse(from).toSecondOfDay()) / 60;
        return minutes / 60 + "小時" + minutes % 60 + "分";
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>(parse(query));
        if (exchange.getRequestMethod().equals("POST")) {
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String[] reply;
        Integer failure = failures.get(path.substring(1));
        try {
            if (failure != null) {
                reply = new String[]{String.valueOf(failure), "text/plain", "failure"};
            } else {
                reply = route(exchange, path.substring(1), params);
            }
        } catch (RuntimeException e) {
            reply = new String[]{"400", "text/plain", String.valueOf(e)};
        }
        byte[] body = reply[2].getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply[1] + "; charset=utf-8");
        exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        answered.merge(path.substring(1), 1, Integer::sum);
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String[] ok(String type, String body) {
        return new String[]{"200", type, body};
    }

    private static String[] notFound() {
        return new String[]{"404", "text/plain", "not found"};
    }

    private String[] route(HttpExchange exchange, String path, Map<String, String> p) {
        if (path.startsWith("settings.example/")) {
            return settings(path);
        }
        if (path.startsWith("tdx.transportdata.tw/")) {
            return tdx(exchange, path.substring("tdx.transportdata.tw".length()), p);
        }
        switch (path) {
            case "www.thsrc.com.tw/TimeTable/Search":
                return thsrSearch(p);
            case "www.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytime":
                return traQueryByTime(p);
            case "tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybystation":
                return traQueryByStation(p);
            case "tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytrainno":
                return traQueryByTrainNo(p);
            case "tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/queryHistory":
                return traQueryHistory(p);
            default:
                return notFound();
        }
    }

    // ---- settings.example: remote config, holiday booking dates ----

    private String[] settings(String path) {
        try {
            if (path.equals("settings.example/rail/config.json")) {
                return ok("application/json", config);
            }
            if (path.equals("settings.example/2025/10/openorderticketdate.html")) {
                return ok("text/html", "<html><head><title>假期開放訂票日期</title></head><body>\n<!--<config>"
                        + read("openorderticketdate.json") + "</config>-->\n</body></html>");
            }
            if (path.equals("settings.example/rail/report.html")) {
                return ok("text/html", "<html><body>回報問題</body></html>");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return notFound();
    }

    // ---- THSR ----

    private String[] thsrStation(String id) {
        for (String[] r : thsrStations.values()) {
            if (r[1].equals(id) || r[4].equals(id)) {
                return r;
            }
        }
        throw new IllegalArgumentException("unknown THSR station " + id);
    }

    private static int round5(double x) {
        return (int) Math.round(x / 5.0) * 5;
    }

    /** Standard, business and non-reserved fares; each adult, child/senior, group. */
    static int[][] thsrFares(int km) {
        int standard = Math.max(40, round5(18.6 + 4.34 * km));
        int business = round5(standard * 1.6 + 60);
        int unreserved = round5(standard * 0.97);
        return new int[][]{
                {standard, round5(standard / 2.0), round5(standard * 0.95)},
                {business, round5(business / 2.0), round5(business * 0.95)},
                {unreserved, round5(unreserved / 2.0), round5(unreserved * 0.95)}};
    }

    /** The trains that stop at from and then at to, leaving from at or after the time. */
    private List<Train> trains(List<Train> all, String from, String to, String time) {
        List<Train> list = new ArrayList<>();
        for (Train train : all) {
            int a = train.indexOf(from);
            int b = train.indexOf(to);
            if (a >= 0 && b > a && train.stops.get(a).departure.compareTo(time) >= 0) {
                list.add(train);
            }
        }
        list.sort((x, y) -> x.stops.get(x.indexOf(from)).departure.compareTo(y.stops.get(y.indexOf(from)).departure));
        return list;
    }

    private String[] thsrSearch(Map<String, String> p) {
        String[] from = thsrStation(p.get("StartStation"));
        String[] to = thsrStation(p.get("EndStation"));
        LocalDate.parse(p.get("OutWardSearchDate"), DATE);
        int[][] fares = thsrFares(Math.abs(Integer.parseInt(from[3]) - Integer.parseInt(to[3])));
        StringBuilder items = new StringBuilder();
        for (Train train : trains(thsrTrains, from[2], to[2], p.get("OutWardSearchTime"))) {
            StringBuilder info = new StringBuilder();
            for (Stop stop : train.stops) {
                info.append(info.length() == 0 ? "" : ",").append("{\"Show\":true,\"StationName\":")
                        .append(json(stop.name.replace("臺", "台") + "站")).append(",\"DepartureTime\":").append(json(stop.departure)).append("}");
            }
            String discount = train.discount.equals("-") ? "" : "{\"Name\":\"早鳥\",\"Value\":" + json(train.discount.replace("早鳥", "")) + "}";
            items.append(items.length() == 0 ? "" : ",").append("{\"TrainNumber\":").append(json(train.code))
                    .append(",\"DepartureTime\":").append(json(train.stops.get(train.indexOf(from[2])).departure))
                    .append(",\"DestinationTime\":").append(json(train.stops.get(train.indexOf(to[2])).arrival))
                    .append(",\"NonReservedCar\":").append(json(train.cars))
                    .append(",\"Discount\":[").append(discount).append("],\"StationInfo\":[").append(info).append("]}");
        }
        String[] names = {"Coach", "Business", "Unreserved"};
        StringBuilder prices = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            prices.append(i == 0 ? "" : ",").append(json(names[i])).append(":[\"$").append(fares[i][0]).append("\",\"$").append(fares[i][1]).append("\",\"$").append(fares[i][2]).append("\"]");
        }
        return ok("application/json", "{\"data\":{\"PriceTable\":{" + prices + "},\"DepartureTable\":{\"TrainItem\":[" + items + "]}}}");
    }

    // ---- TDX ----

    private String[] tdx(HttpExchange exchange, String path, Map<String, String> p) {
        if (path.equals("/auth/realms/TDXConnect/protocol/openid-connect/token")) {
            if (!"client_credentials".equals(p.get("grant_type"))) {
                return new String[]{"400", "application/json", "{\"error\":\"unsupported_grant_type\"}"};
            }
            // Tokens are kept for the server's whole life and never expire here, although the
            // answer names 86400 seconds.
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return ok("application/json", "{\"access_token\":" + json(token) + ",\"expires_in\":86400,\"token_type\":\"Bearer\"}");
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
            return new String[]{"401", "application/json", "{\"message\":\"Unauthorized\"}"};
        }
        String[] part = path.split("/");
        if (path.startsWith("/api/basic/v2/Rail/THSR/DailyTimetable/OD/")) {
            String[] from = thsrStation(part[8]);
            String[] to = thsrStation(part[10]);
            LocalDate.parse(part[11]);
            StringBuilder list = new StringBuilder();
            for (Train train : trains(thsrTrains, from[2], to[2], "00:00")) {
                list.append(list.length() == 0 ? "" : ",").append("{\"DailyTrainInfo\":{\"TrainNo\":").append(json(train.code))
                        .append("},\"OriginStopTime\":{\"DepartureTime\":").append(json(train.stops.get(train.indexOf(from[2])).departure))
                        .append("},\"DestinationStopTime\":{\"ArrivalTime\":").append(json(train.stops.get(train.indexOf(to[2])).arrival)).append("}}");
            }
            return ok("application/json", "[" + list + "]");
        }
        if (path.startsWith("/api/basic/v2/Rail/THSR/DailyTimetable/TrainNo/")) {
            LocalDate.parse(part[10]);
            for (Train train : thsrTrains) {
                if (train.code.equals(part[8])) {
                    return ok("application/json", "[{\"StopTimes\":" + stopTimes(train, true) + "}]");
                }
            }
            return ok("application/json", "[]");
        }
        if (path.startsWith("/api/basic/v3/Rail/TRA/DailyTrainTimetable/OD/")) {
            String from = traStationName(part[8]);
            String to = traStationName(part[10]);
            LocalDate.parse(part[11]);
            StringBuilder list = new StringBuilder();
            for (Train train : trains(traTrains, from, to, "00:00")) {
                Stop a = train.stops.get(train.indexOf(from));
                Stop b = train.stops.get(train.indexOf(to));
                list.append(list.length() == 0 ? "" : ",").append("{\"TrainInfo\":").append(traTrainInfo(train))
                        .append(",\"StopTimes\":[{\"StationName\":{\"Zh_tw\":").append(json(a.name)).append("},\"DepartureTime\":").append(json(a.departure))
                        .append("},{\"StationName\":{\"Zh_tw\":").append(json(b.name)).append("},\"ArrivalTime\":").append(json(b.arrival)).append("}]}");
            }
            return ok("application/json", "{\"TrainTimetables\":[" + list + "]}");
        }
        if (path.startsWith("/api/basic/v3/Rail/TRA/ODFare/")) {
            String[] from = traStations.get(traStationName(part[7]));
            String[] to = traStations.get(traStationName(part[9]));
            int km = Math.abs(Integer.parseInt(from[3]) - Integer.parseInt(to[3]));
            StringBuilder list = new StringBuilder();
            for (String[] type : traTypes.values()) {
                for (int direction = 0; direction < 2; direction++) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"Direction\":").append(direction).append(",\"TrainType\":").append(type[2])
                            .append(",\"Fares\":[{\"TicketType\":1,\"Price\":").append(traFare(type[1], km)).append("}]}");
                }
            }
            return ok("application/json", "{\"ODFares\":[" + list + "]}");
        }
        if (path.startsWith("/api/basic/v3/Rail/TRA/DailyTrainTimetable/TrainDate/")) {
            LocalDate.parse(part[8]);
            // Only an empty $filter or the exact form TrainInfo/TrainNo eq 'code' is understood
            // here, and any other filter gives no trains, whereas the TDX API takes general OData
            // filter expressions.
            String filter = p.getOrDefault("$filter", "");
            StringBuilder list = new StringBuilder();
            for (Train train : traTrains) {
                if (filter.isEmpty() || filter.equals("TrainInfo/TrainNo eq '" + train.code + "'")) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"TrainInfo\":").append(traTrainInfo(train)).append(",\"StopTimes\":").append(stopTimes(train, false)).append("}");
                }
            }
            return ok("application/json", "{\"TrainTimetables\":[" + list + "]}");
        }
        return notFound();
    }

    private static String stopTimes(Train train, boolean thsrSpelling) {
        StringBuilder list = new StringBuilder();
        for (Stop stop : train.stops) {
            String name = thsrSpelling ? stop.name.replace("臺", "台") : stop.name;
            list.append(list.length() == 0 ? "" : ",").append("{\"StationName\":{\"Zh_tw\":").append(json(name))
                    .append("},\"ArrivalTime\":").append(json(stop.arrival)).append(",\"DepartureTime\":").append(json(stop.departure)).append("}");
        }
        return "[" + list + "]";
    }

    // ---- TRA ----

    private String traStationName(String id) {
        for (String[] r : traStations.values()) {
            if (r[1].equals(id)) {
                return r[2];
            }
        }
        throw new IllegalArgumentException("unknown TRA station " + id);
    }

    /** "1000-臺北" or "1000" to the station's name. */
    private String traStationParam(String value) {
        return traStationName(value.split("-")[0]);
    }

    private int traFare(String type, int km) {
        return (int) Math.round(Double.parseDouble(traTypes.get(type)[3]) * km);
    }

    private int direction(Train train) {
        int first = Integer.parseInt(traStations.get(train.stops.get(0).name)[3]);
        int last = Integer.parseInt(traStations.get(train.stops.get(train.stops.size() - 1).name)[3]);
        return first < last ? 0 : 1;
    }

    private String traTrainInfo(Train train) {
        String notes = train.notes;
        return "{\"TrainNo\":" + json(train.code) + ",\"Direction\":" + direction(train)
                + ",\"TrainTypeCode\":" + json(traTypes.get(train.type)[2])
                + ",\"TrainTypeName\":{\"Zh_tw\":" + json(train.type + "(一般)") + "},\"TripLine\":0"
                + ",\"BreastFeedFlag\":" + (notes.contains("哺乳室") ? 1 : 0)
                + ",\"WheelChairFlag\":" + (notes.contains("輪椅座") ? 1 : 0)
                + ",\"BikeFlag\":" + (notes.contains("腳踏車") ? 1 : 0)
                + ",\"DailyFlag\":" + (notes.contains("每日列車") ? 1 : 0)
                + ",\"ExtraTrainFlag\":0,\"Note\":" + json(notes.replace(",", "、")) + "}";
    }

    private static final String TRA_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>臺鐵時刻查詢</title></head><body>%s</body></html>";

    private String[] traQueryByTime(Map<String, String> p) {
        String from = traStationParam(p.get("startStation"));
        String to = traStationParam(p.get("endStation"));
        String date = p.get("rideDate");
        LocalDate.parse(date, DATE);
        List<Train> list = trains(traTrains, from, to, p.get("startTime"));
        if (list.isEmpty()) {
            return ok("text/html", String.format(TRA_PAGE, "<div class=\"alert alert-warning\">查無資料，請重新查詢</div>"));
        }
        int km = Math.abs(Integer.parseInt(traStations.get(from)[3]) - Integer.parseInt(traStations.get(to)[3]));
        StringBuilder rows = new StringBuilder();
        for (Train train : list) {
            Stop a = train.stops.get(train.indexOf(from));
            Stop b = train.stops.get(train.indexOf(to));
            String booking = train.type.equals("區間") ? "" : "<a href=\"/tra-tip-web/tip/tip001/tip121/query\" title=\"訂票\">訂票</a>";
            StringBuilder notes = new StringBuilder();
            for (String note : train.notes.split(",")) {
                notes.append("<img alt=\"").append(note).append("\" title=\"").append(note).append("\">");
            }
            rows.append("<tr class=\"trip-column\">\n")
                    .append("<td><ul class=\"train-number\"><li><a href=\"/tra-tip-web/tip/tip001/tip112/querybytrainno?rideDate=").append(date).append("&trainNo=").append(train.code)
                    .append("\" title=\"").append(train.type).append(train.code).append("列車時刻表(另開新視窗)\">").append(train.type).append(train.code).append("</a></li></ul></td>\n")
                    .append("<td>").append(a.departure).append("</td>\n")
                    .append("<td>").append(b.arrival).append("</td>\n")
                    .append("<td>").append(duration(a.departure, b.arrival)).append("</td>\n")
                    .append("<td>-</td>\n")
                    .append("<td>$").append(traFare(train.type, km)).append("</td>\n")
                    .append("<td>").append(train.stops.get(train.stops.size() - 1).name).append("</td>\n")
                    .append("<td>").append(notes).append(booking).append("<span>").append(train.notes.replace(",", "、")).append("</span></td>\n")
                    .append("</tr>\n");
        }
        return ok("text/html", String.format(TRA_PAGE, "<table class=\"itinerary-controls\"><tbody>" + rows + "</tbody></table>"));
    }

    private String[] traQueryByStation(Map<String, String> p) {
        String station = traStationParam(p.get("station"));
        LocalDate.parse(p.get("rideDate"), DATE);
        StringBuilder rows = new StringBuilder();
        for (Train train : traTrains) {
            int i = train.indexOf(station);
            if (i >= 0) {
                rows.append("<tr><td><a href=\"/tra-tip-web/tip/tip001/tip112/querybytrainno?rideDate=").append(p.get("rideDate")).append("&trainNo=").append(train.code)
                        .append("\">").append(train.type).append(train.code).append("</a></td><td>").append(train.stops.get(i).departure)
                        .append("</td><td>").append(train.status).append("</td></tr>\n");
            }
        }
        return ok("text/html", String.format(TRA_PAGE, "<table><tbody>" + rows + "</tbody></table>"));
    }

    private String[] traQueryByTrainNo(Map<String, String> p) {
        LocalDate date = LocalDate.parse(p.get("rideDate"), DATE);
        for (Train train : traTrains) {
            if (train.code.equals(p.get("trainNo"))) {
                String now = LocalTime.now().toString().substring(0, 5);
                boolean today = date.equals(LocalDate.now());
                boolean statusGiven = false;
                StringBuilder rows = new StringBuilder();
                for (Stop stop : train.stops) {
                    String status = "";
                    if (today && !statusGiven && stop.departure.compareTo(now) >= 0) {
                        status = train.status;
                        statusGiven = true;
                    }
                    rows.append("<tr><td>").append(stop.name).append("</td><td>").append(stop.arrival).append("</td><td>")
                            .append(stop.departure).append("</td><td>").append(status).append("</td></tr>\n");
                }
                return ok("text/html", String.format(TRA_PAGE, "<h2>" + train.type + train.code + "</h2><table><tbody><tr><th>站名</th><th>到站時間</th><th>開車時間</th><th width=\"40%\">狀態</th></tr>\n" + rows + "</tbody></table>"));
            }
        }
        return ok("text/html", String.format(TRA_PAGE, "<div class=\"alert alert-warning\">查無資料</div>"));
    }

    private String[] traQueryHistory(Map<String, String> p) {
        String[] ticket = traTickets.get(p.get("recNo"));
        if (ticket == null || !ticket[1].equals(p.get("pid"))) {
            return ok("text/html", String.format(TRA_PAGE, "<div class=\"alert alert-warning\">查無訂票紀錄</div>"));
        }
        Map<String, String> states = Map.of("booked", "訂票成功，待付款", "paid", "已付款，已取票", "cancelled", "已取消", "expired", "逾期未付款");
        return ok("text/html", String.format(TRA_PAGE, "<table><tr><td>訂票代碼</td><td>" + ticket[0] + "</td></tr><tr><td>狀態</td><td>" + states.get(ticket[2]) + "</td></tr></table>"));
    }
}
