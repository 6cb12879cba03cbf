package com.galrinia.pojo;

import java.io.Serializable;

/**
 * A service offered with a vehicle, listed when the driver picks a vehicle.
 */
public class WorkplaceServices implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
