/*
 * Pairs a device name with its address; both are set once in the constructor and have no setters,
 * so an instance never changes after creation.
 */
package com.cyvorix.pos.models;

/**
 * A Bluetooth device shown in the printer list: its name and MAC address.
 * All values are kept as strings.
 */
public class BluetoothDeviceList {
    private String name;
    private String address;

    public BluetoothDeviceList(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
