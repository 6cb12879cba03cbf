/*
 * Read-only holder for the profile screen's driver and vehicle values, all kept as strings
 * including seat capacity, with one getter per field and no setters.
 */
package com.galrinia.pojo;

import java.io.Serializable;

/**
 * Driver and vehicle details shown on the profile screen.
 */
public class ProfileDetailsData implements Serializable {

    private String fName;
    private String lName;
    private String email;
    private String mobile;
    private String vehMake;
    private String licPlateNum;
    private String driverId;
    private String vehicleType;
    private String seatCapacity;
    private String pPic;

    /**
     * The getters keep the fields' lower-case second letter, as in getfName, getlName and getpPic.
     */
    public String getfName() {
        return fName;
    }

    public String getlName() {
        return lName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getVehMake() {
        return vehMake;
    }

    public String getLicPlateNum() {
        return licPlateNum;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getSeatCapacity() {
        return seatCapacity;
    }

    public String getpPic() {
        return pPic;
    }
}
