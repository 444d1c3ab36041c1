/*
 * Holds one transport line and direction at a stop, as read from the site or from the favourites
 * table. It also carries the departure texts shown for it and a selection flag for the lists. The
 * first five fields come from the constructor; callers set the departures and the selection later.
 */
package com.cynolia.livedepartureboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One line and direction at a stop; cookie is the site's reference for its schedule pages, id its
 * row in the favourites table (null until saved).
 */
public class AvailableTransport {

    private Long id;
    private String stopName;
    private String lineName;
    private String directionName;
    private String cookie;
    private String nextDeparture;
    private String followingDeparture;
    /**
     * Starts false; getSelected keeps only the items that have it set.
     */
    private boolean selected;

    /**
     * Any argument may be null: the search screen passes only a stop name, and the stop list
     * passes null id and cookie.
     */
    public AvailableTransport(final Long id, final String stopName, final String lineName, final String directionName,
                              final String cookie) {
        this.id = id;
        this.stopName = stopName;
        this.lineName = lineName;
        this.directionName = directionName;
        this.cookie = cookie;
    }

    /**
     * The items whose selected flag is set, in list order.
     */
    public static List getSelected(final List transports) {
        List selected = new ArrayList();
        for (Object transport : transports) {
            // Every element must be an AvailableTransport, or the cast throws ClassCastException.
            if (((AvailableTransport) transport).isSelected()) {
                selected.add(transport);
            }
        }
        return selected;
    }

    public Long getId() {
        return id;
    }

    public long getIdAsLong() {
        // Unboxes id, so calling this on an unsaved transport whose id is null throws
        // NullPointerException.
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getStopName() {
        return stopName;
    }

    public String getLineName() {
        return lineName;
    }

    public String getDirectionName() {
        return directionName;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(final String cookie) {
        this.cookie = cookie;
    }

    public String getNextDeparture() {
        return nextDeparture;
    }

    public void setNextDeparture(final String nextDeparture) {
        this.nextDeparture = nextDeparture;
    }

    public String getFollowingDeparture() {
        return followingDeparture;
    }

    public void setFollowingDeparture(final String followingDeparture) {
        this.followingDeparture = followingDeparture;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }
}
