package com.sap.jdsr.writer;

/** A passport: the certificate data of an activity which is passed on to
  * called components in its net format of 185 bytes (version 2)
  * @see DsrPassport
 */
public interface DsrIPassport
{
  public void clear();
  public boolean isValid();
  public byte[] getNetPassport();
  public boolean setByNetPassport(byte[] netPassport);
  public void setByPassport(DsrIPassport passport);
  public void setByCert(DsrISubRecordCert cert);
  public DsrISubRecordCert getSubRecordCert();
  public boolean setTransId(String transid);
  public String getTransId();
}
