/*
 * Holds the thread criteria a trace view selects by, either a list of values joined by one
 * operator or a from/to range, and renders them as a display string and a SQL condition on
 * M.THREAD. The setters replace the whole state each time, and both renderers return null while
 * the values are just the default "*".
 */
package com.sap.sdb.tools.analysis.trace.reader.dbstudio;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;

/**
 * Implements dbstudio specific threadfilter functionality.
 */
public class DbstudioThreadFilter implements IStructuredViewFilter{
	
	/**
	 * Values compared with the thread column; they are never null or empty, since every setter
	 * falls back to the default "*".
	 */
	private String[] 	mFilterValues;
	/**
	 * Upper bound of a range; non-null only after setFilterValueBTW, and then it switches both
	 * renderers to range form.
	 */
	private String 		mFilterValueTo;
	private String 		mFilterOperator;
	private String 		mDefaultFilterValue;
	private String[] 	mPossibleFilterValues;
	
	/**
	 * The operator stays unset, but it is never read while the values are the default.
	 */
	public DbstudioThreadFilter(){
		mDefaultFilterValue = "*";
		mFilterValues = new String[] {mDefaultFilterValue};
		mPossibleFilterValues = null;
	}
	
	public String getName(){
		return "Thread";
	}

	public String[] getFilterValues(){
		return mFilterValues;
	}

	public String getFilterValueTo(){
		return mFilterValueTo;
	}

	public String[] getPossibleFilterValues(IStructuredTrace trace){
		return mPossibleFilterValues;
	}
	
	public void setDefaultValue(){
		mFilterValues = new String[]{mDefaultFilterValue};
		mFilterOperator = "=";
	}

	public void setFilterValueEQ(String value){
		if(value != null) mFilterValues = new String[]{value};
		else mFilterValues = new String[]{mDefaultFilterValue};
		
		mFilterValueTo = null;
		mFilterOperator = "=";
	}
	
	public void setFilterValueEQ(String[] values){
		if((values != null) && (values.length > 0)){
			// The caller's array is kept as given, not copied, so later changes to it alter this
			// filter.
			mFilterValues = values;
		} else {
			mFilterValues = new String[]{mDefaultFilterValue};
		}
		
		mFilterValueTo = null;
		mFilterOperator = "=";
	}

	public void setFilterValueLT(String value){

		if(value != null) mFilterValues = new String[]{value};
		else mFilterValues = new String[]{mDefaultFilterValue};
		
		mFilterValueTo = null;
		mFilterOperator = "<";
	}

	public void setFilterValueGT(String value){

		if(value != null) mFilterValues = new String[]{value};
		else mFilterValues = new String[]{mDefaultFilterValue};
		
		mFilterValueTo = null;
		mFilterOperator = ">";
	}

	/**
	 * The operator "=" set here is ignored by the range branch of getWhereClause, which compares
	 * with >= and <=; a null bound becomes "*".
	 */
	public void setFilterValueBTW(String valueFrom, String valueTo){

		if(valueFrom != null) mFilterValues = new String[]{valueFrom};
		else mFilterValues = new String[]{mDefaultFilterValue};
		
		if(valueTo != null) mFilterValueTo = valueTo;
		else mFilterValueTo = mDefaultFilterValue;
		
		mFilterOperator = "=";
	}

	public String getFilterAsString(){
		/*
		 * use these values to create a string representation
		 */
		if((mFilterValues.length == 1) && mFilterValues[0].equals(mDefaultFilterValue)) return null;
		
		if(mFilterValueTo == null){
			/*
			 * build 
			 */
			StringBuffer string = new StringBuffer(" Thread ");
			
			// For ["a","b","c"] this yields " Thread  one of: a,b,c"; entries of a single space
			// are skipped.
			if(mFilterValues.length > 1){
				/*
				 * use style: one of a,b,c
				 */
				string.append(" one of: ");
				
				for(int i = 0; i < mFilterValues.length; i++){
					if(!" ".equals(mFilterValues[i])){
						string.append(mFilterValues[i]);
						
						if(i < (mFilterValues.length - 1)){
							/*
							 * no delimiter after the last element
							 * or when the last element is blank
							 */
							if(!mFilterValues[mFilterValues.length - 1].equals(" ")){
								string.append(",");
							}
						}
					}
				}
				
			} else {
				string.append(" equals ");
				string.append(mFilterValues[0]);
			}
			
			return string.toString();
			
		} else {
			/*
			 *  allow only one from and until element for the moment
			 */
			if(mFilterValues.length == 1){
				return "Thread between " + mFilterValues[0] + " and " + mFilterValueTo;
			}
		}
		// Reached when a range is set while more than one from value is held.
		return null;
	}

	public String getWhereClause(){
		/*
		 * use these values to create a WHERE clause element
		 */
		if((mFilterValues.length == 1) && mFilterValues[0].equals(mDefaultFilterValue)) return null;
		
		if(mFilterValueTo == null){
			
			StringBuffer where = new StringBuffer("(");
			
			// Each value gets the same operator and the terms are OR-ed, so ["1","2"] with "="
			// gives "(M.THREAD = '1'  OR M.THREAD = '2' )".
			for(int i = 0; i < mFilterValues.length; i++){
				
				where.append("M.THREAD ");
				where.append(mFilterOperator);
				where.append(" '");
				where.append(escapeLiteral(mFilterValues[i]));
				where.append("' ");

				if(i < (mFilterValues.length - 1)){
					where.append(" OR ");
				}
			}
			
			where.append(")");
			return where.toString();	
		} else {
			/*
			 *  allow only one from and until element for the moment
			 */
			if(mFilterValues.length == 1){
				// The range is compared as strings and not wrapped in parentheses, e.g. "M.THREAD
				// >= '1' AND M.THREAD <= '9' ".
				return "M.THREAD >= '" + escapeLiteral(mFilterValues[0]) + 
						"' AND " + "M" + ".THREAD <= '" + 
						escapeLiteral(mFilterValueTo) + "' ";
			}
		}
		return null;
	}

	/*
	 * doubles single quotes so a value stays inside its SQL string literal
	 */
	private static String escapeLiteral(String value){
		// Turns o'k into o''k.
		return value == null ? null : value.replace("'", "''");
	}
}
