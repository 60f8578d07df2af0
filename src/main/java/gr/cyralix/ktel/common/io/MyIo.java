/*
 * Adds delimiter-bounded and timeout-bounded reads on top of the streams held by a MyIoStreams,
 * which setStreams can replace. Timeouts work by polling available(): read(timeout) waits in 10 ms
 * steps for one byte, and readExactly repeats that for each byte. Writes, flush and close go
 * straight to the current streams.
 */
package gr.cyralix.ktel.common.io;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public abstract class MyIo {

	private static final int READ_UNTIL_BUFFER_SIZE = 1024;
	
	/**
	 * Scratch space reused by every readUntil call; results are returned as copies, so later calls
	 * do not change arrays already handed out.
	 */
	private byte[] readUntilBuffer = new byte[READ_UNTIL_BUFFER_SIZE];
	private MyIoStreams streams;

	public MyIo(MyIoStreams streams) {
		this.streams = streams;
	}

	public void setStreams(MyIoStreams streams) {
		this.streams = streams;
	}

	/**
	 * Reads up to byteCharacter, which is consumed but not returned; input "AB\n" with delimiter
	 * '\n' gives {'A','B'}. At most 1024 bytes may come before the delimiter; one more throws
	 * IOException, and end of stream throws EOFException.
	 */
	public byte[] readUntil(int byteCharacter) throws IOException {
		int c;
		int counter = 0;
		for (;;) {
			c = streams.getInputStream().read();
			if (c == byteCharacter) break;
			if (c < 0) throw new EOFException("ERROR: EOF returned by in.read()");
			if (counter >= READ_UNTIL_BUFFER_SIZE) throw new IOException("readUntil(" + byteCharacter + ") reached limit");
			readUntilBuffer[counter++] = (byte)c;
		}
		return Arrays.copyOf(readUntilBuffer, counter);
	}
	
	/**
	 * Επιστρέφει τον αριθμό των bytes που είναι διαθέσιμα προς διάβασμα χωρίς να μπλοκάρει.
	 */
	public int getAvailable() throws IOException {
		return streams.getInputStream().available();
	}
	
	/**
	 * Περιμένει ώσπου να είναι διαθέσιμα τουλάχιστον minBytesAvailable bytes αναμένοντας το πολύ το timeout.
	 * Επιστρέφει το πόσα bytes υπάρχουν.
	 */
	public int waitUntilAvailable(long timeout, long sleepStep, int minBytesAvailable) throws IOException {
		int available = 0;
		long totalSleep = 0;
		// Availability is checked before each sleep, so a zero timeout returns the current count
		// at once; timeout 100 with step 10 allows up to 10 sleeps. Elapsed time is the sum of the
		// requested steps, not measured time.
		for (;;) {
			available = getAvailable();
			if (totalSleep>=timeout || available>=minBytesAvailable) break;
			try {
				Thread.sleep(sleepStep);
			} catch (InterruptedException e) {}
			totalSleep += sleepStep;
		}
		return available;
	}
	
	protected byte[] readAvailable() throws IOException {
		int byteNumber = streams.getInputStream().available();
		return readExactly(byteNumber,100L);
	}

	public byte[] readExactly(int byteNumber, long timeoutForEachByte) throws IOException {
		byte[] b;
		if (byteNumber>0) { 
			b = new byte[byteNumber];
			for (int i=0; i<b.length; i++) {
				int ch = read(timeoutForEachByte);
				b[i] = (byte)ch;
			}
		} else {
			b = new byte[0];
		}
		return b;
	}
	
	public int read(long timeout) throws IOException {
		// Throws IOException on timeout and EOFException at end of stream, so a returned value is
		// always 0 to 255.
		if (waitUntilAvailable(timeout, 10, 1) < 1) throw new IOException("Timeout on read(" + timeout + ")");
		int b = streams.getInputStream().read();
		if (b < 0) throw new EOFException("read() returned " + b);
		return b;
	}

	public void write(int b) throws IOException {
		streams.getOutputStream().write(b);
	}

	public void write(byte[] b) throws IOException {
		streams.getOutputStream().write(b);
	}

	public void flush() throws IOException {
		streams.getOutputStream().flush();
	}
	
	public void closeQuietly() {
		if(streams!=null) streams.closeQuietly();
	}
	
	@Override
	public String toString() {
		return "";
	}

}
