/*
 * Holds one geocoding result's formatted_address; the field has package access, so classes in this
 * package can set it directly.
 */
package com.galrinia.pojo;

import java.io.Serializable;

public class GeocodingAddressList implements Serializable {
    String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
