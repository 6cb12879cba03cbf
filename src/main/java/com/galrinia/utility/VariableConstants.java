/*
 * Holds process-wide mutable static values that any class can read and change directly, with no
 * synchronisation and no persistence, so every field returns to its initial value when the process
 * restarts.
 */
package com.galrinia.utility;

import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class VariableConstants {
    public static long BID;
    public static Uri newProfileImageUri;
    public static boolean booleanCancelRide = false;
    public static boolean booleanLocationUpdated = false;
    public static String TIPA = "";
    public static String TIPAHOME = "";

    public static String booleanLocationUpdatedMSG = "";
    public static String DriverCanArrivedOnlyRadiusOF = "5000";
    public static boolean PassengerCanceled = false;
    public static String PassengerCanceledMSG = "";
    /**
     * 0 matches Context.MODE_PRIVATE, the mode SessionManager passes when opening its preferences
     * file.
     */
    public static int PRIVATE_MODE = 0;
    public static File newFile;
    public static int launchAction = 0;
    public static Bundle bundle;
    public static boolean isLogout = false;
    public static String address = "";
    public static String ltng = "";


    public static boolean SERVICE_SELECTED = false;
    public static String DRIVER_STATUS = "";

    public static boolean TIP_FLAG = false;
    public static String TIP_MESSAGE = "";
}
