/*
 * Stand-in for the Sewoo printer SDK's image converter: turns an image[x][y] of grey levels into
 * raster bytes (8 pixels a byte, leftmost pixel in the high bit, 1 = black) for GS v 0.
 */
package com.sewoo.jpos.image;

public class MobileImageConverter {

	private int bytesPerRow;
	private int rows;

	public byte[] convertBitImage(int[][] image, int threshold) {
		int width = image.length;
		rows = width == 0 ? 0 : image[0].length;
		bytesPerRow = (width + 7) / 8;
		byte[] result = new byte[bytesPerRow * rows];
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < width; x++) {
				if (image[x][y] < threshold) {
					result[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return result;
	}

	public int getxL() {
		return bytesPerRow & 0xFF;
	}

	public int getxH() {
		return (bytesPerRow >> 8) & 0xFF;
	}

	public int getyL() {
		return rows & 0xFF;
	}

	public int getyH() {
		return (rows >> 8) & 0xFF;
	}
}
