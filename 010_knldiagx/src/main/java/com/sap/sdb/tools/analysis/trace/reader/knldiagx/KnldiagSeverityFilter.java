package com.sap.sdb.tools.analysis.trace.reader.knldiagx;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.core.logging.LogLevel;

import java.util.ArrayList;

/**
 * Implements a filter for the list elements of the structured view
 * 
 */
public class KnldiagSeverityFilter implements IStructuredViewFilter {

	// possible filter values
	private String[] mPossibleFilterValues = {
		"Error",
		"Warning",
		"Info",
		" "
	};
	// filter values to be applied
	private String[] mFilterValues;
	/**
	 * Holds "=", ">", "<" or "BTW". It stays null after the constructor, so it is read below only
	 * after a setter or setDefaultValue has replaced the single wildcard.
	 */
	private String mFilterOperator;
	/**
	 * Indexes into mPossibleFilterValues, not log levels. After setFilterValueBTW they lie in 0..3
	 * and From is never greater than To.
	 */
	private int mFilterValueBTWFrom;
	private int mFilterValueBTWTo;
	/**
	 * A single-entry array holding only this wildcard means no filtering: getWhereClause and
	 * getFilterAsString then return null.
	 */
	private String mDefaultFilterValue = "*";
	
	/**
	 * Creates an always true filter by default
	 */
	public KnldiagSeverityFilter() {
		mFilterValues = new String[] {mDefaultFilterValue};
	}
	
	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter#getName()
	 */
	public String getName() {
		return "Severity";
	}

	/**
	 * @return the selected filter value(s)
	 */
	public String[] getFilterValues() {
		// For "=", ">" and "<" the entries are internal level numbers as strings, not the names
		// offered in mPossibleFilterValues. For a range the only entry is "BTW".
		return mFilterValues;
	}

	/**
	 * @return the selected filter "To" value
	 */
	public String getFilterValueTo() {
		// Returns the index of the upper bound, not a level name.
		return Integer.toString(mFilterValueBTWTo);
	}
	
	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter#getPossibleFilterValues(com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace)
	 */
	public String[] getPossibleFilterValues(IStructuredTrace trace) {
		return mPossibleFilterValues;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter#setDefaultValue()
	 */
	public void setDefaultValue() {
		mFilterValues = new String[] {mDefaultFilterValue};
		mFilterOperator = "=";
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter#setFilterValueEQ(String)
	 */
	public void setFilterValueEQ(String value) {
		// value must not be null, since equals is called on it. The wildcard is stored as is and
		// skips validation.
		if ( value.equals(mDefaultFilterValue) ) {
			mFilterValues = new String[] {value};
			mFilterOperator = "=";
			return;
		}

		if ( mPossibleFilterValues != null ) {
			boolean exists = false;
			for ( int i = 0; i < mPossibleFilterValues.length; i++ ) {
				if ( mPossibleFilterValues[i].equals(value) ) {
					exists = true;
					break;
				}
			}
			if ( exists ) {
				// set the internal log level as filter
				// value instead of the external (human readable)
				mFilterValues = new String[] {getInternalLogLevel(value)};
			} else {
				// set default value for invalid values
				mFilterValues = new String[] {mDefaultFilterValue};
			}
		} else {
			// set default value for invalid values
			mFilterValues = new String[] {mDefaultFilterValue};
		}
		mFilterOperator = "=";
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter#setFilterValueEQ(String[])
	 */
	public void setFilterValueEQ(String[] values) {
		// Only the first entry is checked. When it is the wildcard, the whole array is stored as
		// given, including any further entries.
		if ( (values != null) && (values.length > 0) && values[0].equals(mDefaultFilterValue) ) {
			mFilterValues = values;
			mFilterOperator = "=";
			return;
		}

		if ( mPossibleFilterValues != null ) {
			ArrayList validValues = new ArrayList();
			boolean exists = false;
			// values must not be null here. Names that are not in mPossibleFilterValues are
			// dropped silently, so the filter falls back to the wildcard only when none match.
			for ( int j = 0; j < values.length; j++ ) {
				exists = false;
				for ( int i = 0; i < mPossibleFilterValues.length; i++ ) {
					if ( mPossibleFilterValues[i].equals(values[j]) ) {
						exists = true;
						break;
					}
				}
				if ( exists ) {
					// set the internal log level as filter
					// value instead of the external (human readable)
					validValues.add(getInternalLogLevel(values[j]));
				}
			}
			
			if ( validValues.size() > 0 ) {
				mFilterValues = (String[])validValues.toArray(new String[validValues.size()]);
			} else {			
				// set default value for invalid values
				mFilterValues = new String[] {mDefaultFilterValue};
			}
		} else {
			// set default value for invalid values
			mFilterValues = new String[] {mDefaultFilterValue};
		}
		mFilterOperator = "=";
	}
	
	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter#setFilterValueBTW(String,String)
	 */
	public void setFilterValueBTW(String valueFrom, String valueTo) {
		mFilterOperator = "BTW";
		// A marker entry that keeps the wildcard check from matching. The actual bounds live in
		// the two int fields.
		mFilterValues = new String[] {"BTW"};
		// get demanded filter values
		boolean exists = false;
		// An unknown lower bound falls back to index 0 and an unknown upper bound to the last
		// index, so a missing bound widens the range to that end.
		for ( int i = 0; i < mPossibleFilterValues.length; i++ ) {
			if ( mPossibleFilterValues[i].equals(valueFrom) ) {
				exists = true;
				mFilterValueBTWFrom = i;
				break;
			}
		}
		if ( !exists ) {
			// set default value for invalid values
			mFilterValueBTWFrom = 0;
		}
		exists = false;
		for ( int i = 0; i < mPossibleFilterValues.length; i++ ) {
			if ( mPossibleFilterValues[i].equals(valueTo) ) {
				exists = true;
				mFilterValueBTWTo = i;
				break;
			}
		}
		if ( !exists ) {
			// set default value for invalid values
			mFilterValueBTWTo = mPossibleFilterValues.length - 1;
		}
		// swap demanded filter values, if necessary
		if ( mFilterValueBTWFrom > mFilterValueBTWTo ) {
			int temp = mFilterValueBTWFrom;
			mFilterValueBTWFrom = mFilterValueBTWTo;
			mFilterValueBTWTo = temp;
		}
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter#setFilterValueGT(String)
	 */
	public void setFilterValueGT(String value) {
		if ( value.equals(mDefaultFilterValue) ) {
			mFilterValues = new String[] {value};
			mFilterOperator = ">";
			return;
		}

		if ( mPossibleFilterValues != null ) {
			boolean exists = false;
			for ( int i = 0; i < mPossibleFilterValues.length; i++ ) {
				// This check ignores case, unlike the equals checks in the other setters.
				if ( mPossibleFilterValues[i].equalsIgnoreCase(value) ) {
					exists = true;
					break;
				}
			}
			if ( exists ) {
				// set the internal log level as filter
				// value instead of the external (human readable)
				mFilterValues = new String[] {getInternalLogLevel(value)};
			} else {
				// set default value for invalid values
				mFilterValues = new String[] {mDefaultFilterValue};
			}
		} else {
			// set default value for invalid values
			mFilterValues = new String[] {mDefaultFilterValue};
		}
		mFilterOperator = ">";
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter#setFilterValueLT(String)
	 */
	public void setFilterValueLT(String value) {
		if ( value.equals(mDefaultFilterValue) ) {
			mFilterValues = new String[] {value};
			mFilterOperator = "<";
			return;
		}

		if ( mPossibleFilterValues != null ) {
			boolean exists = false;
			for ( int i = 0; i < mPossibleFilterValues.length; i++ ) {
				if ( mPossibleFilterValues[i].equals(value) ) {
					exists = true;
					break;
				}
			}
			if ( exists ) {
				// set the internal log level as filter
				// value instead of the external (human readable)
				mFilterValues = new String[] {getInternalLogLevel(value)};
			} else {
				// set default value for invalid values
				mFilterValues = new String[] {mDefaultFilterValue};
			}
		} else {
			// set default value for invalid values
			mFilterValues = new String[] {mDefaultFilterValue};
		}
		mFilterOperator = "<";
	}

	/**
	 * Returns the internal log level as string representation for a
	 * given external (human readable) log level representation.
	 * 
	 * @param external the external string representation 
	 * @return the internal string representation of <i>external</i>
	 */
	private String getInternalLogLevel(String external) {
		LogLevel level = LogLevel.getLogLevel(external);
		if ( level != null ) {
			return Integer.toString(level.intValue());
		}
		// Names that LogLevel does not resolve become "0".
		return "0";
	}
	
	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter#getFilterAsString()
	 */
	public String getFilterAsString() {		
		// no filtering
		if ( (mFilterValues.length == 1) && mFilterValues[0].equals(mDefaultFilterValue) ) {
			return null;
		}
		
		if ( !mFilterOperator.equals("BTW") ) {
			StringBuffer string = new StringBuffer("with Type ");
			for ( int i = 0; i < mFilterValues.length; i++ ) {
				if ( !mFilterValues[i].equals(" ") && !mFilterValues[i].equals(mDefaultFilterValue) ) {
					// Entries come from getInternalLogLevel, so parseInt turns them back into
					// levels. Names are trimmed, and "OFF" entries are left out of the text.
					String level = LogLevel.getLogLevel(Integer.parseInt(mFilterValues[i])).getName().trim();
					if ( !level.equals("OFF") ) {
						string.append("'");
						string.append(level);
						string.append("'");
						// A separator follows every entry except the last, unless the last stored
						// entry is " ".
						if ( (i < (mFilterValues.length - 1)) && !mFilterValues[mFilterValues.length - 1].equals(" ") ) {
							string.append(", ");
						}
					}
				}
			}
			return string.toString();
		}

		if ( mFilterValues.length == 1 ) {
			return "Severity between '"
					+ mPossibleFilterValues[mFilterValueBTWFrom]
					+ "' and '"
					+ mPossibleFilterValues[mFilterValueBTWTo]
					+ "'";
		} 
		return null;
	}
	
	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter#getWhereClause()
	 */
	public String getWhereClause() {
		// no filtering
		if ( (mFilterValues.length == 1) && mFilterValues[0].equals(mDefaultFilterValue) ) {
			return null;
		}
		
		if ( !mFilterOperator.equals("BTW") ) {
			StringBuffer where = new StringBuffer("(");
			for ( int i = 0; i < mFilterValues.length; i++ ) {
				where.append("ML.SEVERITY ");
				where.append(mFilterOperator);
				where.append(" '");
				// quotes are doubled so the value stays inside the SQL literal
				String value = mFilterValues[i];
				where.append(value == null ? null : value.replace("'", "''"));
				where.append("' ");
				// For two stored values "a" and "b" with "=", this yields "(ML.SEVERITY = 'a'  OR
				// ML.SEVERITY = 'b' )".
				if ( i < (mFilterValues.length - 1) ) {
					where.append(" OR ");
				}
			}
			where.append(")");
			return where.toString();
		}
		StringBuffer whereClause = new StringBuffer("(");
		whereClause.append("ML"); 
		whereClause.append(".SEVERITY = ");
		// Compares against the internal log levels of the names in mPossibleFilterValues, one
		// "ML.SEVERITY = '<level>'" term per index from From to To, joined by OR.
		for ( int i = mFilterValueBTWFrom; i <= mFilterValueBTWTo; i++ ) {
			whereClause.append("'");
			whereClause.append(getInternalLogLevel(mPossibleFilterValues[i]));
			whereClause.append("'");
			if ( i < mFilterValueBTWTo ) {
				whereClause.append(" OR ");
				whereClause.append("ML"); 
				whereClause.append(".SEVERITY = ");
			}
		}
		whereClause.append(") ");
		
		return whereClause.toString();
	}	
}
