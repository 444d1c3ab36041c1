package com.cynolia.livedepartureboard.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the parts of the site's pages that the app shows.
 */
public class HtmlParserUtils {

    private static final Pattern NEXT = Pattern.compile("<p class=\"next\">(.*?)</p>");
    private static final Pattern FOLLOWING = Pattern.compile("<p class=\"following\">(.*?)</p>");
    private static final Pattern LAST = Pattern.compile("<div class=\"last\">(.*?)</div>", Pattern.DOTALL);

    /**
     * The next departure of a schedule page, empty when none is left today.
     */
    public static String parseNextDeparture(final String page) {
        return find(NEXT, page);
    }

    /**
     * The following departure of a schedule page.
     */
    public static String parseFollowingDeparture(final String page) {
        return find(FOLLOWING, page);
    }

    /**
     * The HTML of the last departure on a last-departure page.
     */
    public static String parseLastDeparture(final String page) {
        return find(LAST, page);
    }

    private static String find(final Pattern pattern, final String page) {
        if (page == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(page);
        return matcher.find() ? matcher.group(1) : null;
    }
}
