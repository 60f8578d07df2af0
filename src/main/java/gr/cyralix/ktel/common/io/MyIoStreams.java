package gr.cyralix.ktel.common.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A pair of input and output streams to a device; subclasses open them (serial port, socket,
 * Bluetooth) and extend closeQuietly to release what they opened.
 */
public class MyIoStreams {

	private InputStream inputStream;
	private OutputStream outputStream;

	public MyIoStreams() {
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	/** Closes both streams, ignoring errors; either may be null. */
	public void closeQuietly() {
		try {
			if (inputStream != null) inputStream.close();
		} catch (Throwable e) {
		}
		try {
			if (outputStream != null) outputStream.close();
		} catch (Throwable e) {
		}
	}
}
