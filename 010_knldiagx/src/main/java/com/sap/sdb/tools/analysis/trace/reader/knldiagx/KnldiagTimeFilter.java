/*
 * Holds a time filter's state (one or more values, an optional upper bound and a comparison
 * operator) and turns it into a readable phrase and an SQL condition on ML.TIMESTAMP. Each setter
 * replaces the values and the operator, and getFilterAsString and getWhereClause read them later,
 * so the last setter called decides both outputs. Relative words such as "yesterday" are resolved
 * against the current clock only when the where clause is built. A lone "*" means no restriction.
 */
package com.sap.sdb.tools.analysis.trace.reader.knldiagx;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class KnldiagTimeFilter implements IStructuredViewFilter {

	/**
	 * Never null or empty after construction, because every setter falls back to a one-element
	 * array holding "*".
	 */
	private String[] mFilterValues;
	/**
	 * Only setFilterValueBTW sets this; every other setter clears it to null. A non-null value
	 * switches both output methods to the between form.
	 */
	private String mFilterValueTo;
	/**
	 * Inserted verbatim into the SQL; the setters use only "<", ">" and "=".
	 */
	private String mFilterOperator;
	private String mDefaultFilterValue = "*";
	private SimpleDateFormat mDateFormatInput;
	private SimpleDateFormat mDateFormatOutput;
	/**
	 * The relative words here are the ones computeTimeFromFilterValue recognises.
	 */
	private String mPossibleFilterValues[] = new String[] { "now", "yesterday", "2 days ago", "1 week ago", "2 weeks ago", "1 month ago", "$variable$", " " };

	public KnldiagTimeFilter() {
		mFilterValues = new String[] { mDefaultFilterValue };
		if (mDateFormatInput == null) {
			mDateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		}
		if (mDateFormatOutput == null) {
			mDateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		}
		// Replaces the "*" set above, so a fresh filter means "before the end of the current
		// second": its phrase is null, but its where clause is not.
		mFilterValues = new String[] { "now" };
		mFilterOperator = "<";
	}

	@Override
	public String getName() {
		return "Time";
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
		return mPossibleFilterValues;
	}

	@Override
	public void setDefaultValue() {
		// Restores the same value and operator the constructor sets.
		mFilterValues = new String[] { "now" };
		mFilterOperator = "<";
	}

	@Override
	public void setFilterValueEQ(String value) {
		if (value != null) {
			mFilterValues = new String[] { value };
		} else {
			mFilterValues = new String[] { mDefaultFilterValue };
		}
		mFilterValueTo = null;
		mFilterOperator = "=";
	}

	@Override
	public void setFilterValueEQ(String[] values) {
		if ((values != null) && (values.length > 0)) {
			// The caller's array is stored without copying, so later changes to it change the
			// filter.
			mFilterValues = values;
		} else {
			mFilterValues = new String[] { mDefaultFilterValue };
		}
		mFilterValueTo = null;
		mFilterOperator = "=";
	}

	@Override
	public void setFilterValueLT(String value) {
		if (value != null) {
			mFilterValues = new String[] { value };
		} else {
			mFilterValues = new String[] { mDefaultFilterValue };
		}
		mFilterValueTo = null;
		mFilterOperator = "<";
	}

	@Override
	public void setFilterValueGT(String value) {
		if (value != null) {
			mFilterValues = new String[] { value };
		} else {
			mFilterValues = new String[] { mDefaultFilterValue };
		}
		mFilterValueTo = null;
		mFilterOperator = ">";
	}

	@Override
	public void setFilterValueBTW(String valueFrom, String valueTo) {
		if (valueFrom != null) {
			mFilterValues = new String[] { valueFrom };
		} else {
			mFilterValues = new String[] { mDefaultFilterValue };
		}
		if (valueTo != null) {
			mFilterValueTo = valueTo;
		} else {
			mFilterValueTo = mDefaultFilterValue;
		}
		// The operator is not read in the between branches of either output method.
		mFilterOperator = "=";
	}

	@Override
	public String getFilterAsString() {
		// A lone "*" or "now" gives no visible restriction, so no phrase is produced.
		if ((mFilterValues.length == 1) && (mFilterValues[0].equals("*") || mFilterValues[0].equals("now"))) {
			return null;
		} else if (mFilterValueTo == null) {
			StringBuffer string = new StringBuffer("which occured ");
			if (mFilterOperator.equals("<")) {
				string.append(mFilterValues[0]);
				string.append(" and earlier");
			} else if (mFilterOperator.equals("<=")) {
				string.append(mFilterValues[0]);
				string.append(" and earlier");
			} else if (mFilterOperator.equals(">")) {
				string.append(mFilterValues[0]);
				string.append(" and later");
			} else if (mFilterOperator.equals(">=")) {
				string.append(mFilterValues[0]);
				string.append(" and later");
			} else if (mFilterOperator.equals("=")) {
				string.append(mFilterValues[0]);
			}
			return string.toString();
		} else if (mFilterValues.length == 1) {
			return "Time between " + mFilterValues[0] + " and " + mFilterValueTo;
		}
		return null;
	}

	@Override
	public String getWhereClause() {
		if ((mFilterValueTo == null) && (mFilterValues.length == 1) && mFilterValues[0].equals("*")) {
			return null;
		}
		if (mFilterValueTo == null) {
			StringBuffer where = new StringBuffer("(");
			// Each value becomes one comparison, and the comparisons are joined with OR. For
			// example, values {"yesterday","now"} with "=" give "(ML.TIMESTAMP = '…' OR
			// ML.TIMESTAMP = '…' )".
			for (int i = 0; i < mFilterValues.length; i++) {
				where.append("ML.TIMESTAMP ");
				where.append(mFilterOperator);
				where.append(" '");
				where.append(computeTimeFromFilterValue(mFilterValues[i]));
				where.append("' ");
				if (i < (mFilterValues.length - 1)) {
					where.append(" OR ");
				}
			}
			where.append(")");
			return where.toString();
		} else if (mFilterValues.length == 1) {
			// An open upper end leaves only the lower bound. If both ends are "*", there is no
			// clause at all.
			if (mFilterValueTo.equals("*")) {
				return mFilterValues[0].equals("*") ? null : "ML.TIMESTAMP >= '" + escapeLiteral(mFilterValues[0]) + "' ";
			}
			if (mFilterValues[0].equals("*")) {
				return "ML.TIMESTAMP <= '" + escapeLiteral(mFilterValueTo) + "' ";
			}
			// Between values are only escaped, not passed through computeTimeFromFilterValue, so
			// relative words are not resolved here.
			return "ML.TIMESTAMP >= '" + escapeLiteral(mFilterValues[0]) + "' AND " + "ML" + ".TIMESTAMP <= '" + escapeLiteral(mFilterValueTo) + "' ";
		} else {
			return null;
		}

	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Resolves a filter value to a timestamp string. "now" becomes the current second with .999
	 * milliseconds. The relative day words become 23:59:59.999 local time on that day. Any other
	 * value is parsed after its fraction is forced to .999. A value ending in 12:30:45.123 comes
	 * out ending in 12:30:45.999999.
	 */
	protected String computeTimeFromFilterValue(String timestamp) {
		Date from;
		if (mDateFormatInput == null) {
			mDateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		}
		if (mDateFormatOutput == null) {
			mDateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		}

		if (timestamp.equals("now")) {
			from = new Date(System.currentTimeMillis());
			timestamp = mDateFormatOutput.format(from);
			// Drops the milliseconds so that the whole current second is included.
			timestamp = timestamp.substring(0, timestamp.lastIndexOf("."));
			timestamp = timestamp + ".999";
			try {
				from = mDateFormatInput.parse(timestamp);
			} catch (Exception e) {
				from = new Date(System.currentTimeMillis());
			}
		} else if (timestamp.equals("yesterday")) {
			Calendar calendar = Calendar.getInstance();
			// Moves the date back first and then pins the time of day, so the result is the last
			// millisecond of that day in the default time zone.
			calendar.add(Calendar.DATE, -1);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			from = calendar.getTime();
		} else if (timestamp.equals("2 days ago")) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -2);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			from = calendar.getTime();
		} else if (timestamp.equals("1 week ago")) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -7);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			from = calendar.getTime();
		} else if (timestamp.equals("2 weeks ago")) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -14);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			from = calendar.getTime();
		} else if (timestamp.equals("1 month ago")) {
			Calendar calendar = Calendar.getInstance();
			// Calendar keeps the day within the shorter month, so going back from the 31st lands
			// on that month's last day.
			calendar.add(Calendar.MONTH, -1);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			from = calendar.getTime();
		} else {
			try {
				// A value without "." makes substring throw, and the catch below then uses the
				// current time instead.
				timestamp = timestamp.substring(0, timestamp.lastIndexOf("."));
				timestamp = timestamp + ".999";
				from = mDateFormatInput.parse(timestamp);
			} catch (Exception e) {
				from = new Date(System.currentTimeMillis());
			}
		}

		// The three extra digits give six fractional digits, the finest moment of that
		// millisecond.
		return mDateFormatOutput.format(from) + "999";
	}

	/**
	 * Parses the first filter value as a full timestamp and subtracts duration milliseconds from
	 * it. For example, 3600000 from 12:00:00.000 gives 11:00:00.000999. A duration of -1 yields
	 * the epoch start, and a value that fails to parse, such as "now", falls back to the current
	 * time.
	 */
	protected String computeTimeToFilterValue(long duration) {
		Date from;
		Date to;
		if (mDateFormatInput == null) {
			mDateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		}
		if (mDateFormatOutput == null) {
			mDateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		}
		try {
			from = mDateFormatInput.parse(mFilterValues[0]);
		} catch (Exception e) {
			from = new Date(System.currentTimeMillis());
		}
		if (duration != -1) {
			to = new Date(from.getTime() - duration);
		} else {
			to = new Date(0);
		}
		return mDateFormatOutput.format(to) + "999";
	}
}
