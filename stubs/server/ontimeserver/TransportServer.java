/*
 * Stand-in for the city transport server, which can't be reached from here (see README). On the
 * JDK's HTTP server it serves data/routes.txt and data/stops.txt from its data folder, and answers
 * siri-stop-departures.php?stopid=ID (a stop's SiriID) with the departures of the next hour at that
 * stop. They are computed from timetable.txt (each route's first and last trip and its interval)
 * and the current time in Europe/Tallinn, two minutes a stop along each variant. Every answer
 * carries the Date header.
 *
 * Run: java stubs/server/ontimeserver/TransportServer.java [port] [data folder]
 */
package ontimeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TransportServer {

    private static final ZoneId TALLINN = ZoneId.of("Europe/Tallinn");
    private static final int DAY = 24 * 3600;
    private static final int AHEAD = 3600;
    private static final int SECONDS_A_STOP = 120;

    private final HttpServer server;
    private final Path data;

    public TransportServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/data/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/data/".length());
            if (name.equals("routes.txt") || name.equals("stops.txt")) {
                send(exchange, 200, Files.readString(data.resolve(name)));
            } else {
                send(exchange, 404, "not found\n");
            }
        });
        server.createContext("/siri-stop-departures.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            if (query == null || !query.startsWith("stopid=")) {
                send(exchange, 400, "stopid is missing\n");
            } else {
                int now = ZonedDateTime.now(TALLINN).toLocalTime().toSecondOfDay();
                send(exchange, 200, departures(query.substring("stopid=".length()), now));
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The departures at the stops with that SiriID within the hour after now (seconds since
     * midnight), earliest first: a header line, a stop line, then Transport,RouteNum,seconds.
     */
    String departures(String siriId, int now) throws IOException {
        List<String> stopIds = new ArrayList<>();
        for (String[] stop : table("stops.txt")) {
            if (stop[1].equals(siriId)) {
                stopIds.add(stop[0]);
            }
        }
        List<String[]> timetable = table("timetable.txt");
        List<String[]> departures = new ArrayList<>();
        String number = "";
        String transport = "";
        for (String[] route : table("routes.txt")) {
            // Rows without a number or transport are variants of the route above them
            number = route[0].isEmpty() ? number : route[0];
            transport = route[1].isEmpty() ? transport : route[1];
            List<String> stops = Arrays.asList(route[4].split(","));
            for (String stopId : stopIds) {
                int offset = stops.indexOf(stopId) * SECONDS_A_STOP;
                if (offset < 0) {
                    continue;
                }
                for (String[] trip : timetable) {
                    if (trip[0].equals(transport) && trip[1].equals(number)) {
                        int first = LocalTime.parse(trip[2]).toSecondOfDay();
                        int last = LocalTime.parse(trip[3]).toSecondOfDay();
                        int every = Integer.parseInt(trip[4]) * 60;
                        // Today's trips, and tomorrow's for the hour after midnight
                        for (int day = 0; day <= DAY; day += DAY) {
                            for (int start = first; start <= last; start += every) {
                                int time = day + start + offset;
                                if (time >= now && time <= now + AHEAD) {
                                    departures.add(new String[]{transport, number, String.valueOf(time)});
                                }
                            }
                        }
                    }
                }
            }
        }
        departures.sort(Comparator.comparingInt(departure -> Integer.parseInt(departure[2])));
        StringBuilder out = new StringBuilder("Transport,RouteNum,ExpectedTimeInSeconds\nstop," + siriId + "\n");
        for (String[] departure : departures) {
            out.append(String.join(",", departure)).append('\n');
        }
        return out.toString();
    }

    /**
     * The rows of a data file split at ';', without its header and '#' comments.
     */
    private List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(data.resolve(name));
        for (String line : lines.subList(1, lines.size())) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                rows.add(line.split(";", -1));
            }
        }
        return rows;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Date", date.format(new Date()));
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/data");
        TransportServer server = new TransportServer(port, data);
        server.start();
        System.out.println("Transport server stand-in on http://localhost:" + server.getPort() + "/");
    }
}
