package com.galrinia.pojo;

import java.io.Serializable;

public class AptPojo implements Serializable {
}
