/*
 * Stand-in for the transport network's web site: a small HTTP server on this machine whose pages
 * are computed from network.txt and the clock. Run from the project's root:
 *   java stubs/site/TransitSite.java [port, 8642 by default] [a fixed time HH:MM, else the clock]
 */
package com.cynolia.livedepartureboard.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class TransitSite {

    /** A line: its timetable and its stops with their minutes from the first one. */
    record Line(String name, int first, int last, int interval, List<String> stops, List<Integer> minutes) {

        /** The terminus that direction d runs to: 1 the last stop, 0 the first. */
        String direction(int d) {
            return stops.get(d == 1 ? stops.size() - 1 : 0);
        }

        /** The departures of the day at stop s in direction d, in minutes; none at its terminus. */
        List<Integer> departures(int s, int d) {
            List<Integer> times = new ArrayList<>();
            if (stops.get(s).equals(direction(d))) {
                return times;
            }
            int offset = d == 1 ? minutes.get(s) : minutes.get(stops.size() - 1) - minutes.get(s);
            for (int t = first; t <= last; t += interval) {
                times.add(t + offset);
            }
            return times;
        }
    }

    private final List<Line> lines = new ArrayList<>();
    private final List<String> stops = new ArrayList<>();
    private final Supplier<LocalTime> clock;

    private TransitSite(Path network, Supplier<LocalTime> clock) throws IOException {
        this.clock = clock;
        for (String row : Files.readAllLines(network, StandardCharsets.UTF_8)) {
            if (row.isBlank() || row.startsWith("#")) {
                continue;
            }
            String[] f = row.split("\\|");
            List<String> names = new ArrayList<>();
            List<Integer> minutes = new ArrayList<>();
            for (String stop : f[4].split(",")) {
                String[] parts = stop.split(":");
                names.add(parts[0]);
                minutes.add(Integer.parseInt(parts[1]));
                if (!stops.contains(parts[0])) {
                    stops.add(parts[0]);
                }
            }
            lines.add(new Line(f[0], minutes(f[1]), minutes(f[2]), Integer.parseInt(f[3]), names, minutes));
        }
    }

    public static HttpServer start(int port, Path network, Supplier<LocalTime> clock) throws IOException {
        TransitSite site = new TransitSite(network, clock);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", site::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        LocalTime fixed = args.length > 1 ? LocalTime.parse(args[1]) : null;
        start(port, Paths.get("stubs/site/network.txt"), () -> fixed != null ? fixed : LocalTime.now());
        System.out.println("Transit site stand-in on http://localhost:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        String page = page(exchange.getRequestURI().getPath(), query);
        byte[] body = (page == null ? "<p>Not found</p>" : "<html><body>" + page + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String page(String path, Map<String, String> query) {
        StringBuilder page = new StringBuilder();
        switch (path) {
            case "/suggest" -> {
                page.append("<ul>");
                String text = query.getOrDefault("q", "").toLowerCase();
                stops.stream().filter(s -> s.toLowerCase().contains(text)).sorted()
                     .forEach(s -> page.append("<li>").append(s).append("</li>"));
                return page.append("</ul>").toString();
            }
            case "/search" -> {
                String name = query.getOrDefault("name", "").toLowerCase();
                String found = stops.stream().filter(s -> s.equalsIgnoreCase(name)).findFirst()
                                    .orElse(stops.stream().filter(s -> !name.isEmpty() && s.toLowerCase().contains(name))
                                                 .findFirst().orElse(null));
                return found == null ? "<p>No stop found</p>" : "<h1 class=\"stop\">" + found + "</h1>";
            }
            case "/stop" -> {
                String stop = query.get("name");
                if (!stops.contains(stop)) {
                    return null;
                }
                page.append("<h1 class=\"stop\">").append(stop).append("</h1><ul>");
                for (Line line : lines) {
                    int s = line.stops.indexOf(stop);
                    for (int d = 1; d >= 0 && s >= 0; d--) {
                        if (!line.departures(s, d).isEmpty()) {
                            page.append(String.format("<li data-stop=\"%s\" data-line=\"%s\" data-direction=\"%s\">%2$s: %3$s</li>",
                                                      stop, line.name, line.direction(d)));
                        }
                    }
                }
                return page.append("</ul>").toString();
            }
            case "/reference" -> {
                for (Line line : lines) {
                    int s = line.stops.indexOf(query.get("stop"));
                    for (int d = 0; d < 2 && s >= 0 && line.name.equals(query.get("line")); d++) {
                        if (line.direction(d).equals(query.get("direction")) && !line.departures(s, d).isEmpty()) {
                            return "<form><input type=\"hidden\" name=\"ref\" value=\"" + line.name + "." + s + "." + d + "\"></form>";
                        }
                    }
                }
                return null;
            }
            case "/schedule", "/last" -> {
                List<Integer> times = departures(query.getOrDefault("ref", ""));
                if (times == null) {
                    return null;
                }
                if (path.equals("/last")) {
                    return "<div class=\"last\">Last departure of the day: <b>" + time(times.get(times.size() - 1)) + "</b></div>";
                }
                LocalTime now = clock.get();
                List<Integer> left = times.stream().filter(t -> t >= now.getHour() * 60 + now.getMinute()).toList();
                return "<p class=\"next\">" + (left.isEmpty() ? "" : time(left.get(0))) + "</p><p class=\"following\">"
                       + (left.size() < 2 ? "" : time(left.get(1))) + "</p>";
            }
            default -> {
                return null;
            }
        }
    }

    /** The departures of the day for a reference "line.stop.direction", or null for none. */
    private List<Integer> departures(String ref) {
        String[] f = ref.split("\\.");
        for (Line line : lines) {
            if (f.length == 3 && line.name.equals(f[0]) && f[1].matches("\\d+") && f[2].matches("[01]")
                && Integer.parseInt(f[1]) < line.stops.size()) {
                List<Integer> times = line.departures(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
                return times.isEmpty() ? null : times;
            }
        }
        return null;
    }

    private static int minutes(String time) {
        LocalTime t = LocalTime.parse(time);
        return t.getHour() * 60 + t.getMinute();
    }

    private static String time(int minutes) {
        return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
    }
}
