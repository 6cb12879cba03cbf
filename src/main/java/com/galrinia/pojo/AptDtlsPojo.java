/*
 * Holds the fare and trip breakdown of one appointment: fees, tip, commission, discount, currency,
 * addresses, times and the updated services list. Every amount is a String, so any sum needs
 * parsing first, and the caller must handle a null or blank value. No field has a setter. Dispute,
 * cashCollected, waitingTime, walletDeducted, tripamount, service and mannualBooking have no
 * getter either and are read only by toString. AptListPojo collects these objects under a date.
 */
package com.galrinia.pojo;

import com.galrinia.pojo.Invoice_towme.InvoiceServiceslist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The class is Serializable but declares no serialVersionUID, so Java derives one from the class
 * shape. Adding, removing or retyping a field therefore makes copies serialized earlier fail to
 * load.
 */
public class AptDtlsPojo implements Serializable {

    private String Dispute;

    private String duration;

    private String DistanceFee;

    private String dropLine1;

    private String distance;

    private String fname;

    private String status;
    private String apntTime;

    private String service;

    private String bid;

    private String subtotal;

    private String distanceParameter;

    private String serviceType;

    private String cashCollected;

    private String waitingTime;

    private String currencySymbol;

    private String currencyType;

    private String TimeFee;

    private String dropTime;

    private String mas_earning;

    private String amount;

    private String TowingStatus;

    private String tip_amount;

    private String walletDeducted;

    private String misc_charge;

    private String base_fare;

    private String mannualBooking;

    private String airport_fee;

    private String PayMentType;
    private String extraChargeTitle;
    private String appCommision;
    private String waitingTimeFee;

    private String discountVal;

    private String tripamount;

    /**
     * This is the only structured field; each entry is an InvoiceServiceslist, and
     * getUpdatedservices hands out this same list, not a copy.
     */
    private ArrayList<InvoiceServiceslist> updatedservices;

    private String addrLine1;

    public String getPayMentType() {
        return PayMentType;
    }

    public String getMas_earning() {
        return mas_earning;
    }

    public String getTimeFee() {
        return TimeFee;
    }

    public String getExtraChargeTitle() {
        return extraChargeTitle;
    }

    public String getAppCommision() {
        return appCommision;
    }

    public ArrayList<InvoiceServiceslist> getUpdatedservices() {
        return updatedservices;
    }

    public String getDiscountVal() {
        return discountVal;
    }

    public String getAmount() {
        return amount;
    }

    public String getDistance() {
        return distance;
    }

    public String getDistanceParameter(){
        return distanceParameter;
    }

    public String getDistanceFee() {
        return DistanceFee;
    }

    public String getMisc_charge() {
        return misc_charge;
    }

    public String getBid() {
        return bid;
    }

    public String getFname() {
        return fname;
    }

    public String getTip_amount() {
        return tip_amount;
    }

    public String getDropLine1() {
        return dropLine1;
    }

    public String getDropTime() {
        return dropTime;
    }

    public String getStatus() {
        return status;
    }

    public String getTowingStatus(){return TowingStatus;}

    public String getCurrencyType() {
        return currencyType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getAddrLine1() {
        return addrLine1;
    }

    public String getDuration() {
        return duration;
    }

    public String getBase_fare() {
        return base_fare;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getWaitingTimeFee() {
        return waitingTimeFee;
    }

    public String getAirport_fee() {
        return airport_fee;
    }

    public String getApntTime() {
        return apntTime;
    }

    /**
     * Builds a debug string of all 36 fields under the label ClassPojo, not the class name. Unset
     * fields print as null, and updatedservices prints through ArrayList.toString, which uses each
     * entry's own toString. A field added to the class shows up here only if it is added to this
     * string by hand.
     */
    @Override
    public String toString() {
        return "ClassPojo [PayMentType = " + PayMentType + ", mas_earning = " + mas_earning + ", TimeFee = " + TimeFee + ", extraChargeTitle = " + extraChargeTitle + ", appCommision = " + appCommision + ", updatedservices = " + updatedservices + ", discountVal = " + discountVal + ", amount = " + amount + ", distance = " + distance + ", waitingTime = " + waitingTime + ", distanceParameter = "+distanceParameter+", DistanceFee = " + DistanceFee + ", misc_charge = " + misc_charge + ", bid = " + bid + ", fname = " + fname + ", tip_amount = " + tip_amount + ", dropLine1 = " + dropLine1 + ", dropTime = " + dropTime + ", status = " + status + ", TowingStatus = "+TowingStatus+", tripamount = " + tripamount + ", currencyType = " + currencyType + ", serviceType = " + serviceType + ", subtotal = " + subtotal + ", walletDeducted = " + walletDeducted + ", Dispute = " + Dispute + ", addrLine1 = " + addrLine1 + ", cashCollected = " + cashCollected + ", duration = " + duration + ", mannualBooking = "+mannualBooking+", base_fare = " + base_fare + ", currencySymbol = " + currencySymbol + ", service = "+service+", waitingTimeFee = " + waitingTimeFee + ", airport_fee = " + airport_fee + ", apntTime = " + apntTime + "]";
    }

}
