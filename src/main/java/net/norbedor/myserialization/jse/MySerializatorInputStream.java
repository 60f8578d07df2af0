/*
 * Exposes a MySerializator as a java.io.InputStream. Each single-byte read goes to the
 * serializator's read, and any MySerializatorException from it is rethrown wrapped in an
 * IOException.
 */
package net.norbedor.myserialization.jse;

import java.io.IOException;
import java.io.InputStream;

import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class MySerializatorInputStream extends InputStream
{
	private MySerializator serializator;
	
	public MySerializatorInputStream(MySerializator serializator) {
		this.serializator= serializator;
	}
	
	@Override
	public int read() throws IOException {
		try {
			return serializator.read();
		} 
		catch (MySerializatorException e) {
			throw new IOException(e);
		}
	}
};
