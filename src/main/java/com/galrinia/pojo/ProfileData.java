/*
 * Wraps a profile reply: a ProfileDetailsData body plus errNum, errFlag and errMsg. The
 * @SerializedName annotations fix each Gson key, so a Java field can be renamed without changing
 * which JSON key fills it.
 */
package com.galrinia.pojo;

import com.google.gson.annotations.SerializedName;

public class ProfileData {

    @SerializedName("data")
    private ProfileDetailsData data;

    @SerializedName("errNum")
    private int errNum;

    @SerializedName("errFlag")
    private int errFlag;
    @SerializedName("errMsg")
    private String errMsg;

    public ProfileDetailsData getData() {
        return data;
    }

    public int getErrNum() {
        return errNum;
    }

    public int getErrFlag() {
        return errFlag;
    }

    public String getErrMsg() {
        return errMsg;
    }

}
