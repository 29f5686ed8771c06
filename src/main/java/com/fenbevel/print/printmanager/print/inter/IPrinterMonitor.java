/*
 * Single callback taking a message id, sort value and printer id.
 */
package com.fenbevel.print.printmanager.print.inter;

public interface IPrinterMonitor {
	public void sendServerPrinter(String msgid, String sort, String printerId);
}
