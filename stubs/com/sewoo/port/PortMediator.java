/*
 * Stand-in for the Sewoo printer SDK: hands out the output stream of the connected port.
 */
package com.sewoo.port;

import java.io.OutputStream;

public class PortMediator {

	private static final PortMediator instance = new PortMediator();
	private volatile OutputStream os;

	public static PortMediator getInstance() {
		return instance;
	}

	public OutputStream getOs() {
		return os;
	}

	public void setOs(OutputStream os) {
		this.os = os;
	}
}
