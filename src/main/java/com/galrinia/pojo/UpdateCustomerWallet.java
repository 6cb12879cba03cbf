package com.galrinia.pojo;

import java.io.Serializable;

/**
 * Response to the customer wallet update sent after cash collection.
 */
public class UpdateCustomerWallet implements Serializable {

    private String errFlag;
    private String errNum;
    private String errMsg;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
