/*
 * Describes one language by id and name, with an isSelected flag that starts false and changes
 * only through setSelected.
 */
package com.galrinia.pojo;

import java.io.Serializable;

public class GetLanguagelist implements Serializable {

    private String id, name;

    private boolean isSelected=false;

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getId() {
        return id;
    }

    public String getName()
    {
            return name;
    }

}
