/*
 * Stand-in for the Sewoo printer SDK (not served by any registry): only the members that
 * MySewooEscPosPrinter calls. Commands are queued on rq and the caller writes them to the port.
 */
package com.sewoo.jpos.printer;

import java.util.ArrayDeque;

public class ESCPOSPrinter {

	/** One queued command. */
	public static class Request {
		private final byte[] data;

		Request(byte[] data) {
			this.data = data;
		}

		public byte[] getRequestData() {
			return data;
		}
	}

	/** The queue of commands waiting to be written. */
	public static class RequestQueue {
		private final ArrayDeque<Request> queue = new ArrayDeque<>();

		public synchronized void addRequest(byte[] data) {
			queue.add(new Request(data));
		}

		public synchronized void addRequest(byte[] data, boolean unused) {
			addRequest(data);
		}

		public synchronized Request dequeue() {
			return queue.poll();
		}

		public synchronized boolean isEmpty() {
			return queue.isEmpty();
		}

		public synchronized void clearQueue() {
			queue.clear();
		}
	}

	/** ESC/POS command bytes. */
	public static class Commands {
		public byte[] ESC_a(int alignment) {
			return new byte[] { 0x1B, 'a', (byte) alignment };
		}

		public byte[] GS_a(int flags) {
			return new byte[] { 0x1D, 'a', (byte) flags };
		}

		/** GS v 0: a raster bit image of xL + 256 xH bytes by yL + 256 yH rows. */
		public byte[] GS_v(int mode, int xL, int xH, int yL, int yH, byte[] image) {
			byte[] b = new byte[8 + image.length];
			b[0] = 0x1D; b[1] = 'v'; b[2] = '0'; b[3] = (byte) mode;
			b[4] = (byte) xL; b[5] = (byte) xH; b[6] = (byte) yL; b[7] = (byte) yH;
			System.arraycopy(image, 0, b, 8, image.length);
			return b;
		}
	}

	protected RequestQueue rq = new RequestQueue();
	protected Commands escpos = new Commands();

	public void lineFeed(int lines) {
		rq.addRequest(new byte[] { 0x1B, 'd', (byte) lines });
	}

	public void cutPaper() {
		rq.addRequest(new byte[] { 0x1D, 'V', 1 });
	}
}
