/*
 * Declares the records of one component that are written in one go: a main record, a cert record,
 * and numbered call1, call2 and certEx records, each kind with its own count and clear-all method.
 */
package com.sap.jdsr.writer;

/** All records of one component which are written together
  * @see DsrFactory#makeRecordSet(String)
 */
public interface DsrIRecordSetEx
{
  public void clear();
  public boolean isValid();
  public String getComponentName();
  public DsrIMainRecord getMainRecord();
  public DsrISubRecordCert getCertRecord();
  public DsrISubRecordCall1 getCall1RecordByNumber(int number);
  public int getCurrentCall1RecordCount();
  public void clearAllCall1Records();
  public DsrISubRecordCall2 getCall2RecordByNumber(int number);
  public int getCurrentCall2RecordCount();
  public void clearAllCall2Records();
  /**
   * Reports success as a boolean; the example stops when it gets false.
   */
  public boolean write();
  public DsrISubRecordCertEx getCertRecordExByNumber(int number);
  public void clearAllCertExRecords();
  public int getCurrentCertExRecordCount();
}
