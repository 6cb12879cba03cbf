/*
 * Read-only holder for a booking status-update reply: the error flag, number and message, two
 * date-time strings, and one nested Invoice. Every field starts as null, so the times and the
 * invoice stay null unless the reply fills them.
 */
package com.galrinia.pojo;

import com.galrinia.pojo.Invoice_towme.Invoice;

import java.io.Serializable;

/**
 * Response to a booking status update. On completion it carries the times and the invoice.
 */
public class UpdateStatusPojo implements Serializable {

    private String errFlag;
    private String errNum;
    private String errMsg;
    private String appointment_dt;
    private String drop_dt;
    private Invoice invoice;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getAppointment_dt() {
        return appointment_dt;
    }

    public String getDrop_dt() {
        return drop_dt;
    }

    public Invoice getInvoice() {
        return invoice;
    }
}
