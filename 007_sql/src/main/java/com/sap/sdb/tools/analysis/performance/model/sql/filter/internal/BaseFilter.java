/*
 * Holds one numeric filter's definition and the user's bound values, and turns them into a
 * parenthesised SQL condition. A filter compares either one column or a formula whose {1}..{n}
 * placeholders map to columns in a table keyed 1..n. The constructor chosen leaves the other form
 * null, and getWhereClausePart branches on whether mFormula is null. Callers must set mValue
 * through the setters, plus mValueTo for between, before asking for the clause; the setters admit
 * only text BigDecimal can parse, and clear() drops both values again. Equality, hash code and
 * ordering all follow the filter name, and subclasses supply getFilterType.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.filter.internal;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IBaseFilterOperator;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
* Filter parameter class with filter name and filter values (two values needed for comparison with 'between') to
* be set by the user.<br>
* */
public abstract class BaseFilter implements com.sap.sdb.tools.analysis.performance.model.sql.filter.IBaseFilter {

	protected String mFilterID;
	protected String mFilterName;
	protected String mFilterDataType;
	protected String mDescription;
	protected String mSuggestion;
	protected String mDefaultValue;
	protected String mDefaultValueTo;
	/**
	 * One of the IBaseFilterOperator codes; any other value makes getWhereClausePart emit the
	 * column or formula with no comparison after it.
	 */
	protected int mOperator;
	protected String mLabel;
	protected String mLabelTo;
	protected String mMeasurement;
	/**
	 * Set only by the single-column constructor; null when the filter uses a formula.
	 */
	protected String mMonitorTableColumn;
	/**
	 * Expression with {i} placeholders; non-null selects the formula branch of getWhereClausePart,
	 * which writes the substituted text back into this field.
	 */
	protected String mFormula;
	/**
	 * Raw table whose keys must be Integer 1..n mapped to String column names, because
	 * getWhereClausePart looks them up by boxed int index and casts the values to String.
	 */
	protected Hashtable mMonitorTableColumns;
	/**
	 * The filter value set by the user.
	 */
	protected String mValue;
	/**
	 * The upper bound of the range (e.g. between 1 and 10) set by the user.
	 */
	protected String mValueTo;

	protected static String INTERNAL_ERROR_INVALID_PARAMETER			= "Internal error occured: Invalid parameter:";
	
	/**
	 * Single-column form: mFormula and mMonitorTableColumns stay null, so clause building uses
	 * mMonitorTableColumn directly.
	 */
	public BaseFilter(
			String filterID, String filterName, String filterDataType, String description, String suggestion, 
			String defaultValue, String defaultValueTo, int operator, String label, String labelTo, String measurement, 
			String monitorTableColumn) {
		PaMdlSqlLog.getLogger().trace();
		this.mFilterID				= filterID;
		this.mFilterName			= filterName;
		this.mFilterDataType		= filterDataType;
		this.mDescription			= description;
		this.mSuggestion			= suggestion;
		this.mDefaultValue			= defaultValue;
		this.mDefaultValueTo		= defaultValueTo;
		this.mOperator				= operator;
		this.mLabel					= label;
		this.mLabelTo				= labelTo;
		this.mMeasurement			= measurement;
		this.mMonitorTableColumns	= null;
		this.mMonitorTableColumn	= monitorTableColumn;
		this.mFormula				= null;
	}

	/**
	 * Formula form: mMonitorTableColumn stays null; the formula and its column table are not
	 * checked here, only when the clause is built.
	 */
	public BaseFilter(
			String filterID, String filterName, String filterDataType, String description, String suggestion, 
			String defaultValue, String defaultValueTo, int operator, String label, String labelTo, String measurement, 
			String formula, Hashtable monitorTableColumns) {
		PaMdlSqlLog.getLogger().trace();
		this.mFilterID				= filterID;
		this.mFilterName			= filterName;
		this.mFilterDataType		= filterDataType;
		this.mDescription			= description;
		this.mSuggestion			= suggestion;
		this.mDefaultValue			= defaultValue;
		this.mDefaultValueTo		= defaultValueTo;
		this.mOperator				= operator;
		this.mLabel					= label;
		this.mLabelTo				= labelTo;
		this.mMeasurement			= measurement;
		this.mMonitorTableColumns	= monitorTableColumns;
		this.mMonitorTableColumn	= null;
		this.mFormula				= formula;
	}

	/**
	 * @return Returns the value.
	 */
	public String getFilterValue() {
		PaMdlSqlLog.getLogger().trace();
		return mValue;
	}
	
	public String getFilterValueTo() {
		PaMdlSqlLog.getLogger().trace();
		return mValueTo;
	}
	
	/**
	 * @param value The value to set.
	 * @throws PaMdlSqlInternalException 
	 */
	public void setFilterValue(String value) throws PaMdlSqlInternalException {
		PaMdlSqlLog.getLogger().trace();
		// Rejects null, blank and non-numeric text and leaves the previous value in place, so only
		// numbers reach the SQL text; for example " 12.5" passes and is stored untrimmed, while
		// "abc" throws.
		if (value == null || value.trim().equals("") || !isNumericValue(value)) {
			PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " 'value' of filter '" + mFilterName + "'.");
			throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " 'value' of filter '" + mFilterName + "'.");
		}
		this.mValue = value;
	}

	/**
	 * @param valueTo The valueTo to set.
	 * @throws PaMdlSqlInternalException 
	 */
	public void setFilterValueTo(String valueTo) throws PaMdlSqlInternalException {
		PaMdlSqlLog.getLogger().trace();
		// Same check as setFilterValue; the upper bound is stored whatever the operator, but only
		// the between case reads it.
		if (valueTo == null || valueTo.trim().equals("") || !isNumericValue(valueTo)) {
			PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " 'valueTo' of filter '" + mFilterName + "'.");
			throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " 'valueTo' of filter '" + mFilterName + "'.");
		}
		this.mValueTo = valueTo;
	}

	/**
	 * True when BigDecimal can parse the trimmed text, e.g. "-3", "0.5" or "1E3". Trimming matters
	 * because BigDecimal rejects surrounding spaces, and callers test for null first, so trim()
	 * never sees null.
	 */
	private static boolean isNumericValue(String value) {
		try {
			new BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public String getDefaultValue() {
		PaMdlSqlLog.getLogger().trace();
		return mDefaultValue;
	}

	public String getDefaultValueTo() {
		PaMdlSqlLog.getLogger().trace();
		return mDefaultValueTo;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		PaMdlSqlLog.getLogger().trace();
		return mDescription;
	}

	/**
	 * @return Returns the filterID.
	 */
	public String getFilterID() {
		PaMdlSqlLog.getLogger().trace();
		return mFilterID;
	}

	/**
	 * @return Returns the filterName.
	 */
	public String getFilterName() {
		PaMdlSqlLog.getLogger().trace();
		return mFilterName;
	}

	public String getFilterDataType() {
		PaMdlSqlLog.getLogger().trace();
		return mFilterDataType;
	}

	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		PaMdlSqlLog.getLogger().trace();
		return mLabel;
	}

	/**
	 * @return Returns the labelTo.
	 */
	public String getLabelTo() {
		PaMdlSqlLog.getLogger().trace();
		return mLabelTo;
	}

	/**
	 * @return Returns the measurement.
	 */
	public String getMeasurement() {
		PaMdlSqlLog.getLogger().trace();
		return mMeasurement;
	}

	/**
	 * @return Returns the operator.
	 */
	public int getOperator() {
		PaMdlSqlLog.getLogger().trace();
		return mOperator;
	}

	/**
	 * @return Returns the suggestion.
	 */
	public String getSuggestion() {
		PaMdlSqlLog.getLogger().trace();
		return mSuggestion;
	}

	/**
	 * Returns the where clause part for this filter.<br>
	 * @return the WHERE clause part for this filter
	 * @throws PaMdlSqlInternalException 
	 */
	public String getWhereClausePart() throws PaMdlSqlInternalException {
		PaMdlSqlLog.getLogger().trace();
		// A value is required for every operator, so this throws until setFilterValue has run, and
		// again after clear().
		if (mValue == null || mValue.trim().equals("")) {
			PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " 'value' of filter '" + mFilterName + "'.");
			throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " 'value' of filter '" + mFilterName + "'.");
		}
		// Between also needs the upper bound; the other operators ignore mValueTo.
		if (mOperator == IBaseFilterOperator.FILTER_OPERATOR_BETWEEN && (mValueTo == null || mValueTo.trim().equals(""))) {
			PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " 'valueTo' of filter '" + mFilterName + "'.");
			throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " 'valueTo' of filter '" + mFilterName + "'.");
		}

		StringBuffer whereClausePart	= new StringBuffer("(");
		
		// Column form: column COL with less-equal and value 10 gives "(COL <= 10)"; between 1 and
		// 10 gives "(COL between 1 and 10)".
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
		} else {
			StringBuffer calculatedValueToCompare = new StringBuffer();
			calculatedValueToCompare.append("(");
			// The column count sets how many placeholders are replaced, so keys must run 1..n
			// without gaps; a missing index throws below.
			int noOfColumns = mMonitorTableColumns.size();
			// replace the placeholders {1}..{n} in the formula with the column names
			for (int i=1;i<=noOfColumns;i++) {
				String column = (String)mMonitorTableColumns.get(i);
				if (column == null) {
					PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " no column for index '" + i + "' of filter '" + mFilterName + "' found.");
					throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " no column for index '" + i + "' of filter '" + mFilterName + "' found.");
				}
				// Replaces every {i} in the formula, and the result is assigned back to mFormula,
				// so the filter keeps the substituted text after the first call.
				mFormula = mFormula.replaceAll("\\{" + i + "\\}", column);
			}
			calculatedValueToCompare.append(mFormula);
			calculatedValueToCompare.append(")");
			whereClausePart.append(calculatedValueToCompare.toString());
			// Formula form: formula {1}/{2}, columns 1=A and 2=B, greater-equal 5 gives "((A/B) >=
			// 5)".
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
		}

		whereClausePart.append(")");
		return whereClausePart.toString();
	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(IFilter o1, IFilter o2) {
		PaMdlSqlLog.getLogger().trace();
		// Orders two filters by name alone; the receiver's own state is not used.
		return o1.getFilterName().compareTo(o2.getFilterName());
	}
	
	/*
	 * (non-Javadoc) 
	 * 
	 * @see java.lang.Object#equals(java.lang.Object) 
	 */
	public boolean equals(Object obj) {
		PaMdlSqlLog.getLogger().trace();

		if ((obj != null) && (obj instanceof IFilter))		{
			// Two filters are equal when their names match, whatever their ID, type or values;
			// hashCode hashes the same name so the two stay consistent.
			return getFilterName().equals(((IFilter) obj).getFilterName());
		}
		return false;
	}

	/*
	 * (non-Javadoc) 
	 * 
	 * @see java.lang.Object#hashCode() 
	 */
	public int hashCode() {
		// A null name hashes to 0.
		String filterName = getFilterName();
		return (filterName == null) ? 0 : filterName.hashCode();
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter#clear()
	 */
	public void clear() {
		PaMdlSqlLog.getLogger().trace();
		// Only the user values are reset; the definition fields and defaults stay as constructed.
		this.mValue					= null;
		this.mValueTo				= null;
	}

}
