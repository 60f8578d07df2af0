/*
 * Opens a named serial port through gnu.io and exposes its input and output streams via the
 * MyIoStreams setters. The constructor looks the port up, opens it, then applies flow control,
 * parity, fixed 8N1 framing and the receive timeout. Only then are the streams set. Any failure
 * along the way closes whatever was opened and surfaces as an IOException. After construction, the
 * modem-control lines can be set or read directly on the port.
 */
package gr.cyralix.ktel.common.io;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class MySerialIoStreams extends MyIoStreams {
	
	public enum FlowControlMode { NONE, RTSCTS, XONXOFF }
	public enum Parity { NONE, ODD, EVEN, MARK, SPACE }
	
	private SerialPort serialPort;
	
	public MySerialIoStreams(String serialPortName, int speed, FlowControlMode flowControlMode) throws IOException {
		this(serialPortName, speed, flowControlMode, Parity.NONE, 0);
	}
	
	public MySerialIoStreams(String serialPortName, int speed, FlowControlMode flowControlMode, Parity parity) throws IOException {
		this(serialPortName, speed, flowControlMode, parity, 0);
	}

	public MySerialIoStreams(String serialPortName, int speed, FlowControlMode flowControlMode, Parity parity, int readTimeoutInMillis) throws IOException {
		// The name is made canonical before lookup, so a relative path or a symbolic link to a
		// device can match the port names that gnu.io reports.
		serialPortName = new File(serialPortName).getCanonicalPath();
		CommPortIdentifier portId = getPortId(serialPortName);
		if (portId==null) {
			throw new IOException("Port with name '" + serialPortName + "' not available.");
		}
		
		try {
			// The port is opened under this owner name, waiting up to 2000 ms if another owner
			// holds it.
			serialPort = (SerialPort)portId.open("MySerialIo(" + serialPortName + ")",2000);
			switch (flowControlMode) {
				case NONE:
					serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
					break;
				case RTSCTS:
					serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN|SerialPort.FLOWCONTROL_RTSCTS_OUT);
					break;
				case XONXOFF:
					serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_XONXOFF_IN|SerialPort.FLOWCONTROL_XONXOFF_OUT);
					break;
				default:
					throw new IOException("Unknown flow control mode: " + flowControlMode);
			}

			int parityInt;
			switch (parity) {
			case NONE: parityInt = SerialPort.PARITY_NONE; break;
			case ODD: parityInt = SerialPort.PARITY_ODD; break;
			case EVEN: parityInt = SerialPort.PARITY_EVEN; break;
			case MARK: parityInt = SerialPort.PARITY_MARK; break;
			case SPACE: parityInt = SerialPort.PARITY_SPACE; break;
			default:
				throw new IOException("Unknown parity: " + parity);
			}

			// Framing is fixed at 8 data bits and 1 stop bit; only speed and parity vary.
			serialPort.setSerialPortParams(speed, 8, 1, parityInt);

			// Zero or a negative value disables the receive timeout, so reads block. A positive
			// value enables it, but if the driver rejects it the exception is ignored and reads
			// keep the driver's behaviour.
			if(readTimeoutInMillis <= 0){
				serialPort.disableReceiveTimeout();
			}else{
				try {
					serialPort.enableReceiveTimeout(readTimeoutInMillis);
					serialPort.isReceiveTimeoutEnabled();
				} catch (UnsupportedCommOperationException e) {}
			}

			// The streams are set last, so they are exposed only for a fully configured port.
			setInputStream(serialPort.getInputStream());
			setOutputStream(serialPort.getOutputStream());
		} catch (Throwable e) {
			closeQuietly();
			if (e instanceof IOException) throw (IOException)e;
			throw new IOException(e);
		} 
	}

	@SuppressWarnings("unchecked")
	private static CommPortIdentifier getPortId(String serialPortName) {
		// Returns the first serial-type port whose name equals the given one, ignoring case. Other
		// port types are skipped, and null means no match.
		Enumeration<CommPortIdentifier> portList = CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier portId;
		while (portList.hasMoreElements()) {
			portId = portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				if (portId.getName().equalsIgnoreCase(serialPortName)) {
					return portId;
				}
			}
		}
		return null;
	}

	public void setDTR(boolean status) {
		serialPort.setDTR(status);
	}
	
	public void setRTS(boolean status) {
		serialPort.setRTS(status);
	}

	public boolean isDTR() {
		return serialPort.isDTR();
	}
	
	public boolean isRTS() {
		return serialPort.isRTS();
	}

	public boolean isCD() {
		return serialPort.isCD();
	}
	
	public boolean isDSR() {
		return serialPort.isDSR();
	}

	public boolean isCTS() {
		return serialPort.isCTS();
	}
	
	public boolean isRI() {
		return serialPort.isRI();
	}

	@Override
	public void closeQuietly() {
		// The streams are closed first, then the port; any close error is ignored.
		super.closeQuietly();
		try {
			if(serialPort!=null) serialPort.close();
		} catch (Exception e) {}
	}
	
	@Override
	public String toString() {
		return "MySerialIo(" + serialPort + ")";
	}

	public static void main(String[] args) throws IOException {
		// Manual check: opens the port named by the first argument at 9600 baud and prints each
		// received byte as a number until end of stream.
		MySerialIoStreams s = new MySerialIoStreams(args.length > 0 ? args[0] : "", 9600, MySerialIoStreams.FlowControlMode.NONE);
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		out.write(new byte[] {} );
		out.write(new byte[] {} );
		out.write(new byte[] {} );
		for (;;) {
			int b = in.read();
			if (b<0) break;
			System.out.println(b);
		}
		s.closeQuietly();
	}
}
