package com.smart.android.entity;

import java.util.List;

/**
 * The server's answer to the printer search: status 1 with the printers in data.
 */
public class FzResult {
    private int status;
    private List<Printer> data;

    public int getStatus() {
        return status;
    }

    public List<Printer> getData() {
        return data;
    }
}
