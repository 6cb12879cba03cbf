/*
 * Holds one message's booking fields: location text, coordinates, payment type, prices and
 * ExpirySecond. Coordinates are stored as text and parsed into doubles on each getter call, while
 * prices stay strings.
 */
package com.galrinia.pojo;

public class PubnubResponse {

    private String adr2, DropLat, DropLong, chn, lt, bid, lg,dt, PayMentType;
    private String ServicePrice;
    private String outstandings,carMakeModelYear,totalPrice,serviceName;
    private int ExpirySecond;

    public String getCarMakeModelYear() {
        return carMakeModelYear;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * The letter after "get" is lower-case here and in getoutstandings, so callers must use these
     * names exactly as spelled.
     */
    public String gettotalPrice() {
        return totalPrice;
    }

    public String getoutstandings() {
        return outstandings;
    }
    public String getDt() {
        return dt;
    }

    public String getPayMentType() {
        return PayMentType;
    }



    /**
     * Parses the text on every call: "12.5" gives 12.5 and an empty string gives 0. A null field
     * throws NullPointerException from isEmpty, and non-numeric text throws NumberFormatException.
     * getDropLat, getLt and getLg follow the same rule.
     */
    public double getDropLong() {
        return !DropLong.isEmpty()?Double.parseDouble(DropLong):0;
    }

    public double getDropLat() {
        return !DropLat.isEmpty()?Double.parseDouble(DropLat):0;
    }


    public double getLt() {
        return !lt.isEmpty()?Double.parseDouble(lt):0;
    }


    public int getExpirySecond() {
        return ExpirySecond;
    }


    public String getChn() {
        return chn;
    }


    public String getAdr2() {
        return adr2;
    }


    public String getBid() {
        return bid;
    }


    public double getLg() {
        return !lg.isEmpty()?Double.parseDouble(lg):0;
    }


    public String getServicePrice() {
        return ServicePrice;
    }

}
