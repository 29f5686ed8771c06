package com.fenbevel.print.printmanager.print.common;

/**
 * One order line, filled by Gson from the keys the content template reads.
 */
public class OrderItem {
    private String pdcName; //品名
    private int count; //数量
    private String pdcPrice; //单价
    private String allMoney; //金额
}
