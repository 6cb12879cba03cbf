package com.galrinia.pojo;

import java.io.Serializable;

public class ProfileDetailsData implements Serializable {
}
