/*
 * Read-only holder for the month's appointment reply: the error flag, number and message as
 * strings, plus a list of AptListPojo entries, with getters only and no setters.
 */
package com.galrinia.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response listing a month's appointments grouped by date.
 */
public class AptPojo implements Serializable {

    private String errFlag;
    private String errNum;
    private String errMsg;
    private ArrayList<AptListPojo> appointments;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public ArrayList<AptListPojo> getAppointments() {
        return appointments;
    }
}
