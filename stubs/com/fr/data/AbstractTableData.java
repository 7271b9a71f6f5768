// Stand-in for com.fr.data.AbstractTableData (an outside reporting engine that no registry serves).
package com.fr.data;

public abstract class AbstractTableData {

	public abstract int getRowCount();

	public abstract int getColumnCount();

	public abstract Object getValueAt(int row, int column);

	public abstract String getColumnName(int column);
}
