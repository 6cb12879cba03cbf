/*
 * Holds the reply to a vehicle ID update: cityid, tp, errNum and errFlag, all Strings, so error
 * checks compare text, not numbers.
 */
package com.galrinia.pojo;

import java.io.Serializable;

public class UpdateVehicleIDResponse implements Serializable {

    private String cityid, errNum, errFlag, tp;

    public String getTp() {
        return tp;
    }

    public String getCityid() {
        return cityid;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrFlag() {
        return errFlag;
    }
}
