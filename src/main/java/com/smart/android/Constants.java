/*
 * Holds the mutable server base address, one API path and the negative error codes; getURL builds
 * a request address by joining the current base address with an API path.
 */
package com.smart.android;

public class Constants {

    public static String URL = "";
    public static String DEBUG_URL = "http://dev-server.example/webapp_new_dev";
    public static String RELEASE_URL = "https://www.app-server.example/webapp_new";
    public static int deviceType=0;

    public  static String SEARCH_PRINTERS="printer_doSearchPrinterList.do";

    /**
     * With URL still empty, getURL(SEARCH_PRINTERS) returns "/printer_doSearchPrinterList.do".
     */
    public static String getURL(String api) {
        return URL + "/" + api;
    }

    /**
     * 打印机断开连接
     */
    public static final int ERROR_PRINTER_DISCONNECT = -10003;

    /**
     * 网络段开连接
     */
    public static final int ERROR_NETWORK_DISCONNECT = -10001;

    /**
     * MQTT断开连接
     */
    public static final int ERROR_MQTT_DISCONNECT = -10004;
}
