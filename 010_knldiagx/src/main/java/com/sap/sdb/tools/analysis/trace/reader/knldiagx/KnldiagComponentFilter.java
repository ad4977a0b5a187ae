/*
 * Holds a component filter for a structured trace view and turns it into a readable phrase and an
 * SQL condition on MH.COMPONENT. The setters store one or more values plus an operator, and a lone
 * "*" value means no filter, so both getFilterAsString and getWhereClause then return null. A
 * non-null mFilterValueTo, set only by setFilterValueBTW, switches both outputs to range form. The
 * selectable components come from the trace's reader and are fetched again on every call to
 * getPossibleFilterValues.
 */
package com.sap.sdb.tools.analysis.trace.reader.knldiagx;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;

public class KnldiagComponentFilter implements IStructuredViewFilter {

	/**
	 * Starts as the wildcard, so a new filter produces no where clause until a setter narrows it.
	 */
	private String[] mFilterValues = new String[] {"*"};
    private String mFilterValueTo;
	private String mFilterOperator;
	private String mDefaultFilterValue = "*";
    private String[] mPossibleFilterValues = null;

    public KnldiagComponentFilter() {
        
    }
    
    @Override
	public String getName() {
		return "Component";
	}

	@Override
    public String[] getFilterValues() {
        return mFilterValues;
    }

	@Override
    public String getFilterValueTo() {
        return mFilterValueTo;
    }
    
	@Override
    public String[] getPossibleFilterValues(IStructuredTrace trace) {

		retrieveComponents(trace);
 		
		return mPossibleFilterValues;
	}
	
    @Override
    public void setDefaultValue() {
        // Resets only the values and operator; mFilterValueTo keeps its previous value, so an
        // earlier range end stays in effect.
        mFilterValues = new String[] {mDefaultFilterValue};
        mFilterOperator = "=";
    }

    @Override
    public void setFilterValueEQ(String value) {
        if (value == null) {
            mFilterValues = new String[] {mDefaultFilterValue};
        } else {
            mFilterValues = new String[] {value};
        }
        mFilterValueTo = null;
        mFilterOperator = "=";
    }

    @Override
    public void setFilterValueEQ(String[] value) {
        // A null or empty array falls back to the wildcard; any other array is stored by
        // reference, so later changes to it by the caller alter this filter.
        if ((value == null) || (value.length == 0)) {
            mFilterValues = new String[] {mDefaultFilterValue};
        } else {
            mFilterValues = value;
        }
        mFilterValueTo = null;
        mFilterOperator = "=";
    }

    @Override
    public void setFilterValueLT(String value) {
        if (value == null) {
            mFilterValues = new String[] {mDefaultFilterValue};
        } else {
            mFilterValues = new String[] {value};
        }
        mFilterValueTo = null;
        mFilterOperator = "<";
    }

    @Override
    public void setFilterValueGT(String value) {
        if (value == null) {
            mFilterValues = new String[] {mDefaultFilterValue};
        } else {
            mFilterValues = new String[] {value};
        }
        mFilterValueTo = null;
        mFilterOperator = ">";
    }

    /**
     * The operator is stored as "=", but the range outputs ignore it and build >= and <= from the
     * two values. A null end becomes "*", which the where clause treats as an open upper bound.
     */
    @Override
    public void setFilterValueBTW(String valueFrom, String valueTo) {
        if (valueFrom == null) {
            mFilterValues = new String[] {mDefaultFilterValue};
        } else {
            mFilterValues = new String[] {valueFrom};
        }
        if (valueTo == null) {
            mFilterValueTo = mDefaultFilterValue;
        } else {
            mFilterValueTo = valueTo;
        }
        mFilterOperator = "=";
    }
    @Override
    public String getFilterAsString() {
    	if ((mFilterValues.length == 1) && mFilterValues[0].equals("*")) {
    		return null;
    	}

        if (mFilterValueTo == null) {
            StringBuffer s = new StringBuffer("belonging to Component ");
            for (int i = 0; i < mFilterValues.length; i++) {
	        	// Entries that are a single space are skipped, and a comma is added only when the
	        	// buffer already ends with a closing quote. For example, {"A"," ","B"} gives
	        	// "belonging to Component 'A', 'B'".
	        	if (!mFilterValues[i].equals(" ")) {
	        		if (s.charAt(s.length() - 1) == '\'') {
	        			s.append(", ");
	        		}
	        		s.append("'");
	        		s.append(mFilterValues[i]);
	        		s.append("'");
	        	}
        	}
            return s.toString();
        } else {
        	if (mFilterValues.length == 1) {
        		return "Component between " + mFilterValues[0] + " and " + mFilterValueTo;
        	} else {
        		return null;
        	}
        }
    }

    @Override
	public String getWhereClause() {
    	if ((mFilterValueTo == null) && (mFilterValues.length == 1) && mFilterValues[0].equals("*")) {
    		return null;
    	}
    	
        if (mFilterValueTo == null) {
            StringBuffer s = new StringBuffer();
            s.append("(");
            // Each value becomes one comparison joined by OR. For example, {"A","B"} with "="
            // gives "(MH.COMPONENT = 'A'  OR MH.COMPONENT = 'B' )".
            for (int i = 0; i < mFilterValues.length; i++) {
            	s.append("MH.COMPONENT ");
                s.append(mFilterOperator);
                s.append(" '");
                s.append(escapeLiteral(mFilterValues[i]));
                s.append("' ");
                if (i<mFilterValues.length-1) {
                    s.append(" OR ");
                }
                
            }
            s.append(")");
            return s.toString();
        } else {
        	// A range uses only a single start value; several start values give null.
        	if (mFilterValues.length == 1) {
        		// A "*" at either end drops that bound, and "*" at both ends leaves no condition.
        		if (mFilterValueTo.equals("*")) {
        			return mFilterValues[0].equals("*") ? null
        					: "MH.COMPONENT >= '" + escapeLiteral(mFilterValues[0]) + "' ";
        		}
        		if (mFilterValues[0].equals("*")) {
        			return "MH.COMPONENT <= '" + escapeLiteral(mFilterValueTo) + "' ";
        		}
        		return "MH.COMPONENT >= '" + escapeLiteral(mFilterValues[0]) + "' AND " +
                   "MH" + ".COMPONENT " + " <= '" + escapeLiteral(mFilterValueTo) + "' ";
        	}else {
        		return null;
        	}
        }
    }

    /** Doubles single quotes so the value stays inside its SQL string literal. */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
	/**
	 * This method retrieves components for a specific trace and stores them internally. 
	 * @param trace 
	 */
	protected void retrieveComponents(IStructuredTrace trace)  {

        try {
    		// Casts the reader to KnldiagTraceReader and passes the trace id as a decimal string.
    		mPossibleFilterValues = ((KnldiagTraceReader)(trace.getTraceReader())).
    								  getComponents(Integer.toString(trace.getId()));
		} catch (TMInternalException e) {
			// On failure an empty array replaces the list, so the caller sees no choices rather
			// than an older list.
			mPossibleFilterValues = new String[0];
		}
    }
}
