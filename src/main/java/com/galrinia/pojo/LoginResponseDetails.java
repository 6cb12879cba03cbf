/*
 * Holds a login reply: name, phone, email, profile picture, token, several channel names, the pub,
 * sub and mid values, and a list of Workpalce entries. Unlike most classes here it is not
 * Serializable, so writing it with Java serialization throws NotSerializableException, even though
 * its Workpalce entries are serializable.
 */
package com.galrinia.pojo;

import java.util.ArrayList;

public class LoginResponseDetails {

    /**
     * Nothing in the class assigns these, so each getter returns null until the object is filled
     * from outside.
     */
    private String phone, fname, lname, susbChn, listner, token, profilePic, chn, email, presenseChn, sub, pub, mid, DashboardUrl;

    private String BOOKING_CHANNEL, driverid;

    private ArrayList<Workpalce> workpalce;

    public String getDashboardUrl() {
        return DashboardUrl;
    }

    public String getBOOKING_CHANNEL() {
        return BOOKING_CHANNEL;
    }

    public String getDriverid() {
        return driverid;
    }

    public ArrayList<Workpalce> getWorkpalce() {
        return workpalce;
    }

    public String getMid() {
        return mid;
    }

    public String getPub() {
        return pub;
    }

    public String getSub() {
        return sub;
    }

    public String getPresenseChn() {
        return presenseChn;
    }

    public String getPhone() {
        return phone;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getSusbChn() {
        return susbChn;
    }

    public String getListner() {
        return listner;
    }

    public String getToken() {
        return token;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getChn() {
        return chn;
    }

    public String getEmail() {
        return email;
    }
}
