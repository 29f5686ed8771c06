/*
 * Declares the printer commands a driver supplies, each returned as a raw byte array. Callers
 * build a job by concatenating these arrays: PrintMonitorManager, for one, merges decoded content
 * with printPage and then queryStatus. Parameters such as lineCount or fontSizeValue go into the
 * bytes that are produced.
 */
package com.fenbevel.print.printmanager.print.inter;

import android.graphics.Bitmap;

public interface IPrintCmd {

	public byte[] initPrinter();
	
	public byte[] upHeadBack();
	
	public byte[] printerNormalBack();
	
	public byte[] cutErrorBack();
	
	public byte[] paperErrorBack();
	
	public byte[] startPrintBack();
	
	public byte[] queryStatus();

	public byte[] getBitmapByte(Bitmap bitmap);

	public byte[] boldOn();

	public byte[] boldOff();

	public byte[] fontSizeSetBig(int fontSizeValue);

	public byte[] fontSizeSetOff();

	public byte[] alignCenter();

	public byte[] alignLeft();

	public byte[] alignRight();
	
	public byte[] underlineOff();
	
	public byte[] underlineWithOneDotWidthOn(int n);
	
	public byte[] chineseModelOn();
	
	public byte[] chineseModelOff();
	
	public byte[] setHTPosition(int ch);

	public byte[] newLine(int lineCount);
	
	public byte[] printPage();

}
