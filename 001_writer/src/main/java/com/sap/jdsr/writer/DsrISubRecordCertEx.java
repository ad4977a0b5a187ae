/*
 * Adds client, connection id and counter, and the variable entries that a version 3 net passport
 * carries.
 */
package com.sap.jdsr.writer;

/** The certificate record with client, connection and variable entries
  * @see DsrIRecordSetEx#getCertRecordExByNumber(int)
 */
public interface DsrISubRecordCertEx extends DsrISubRecordCert
{
  public String getClient();
  public boolean setClient(String client);
  public String getConnectionId();
  public boolean setConnectionId(String connectionid);
  public int getConnectionCounter();
  public void setConnectionCounter(int connectioncounter);
  /**
   * DsrSubRecordCert throws unless the entry has a key and type 2 or 3, and it replaces any entry
   * of equal type and key.
   */
  public void setExEntry(DsrIPassportExEntry entry) throws DsrExceptionFormat;
  public DsrIPassportExEntry[] getExEntry(DsrIPassportExEntry entryFilter) throws DsrExceptionNotSpecified;
}
