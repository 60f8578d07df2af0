/*
 * Draws table cells using the color, tool tip, border and alignment carried by MyCell values. For
 * any other value it resets those properties, because the same label component is reused for every
 * cell. When showSelected is false, selected rows keep their normal background.
 */
package gr.cyralix.ktel.common.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MyTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 5042764480352338408L;

	private boolean showSelected;

	public MyTableCellRenderer(boolean showSelected) {
		this.showSelected = showSelected;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		DefaultTableCellRenderer c = (DefaultTableCellRenderer) super
				.getTableCellRendererComponent(table, value, isSelected,
						hasFocus, row, column);

		Color selectionBackground = table.getSelectionBackground();
		Color background = table.getBackground();

		if (value instanceof MyCell) {
			MyCell myCell = (MyCell) value;
			// A MyCell without text stays transparent so the table behind it shows, unless it has
			// to be painted in the selection color.
			if (myCell.getValue() == null && (showSelected == false || isSelected == false)) {
				c.setOpaque(false);
			} else {
				c.setOpaque(true);
			}
			Color color = myCell.getColor();
			if (color != null) {
				// Selected cells get a darker shade of the cell's own color; for example, darker()
				// turns yellow (255,255,0) into (178,178,0).
				selectionBackground = color.darker();
				background = color;
			}

			c.setToolTipText(myCell.getToolTip());
			if (myCell.getBorder() != null) {
				c.setBorder(myCell.getBorder());
			}
			c.setHorizontalAlignment(myCell.getHorizontalAlignment());
		} else {
			// Tool tip and alignment are not reset by the base renderer, so values left over from
			// a previously drawn MyCell would otherwise carry over.
			c.setOpaque(true);
			c.setToolTipText(null);
			c.setHorizontalAlignment(LEADING);
		}

		if (showSelected && isSelected) {
			c.setBackground(selectionBackground);
		} else {
			c.setBackground(background);
		}

		return c;
	}
}
