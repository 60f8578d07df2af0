/*
 * Exposes a MySerializator as a java.io.OutputStream. Each single-byte write goes to the
 * serializator's write, and any MySerializatorException from it is rethrown wrapped in an
 * IOException.
 */
package net.norbedor.myserialization.jse;

import java.io.IOException;
import java.io.OutputStream;

import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class MySerializatorOutputStream extends OutputStream
{
	private MySerializator serializator;
	
	public MySerializatorOutputStream(MySerializator serializator) {
		this.serializator= serializator;
	}
	
	@Override
	public void write(int b) throws IOException {
		try {
			serializator.write(b);
		} 
		catch (MySerializatorException e) {
			throw new IOException(e);
		}
	}
};
