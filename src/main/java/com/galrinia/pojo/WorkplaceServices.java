package com.galrinia.pojo;

import java.io.Serializable;

public class WorkplaceServices implements Serializable {
}
