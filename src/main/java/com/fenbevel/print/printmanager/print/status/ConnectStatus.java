/*
 * Integer codes for connection states, from connected (0x00) through disconnected, connecting and
 * timeout (0x03).
 */
package com.fenbevel.print.printmanager.print.status;

/**
 * 连接状态标志
 * 
 * 
 */
public class ConnectStatus {

	public static final int CONNECTED_SUCCESS = 0x00;
	public static final int DISCONNECTED = 0x01;
	public static final int CONNECTING = 0x02;
	public static final int TIMEOUT = 0x03;
}
