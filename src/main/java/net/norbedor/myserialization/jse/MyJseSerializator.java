package net.norbedor.myserialization.jse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * Input / Output stream implementations of MySerializator. Primitive types are stored as-is, without any length information, so the restoring procedure should be synchronized and mirror the 
 * storing one. For instance if many ints are stored, they are appending directly after another, without any separating character, so in order to restore them, the procedure for restoring should 
 * be to restore ints consecutively without assumptions about their count.
 */
public class MyJseSerializator extends MySerializator {

	
	private DataOutputStream out;
	private DataInputStream in;
	
	/**
	 * Default constructor. Creates an un-initialized serializator. Attempting to use methods on it will fail. Can be used as a place holder where both input and output streams are needed but can 
	 * be provided later.
	 */
	public MyJseSerializator() {
		out = null;
		in = null;
	}
	
	/**
	 * Construct a new serialization with an output stream where any storage will take place.
	 * @param out the output stream. Cannot be null.
	 */
	public MyJseSerializator(DataOutputStream out) {
		this.out = out;
		this.in = null;
	}
	
	/**
	 * Construct a new serialization with an input stream to be used for reading restoration input.
	 * @param in the input stream. Cannot be null.
	 */
	public MyJseSerializator(DataInputStream in) {
		this.in = in;
		this.out = null;
	}
	
	/**
	 * Construct a new serialization with an input stream to be used for reading restoration input and an output stream where any storage will take place.
	 * @param in  the input stream. Cannot be null.
	 * @param out the output stream. Cannot be null.
	 */
	public MyJseSerializator(DataInputStream in, DataOutputStream out) {
		this.in = in;
		this.out = out;
	}
	
	/**
	 * Set the input stream to be used for reading restoration input.
	 */
	protected void setInputStream(DataInputStream in) {
		this.in = in;
	}
	
	/**
	 * Set the output stream where any storage will take place.
	 */
	protected void setOutputStream(DataOutputStream out) {
		this.out = out;
	}
	
	
	@Override
	public int available() throws MySerializatorException {
		try {
			return in.available();
		} 
		catch (IOException e) {
			throw new MySerializatorException("Error calling in.available()", e);
		}
	}
	
	@Override
	public void flush() throws MySerializatorException {
		try {
			out.flush();
		} catch (Exception e) {
			throw new MySerializatorException("Error flushing stream.", e);
		}
	}


	@Override
	public void closeStreamsQuietly() {
		if (out != null) {
			try {
				flush();
			} 
			catch (Exception e) {
				// Nothing we can do here.
			}
			try {
				out.close();
			} 
			catch (Exception e) {
				// Nothing we can do here.
			}
		}
		if (in != null) {
			try {
				in.close();
			} 
			catch (Exception e) {
				// Nothing we can do here.
			}
		}
	}
	
	@Override
	public void storeInt(int i) throws MySerializatorException {
		try {
			out.writeInt(i);
		} catch (Exception e) {
			throw new MySerializatorException("Error storing int.", e);
		}
	}

	@Override
	public int restoreInt() throws MySerializatorException {
		try {
			return in.readInt();
		} catch (Exception e) {
			throw new MySerializatorException("Error restoring int.", e);
		}
	}
	
	@Override
	public void storeFloat(float f) throws MySerializatorException {
		try {
			out.writeFloat(f);
		} catch (Exception e) {
			throw new MySerializatorException("Error storing int.", e);
		}
	}

	@Override
	public float restoreFloat() throws MySerializatorException {
		try {
			return in.readFloat();
		} catch (Exception e) {
			throw new MySerializatorException("Error restoring float.", e);
		}
	}
	
	@Override
	public void storeDouble(double d) throws MySerializatorException {
		try {
			out.writeDouble(d);
		} catch (Exception e) {
			throw new MySerializatorException("Error storing double.", e);
		}
	}

	@Override
	public double restoreDouble() throws MySerializatorException {
		try {
			return in.readDouble();
		} catch (Exception e) {
			throw new MySerializatorException("Error restoring double.", e);
		}
	}

	
	
	@Override
	public void storeLong(long l) throws MySerializatorException {
		try {
			out.writeLong(l);
		} catch (Exception e) {
			throw new MySerializatorException("Error storing long.", e);
		}
	}

	@Override
	public long restoreLong() throws MySerializatorException {
		try {
			return in.readLong();
		} catch (Exception e) {
			throw new MySerializatorException("Error restoring long.", e);
		}
	}

	@Override
	public void storeString(String s) throws MySerializatorException {
		try {
			storeByteArray(s.getBytes("UTF-8"));
		}
		catch (Exception e) {
			throw new MySerializatorException("Error storing string.", e);
		}
	}

	@Override
	public String restoreString() throws MySerializatorException {
		try {
			return new String(restoreByteArray(), "UTF-8");
		}
		catch (Exception e) {
			throw new MySerializatorException("Error restoring string.", e);
		}
	}
	
	@Override
	public void storeByteArray(byte[] b) throws MySerializatorException {
		// Check limit
		if (b.length > MAXIMUM_BYTE_ARRAY_SIZE) {
			throw new MySerializatorException("Cannot serialize byte arrays with size more than " + MAXIMUM_BYTE_ARRAY_SIZE + " bytes long.");
		}
		try {
			out.writeInt(b.length);
			out.write(b);
		} catch (Exception e) {
			throw new MySerializatorException("Error storing byte array.", e);
		}
	}

	@Override
	public byte[] restoreByteArray() throws MySerializatorException {
		try {
			int size = in.readInt();
			// Check limit
			if (size > MAXIMUM_BYTE_ARRAY_SIZE) {
				throw new MySerializatorException("Cannot restore byte arrays with size more than " + MAXIMUM_BYTE_ARRAY_SIZE + " bytes long.");
			}
			byte[] buffer = new byte[size];
			int off = 0;
			int len = buffer.length;
			while (true){	// Keep trying to read all the bytes.
				int count = in.read(buffer, off, len);
				if (count == len){
					break;
				}
				off += count;
				len -= count;
			}
			return buffer;
		}
		catch (Exception e) {
			throw new MySerializatorException("Error restoring byte array.", e);
		}
	}

	
	@Override
	public void storeBoolean(boolean b) throws MySerializatorException {
		try {
			out.writeBoolean(b);
		} catch (Exception e) {
			throw new MySerializatorException("Error storing boolean.", e);
		}
	}

	@Override
	public boolean restoreBoolean() throws MySerializatorException {
		try {
			return in.readBoolean();
		} catch (Exception e) {
			throw new MySerializatorException("Error restoring boolean.", e);
		}
	}

	@Override
	public void write(int b) throws MySerializatorException {
		try {
			out.write(b);
		} catch (Exception e) {
			throw new MySerializatorException("Error calling out.write(int).", e);
		}
	}

	@Override
	public int read() throws MySerializatorException {				
		try {
			return in.read();
		} catch (Exception e) {
			throw new MySerializatorException("Error calling out.read().", e);
		}
	}

	@Override
	public MySerializableList restoreList(Class type) throws MySerializatorException {
		MySerializableList list = new MyJseSerializableList(type);
		list.restore(this);
		return list;
	}

}
