/*
 * Fills the cells of the optimizer statistics tree. Table rows show only their name. Statistic
 * rows show the name, distinct values, page count and execution time. Category nodes show their
 * label. The "Table Statistic" category is the only category node that shows figures, which it
 * takes from the table's "TABLE STATISTICS" entry.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.vieweditor;

import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.OptimizerStatistic;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class OptStatLabelProvider extends LabelProvider  implements ITableLabelProvider {	

	public String getColumnText(Object element, int columnIndex) {	
		String result="";
		if(element instanceof MaxDBTable) {
			switch(columnIndex)	{
				case 0:
					result = ((MaxDBTable)element).getName();
					break;
				default:
					break;
			}
		}
		else if(element instanceof OptimizerStatistic){
			OptimizerStatistic optStat = (OptimizerStatistic)element;			
			switch(columnIndex) {
				case 0:
					// The index name takes precedence over the column name; if both are null, the
					// cell stays empty.
					if(optStat.getIndexName() != null)
						result = optStat.getIndexName();
					else if(optStat.getColumnName() != null)
						result = optStat.getColumnName();
					break;
				case 1:
					result = Integer.toString(optStat.getDistinctValues());
					break;
				case 2:
					result =  Integer.toString(optStat.getPageCount());
					break;
				case 3:
					result = optStat.getExecutionAtWithoutMilli();
					break;
				default:
					break;
			}
		}
		else if(element instanceof Object[]) {
			switch(columnIndex)	{
				case 0:
					result = ((Object [])element)[0].toString();
					break;
				case 1:
				case 2:
				case 3:
					// These literals must match the labels used by OptStatContentProvider for the
					// category node and the table-wide statistic.
					if(((Object [])element)[0].toString().equals("Table Statistic")) {
						MaxDBTable tmp = (MaxDBTable)((Object[])element)[1];
						Object [] stats =  tmp.getOptimizerStatistics();
						// The loop scans every statistic without stopping. If several entries are
						// named TABLE STATISTICS, the last one sets the cell; if there are none,
						// the cell stays empty.
						for(int i=0; i<stats.length;i++) {
							if((((OptimizerStatistic)stats[i]).getColumnName() != null)
								&& (((OptimizerStatistic)stats[i]).getColumnName().equals("TABLE STATISTICS"))){
								switch(columnIndex) { 
									case 1:
										result = Integer.toString(((OptimizerStatistic)stats[i]).getDistinctValues());
										break;
									case 2:
										result =  Integer.toString(((OptimizerStatistic)stats[i]).getPageCount());
										break;
									case 3:
										result = ((OptimizerStatistic)stats[i]).getExecutionAtWithoutMilli();
										break;
									default:
										break;
								}
							}
						}
					}		
					else
						result = "";
					break;
				default:
					break;
			}
		}
		else { 
			switch(columnIndex)	{
				case 0:
					result = element.toString();
					break;
				default:
					break;
			}
		}
		
		return result;
	}
	
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
}
