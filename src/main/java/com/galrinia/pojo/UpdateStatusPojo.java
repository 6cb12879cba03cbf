package com.galrinia.pojo;

import java.io.Serializable;

public class UpdateStatusPojo implements Serializable {
}
