/*
 * Holds one table cell's text plus optional display hints: background color, tool tip, border and
 * horizontal alignment. MyTableCellRenderer reads these hints when it draws the cell. The
 * constructors differ only in which hints they take; an omitted color, tool tip or border is null,
 * and an omitted alignment is SwingConstants.LEFT. Only value and color can change after
 * construction.
 */
package gr.cyralix.ktel.common.gui;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class MyCell {

	private String value;
	/**
	 * Null means the renderer keeps the table's own background and selection colors.
	 */
	private Color color;
	private String toolTip;
	/**
	 * Null keeps the border the base renderer already set for this cell.
	 */
	private Border border;
	/**
	 * Passed straight to the renderer's JLabel, so it must be LEFT, CENTER, RIGHT, LEADING or
	 * TRAILING from SwingConstants; any other value makes the label throw
	 * IllegalArgumentException.
	 */
	private int horizontalAlignment;

	public MyCell(String value, Color color, String toolTip, Border border,
			int horizontalAlignment) {
		this.value = value;
		this.color = color;
		this.toolTip = toolTip;
		this.border = border;
		this.horizontalAlignment = horizontalAlignment;
	}

	public MyCell(String value, String toolTip, int horizontalAlignment) {
		this.value = value;
		this.color = null;
		this.toolTip = toolTip;
		this.border = null;
		this.horizontalAlignment = horizontalAlignment;
	}

	public MyCell(String value, Color color, String toolTip,
			int horizontalAlignment) {
		this.value = value;
		this.color = color;
		this.toolTip = toolTip;
		this.border = null;
		this.horizontalAlignment = horizontalAlignment;
	}

	public MyCell(String value, Color color, int horizontalAlignment) {
		this.value = value;
		this.color = color;
		this.toolTip = null;
		this.border = null;
		this.horizontalAlignment = horizontalAlignment;
	}

	public MyCell(String value, int horizontalAlignment) {
		this.value = value;
		this.color = null;
		this.toolTip = null;
		this.border = null;
		this.horizontalAlignment = horizontalAlignment;
	}

	/**
	 * Horizontal alignment defaults to {@link SwingConstants#LEFT}.
	 */
	public MyCell(String value, Color color, String toolTip) {
		this.value = value;
		this.color = color;
		this.toolTip = toolTip;
		this.border = null;
		this.horizontalAlignment = SwingConstants.LEFT;
	}

	/**
	 * Horizontal alignment defaults to {@link SwingConstants#LEFT}.
	 */
	public MyCell(String value, String toolTip) {
		this.value = value;
		this.color = null;
		this.toolTip = toolTip;
		this.border = null;
		this.horizontalAlignment = SwingConstants.LEFT;
	}

	/**
	 * Horizontal alignment defaults to {@link SwingConstants#LEFT}.
	 */
	public MyCell(String value, Color color) {
		this.value = value;
		this.color = color;
		this.toolTip = null;
		this.border = null;
		this.horizontalAlignment = SwingConstants.LEFT;
	}

	/**
	 * Horizontal alignment defaults to {@link SwingConstants#LEFT}.
	 */
	public MyCell(String value) {
		this.value = value;
		this.color = null;
		this.toolTip = null;
		this.border = null;
		this.horizontalAlignment = SwingConstants.LEFT;
	}

	/**
	 * Changing value or color here does not notify the table, so the owning model must fire an
	 * update before the cell repaints.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public Color getColor() {
		return this.color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public String getToolTip() {
		return this.toolTip;
	}

	public Border getBorder() {
		return this.border;
	}

	public int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	@Override
	public String toString() {
		// The table's default rendering shows toString(), so the cell displays its plain value
		// text; a null value gives null text.
		return this.value;
	}
}
