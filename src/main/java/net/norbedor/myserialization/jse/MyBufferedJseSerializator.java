package net.norbedor.myserialization.jse;

import gr.cyralix.ktel.common.util.MyByteArrayOutputStream;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * MyJseSerializator version with input / output stream implementations of MySerializator. This
 * version can store data in a byte array. The store procedure can be performed many times in
 * order to store self delimiting data (data that do not need knowledge of their count or their
 * size but the store and restore procedure should be synchronized).
 * After successful store of the wanted objects, the backing byte array can be read and saved.
 * The backing byte array input stream is returned by {@link #getBufferedInputStream}.
 */
public class MyBufferedJseSerializator extends MyJseSerializator{
	private MyByteArrayOutputStream bufferOut;
	private DataOutputStream dataOut;
	
	/**
	 * Constructs a new serializator with a backing byte output stream with an initial capacity of bufferInitialSize bytes.
	 */
	public MyBufferedJseSerializator(int bufferInitialSize) {
		super();
		bufferOut = new MyByteArrayOutputStream(bufferInitialSize);
		dataOut = new DataOutputStream(bufferOut);
		setOutputStream(dataOut);
	}
	
	/**
	 * Resets the backing byte output stream
	 */
	public void resetBuffer(){
		bufferOut.reset();
	}
	
	/**
	 * Creates a byte array input stream from the current contents of the backing byte output stream and returns it.
	 * Changes in the backing byte output stream are not reflected to the returned byte array input stream.
	 */
	public InputStream getBufferedInputStream(){
		try {
			dataOut.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		InputStream in = new ByteArrayInputStream(Arrays.copyOf(bufferOut.getInnerBuffer(), bufferOut.size()));
		return in;
	}
}
