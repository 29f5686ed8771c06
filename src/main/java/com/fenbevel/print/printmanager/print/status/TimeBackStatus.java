/*
 * Integer codes for timed failure events: nothing, or a reply timeout.
 */
package com.fenbevel.print.printmanager.print.status;

/**
 * 失败时间返回状态标志
 * 
 * 
 */
public class TimeBackStatus {

	public static final int NOTHING_EVENT = 0x00;
	public static final int MSG_BACK_TIME_OUT = 0x01;

}
