package com.galrinia.pojo.Invoice_towme;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response carrying the recalculated invoice after services or charges change.
 */
public class AddedInvoicePojo implements Serializable {

    private String errFlag;
    private String errMsg;
    private ArrayList<Invoice> invoice;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public ArrayList<Invoice> getInvoice() {
        return invoice;
    }
}
