/*
 * Carries a list of cancellation reason strings in getdata, together with an errFlag that is a
 * String, not an int.
 */
package com.galrinia.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class CancellationReasons implements Serializable {
    private String errFlag;
    private ArrayList<String> getdata;

    public ArrayList<String> getGetdata() {
        return getdata;
    }

    public String getErrFlag() {
        return errFlag;
    }
}
