/*
 * Declares the text answer of one command, read in pieces with a position: lines, trimmed lines,
 * fields split by a separator (optionally quoted) and name/value properties. mark/reset and
 * getPos/setPos save and restore the position, and isEndOfData tells when the text is used up.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_Result
{
  public static final String KEY_CONTINUE = "CONTINUE";
  public static final String KEY_END = "END";

  public abstract String getCommand();

  public abstract void setCommand(String cmd);

  public abstract void setData(String data);

  public abstract String readAll();

  public abstract String readLine();

  public abstract String readLineAndTrim();

  public abstract IDM_ResultProperty readProperty();

  /**
   * Same as readProperty, but with the caller choosing the character that splits name from value.
   */
  public abstract IDM_ResultProperty readProperty(char seperator);

  public abstract String readField(char seperator);

  public abstract String readFieldQuoted(char seperator, char quote);

  public abstract void mark();

  public abstract void reset();

  public abstract void skipLine();

  public abstract int getPos();

  public abstract void setPos(int pos);

  /**
   * Controls whether the separator reads treat repeated separators as one.
   */
  public abstract boolean isMultiSeperator();

  public abstract void setMultiSeperator(boolean multi);

  public abstract boolean isEndOfData();
}
