/*
 * Holds a geocoding reply: a status string and a list of GeocodingAddressList results, both
 * package-visible.
 */
package com.galrinia.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class GeocodingResponse implements Serializable {
    String status;
    ArrayList<GeocodingAddressList> results;

    public String getStatus() {
        return status;
    }

    public ArrayList<GeocodingAddressList> getResults() {
        return results;
    }
}
