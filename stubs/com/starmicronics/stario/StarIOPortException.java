/*
 * Stand-in for the StarIO SDK (not served by any registry): the error of a port operation.
 */
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
	public StarIOPortException(String message) {
		super(message);
	}

	public StarIOPortException(String message, Throwable cause) {
		super(message, cause);
	}
}
