/*
 * Integer flags for the two printer check states, ISCHECK and NOCHECK.
 */
package com.fenbevel.print.printmanager.print.status;

/**
 * 打印机检测状态标志
 * 
 * 
 */
public class CheckStatus {

	public static final int PINTER_ISCHECK = 0x01;
	public static final int PINTER_NOCHECK = 0x00;
}
