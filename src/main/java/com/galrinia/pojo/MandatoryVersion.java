/*
 * Holds one string, andDriver, read through its getter; GetLanguagesPojo carries it in its
 * versions field.
 */
package com.galrinia.pojo;

import java.io.Serializable;

public class MandatoryVersion implements Serializable {

    private String andDriver;

    public String getAndDriver() {
        return andDriver;
    }
}
