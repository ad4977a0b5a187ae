/*
 * Holds a filter on the component of trace messages and turns it into a readable summary and a SQL
 * condition on M.COMPONENT. Each setter replaces the value array, the operator and usually the
 * upper bound together, so the last setter called decides the filter. getFilterAsString and
 * getWhereClause read that shared state. A single "*" value with no upper bound means no
 * restriction, and both readers return null for it.
 */
package com.sap.sdb.tools.analysis.trace.reader.dbstudio;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;

public class DbstudioComponentFilter implements IStructuredViewFilter {
    /**
     * Values to compare against; there is more than one only through the array form of
     * setFilterValueEQ, where each becomes its own OR branch.
     */
    private String	       mFilterValues[];
    /**
     * Upper end of a range; set only by setFilterValueBTW, and its being non-null switches both
     * readers to their range branches.
     */
    private String	       mFilterValueTo;
    
    /**
     * Copied into each OR branch of the where clause; the range branches never read it.
     */
    private String	       mFilterOperator;
    
    /**
     * Wildcard that stands for no restriction, for the whole filter or for one end of a range.
     */
    private String	       mDefaultFilterValue	= "*";
    
    /**
     * Left null, so callers are offered no list of components to choose from.
     */
    private String	       mPossibleFilterValues[]	= null;
    
    public DbstudioComponentFilter() {
        mFilterValues = new String[] { mDefaultFilterValue };
    }
    
    public String getName() {
        return "Component";
    }
    
    public String[] getFilterValues() {
        return mFilterValues;
    }
    
    public String getFilterValueTo() {
        return mFilterValueTo;
    }
    
    public String[] getPossibleFilterValues(IStructuredTrace trace) {
        return mPossibleFilterValues;
    }
    
    public void setDefaultValue() {
        mFilterValues = new String[] { mDefaultFilterValue };
        mFilterOperator = "=";
    }
    
    /**
     * A null value falls back to the wildcard, which turns the filter off; clearing the upper
     * bound stops an earlier range from applying.
     */
    public void setFilterValueEQ(String value) {
        if (value != null) {
            mFilterValues = new String[] { value };
        } else {
            mFilterValues = new String[] { mDefaultFilterValue };
        }
        mFilterValueTo = null;
        mFilterOperator = "=";
    }
    
    /**
     * The caller's array is kept as given, not copied; a null or empty array resets the filter to
     * the wildcard.
     */
    public void setFilterValueEQ(String values[]) {
        if (values != null && values.length > 0) {
            mFilterValues = values;
        } else {
            mFilterValues = new String[] { mDefaultFilterValue };
        }
        mFilterValueTo = null;
        mFilterOperator = "=";
    }
    
    /**
     * Same null handling as setFilterValueEQ; only the operator differs, so the where clause
     * becomes M.COMPONENT < 'value'.
     */
    public void setFilterValueLT(String value) {
        if (value != null) {
            mFilterValues = new String[] { value };
        } else {
            mFilterValues = new String[] { mDefaultFilterValue };
        }
        mFilterValueTo = null;
        mFilterOperator = "<";
    }
    
    public void setFilterValueGT(String value) {
        if (value != null) {
            mFilterValues = new String[] { value };
        } else {
            mFilterValues = new String[] { mDefaultFilterValue };
        }
        mFilterValueTo = null;
        mFilterOperator = ">";
    }
    
    /**
     * A null end becomes the wildcard, which leaves that side open: from "A" with to null makes
     * getWhereClause return M.COMPONENT >= 'A'.
     */
    public void setFilterValueBTW(String from, String to) {
        if (from != null) {
            mFilterValues = new String[] { from };
        } else {
            mFilterValues = new String[] { mDefaultFilterValue };
        }
        if (to != null) {
            mFilterValueTo = to;
        } else {
            mFilterValueTo = mDefaultFilterValue;
        }
        mFilterOperator = "=";
    }
    
    public String getFilterAsString() {
        if (mFilterValues.length == 1 && mFilterValues[0].equals(mDefaultFilterValue)) {
            return null;
        } else if (mFilterValueTo == null) {
            StringBuffer string = new StringBuffer(" Component ");
            // Entries that are a single space are skipped, and a comma is added only once the
            // buffer has grown past the list start, so {"A", " ", "B"} prints "A,B".
            if (mFilterValues.length > 1) {
                string.append(" one of: ");
                int first = string.length();
                for (int i = 0; i < mFilterValues.length; i++) {
                    if (" ".equals(mFilterValues[i])) {
                        continue;
                    }
                    if (string.length() > first) {
                        string.append(",");
                    }
                    string.append(mFilterValues[i]);
                }
            } else {
                string.append(" equals ");
                string.append(mFilterValues[0]);
            }
            return string.toString();
        } else if (mFilterValues.length == 1) {
            return "Component between " + mFilterValues[0] + " and " + mFilterValueTo;
        } else {
            return null;
        }
    }
    
    /**
     * Returns null when nothing is restricted, so callers can leave this condition out of the
     * query.
     */
    public String getWhereClause() {
        if (mFilterValueTo == null && mFilterValues.length == 1 && mFilterValues[0].equals(mDefaultFilterValue)) {
            return null;
        } else if (mFilterValueTo == null) {
            StringBuffer where = new StringBuffer("(");
            // Each value becomes one comparison joined by OR, e.g. {"A","B"} with "=" gives
            // (M.COMPONENT = 'A'  OR M.COMPONENT = 'B' ).
            for (int i = 0; i < mFilterValues.length; i++) {
                where.append("M.COMPONENT ");
                where.append(mFilterOperator);
                where.append(" '");
                where.append(escapeQuotes(mFilterValues[i]));
                where.append("' ");
                if (i < mFilterValues.length - 1) {
                    where.append(" OR ");
                }
            }
            where.append(")");
            return where.toString();
        } else if (mFilterValues.length == 1) {
            // A wildcard upper end leaves the range open above; if the start is the wildcard too,
            // there is no condition at all.
            if (mFilterValueTo.equals(mDefaultFilterValue)) {
                return mFilterValues[0].equals(mDefaultFilterValue) ? null : "M.COMPONENT >= '" + escapeQuotes(mFilterValues[0]) + "' ";
            }
            if (mFilterValues[0].equals(mDefaultFilterValue)) {
                return "M.COMPONENT <= '" + escapeQuotes(mFilterValueTo) + "' ";
            }
            // Both ends are inclusive.
            return "M.COMPONENT >= '" + escapeQuotes(mFilterValues[0]) + "' AND " + "M" + ".COMPONENT <= '" + escapeQuotes(mFilterValueTo) + "' ";
        } else {
            return null;
        }
    }
    
    // doubles single quotes so a value cannot end the SQL string literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
