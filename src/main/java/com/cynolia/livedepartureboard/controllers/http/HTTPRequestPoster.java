package com.cynolia.livedepartureboard.controllers.http;

import com.cynolia.livedepartureboard.model.AvailableTransport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the transport network's site for its pages. The site's address is the system property
 * "livedepartureboard.site", by default the site stand-in on this machine; it is read on each
 * request.
 */
public class HTTPRequestPoster {

    public static final String SITE_PROPERTY = "livedepartureboard.site";
    private static final String DEFAULT_SITE = "http://localhost:8642";
    private static final Pattern SUGGESTION = Pattern.compile("<li>(.*?)</li>");
    private static final Pattern STOP = Pattern.compile("<h1 class=\"stop\">(.*?)</h1>");
    private static final Pattern REFERENCE = Pattern.compile("name=\"ref\" value=\"(.*?)\"");

    private static final HTTPRequestPoster INSTANCE = new HTTPRequestPoster();

    public static HTTPRequestPoster getInstance() {
        return INSTANCE;
    }

    /**
     * The names of the stops that the site suggests for a piece of text.
     */
    public List getSuggestions(final String text) throws IOException {
        List suggestions = new ArrayList();
        Matcher matcher = SUGGESTION.matcher(get("/suggest", "q", text));
        while (matcher.find()) {
            suggestions.add(matcher.group(1));
        }
        return suggestions;
    }

    /**
     * The name of the stop found for a name, or null when none matches.
     */
    public String searchStop(final String name) throws IOException {
        Matcher matcher = STOP.matcher(get("/search", "name", name));
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The page of the transports at the stop of the given transport.
     */
    public String getStopPage(final AvailableTransport stop) throws IOException {
        return get("/stop", "name", stop.getStopName());
    }

    /**
     * The last-departure page of a transport, for the reference stored on it.
     */
    public String getLastDeparturePage(final AvailableTransport transport) throws IOException {
        return get("/last", "ref", transport.getCookie());
    }

    /**
     * The page of the next and following departures of a transport.
     */
    public String getSchedulePage(final AvailableTransport transport) throws IOException {
        return get("/schedule", "ref", transport.getCookie());
    }

    /**
     * Fills in the transport's reference, which the schedule pages need.
     */
    public AvailableTransport retrieveCookie(final AvailableTransport transport) throws IOException {
        Matcher matcher = REFERENCE.matcher(get("/reference", "stop", transport.getStopName(), "line",
                                                transport.getLineName(), "direction", transport.getDirectionName()));
        if (!matcher.find()) {
            throw new IOException("No reference for " + transport.getLineName());
        }
        transport.setCookie(matcher.group(1));
        return transport;
    }

    private String get(final String path, final String... parameters) throws IOException {
        StringBuilder url = new StringBuilder(System.getProperty(SITE_PROPERTY, DEFAULT_SITE)).append(path);
        for (int i = 0; i < parameters.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(parameters[i]).append('=')
               .append(URLEncoder.encode(String.valueOf(parameters[i + 1]), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                page.write(buffer, 0, read);
            }
            return page.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
