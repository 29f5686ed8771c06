/*
 * Integer codes for the printer work state, numbered 0x00 to 0x07, from no printer through
 * connecting, testing, printing, success and no link.
 */
package com.fenbevel.print.printmanager.print.status;

/**
 * 工作状态
 * 
 * 
 */
public class WorkStatus {

	public static final int NOTHING_PRINTER = 0x00;
	public static final int NONE_WORK = 0x01;
	public static final int ENTER_SOCKET_CONNECT = 0x02;
	public static final int ENTER_TEST_NORMAL = 0x03;
	public static final int ENTER_DATE_PRINT = 0x04;
	public static final int BACK_WORK_SUCCESS = 0x05;
	public static final int PRINTER_NO_LINK = 0x06;
	public static final int PRINTER_CONNECTING = 0x07;
}
