/*
 * Stand-in for the StarIO SDK: the printer state that StarRasterPrinter checks.
 */
package com.starmicronics.stario;

public class StarPrinterStatus {
	public boolean offline;
	public boolean coverOpen;
	public boolean receiptPaperEmpty;
}
