/*
 * Integer codes for the current control flow: none, normal message, or print data.
 */
package com.fenbevel.print.printmanager.print.status;

/**
 * 控制流程标志
 * 
 * 
 */
public class ProgramStatus {

	public static final int NONE_PROGRAM = 0x00;
	public static final int SEND_MSG_NORMAL = 0x01;
	public static final int SEND_DATA_PRINT = 0x02;
}
