package com.galrinia.pojo;

import java.io.Serializable;

public class CancelResponsePojo implements Serializable {
}
