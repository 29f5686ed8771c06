package com.fenbevel.print.printmanager.print.define;

/**
 * A printer as PrintMonitorManager builds it: id, name, network address and printer type.
 */
public class PrinterModel {
    public String ID;
    public String printerName;
    public String IP;
    public int Port;
    public int type;
}
