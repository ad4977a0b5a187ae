/*
 * Holds a filter on the severity of trace messages and turns it into a readable summary and a SQL
 * condition on M.SEVERITY. The name-based setters accept only names listed in
 * mPossibleFilterValues and store them as LogLevel numbers in string form, so the where clause
 * compares the index column with numbers. A lone "*" means no filter. setFilterValueBTW records a
 * range as two positions in mPossibleFilterValues and sets the operator to "BTW". After the
 * wildcard check, both readers test for "BTW" before anything else.
 */
package com.sap.sdb.tools.analysis.trace.reader.dbstudio;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.core.logging.LogLevel;

import java.util.ArrayList;

public class DbstudioSeverityFilter implements IStructuredViewFilter {
    /**
     * Level numbers as strings, the lone wildcard, the caller's array when it starts with "*", or
     * {"BTW"} while a range is set.
     */
    private String[] mFilterValues;
    /**
     * Copied into each OR branch; the value "BTW" switches both readers to their range branches.
     */
    private String   mFilterOperator;
    /**
     * Inclusive positions in mPossibleFilterValues that bound a range; setFilterValueBTW keeps
     * from no greater than to.
     */
    private int      mFilterValueBTWFrom;
    private int      mFilterValueBTWTo;
    
    private String   mDefaultFilterValue = "*";
    
    /**
     * Ordered from most to least severe, and this order defines ranges; the last entry, a single
     * space, can never equal a trimmed level name, so getInternalLogLevel turns it into "0".
     */
    private String[] mPossibleFilterValues = {
            "ERROR",
            "WARNING",
            "INFO",
            "TRACE",
            "DEBUG",
            " " };
    
    public DbstudioSeverityFilter() {
        mFilterValues = new String[] { mDefaultFilterValue };
    }
    
    public String getName() {
        return "Severity";
    }
    
    public String[] getFilterValues() {
        return mFilterValues;
    }
    
    /**
     * Returns the upper range position, not a severity name: a range ending at "INFO" gives "2".
     */
    public String getFilterValueTo() {
        return Integer.toString(mFilterValueBTWTo);
    }
    
    public String[] getPossibleFilterValues(IStructuredTrace trace) {
        return mPossibleFilterValues;
    }
    
    public void setDefaultValue() {
        mFilterValues = new String[] { mDefaultFilterValue };
        mFilterOperator = "=";
    }
    
    /**
     * Unknown names reset the filter to the wildcard; a null value throws NullPointerException at
     * the first comparison.
     */
    public void setFilterValueEQ(String value) {
        if (value.equals("*")) {
            mFilterValues = new String[] { value };
            mFilterOperator = "=";
        } else {
            if (mPossibleFilterValues != null) {
                boolean exists = false;
                for (int i = 0; i < mPossibleFilterValues.length; i++) {
                    if (mPossibleFilterValues[i].equals(value)) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    mFilterValues = new String[] { getInternalLogLevel(value, true) };
                } else {
                    mFilterValues = new String[] { mDefaultFilterValue };
                }
            } else {
                mFilterValues = new String[] { mDefaultFilterValue };
            }
            mFilterOperator = "=";
        }
    }
    
    public void setFilterValueEQ(String values[]) {
        // An array starting with "*" is kept exactly as given; otherwise unknown names are dropped
        // and the rest converted, so {"ERROR","FOO","INFO"} keeps the numbers for ERROR and INFO.
        if (values != null && values.length > 0 && values[0].equals("*")) {
            mFilterValues = values;
            mFilterOperator = "=";
        } else {
            if (mPossibleFilterValues != null) {
                ArrayList validValues = new ArrayList();
                boolean exists = false;
                for (int j = 0; j < values.length; j++) {
                    exists = false;
                    for (int i = 0; i < mPossibleFilterValues.length; i++) {
                        if (mPossibleFilterValues[i].equals(values[j])) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists) {
                        validValues.add(getInternalLogLevel(values[j], true));
                    }
                }
                if (validValues.size() > 0) {
                    mFilterValues = (String[])validValues.toArray(new String[validValues.size()]);
                } else {
                    mFilterValues = new String[] { mDefaultFilterValue };
                }
            } else {
                mFilterValues = new String[] { mDefaultFilterValue };
            }
            mFilterOperator = "=";
        }
    }
    
    /**
     * Unknown ends fall back to the widest range, ERROR for from and the space entry for to, and
     * reversed ends are swapped: from "INFO" to "ERROR" gives positions 0 to 2.
     */
    public void setFilterValueBTW(String from, String to) {
         mFilterOperator	 = "BTW";
         mFilterValues = new String[] {mFilterOperator};
         boolean exists = false;
         for (int i=0; i<mPossibleFilterValues.length; i++ ) {
        	 if ( mPossibleFilterValues[i].equals(from) ) {
        		 exists = true;
        		 mFilterValueBTWFrom = i;
        		 break;
        	 }
         }
         if ( !exists ) {
        	 mFilterValueBTWFrom = 0;
         }
         exists = false;
         for (int i=0; i<mPossibleFilterValues.length; i++ ) {
        	 if ( mPossibleFilterValues[i].equals(to) ) {
        		 exists = true;
        		 mFilterValueBTWTo = i;
        		 break;
        	 }
         }
         if ( !exists ) {
        	 mFilterValueBTWTo = mPossibleFilterValues.length-1;
         }
         if ( mFilterValueBTWFrom > mFilterValueBTWTo ) {
        	 int temp = mFilterValueBTWFrom;
        	 mFilterValueBTWFrom = mFilterValueBTWTo;
        	 mFilterValueBTWTo = temp;
         }
    }
    
    /**
     * Stores the level number reduced by one, as setFilterValueLT does; a level numbered 3 is
     * stored as "2", giving M.SEVERITY > '2'.
     */
    public void setFilterValueGT(String value) {
        if (value.equals("*")) {
            mFilterValues = new String[] { value };
            mFilterOperator = ">";
        } else {
            if (mPossibleFilterValues != null) {
                boolean exists = false;
                for (int i = 0; i < mPossibleFilterValues.length; i++) {
                    if (mPossibleFilterValues[i].equals(value)) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    mFilterValues = new String[] { getInternalLogLevel(value) };
                } else {
                    mFilterValues = new String[] { mDefaultFilterValue };
                }
            } else {
                mFilterValues = new String[] { mDefaultFilterValue };
            }
            mFilterOperator = ">";
        }
    }
    
    public void setFilterValueLT(String value) {
        if (value.equals("*")) {
            mFilterValues = new String[] { value };
            mFilterOperator = "<";
        } else {
            
            if (mPossibleFilterValues != null) {
                boolean exists = false;
                for (int i = 0; i < mPossibleFilterValues.length; i++) {
                    if (mPossibleFilterValues[i].equals(value)) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    mFilterValues = new String[] { getInternalLogLevel(value) };
                } else {
                    mFilterValues = new String[] { mDefaultFilterValue };
                }
            } else {
                mFilterValues = new String[] { mDefaultFilterValue };
            }
            mFilterOperator = "<";
        }
    }
    
    private String getInternalLogLevel(String external) {
        return getInternalLogLevel(external, false);
    }
    
    /**
     * Returns "0" unless LogLevel resolves the name to a level whose trimmed name is the same
     * text; with forEqual it returns the level's number, otherwise that number minus one.
     */
    private String getInternalLogLevel(String external, boolean forEqual) {
        LogLevel level = LogLevel.getLogLevel(external);
        if (level.getName().trim().equals(external)) {
            if (forEqual) {
                return Integer.toString(level.intValue());
            } else {
                return Integer.toString(level.intValue() - 1);
            }
        } else {
            return "0";
        }
    }
    
    /**
     * Outside ranges this prints the stored values, which are level numbers after the name
     * setters.
     */
    public String getFilterAsString() {
        if (mFilterValues.length == 1 && mFilterValues[0].equals(mDefaultFilterValue)) {
            return null;
        } else if ( !mFilterOperator.equals("BTW") ) {
            StringBuffer string = new StringBuffer(" Severity ");
            if (mFilterValues.length > 1) {
                string.append(" one of: ");
                for (int i = 0; i < mFilterValues.length; i++) {
                    if (" ".equals(mFilterValues[i])) {
                        continue;
                    }
                    string.append(mFilterValues[i]);
                    // A comma follows each value except the last, and none is written if the last
                    // value is a single space; {"1","2"} gives " Severity  one of: 1,2".
                    if (i < mFilterValues.length - 1 && !mFilterValues[mFilterValues.length - 1].equals(" ")) {
                        string.append(",");
                    }
                }
            } else {
                string.append(" equals ");
                string.append(mFilterValues[0]);
            }
            return string.toString();
        } else if ( mFilterValues.length == 1 ) {
        	return "Severity between " + 
        	LogLevel.getLogLevel(mFilterValueBTWFrom).getName() + 
        	" and " + 
        	LogLevel.getLogLevel(mFilterValueBTWTo).getName();
        } else {
            return null;
        }
    }
    
    public String getWhereClause() {
        if (mFilterValues.length == 1 && mFilterValues[0].equals(mDefaultFilterValue)) {
            return null;
        } else if ( !mFilterOperator.equals("BTW") ) {
            StringBuffer where = new StringBuffer("(");
            // Each value becomes one comparison joined by OR, e.g. {"1","3"} with "=" gives
            // (M.SEVERITY = '1'  OR M.SEVERITY = '3' ).
            for (int i = 0; i < mFilterValues.length; i++) {
                where.append("M.SEVERITY ");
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
        } else {
            StringBuffer whereClause = new StringBuffer("(");
            whereClause.append("M");
            whereClause.append(".SEVERITY = ");
            // Writes one equality for each position from mFilterValueBTWFrom to mFilterValueBTWTo
            // inclusive, recomputing each number from its name; positions 0 to 1 give two
            // branches, for ERROR and WARNING.
            for (int i=mFilterValueBTWFrom; i<=mFilterValueBTWTo; i++ ) {
            	whereClause.append("'");
            	whereClause.append(getInternalLogLevel(mPossibleFilterValues[i], true));
            	whereClause.append("'");
            	if ( i < mFilterValueBTWTo ) {
            		whereClause.append(" OR ");
            		whereClause.append("M");
                    whereClause.append(".SEVERITY = ");
            	}
            }
            whereClause.append(") ");
            return whereClause.toString();
        }
    }
    
    // doubles single quotes so a value cannot end the SQL string literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
