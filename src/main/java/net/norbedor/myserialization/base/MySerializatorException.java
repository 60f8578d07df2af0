/*
 * A checked exception for store and restore failures that can wrap an underlying cause such as a
 * reflection error.
 */
package net.norbedor.myserialization.base;

public class MySerializatorException extends Exception {
	
	private static final long serialVersionUID = 888123143041421807L;
	
	public MySerializatorException(String string) {
		super(string);
	}
	
	public MySerializatorException(String string, Throwable throwable) {
		super(string, throwable);
	}	

}
