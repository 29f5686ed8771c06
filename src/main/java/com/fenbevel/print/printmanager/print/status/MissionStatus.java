/*
 * Integer codes for the three mission stages GET, DO and FINISH, numbered 0x00 to 0x02.
 */
package com.fenbevel.print.printmanager.print.status;

/**
 * 任务状态
 * 
 * 
 */
public class MissionStatus {

	public static final int GET = 0x00;
	public static final int DO = 0x01;
	public static final int FINISH = 0x02;
}
