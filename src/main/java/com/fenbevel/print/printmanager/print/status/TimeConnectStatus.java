/*
 * Integer codes for connection timer events: nothing, or connecting.
 */
package com.fenbevel.print.printmanager.print.status;

/**
 * 连接时间状态标志
 * 
 * 
 */
public class TimeConnectStatus {

	public static final int NOTHING_EVENT = 0x00;
	public static final int CONNECTING_EVENT = 0x01;
}
