/*
 * Declares the certificate fields that a passport carries; DsrSubRecordCert implements it.
 */
package com.sap.jdsr.writer;

/** The certificate record of a record set; the data of a passport
  * @see DsrIRecordSetEx#getCertRecord()
 */
public interface DsrISubRecordCert
{
  public void clear();
  public boolean isValid();
  public int getTraceFlag();
  public void setTraceFlag(int traceflag);
  public String getCompName();
  /**
   * In DsrSubRecordCert a null name is refused with false and the old one is kept, and isValid
   * holds only while a component name is set.
   */
  public boolean setCompName(String compname);
  public int getService();
  public void setService(int service);
  public String getUserId();
  public boolean setUserId(String userid);
  public String getAction();
  public boolean setAction(String action);
  public int getActionType();
  public void setActionType(int actiontype);
  public String getPrevCompName();
  public boolean setPrevCompName(String prevcompname);
  public String getTransId();
  public boolean setTransId(String transid);
}
