package com.sap.jdsr.writer;

/** Internal base class of all records and record sets which are written
  * into the statistic files
 */
public abstract class DsrRecordAbstract
{
  /** Clear all attributes
    */
  public abstract void clear();
  /** Indicates if the record was really used
    * @returns  true if the record is valid
    */
  public abstract boolean isValid();
  /** Get data of the record into buffer.
    * @param  buf     buffer for data
    * @param  offset  offset in the buffer behind the last entry
    * @return         0 for error, or filled length in buffer
    */
  protected abstract int getData(byte[] buf, int offset);
}
