/*
 * Read-only carrier for one booking's fare breakdown. Every value, numbers included, is held as a
 * string and returned unchanged by its getter. UpdateStatusPojo nests one Invoice, and
 * AddedInvoicePojo holds a list of them. Being Serializable, an Invoice can be put into an Intent
 * or Bundle extra.
 */
package com.galrinia.pojo.Invoice_towme;

import java.io.Serializable;

/**
 * Fare breakdown of a finished booking. Amounts are Strings as sent by the server.
 */
public class Invoice implements Serializable {

    /**
     * Nothing is parsed here, so any caller doing arithmetic must convert these strings itself and
     * handle null, the starting value of every field that is never filled.
     */
    private String PayMentType;
    private String pickup;
    private String dorp;
    private String tripDistance;
    private String tripTime;
    private String tripamount;
    /**
     * The spellings mininumAmtToCollect, max_amountTocallect and dorp are kept as they are, and
     * their getters mirror them.
     */
    private String mininumAmtToCollect;
    private String max_amountTocallect;
    private String sumLastDue;
    private String app_total_amount;
    private String subtotal;
    private String amount;
    private String walletDeducted;
    private String app_outstandings;
    private String app_commission;
    private String mas_earning;
    private String discountVal;
    private String airportFee;
    private String chargeType;
    private String extraChargeTitle;
    private String tip;
    private String baseFare;
    private String tripDistanceFee;
    private String tripTimeFee;
    private String waitingTimeFee;

    public String getPayMentType() {
        return PayMentType;
    }

    public String getPickup() {
        return pickup;
    }

    public String getDorp() {
        return dorp;
    }

    public String getTripDistance() {
        return tripDistance;
    }

    public String getTripTime() {
        return tripTime;
    }

    public String getTripamount() {
        return tripamount;
    }

    public String getMininumAmtToCollect() {
        return mininumAmtToCollect;
    }

    public String getMax_amountTocallect() {
        return max_amountTocallect;
    }

    public String getSumLastDue() {
        return sumLastDue;
    }

    public String getApp_total_amount() {
        return app_total_amount;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getAmount() {
        return amount;
    }

    public String getWalletDeducted() {
        return walletDeducted;
    }

    public String getApp_outstandings() {
        return app_outstandings;
    }

    public String getApp_commission() {
        return app_commission;
    }

    public String getMas_earning() {
        return mas_earning;
    }

    public String getDiscountVal() {
        return discountVal;
    }

    public String getAirportFee() {
        return airportFee;
    }

    /**
     * Unlike the other getters, getchargeType keeps a lower-case letter after get.
     */
    public String getchargeType() {
        return chargeType;
    }

    public String getExtraChargeTitle() {
        return extraChargeTitle;
    }

    public String getTip() {
        return tip;
    }

    public String getBaseFare() {
        return baseFare;
    }

    public String getTripDistanceFee() {
        return tripDistanceFee;
    }

    public String getTripTimeFee() {
        return tripTimeFee;
    }

    public String getWaitingTimeFee() {
        return waitingTimeFee;
    }
}
