/*
 * Groups appointments under one date: date is kept as text and appt holds that date's AptDtlsPojo
 * entries.
 */
package com.galrinia.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class AptListPojo implements Serializable {

    private String date;

    private ArrayList<AptDtlsPojo> appt;

    public String getDate() {
        return date;
    }

    public ArrayList<AptDtlsPojo> getAppt() {
        return appt;
    }
}
