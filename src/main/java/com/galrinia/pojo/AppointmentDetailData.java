/*
 * Holds the details of one appointment: drop location, customer contact, payment type, currency,
 * distance, invoices and the services list. Nearly every value is a String with only a getter.
 * status, TowingStatus, DropAddress, DropLat and DropLong also have setters, so these five are the
 * only fields that code outside the class can change once the object is filled. Instances are
 * reached through AppointmentStatusPojo.getData.
 */
package com.galrinia.pojo;

import com.galrinia.pojo.Invoice_towme.Invoice;
import com.galrinia.pojo.Invoice_towme.InvoiceServiceslist;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointmentDetailData implements Serializable {

    /**
     * The class has no constructor and gives no defaults, so every one of these stays null until
     * assigned and any getter may return null. Coordinates such as DropLat and DropLong are kept
     * as text, and the caller has to parse them.
     */
    private String DropAddress, DropLat, DropLong, chn, CustomerPone, CustomerName, lt, lg, bid, adr2,
            status, PayMentType, sid, dt, apptType, TowingStatus, mannualBooking,service,serviceName,
            distanceParameter,currencySymbol,currencyType,carMakeModelYear,serviceType;
    private ArrayList<Invoice> invoice;
    /**
     * This is a primitive float, so unlike the String fields it reads as 0.0 rather than null when
     * never assigned.
     */
    private float distanceMatrix;
    private ArrayList<InvoiceServiceslist> serviceslist;
    public String getServiceType() {
        return serviceType;
    }
    public float getDistanceMatrix() {
        return distanceMatrix;
    }
    public String getDistanceParameter() {
        return distanceParameter;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }
    public String getCurrencyType() {
        return currencyType;
    }

    public String getDt() {
        return dt;
    }

    public String getApptType() {
        return apptType;
    }

    public String getSid() {
        return sid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDropLong() {
        return DropLong;
    }

    public void setDropLong(String dropLong) {
        DropLong = dropLong;
    }

    public String getCustomerPone() {
        return CustomerPone;
    }

    public String getDropAddress() {
        return DropAddress;
    }

    public void setDropAddress(String dropAddress) {
        DropAddress = dropAddress;
    }

    public String getDropLat() {
        return DropLat;
    }

    public void setDropLat(String dropLat) {
        DropLat = dropLat;
    }

    public String getLt() {
        return lt;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getLg() {
        return lg;
    }

    public String getChn() {
        return chn;
    }

    public String getBid() {
        return bid;
    }

    public String getAdr2() {
        return adr2;
    }

    public String getPayMentType() {
        return PayMentType;
    }

    /**
     * Returns the field's own list reference, so a caller that adds or removes entries changes
     * what every other holder of this object sees.
     */
    public ArrayList<Invoice> getInvoice() {
        return invoice;
    }

    public String getMannualBooking() {
        return mannualBooking;
    }

    public ArrayList<InvoiceServiceslist> getServiceslist() {
        return serviceslist;
    }

    public String getService()
    {
        return service;
    }
    public String getTowingStatus() {
        return TowingStatus;
    }

    public void setTowingStatus(String towingStatus) {
        TowingStatus = towingStatus;
    }

    public String getServiceName()
    {
        return serviceName;
    }
    public String getCarMakeModelYear() {
        return carMakeModelYear;
    }
}
