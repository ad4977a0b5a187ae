package com.sap.jdsr.writer;

/** A passport with client, connection and variable entries, passed on in
  * the net format of version 3
  * @see DsrPassport
 */
public interface DsrIPassportEx extends DsrIPassport
{
  public void setExEntry(DsrIPassportExEntry entry) throws DsrExceptionFormat;
  public DsrIPassportExEntry[] getExEntry(DsrIPassportExEntry entryFilter) throws DsrExceptionNotSpecified;
  public DsrIPassportExEntry[] getAllEntry() throws DsrExceptionNotSpecified;
  public DsrIPassportExEntry[] clearEntry(DsrIPassportExEntry entryFilter) throws DsrExceptionNotSpecified;
  public void clearAllEntryEx();
  public void clearAllEntry();
  public void setByPassportEx(DsrIPassportEx passport) throws DsrExceptionFormat;
  public void setByCertEx(DsrISubRecordCertEx subRecord) throws DsrExceptionFormat;
  public byte[] getNetPassportEx() throws DsrExceptionFormat;
}
