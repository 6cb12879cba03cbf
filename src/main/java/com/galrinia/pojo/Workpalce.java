/*
 * Describes one vehicle entry by id, licence plate, brand, model and type image, along with its
 * list of WorkplaceServices. LoginResponseDetails.getWorkpalce returns a list of these.
 */
package com.galrinia.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class Workpalce implements Serializable {

    private String VehileId, licPlateNum, brand, vehModle, TypeImage;

    /**
     * getServices returns this same list, so edits made by a caller change this object's contents.
     */
    private ArrayList<WorkplaceServices> Services;

    public String getBrand() {
        return brand;
    }

    public String getVehModle() {
        return vehModle;
    }

    public String getTypeImage() {
        return TypeImage;
    }

    public String getVehileId() {
        return VehileId;
    }

    public String getLicPlateNum() {
        return licPlateNum;
    }

    public ArrayList<WorkplaceServices> getServices() {
        return Services;
    }
}
