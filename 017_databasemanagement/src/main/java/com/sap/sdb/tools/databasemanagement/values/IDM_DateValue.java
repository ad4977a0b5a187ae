/*
 * Declares a date value that can be set from a Date, from another date value, or from text parsed
 * with a given format. It is printed either with its default text or with a chosen
 * SimpleDateFormat, and the shared pattern instances are meant to be passed to those methods.
 */
package com.sap.sdb.tools.databasemanagement.values;

import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public interface IDM_DateValue extends IDM_Value {

	public static final SimpleDateFormat DM_DATE_FORMAT_YYYYMMDDHHHHMMSS = new SimpleDateFormat("yyyyMMddHHHHmmss");
	public static final SimpleDateFormat DM_DATE_FORMAT_YYYYMMDDHHMMSS = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * For example, this pattern prints a four-digit year, then a dash-separated date, a space, and
	 * a colon-separated 24-hour time.
	 */
	public static final SimpleDateFormat DM_DATE_FORMAT_YYYY_MM_DD_HH_MM_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DM_DATE_FORMAT_YYYYMMDD = new SimpleDateFormat("yyyyMMdd");
	public static final SimpleDateFormat DM_DATE_FORMAT_HHMMSS = new SimpleDateFormat("HHmmss");
	public static final SimpleDateFormat DM_DATE_FORMAT_YYYYMMDD_HHMMSS = new SimpleDateFormat("yyyyMMdd HHmmss");
	
	/**
	 * Uses the default locale's date-time style, unlike the fixed patterns above.
	 */
	public static final DateFormat DATEFORMAT = DateFormat.getDateTimeInstance();
	
	/**
	 * Shared instance built by the no-argument constructor.
	 */
	public static final IDM_DateValue UNKNOWN = new DM_DateValue();

	public Date getValue();

	public String getText();

	public String getText(SimpleDateFormat format);

	public void setValue(Date value);

	public void setValue(IDM_DateValue value);

	public void setValue(String text, SimpleDateFormat format);

}
