package com.smart.android.util;

import java.net.NetworkInterface;
import java.util.Collections;

public class PhoneUtil {

    /**
     * The hardware address of the Wi-Fi interface (wlan0), or of the first other interface that has
     * one, as AA:BB:CC:DD:EE:FF; empty when there is none.
     */
    public static String getLocalMacAddress() {
        String mac = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                if (address == null || address.length == 0 || ni.isLoopback()) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                if ("wlan0".equals(ni.getName())) {
                    return sb.toString();
                }
                if (mac.isEmpty()) {
                    mac = sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }
}
