/*
 * Stand-in for the dispatch server, which can't be had here. It serves only the driver-info call,
 * GET /driver/info?login=LOGIN, from a small data file (stubs/server/drivers.txt): the driver's
 * record, and the statistics (counts) and earnings (sums) of the driver's finished orders for the
 * session, this week, this month, last month and the last 30 days, computed from the orders' times
 * at the moment of the call. An unknown login gets 404.
 * Run: java stubs/server/stub/DispatchServer.java stubs/server/drivers.txt [port]
 */
package stub;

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
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DispatchServer {
    private static final String[] PERIODS = {"session", "week", "month", "lastMonth", "last30Days"};

    /** driver|login|name|phone|car|group|balance|rating|rating position|virtual company id|session started. */
    private final Map<String, String[]> drivers = new HashMap<>();
    /** order|login|finished|price; times are ISO-8601 durations before now. */
    private final List<String[]> orders = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Dispatch stub serving on http://localhost:" + server.getAddress().getPort());
    }

    /** Serves the data file on this machine's loopback, on a free port when port is 0. */
    public static HttpServer start(Path data, int port) throws IOException {
        DispatchServer dispatch = new DispatchServer();
        for (String line : Files.readAllLines(data)) {
            String[] fields = line.split("\\|");
            if (fields[0].equals("driver")) {
                dispatch.drivers.put(fields[1], fields);
            } else if (fields[0].equals("order")) {
                dispatch.orders.add(fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/driver/info", dispatch::driverInfo);
        server.start();
        return server;
    }

    private void driverInfo(HttpExchange exchange) throws IOException {
        String login = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("login=")) {
                login = URLDecoder.decode(parameter.substring(6), StandardCharsets.UTF_8);
            }
        }
        String[] driver = drivers.get(login);
        if (driver == null) {
            send(exchange, 404, "{\"error\":\"unknown login\"}");
            return;
        }
        Instant now = Instant.now();
        ZonedDateTime today = now.atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS);
        Instant monthStart = today.withDayOfMonth(1).toInstant();
        Instant[] from = {now.minus(Duration.parse(driver[10])), today.with(DayOfWeek.MONDAY).toInstant(), monthStart,
                today.withDayOfMonth(1).minusMonths(1).toInstant(), now.minus(Duration.ofDays(30))};
        Instant[] until = {now, now, now, monthStart, now};
        int[] counts = new int[PERIODS.length];
        double[] sums = new double[PERIODS.length];
        for (String[] order : orders) {
            Instant finished = now.minus(Duration.parse(order[2]));
            for (int i = 0; order[1].equals(login) && i < PERIODS.length; i++) {
                if (!finished.isBefore(from[i]) && finished.isBefore(until[i])) {
                    counts[i]++;
                    sums[i] += Double.parseDouble(order[3]);
                }
            }
        }
        StringBuilder stats = new StringBuilder();
        StringBuilder earnings = new StringBuilder();
        for (int i = 0; i < PERIODS.length; i++) {
            String separator = i == 0 ? "" : ",";
            stats.append(separator).append(String.format(Locale.US, "\"%s\":%d", PERIODS[i], counts[i]));
            earnings.append(separator).append(String.format(Locale.US, "\"%s\":%.2f", PERIODS[i], sums[i]));
        }
        send(exchange, 200, String.format("{\"name\":%s,\"phone\":%s,\"car\":%s,\"group\":%s,\"balance\":%s,\"rating\":%s,"
                        + "\"ratingPosition\":%s,\"virtualCompanyId\":%s,\"stats\":{%s},\"earnings\":{%s}}",
                quote(driver[2]), quote(driver[3]), quote(driver[4]), quote(driver[5]), driver[6], driver[7], driver[8],
                driver[9], stats, earnings));
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
