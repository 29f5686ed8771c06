package com.smart.android.entity;

/**
 * A Bluetooth printer as the page sees it; UUIDString holds the device's address.
 */
public class BluttoothEntity {
    private String name;
    private String UUIDString;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUUIDString() {
        return UUIDString;
    }

    public void setUUIDString(String UUIDString) {
        this.UUIDString = UUIDString;
    }
}
