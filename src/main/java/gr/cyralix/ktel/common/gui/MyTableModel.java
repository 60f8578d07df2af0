/*
 * A TableModel that keeps its own copy of column names, per-column tool tips and rows as nested
 * lists. The copy is either taken from another TableModel or started empty from a list of column
 * names. Column classes and editability are optional; without them every column reports String and
 * no cell is editable. Name changes notify listeners with a header-row event, and row or value
 * changes notify them with a whole-table data event. changeTableModel moves a JTable onto such a
 * copy while keeping its column widths.
 */
package gr.cyralix.ktel.common.gui;

import gr.cyralix.ktel.common.util.MyLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class MyTableModel implements TableModel {

	private List<String> columnNames;
	private List<String> columnToolTips;
	/**
	 * Each inner list holds one row's values by column index.
	 */
	private List<List<Object>> rows;

	/**
	 * Null means every column reports String.class, so the Boolean default in getValueAt never
	 * applies.
	 */
	private List<Class<?>> columnClass;
	/**
	 * Null means no cell is editable; setCellEditable creates the list on first use.
	 */
	private List<Boolean> editableColumns;
	private List<TableModelListener> listeners;

	public MyTableModel(TableModel template) {
		this(template, false);
	}

	public MyTableModel(TableModel template, boolean getColumnClassAndEditableCellsToo) {
		this(template, null, getColumnClassAndEditableCellsToo);
	}

	// TODO does not get the column tool tip
	public MyTableModel(TableModel template, TableColumnModel columnModel, boolean getColumnClassAndEditableCellsToo) {
		int columnCount = template.getColumnCount();
		int rowCount = template.getRowCount();

		this.columnNames = new Vector<String>(columnCount);
		for (int i = 0; i < columnCount; i++) {
			if (columnModel == null) {
				this.columnNames.add(template.getColumnName(i));
			} else {
				// Uses the header text shown in the view, which can differ from the model's names;
				// the column model is read by the same index, so it needs at least columnCount
				// columns.
				this.columnNames.add(columnModel.getColumn(i).getHeaderValue().toString());
			}
		}

		this.columnToolTips = new Vector<String>(columnCount);
		for (int i = 0; i < columnCount; i++) {
			this.columnToolTips.add("");
		}

		this.rows = new Vector<List<Object>>(rowCount);
		for (int r = 0; r < rowCount; r++) {
			List<Object> row = new Vector<Object>(columnCount);
			for (int c = 0; c < columnCount; c++) {
				// Values are copied by reference, so mutable cell objects such as MyCell stay
				// shared with the template.
				row.add(template.getValueAt(r, c));
			}
			this.rows.add(row);
		}

		if (getColumnClassAndEditableCellsToo) {
			this.columnClass = new Vector<Class<?>>(columnCount);
			for (int i = 0; i < columnCount; i++) {
				this.columnClass.add(template.getColumnClass(i));
			}

			// Editability per column is taken from the first row of the template
			if (rowCount > 0) {
				this.editableColumns = new Vector<Boolean>(columnCount);
				for (int c = 0; c < columnCount; c++) {
					this.editableColumns.add(template.isCellEditable(0, c));
				}
			} else {
				// A template with no rows leaves every cell non-editable.
				this.editableColumns = null;
			}
		} else {
			this.columnClass = null;
			this.editableColumns = null;
		}

		this.listeners = new Vector<TableModelListener>();
	}

	public MyTableModel(List<String> columnNames) {
		this.columnNames = new Vector<String>(columnNames.size());
		this.columnNames.addAll(columnNames);

		this.columnToolTips = new Vector<String>(columnNames.size());
		for (int i = 0; i < columnNames.size(); i++) {
			this.columnToolTips.add("");
		}

		this.rows = new Vector<List<Object>>();
		this.columnClass = null;
		this.editableColumns = null;
		this.listeners = new Vector<TableModelListener>();
	}

	public static void changeTableModel(JTable table, boolean getColumnClassAndEditableCellsToo) {
		int[] sizes = getColumnSizes(table);
		// Widths are saved first because a JTable can rebuild its columns with default widths when
		// it gets a new model; restoring them throws IllegalArgumentException if the column count
		// changed.
		table.setModel(new MyTableModel(table.getModel(), getColumnClassAndEditableCellsToo));
		setColumnSizes(table, sizes);
	}

	private static int[] getColumnSizes(JTable t) {
		TableColumnModel m = t.getColumnModel();
		int[] sizes = new int[m.getColumnCount()];
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = m.getColumn(i).getPreferredWidth();
		}
		return sizes;
	}

	private static void setColumnSizes(JTable t, int[] sizes) {
		TableColumnModel m = t.getColumnModel();
		if (m.getColumnCount() != sizes.length) {
			throw new IllegalArgumentException("Wrong number of collumns");
		}
		for (int i = 0; i < sizes.length; i++) {
			m.getColumn(i).setPreferredWidth(sizes[i]);
		}
	}

	public void setColumnName(int index, String columnName, String toolTip) {
		this.columnNames.set(index, columnName);
		this.columnToolTips.set(index, toolTip);
		// The header-row event makes the table refresh its header; a null or empty tool tip later
		// reads back as null.
		tableModelStructureChanged();
	}

	public void setColumnNamesAndToolTips(List<String> columnNames, List<String> columnToolTips) {
		this.columnNames.clear();
		this.columnNames.addAll(columnNames);

		// Without tool tips, each column gets an empty entry, so three names give three empty
		// strings; a supplied list is used as given.
		if (columnToolTips == null) {
			this.columnToolTips.clear();
			for (int i = 0; i < columnNames.size(); i++) {
				this.columnToolTips.add("");
			}
		} else {
			this.columnToolTips.clear();
			this.columnToolTips.addAll(columnToolTips);
		}

		tableModelStructureChanged();
	}

	public void setRows(List<List<Object>> newRows) {
		this.rows.clear();
		if (newRows != null) {
			// The row lists themselves are shared, not copied; passing null empties the table.
			this.rows.addAll(newRows);
		}
		tableModelDataChanged();
	}

	/**
	 * Returns the live list, so changes made through it fire no event until tableModelDataChanged
	 * is called.
	 */
	public List<List<Object>> getRows() {
		return this.rows;
	}

	public void tableModelStructureChanged() {
		// HEADER_ROW marks a structure change, which lets a JTable rebuild its columns and header.
		TableModelEvent event = new TableModelEvent(this, TableModelEvent.HEADER_ROW);
		for (TableModelListener listener : this.listeners) {
			listener.tableChanged(event);
		}
	}

	public void tableModelDataChanged() {
		TableModelEvent event = new TableModelEvent(this);
		for (TableModelListener listener : this.listeners) {
			listener.tableChanged(event);
		}
	}

	@Override
	public int getColumnCount() {
		return this.columnNames.size();
	}

	@Override
	public String getColumnName(int columnIndex) {
		return this.columnNames.get(columnIndex);
	}

	public String getColumnToolTip(int columnIndex) {
		String toolTip = this.columnToolTips.get(columnIndex);
		// Empty tool tips are reported as null so callers can treat both the same way, as no tool
		// tip.
		if (toolTip != null && toolTip.isEmpty()) {
			toolTip = null;
		}
		return toolTip;
	}

	@Override
	public int getRowCount() {
		return this.rows.size();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		Object value = this.rows.get(rowIndex).get(columnIndex);
		// Null cells are never editable; otherwise the column's flag decides, and with no flags
		// nothing is editable.
		return value == null ? false : editableColumns == null ? false : editableColumns.get(columnIndex);
	}

	// TODO Does not update UI
	public void setCellEditable(int columnIndex, boolean editable) {
		if (this.editableColumns == null) {
			// The list starts with every column false, so four columns give [false, false, false,
			// false], before the one flag is set.
			this.editableColumns = new Vector<Boolean>(Collections.nCopies(getColumnCount(), Boolean.FALSE));
		}
		this.editableColumns.set(columnIndex, editable);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object o;
		try {
			o = rows.get(rowIndex).get(columnIndex);
		} catch (ArrayIndexOutOfBoundsException e) {
			// An out-of-range index is logged together with the column names and read as null
			// instead of propagating.
			MyLogger.getDefaultLogger().error(
					"Wrong index: " + rowIndex + "," + columnIndex + " requested for table with column names: "
							+ Arrays.toString(this.columnNames.toArray()), e);
			o = null;
		}
		// Missing values in Boolean columns are shown as checked
		return o == null && getColumnClass(columnIndex) == Boolean.class ? Boolean.TRUE : o;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// The row list must support set; a whole-table data event follows even when only one cell
		// changed.
		this.rows.get(rowIndex).set(columnIndex, value);
		tableModelDataChanged();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Without stored classes every column is String, so renderers and editors treat values as
		// text.
		return this.columnClass == null ? String.class : this.columnClass.get(columnIndex);
	}

	@Override
	public void addTableModelListener(TableModelListener l) {
		this.listeners.add(l);
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		this.listeners.remove(l);
	}
}
