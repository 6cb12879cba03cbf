/*
 * Wraps one appointment-status reply: the appointment in data, radius, interval and trip-time
 * values kept as text, and the error codes errNum, errFlag and errMsg. Every field is read-only
 * from outside.
 */
package com.galrinia.pojo;

import java.io.Serializable;

public class AppointmentStatusPojo implements Serializable {

    private AppointmentDetailData data;

    private String DriverCanArrivedOnlyRadiusOF,Radius,carType,PubnubInterval,lastTripTime,masStatus;


    public String getDriverCanArrivedOnlyRadiusOF() {
        return DriverCanArrivedOnlyRadiusOF;
    }
    public String getRadius() {
        return Radius;
    }

    public String getPubnubInterval() {
        return PubnubInterval;
    }


    public AppointmentDetailData getData() {
        return data;
    }

    public String getMasStatus() {
        return masStatus;
    }
    /**
     * These are ints that read 0 when unset, while UpdateVehicleIDResponse keeps fields of the
     * same names as Strings.
     */
    private int errNum;

    private int errFlag;

    private String errMsg;

    public int getErrNum() {
        return errNum;
    }

    public int getErrFlag() {
        return errFlag;
    }

    public String getErrMsg() {
        return errMsg;
    }


    public String getLastTripTime() {
        return lastTripTime;
    }

    public String getCarType() {
        return carType;
    }
}
