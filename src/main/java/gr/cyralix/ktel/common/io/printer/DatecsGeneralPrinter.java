/*
 * Keeps a port, speed and model name and builds the matching printer driver from them on request.
 */
package gr.cyralix.ktel.common.io.printer;

import gr.cyralix.ktel.common.io.MySerialIoStreams;
import gr.cyralix.ktel.common.io.MyTcpIoStreams;

import java.io.IOException;

public class DatecsGeneralPrinter {
	
	private String printerPort;
	private int speed;
	private String printerType;

	public DatecsGeneralPrinter(String printerPort, int speed, String printerType) {
		this.printerPort = printerPort;
		this.speed = speed;
		this.printerType = printerType;
	}
	
	/**
	 * Each call opens a new connection and driver, matching the name case-insensitively;
	 * DatecsEP2000Net treats printerPort as the TCP host and ignores speed, and any unknown name
	 * falls back to a serial EP300. A null type throws NullPointerException.
	 */
	protected MyIoPrinter getPrinter() throws IOException  {
		return printerType.equalsIgnoreCase("DatecsEP300")? 
					new DatecsEP300(new MySerialIoStreams(printerPort, speed, MySerialIoStreams.FlowControlMode.RTSCTS)) : 
					printerType.equalsIgnoreCase("DatecsEP2000")?
					new DatecsEP2000(new MySerialIoStreams(printerPort, speed, MySerialIoStreams.FlowControlMode.RTSCTS)) :
					printerType.equalsIgnoreCase("DatecsEP2000Net")?
					new DatecsEP2000(new MyTcpIoStreams(printerPort, 9100, 5000, 5000)) :
					new DatecsEP300(new MySerialIoStreams(printerPort, speed, MySerialIoStreams.FlowControlMode.RTSCTS));
	}
}
