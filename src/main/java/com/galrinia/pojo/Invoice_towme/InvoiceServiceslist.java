package com.galrinia.pojo.Invoice_towme;

import java.io.Serializable;

/**
 * A service on a booking's invoice. The check flag marks it as selected.
 */
public class InvoiceServiceslist implements Serializable {

    private String id;
    private String name;
    private String price;
    private boolean check;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
