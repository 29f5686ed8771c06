package com.fenbevel.print.printmanager.print.request;

/**
 * One entry of the server's printer list, read by Gson. The port comes back as text.
 */
public class PrinterInfo {
    private String id;
    private String name;
    private String ip;
    private String port;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }
}
