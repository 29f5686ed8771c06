/*
 * Integer codes for printer reply states, numbered 0x00 to 0x02 and then 0x07 to 0x0B; 0x03 to
 * 0x06 are not defined here.
 */
package com.fenbevel.print.printmanager.print.status;

/**
 * 消息返回对象
 * 
 * 
 */
public class MsgBackStatus {

	public static final int IS_INIT = 0x00;
	public static final int IS_NORMAL_BACK = 0x01;
	public static final int START_PRINT_BACK = 0x02;
	public static final int PAPER_ERROR_BACK = 0x07;
	public static final int UP_HEAD_BACK = 0x08;
	public static final int CUT_ERROR_BACK = 0x09;
	public static final int UNKNOW_MSG_BACK = 0x0A;
	public static final int MSG_BACK_TIMEOUT = 0x0B;

}
