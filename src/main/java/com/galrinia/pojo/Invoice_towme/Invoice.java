package com.galrinia.pojo.Invoice_towme;

import java.io.Serializable;

public class Invoice implements Serializable {
}
