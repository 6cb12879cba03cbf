package com.galrinia.pojo;

import java.io.Serializable;

public class UpdateCustomerWallet implements Serializable {
}
