/*
 * Holds a size as a Double in the inherited value field together with the unit it was given in, or
 * null when unknown. Every read converts from the stored unit to a requested unit through a
 * two-level switch over bytes, KB, MB, GB and pages. The factor is 1024 between byte units, and a
 * page is a fixed 8 KB. The text, long and percentage methods all build on that conversion.
 */
package com.sap.sdb.tools.databasemanagement.internal.values;

import com.sap.sdb.tools.databasemanagement.values.IDM_PercentageValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Size value; units are 0 = bytes, 1 = KB, 2 = MB, 3 = GB, 4 = pages
 */
public class DM_SizeValue extends DM_Value implements IDM_SizeValue {

	/**
	 * Page size used by the pages conversions; pageBytes must stay equal to pageKB times 1024, or
	 * the byte and KB routes give different page counts.
	 */
	private long pageKB = 8;
	private long pageBytes = 8192;
	/**
	 * Changed only when a number is actually stored, so it stays DM_SIZE_UNIT_UNKNOWN until then
	 * and keeps its old unit when a setter marks the value unknown.
	 */
	private int unit = DM_SIZE_UNIT_UNKNOWN;
	
	public DM_SizeValue() {
		super();
	}
	
	public DM_SizeValue(long value, int unit) {
		super();
		setValue(value, unit);
	}
	
	public DM_SizeValue(double value, int unit) {
		super();
		setValue(value, unit);
	}
	
	public DM_SizeValue(String value, int unit) {
		super();
		setValue(value, unit);
	}
	
	public DM_SizeValue(String value) {
		super();
		setValue(value);
	}
	
	public DM_SizeValue(IDM_SizeValue value) {
		super();
		setValue(value);
	}

	public Double getValue() {
		return getValue(unit);
	}
	
	public Double getValue(int newUnit) {
		if (!isUnknown()) {
			return new Double(doubleValue(newUnit));
		} else {
			return null;
		}
	}
	
	public double doubleValue() {
		return doubleValue(unit);
	}
	
	/**
	 * Converts the stored number from its own unit to newUnit. For example, 3 MB in pages is 3 *
	 * 1024 / 8 = 384, and 16384 bytes in pages is 16384 / 8192 = 2. If either unit is not one of
	 * the five, the stored number is returned unchanged.
	 */
	public double doubleValue(int newUnit) {
		if (!isUnknown()) {
			double d = ((Double)value).doubleValue();
			switch (unit) {
				case DM_SIZE_UNIT_BYTE: {
					switch (newUnit) {
						case DM_SIZE_UNIT_BYTE: {
							return d;
						}
						case DM_SIZE_UNIT_KB: {
							return (d / 1024.0);
						}
						case DM_SIZE_UNIT_MB: {
							return (d / 1024.0 / 1024.0);
						}
						case DM_SIZE_UNIT_GB: {
							return (d / 1024.0 / 1024.0 / 1024.0);
						}
						case DM_SIZE_UNIT_PAGES: {
							return (d / pageBytes);
						}
					}
					break;
				}
				case DM_SIZE_UNIT_KB: {
					switch (newUnit) {
						case DM_SIZE_UNIT_BYTE: {
							return (d * 1024.0);
						}
						case DM_SIZE_UNIT_KB: {
							return d;
						}
						case DM_SIZE_UNIT_MB: {
							return (d / 1024.0);
						}
						case DM_SIZE_UNIT_GB: {
							return (d / 1024.0 / 1024.0);
						}
						case DM_SIZE_UNIT_PAGES: {
							return (d / pageKB);
						}
					}
					break;
				}
				case DM_SIZE_UNIT_MB: {
					switch (newUnit) {
						case DM_SIZE_UNIT_BYTE: {
							return (d * 1024.0 * 1024.0);
						}
						case DM_SIZE_UNIT_KB: {
							return (d * 1024.0);
						}
						case DM_SIZE_UNIT_MB: {
							return d;
						}
						case DM_SIZE_UNIT_GB: {
							return (d / 1024.0);
						}
						case DM_SIZE_UNIT_PAGES: {
							return ((d * 1024.0) / pageKB);
						}
					}
					break;
				}
				case DM_SIZE_UNIT_GB: {
					switch (newUnit) {						
						case DM_SIZE_UNIT_BYTE: {
							return (d * 1024.0 * 1024.0 * 1024.0);
						}
						case DM_SIZE_UNIT_KB: {
							return (d * 1024.0 * 1024.0);
						}
						case DM_SIZE_UNIT_MB: {
							return (d * 1024.0);
						}
						case DM_SIZE_UNIT_GB: {
							return d;
						}
						case DM_SIZE_UNIT_PAGES: {
							return ((d * 1024.0 * 1024.0) / pageKB);
						}
					}
					break;
				}				
				case DM_SIZE_UNIT_PAGES: {
					switch (newUnit) {
						case DM_SIZE_UNIT_BYTE: {
							return (d * pageBytes);
						}
						case DM_SIZE_UNIT_KB: {
							return (d * pageKB);
						}
						case DM_SIZE_UNIT_MB: {
							return ((d * pageKB) / 1024.0);
						}
						case DM_SIZE_UNIT_GB: {
							return ((d * pageKB) / 1024.0 / 1024.0);
						}
						case DM_SIZE_UNIT_PAGES: {
							return d;
						}
					}
					break;
				}
			}
			return d;
		} else {
			return DM_SIZE_VALUE_UNKNOWN;
		}
	}
	
	public long longValue() {
		return longValue(unit);
	}
	
	/**
	 * Truncates toward zero, so 1536 bytes asked for in KB gives 1.5 and then 1.
	 */
	public long longValue(int newUnit) {
		Double d = getValue(newUnit);
		if (d != null) {
			return d.longValue();
		}
		return DM_SIZE_VALUE_UNKNOWN;
	}
	
	public int getUnit() {
		return unit;
	}

	public String getText() {
		return getText(DM_SIZE_UNIT_KB);
	}
	
	/**
	 * Bytes, KB and pages round to whole numbers, and MB and GB keep two decimals, using the
	 * default locale's grouping. So 1536 KB shown in MB reads "1.50 MB", and 2048 bytes shown in
	 * KB reads "2 KB". An unrecognised unit falls through to the inherited text.
	 */
	public String getText(int newUnit) {
		if (!isUnknown()) {
			Object[] objs = {new Double(getValue(newUnit).doubleValue())};			
			switch (newUnit) {
				case DM_SIZE_UNIT_BYTE: {
					return MessageFormat.format("{0,number,#,##0} Bytes", objs);
				}
				case DM_SIZE_UNIT_KB: {
					return MessageFormat.format("{0,number,#,##0} KB", objs);
				}
				case DM_SIZE_UNIT_MB: {
					return MessageFormat.format("{0,number,#,##0.00} MB", objs);
				}
				case DM_SIZE_UNIT_GB: {
					return MessageFormat.format("{0,number,#,##0.00} GB", objs);
				}
				case DM_SIZE_UNIT_PAGES: {
					return MessageFormat.format("{0,number,#,##0} Pages", objs);
				}
			}
		}
		return super.getText();
	}

	/**
	 * format is spliced into the MessageFormat pattern as a number subformat, so it must be a
	 * valid DecimalFormat pattern such as "0.0", which gives for example "1.5 MB".
	 */
	public String getText(int newUnit, String format) {
		if (!isUnknown()) {
			Object[] objs = {new Double(getValue(newUnit).doubleValue())};			
			switch (newUnit) {
				case DM_SIZE_UNIT_BYTE: {
					return MessageFormat.format("{0,number," + format + "} Bytes", objs);
				}
				case DM_SIZE_UNIT_KB: {
					return MessageFormat.format("{0,number," + format + "} KB", objs);
				}
				case DM_SIZE_UNIT_MB: {
					return MessageFormat.format("{0,number," + format + "} MB", objs);
				}
				case DM_SIZE_UNIT_GB: {
					return MessageFormat.format("{0,number," + format + "} GB", objs);
				}
				case DM_SIZE_UNIT_PAGES: {
					return MessageFormat.format("{0,number," + format + "} Pages", objs);
				}
			}
		}
		return super.getText();
	}

	
	public String getTextWithoutUnit(int newUnit) {
		if (!isUnknown()) {
			Object[] objs = {new Double(getValue(newUnit).doubleValue())};			
			switch (newUnit) {
				case DM_SIZE_UNIT_BYTE: {
					return MessageFormat.format("{0,number,#,##0}", objs);
				}
				case DM_SIZE_UNIT_KB: {
					return MessageFormat.format("{0,number,#,##0}", objs);
				}
				case DM_SIZE_UNIT_MB: {
					return MessageFormat.format("{0,number,#,##0.00}", objs);
				}
				case DM_SIZE_UNIT_GB: {
					return MessageFormat.format("{0,number,#,##0.00}", objs);
				}
				case DM_SIZE_UNIT_PAGES: {
					return MessageFormat.format("{0,number,#,##0}", objs);
				}
			}
		}
		return super.getText();
	}

	/**
	 * Unlike the other text methods this does not switch on newUnit, so an unrecognised unit
	 * prints the stored number as it is.
	 */
	public String getTextWithoutUnit(int newUnit, String format) {
		if (!isUnknown()) {
			Object[] objs = {new Double(getValue(newUnit).doubleValue())};			
			return MessageFormat.format("{0,number," + format + "}", objs);
		}
		return super.getText();
	}	

	/**
	 * Compares in KB on both sides, so 1 MB of a 4096 KB total is 1024 * 100 / 4096 = 25 percent.
	 */
	public IDM_PercentageValue getPercentage(IDM_SizeValue all) {
		return getPercentage(all.getValue(DM_SIZE_UNIT_KB).doubleValue(), DM_SIZE_UNIT_KB);
	}

	/**
	 * all must already be in newUnit; the quotient goes to DM_PercentageValue, which clamps it to
	 * 0 through 100.
	 */
	public IDM_PercentageValue getPercentage(double all, int newUnit) {
		return new DM_PercentageValue((getValue(newUnit).doubleValue() * 100.0) / all);
	}
	
	/**
	 * A value equal to DM_SIZE_VALUE_UNKNOWN marks the size unknown instead of being stored.
	 */
	public void setValue(long value, int unit) {
		if (value != DM_SIZE_VALUE_UNKNOWN) {
			this.value = new Double(value);
			this.unit = unit;
		} else {
			this.value = null;
		}
	}

	public void setValue(double value, int unit) {
		if (value != DM_SIZE_VALUE_UNKNOWN) {
			this.value = new Double(value);
			this.unit = unit;
		} else {
			this.value = null;
		}
	}

	/**
	 * Parses with the default locale's NumberFormat, which reads a leading number and ignores what
	 * follows. In an English locale "1,024" gives 1024 and "512 " gives 512. Text without a
	 * leading number makes the value unknown and leaves the unit as it was.
	 */
	public void setValue(String value, int unit) {
		if (value != null) {
			NumberFormat f = NumberFormat.getNumberInstance();
			Number n = null;
			try {
				n = f.parse(value);
				this.value = new Double(n.doubleValue());
				this.unit = unit;
			} catch (ParseException e) {
				this.value = null;
			}
		} else {
			this.value = null;
		}
	}

	/**
	 * Reads the unit from the upper-cased suffix and parses the rest, so "512 kb" gives 512 KB.
	 * The suffix must match exactly: "100 BYTES" matches none, which leaves v null and the value
	 * unknown.
	 */
	public void setValue(String value) {
		String v = null;
		int u = DM_SIZE_UNIT_UNKNOWN;
		String s = value.toUpperCase();		
		if (s.endsWith("BYTE")) {
			v = s.substring(0, s.length() - "BYTE".length());
			u = DM_SIZE_UNIT_BYTE;
		}
		else if (s.endsWith("KB")) {
			v = s.substring(0, s.length() - "KB".length());
			u = DM_SIZE_UNIT_KB;
		}
		else if (s.endsWith("MB")) {
			v = s.substring(0, s.length() - "MB".length());
			u = DM_SIZE_UNIT_MB;
		}
		else if (s.endsWith("GB")) {
			v = s.substring(0, s.length() - "GB".length());
			u = DM_SIZE_UNIT_GB;
		}
		else if (s.endsWith("PAGES")) {
			v = s.substring(0, s.length() - "PAGES".length());
			u = DM_SIZE_UNIT_PAGES;
		}
		setValue(v, u);
	}	

	public void setValue(IDM_SizeValue value) {
		if (value != null) {
			if (!value.isUnknown()) {
				this.value = new Double(value.getValue().doubleValue());
				this.unit = value.getUnit();
			} else {
				this.value = null;
			}
		} else {
			this.value = null;
		}
	}	
	
	/**
	 * Compares the stored number with the other's getValue in that value's own unit, without
	 * converting; unknown equals only another unknown size.
	 */
	public boolean equals(Object o) {
		if (!isUnknown()) {
			if (o != null) {
				if (o instanceof IDM_SizeValue) {
					return this.value.equals(((IDM_SizeValue)o).getValue());
				}
			}
		} else {
			if (o instanceof IDM_SizeValue) {
				return (((IDM_SizeValue)o).getValue() == null);
			}
		}
		return false;
	}
	
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}
	
	public String toString() {
		return getText();
	}
	
}
