/*
 * Command Monitor variant of BaseFilter that builds the same numeric comparison but ORs in a null
 * test on the compared columns, and records when the filter value last changed. It reports
 * FILTER_TYPE_BASE_COMMAND_MONITOR as its type. setFilterValue stamps mEffectiveSince with the
 * current date and time whenever the value is first set or changed, and clear() empties the stamp
 * again. getEffectiveSince exposes the stamp as text from a formatter that every instance shares.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.filter.internal;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IBaseFilterOperator;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.ICommandMonitorFilter;

import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Filter for Command Monitor entries; also matches rows where the compared columns are null.
 */
public class CommandMonitorFilter extends BaseFilter implements ICommandMonitorFilter {
	/** date and time since which the current filter value is in effect
	 */
	private String mEffectiveSince;	

	/**
	 * Short date plus medium time in the default locale, fixed when the class loads and shared by
	 * every instance.
	 */
	protected static DateFormat mDateFormatter = DateFormat.getDateTimeInstance(
			DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());

	public CommandMonitorFilter(
			String filterID, String filterName, String filterDataType, String description, String suggestion, 
			String defaultValue, String defaultValueTo, int operator, String label, String labelTo, String measurement, 
			String monitorTableColumn) {
		super(
				filterID, filterName, filterDataType, description, suggestion, defaultValue, defaultValueTo, operator, 
				label, labelTo, measurement, monitorTableColumn);
		PaMdlSqlLog.getLogger().trace();
		// Stays empty until the first setFilterValue call stamps it.
		this.mEffectiveSince		= "";
	}

	public CommandMonitorFilter(
			String filterID, String filterName, String filterDataType, String description, String suggestion, 
			String defaultValue, String defaultValueTo, int operator, String label, String labelTo, String measurement, 
			String formula, Hashtable monitorTableColumns) {
		super(
				filterID, filterName, filterDataType, description, suggestion, defaultValue, defaultValueTo, operator, 
				label, labelTo, measurement, formula, monitorTableColumns);
		PaMdlSqlLog.getLogger().trace();
		this.mEffectiveSince		= "";
	}

	public String getFilterType() {
		PaMdlSqlLog.getLogger().trace();
		return FILTER_TYPE_BASE_COMMAND_MONITOR;
	}
	
	/**
	 * Returns the where clause part for this filter.<br>
	 * @return the WHERE clause part for this filter
	 * @throws PaMdlSqlInternalException 
	 */
	public String getWhereClausePart() throws PaMdlSqlInternalException {
		PaMdlSqlLog.getLogger().trace();
		// Same preconditions as BaseFilter: a value for every operator, and an upper bound for
		// between.
		if (mValue == null || mValue.trim().equals("")) {
			PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " 'value' of filter '" + mFilterName + "'.");
			throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " 'value' of filter '" + mFilterName + "'.");
		}
		if (mOperator == IBaseFilterOperator.FILTER_OPERATOR_BETWEEN && (mValueTo == null || mValueTo.trim().equals(""))) {
			PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " 'valueTo' of filter '" + mFilterName + "'.");
			throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " 'valueTo' of filter '" + mFilterName + "'.");
		}

		StringBuffer whereClausePart	= new StringBuffer("(");
		
		if (mFormula == null) {
			whereClausePart.append(mMonitorTableColumn);
			if (mOperator == IBaseFilterOperator.FILTER_OPERATOR_LESS_EQUAL) {
				whereClausePart.append(" <= ");
				whereClausePart.append(mValue);
			} else if (mOperator == IBaseFilterOperator.FILTER_OPERATOR_GREATER_EQUAL) {
				whereClausePart.append(" >= ");
				whereClausePart.append(mValue);
			} else if (mOperator == IBaseFilterOperator.FILTER_OPERATOR_BETWEEN) {
				whereClausePart.append(" between ");
				whereClausePart.append(mValue);
				whereClausePart.append(" and ");
				whereClausePart.append(mValueTo);
			}
			// Column form adds a null alternative inside the outer parentheses, so less-equal 10
			// on COL gives "(COL <= 10 or COL is null )".
			whereClausePart.append(" or ");
			whereClausePart.append(mMonitorTableColumn);
			whereClausePart.append(" is null ");
		} else {
			StringBuffer calculatedValueToCompare = new StringBuffer();
			calculatedValueToCompare.append("(");
			int noOfColumns = mMonitorTableColumns.size();
			// replace the placeholders {1}..{n} in the formula with the column names
			for (int i=1;i<=noOfColumns;i++) {
				String column = (String)mMonitorTableColumns.get(i);
				if (column == null) {
					PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " no column for index '" + i + "' of filter '" + mFilterName + "' found.");
					throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " no column for index '" + i + "' of filter '" + mFilterName + "' found.");
				}
				// As in BaseFilter, the substituted formula is kept in mFormula; the loop below
				// reads the same column table again to build the null test.
				mFormula = mFormula.replaceAll("\\{" + i + "\\}", column);
			}
			calculatedValueToCompare.append(mFormula);
			calculatedValueToCompare.append(")");
			whereClausePart.append(calculatedValueToCompare.toString());
			if (mOperator == IBaseFilterOperator.FILTER_OPERATOR_LESS_EQUAL) {
				whereClausePart.append(" <= ");
				whereClausePart.append(this.mValue);
			} else if (mOperator == IBaseFilterOperator.FILTER_OPERATOR_GREATER_EQUAL) {
				whereClausePart.append(" >= ");
				whereClausePart.append(this.mValue);
			} else if (mOperator == IBaseFilterOperator.FILTER_OPERATOR_BETWEEN) {
				whereClausePart.append(" between ");
				whereClausePart.append(this.mValue);
				whereClausePart.append(" and ");
				whereClausePart.append(this.mValueTo);
			}
			// For a formula the null alternative requires every column to be null; {1}/{2} with A
			// and B at greater-equal 5 gives "((A/B) >= 5 or (A is null  and B is null ) )".
			whereClausePart.append(" or (");
			for (int i=1;i<=noOfColumns;i++) {
				if (i > 1) {
					whereClausePart.append(" and ");
				}
				// No null check is needed here, because the first loop already threw if any index
				// 1..n had no column.
				String column = (String)mMonitorTableColumns.get(i);
				whereClausePart.append(column);
				whereClausePart.append(" is null ");
			}
			whereClausePart.append(") ");
		}

		whereClausePart.append(")");
		return whereClausePart.toString();
	}
	
	public void setFilterValue(String value) throws PaMdlSqlInternalException {
		PaMdlSqlLog.getLogger().trace();
		// Stamps the time when there was no earlier value or the new text differs by equals, so
		// setting "10" again keeps the old stamp while "10.0" renews it.
		if (this.mValue == null || (this.mValue != null && !this.mValue.equals(value))) {
			Date dateTime = new Date(System.currentTimeMillis());
			this.mEffectiveSince = CommandMonitorFilter.mDateFormatter.format(dateTime);
		}
		// BaseFilter does the numeric check and stores the value.
		super.setFilterValue(value);
	}

	/**
	 * @return Returns the effectiveSince.
	 */
	public String getEffectiveSince() {
		PaMdlSqlLog.getLogger().trace();
		return mEffectiveSince;
	}

	public void clear() {
		PaMdlSqlLog.getLogger().trace();
		// Clears both user values and then the stamp, so the next setFilterValue sees no value and
		// stamps anew.
		super.clear();
		this.mEffectiveSince = "";
	}
}
