package com.galrinia.utility;

import java.io.Serializable;

/**
 * Optional part of a status reply: the minimum distance between location publishes (Radius) and
 * the publish interval in seconds (PubnubInterval). Both come as Strings and are null when absent.
 */
public class radius_interval implements Serializable {

    private String Radius, PubnubInterval;

    public String getRadius() {
        return Radius;
    }

    public String getPubnubInterval() {
        return PubnubInterval;
    }
}
