/*
 * Bundles the language list, a driverSignup value kept as text, and a MandatoryVersion whose only
 * value is andDriver. Every nested type is Serializable, so the whole object can go through Java
 * serialization.
 */
package com.galrinia.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class GetLanguagesPojo implements Serializable {

    private String driverSignup;

    private ArrayList<GetLanguagelist> languages;

    private MandatoryVersion versions;

    public MandatoryVersion getVersions() {
        return versions;
    }

    public ArrayList<GetLanguagelist> getLanguages() {
        return languages;
    }

    public String getDriverSignup() {
        return driverSignup;
    }
}
