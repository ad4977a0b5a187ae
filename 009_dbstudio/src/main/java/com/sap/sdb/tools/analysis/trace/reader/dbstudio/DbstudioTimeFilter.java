/*
 * Holds a time filter for trace lines and turns it into a readable label and an SQL condition on
 * M.TIMESTAMP. Each setter picks an operator and one or more values, with "*" meaning no
 * restriction, and replaces the whole previous state, so the last call wins. getFilterAsString and
 * getWhereClause only read that state back.
 */
package com.sap.sdb.tools.analysis.trace.reader.dbstudio;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;

public class DbstudioTimeFilter implements IStructuredViewFilter {
    /**
     * Values compared against the timestamp; never empty, because the constructor and every setter
     * fall back to a one-element array holding the default.
     */
    private String  mFilterValues[];
    /**
     * Upper bound of a between filter; every other setter resets it to null.
     */
    private String  mFilterValueTo;
    /**
     * Operator copied into the SQL; it stays null after construction until a setter runs, which
     * the default "*" never reaches because both readers return early for it.
     */
    private String  mFilterOperator;
    private String  mDefaultFilterValue = "*";
    private String  mPossibleFilterValues[] = null;

    public DbstudioTimeFilter() {
        mFilterValues = new String[]{mDefaultFilterValue};
    }

    public String getName() {
        return "Time";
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

    public void setFilterValueEQ(String filterValue) {
        if (filterValue != null)
            mFilterValues = new String[] { filterValue };
        else
            mFilterValues = new String[] { mDefaultFilterValue };
        mFilterValueTo = null;
        mFilterOperator = "=";
    }

    public void setFilterValueEQ(String filterValue[]) {
        // A null or empty array falls back to the default; a non-empty array is kept as given, not
        // copied, so later changes by the caller alter the filter.
        if (filterValue != null && filterValue.length > 0)
            mFilterValues = filterValue;
        else
            mFilterValues = new String[] { mDefaultFilterValue };
        mFilterValueTo = null;
        mFilterOperator = "=";
    }

    public void setFilterValueLT(String filterValue) {
        if (filterValue != null)
            mFilterValues = new String[] { filterValue };
        else
            mFilterValues = new String[] { mDefaultFilterValue };
        mFilterValueTo = null;
        mFilterOperator = "<";
    }

    public void setFilterValueGT(String filterValue) {
        if (filterValue != null)
            mFilterValues = new String[] { filterValue };
        else
            mFilterValues = new String[] { mDefaultFilterValue };
        mFilterValueTo = null;
        mFilterOperator = ">";
    }

    public void setFilterValueBTW(String filterValueFrom, String filterValueTo) {
        if (filterValueFrom != null)
            mFilterValues = new String[] { filterValueFrom };
        else
            mFilterValues = new String[] { mDefaultFilterValue };
        if (filterValueTo != null)
            mFilterValueTo = filterValueTo;
        else
            mFilterValueTo = null;
        // Example: from "10:00" with no upper bound stores ">=" and later yields "(M.TIMESTAMP >=
        // '10:00' )"; with an upper bound the stored operator is not used by getWhereClause, which
        // builds the between form instead.
        mFilterOperator = (filterValueTo != null) ? "=" : ">=";
    }

    public String getFilterAsString() {
        // Only a lone "*" counts as unfiltered, and then no label is produced.
        if (mFilterValues.length == 1 && mFilterValues[0].equals("*"))
            return null;

        // The label uses only the first value even when several were set, e.g. {"a","b"} with "="
        // gives " Time  equals a".
        if (mFilterValueTo == null) {
            StringBuffer string = new StringBuffer(" Time ");
            if (mFilterOperator.equals("<")) {
                string.append(" before ");
                string.append(mFilterValues[0]);
            }
            else if (mFilterOperator.equals("<=")) {
                string.append(" before ");
                string.append(mFilterValues[0]);
            }
            else if (mFilterOperator.equals(">")) {
                string.append(" after ");
                string.append(mFilterValues[0]);
            }
            else if (mFilterOperator.equals(">=")) {
                string.append(" after ");
                string.append(mFilterValues[0]);
            }
            else if (mFilterOperator.equals("=")) {
                string.append(" equals ");
                string.append(mFilterValues[0]);
            }
            return string.toString();
        }
        // A between label needs exactly one lower value; with more, nothing is returned.
        if (mFilterValues.length == 1) {
            return ("Time between " + mFilterValues[0] + " and " + mFilterValueTo);
        }
            return null;
    }

    public String getWhereClause() {
        if (mFilterValueTo == null && mFilterValues.length == 1 && mFilterValues[0].equals("*"))
            return null;

        if (mFilterValueTo == null) {
            StringBuffer where = new StringBuffer("(");
            // Each value becomes its own comparison joined by OR, e.g. {"10:00","11:00"} with "="
            // gives "(M.TIMESTAMP = '10:00'  OR M.TIMESTAMP = '11:00' )".
            for (int i = 0; i < mFilterValues.length; i++) {
                where.append("M.TIMESTAMP ");
                where.append(mFilterOperator);
                where.append(" '");
                where.append(escapeLiteral(mFilterValues[i]));
                where.append("' ");
                if (i < (mFilterValues.length - 1)) {
                    where.append(" OR ");
                }
            }
            where.append(")");
            return where.toString();
        }
        if (mFilterValues.length == 1) {
            // A "*" lower bound leaves only the upper limit, e.g. to "12:00" gives "M.TIMESTAMP <=
            // '12:00' ".
            if (mFilterValues[0].equals("*"))
                return ("M.TIMESTAMP <= '" + escapeLiteral(mFilterValueTo) + "' ");
            return ("M.TIMESTAMP >= '" + escapeLiteral(mFilterValues[0]) + "' AND " +
                                "M" + ".TIMESTAMP <= '" + escapeLiteral(mFilterValueTo) + "' ");
        }
            return null;
    }

    // Doubles single quotes so a value cannot leave its SQL string literal
    private static String escapeLiteral(String value) {
        // Null passes through as null rather than failing.
        if (value == null)
            return null;
        return value.replace("'", "''");
    }
}
