/*
 * Read-only holder for the cancel reply's error flag, number and message, all kept as strings,
 * with getters only and no setters.
 */
package com.galrinia.pojo;

import java.io.Serializable;

/**
 * Response to a booking cancellation.
 */
public class CancelResponsePojo implements Serializable {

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
