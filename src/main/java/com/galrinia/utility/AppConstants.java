package com.galrinia.utility;

/**
 * Values the app sends to and compares with the server.
 */
public enum AppConstants {
    getAptStatus_Accepted("2"),
    getAptStatus_Rejected("3"),
    getAptStatus_OnTheWay("6"),
    getAptStatus_Arrived("7"),
    getAptStatus_Begin("8"),
    getAptStatus_Completed("9"),
    getAptStatus_AmountCollect("11"),
    getOnTheJob("3"),
    getOffTheJob("4"),
    getDeviceType("2"),
    getUserType("1");

    public final String value;

    AppConstants(String value) {
        this.value = value;
    }
}
