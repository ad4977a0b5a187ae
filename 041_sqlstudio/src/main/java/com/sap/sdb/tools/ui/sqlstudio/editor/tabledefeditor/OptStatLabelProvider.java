package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.OptimizerStatistic;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels rows of the statistics tree. A row is either an OptimizerStatistic or a plain string. The
 * string TABLE_STATISTIC gets its values from the table's "TABLE STATISTICS" entry.
 */
public class OptStatLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * Null until setMaxDBTable is called.
	 */
	private MaxDBTable m_table;

	/**
	 * Returns the column text for the specified column index.
	 *
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 *
	 * @param element
	 *            an object representing a row
	 * @param columnIndex
	 *            the column to show the text for
	 * @return the column text for the specified column index
	 */

	public String getColumnText(Object element, int columnIndex) {

		// Unhandled column indexes return empty text, never null.
		String result = "";


		if (element instanceof OptimizerStatistic) {

			switch (columnIndex) {

			case 0: // NAME
				// The index name takes precedence over the column name. If both are null, the name
				// cell stays empty.
				OptimizerStatistic optStat = (OptimizerStatistic) element;

				/* INDEX BEGIN */
				if (optStat.getIndexName() != null)
					result = optStat.getIndexName();
				/* COLUMN BEGIN */
				else if (optStat.getColumnName() != null)
					result = optStat.getColumnName();
				break;

			case 1: // DISTINCT VALUES
				result = Integer.toString(((OptimizerStatistic) element).getDistinctValues());
				break;

			case 2: // PAGE COUNT
				result = Integer.toString(((OptimizerStatistic) element).getPageCount());
				break;

			case 3: // STAT DATE TIME
				result = ((OptimizerStatistic) element).getExecutionAtWithoutMilli();
				break;

			}

		} else if (m_table != null && (element instanceof String)
				&& (element.toString().equals(StatisticFormPage.TABLE_STATISTIC))) {

			// This row takes its numbers from the statistic whose column name is "TABLE
			// STATISTICS". The loop does not break, so if several match, the last one wins.
			Object[] stats = m_table.getOptimizerStatistics();

			for (int i = 0; i < stats.length; i++) {
				if (((OptimizerStatistic) stats[i]).getColumnName() != null
						&& ((OptimizerStatistic) stats[i]).getColumnName().equals("TABLE STATISTICS")) {

					switch (columnIndex) {
					case 0: // NAME
						result = StatisticFormPage.TABLE_STATISTIC;
						break;

					case 1: // DISTINCT VALUES
						result = Integer.toString(((OptimizerStatistic) stats[i]).getDistinctValues());
						break;

					case 2: // PAGE COUNT
						result = Integer.toString(((OptimizerStatistic) stats[i]).getPageCount());
						break;

					case 3: // STAT DATE TIME
						result = ((OptimizerStatistic) stats[i]).getExecutionAtWithoutMilli();
						break;
					}
				}
			}

		} else {

			// Any other element shows its text in the name column only. This includes
			// TABLE_STATISTIC while no table is set.
			switch (columnIndex) {

			case 0: // NAME
				result = element.toString();
				break;

			}

		}

		return result;
	}

	/**
	 * Returns the image with the specified index to be shown at the specified column for the given element.
	 *
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 *
	 * @param element
	 *            an object identifying a row
	 * @param columnIndex
	 *            the column to show the image for
	 * @return the image to be shown, or <code>null</code> if no image is available
	 */

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public void setMaxDBTable(MaxDBTable table) {
		this.m_table = table;
	}

}
