package com.sap.jdsr.writer;

import java.util.Vector;

/** Internal class to put together all DSRs from a certain component
  * @see DsrRecordAbstract
 */
public class DsrRecordSet extends DsrRecordAbstract implements DsrIRecordSetEx
{
  /** Name of component
    */
  private String componentName = null;
  /** Responsible  DsrComponentAdmin class
   */
  private DsrComponentAdmin ca = null;
  /** Main record
   */
  private DsrMainRecord mainRecord = new DsrMainRecord();
  /** Cert record
   */
  private DsrSubRecordCert certRecord = new DsrSubRecordCert();
  /** Vector of call record 1
    */
  private Vector call1RecordVector = new Vector(5,5);
  /** Vector of call record 2
    */
  private Vector call2RecordVector = new Vector(5,5);
  /** Vector of cert record extra
   */
  private Vector certExRecordVector = new Vector(5,5);
  /** Constructor
    * @param c              component name
    * @param convertedname  converted component name, used as the name of this record set
    */
  protected DsrRecordSet(String c, String convertedname)
  {
    // The converted name, not c, is kept here and returned by getComponentName().
    componentName = convertedname;
    // write() checks ca for null and then refuses to write, so this set is not flushed if no
    // component admin was obtained.
    ca = DsrAdmin.getCreateComponentAdmin(c, convertedname);
  }
  /** Clear all records
    */
  public void clear()
  {
    // Entries stay in the vectors, so indices remain usable. Cleared call records report isValid()
    // false, so they are skipped on output and not counted.
    mainRecord.clear();
    certRecord.clear();
    int j = call1RecordVector.size();
    for (int i = 0; i < j; i++)
    {
      ((DsrSubRecordCall1) call1RecordVector.elementAt(i)).clear();
    }
    j = call2RecordVector.size();
    for (int i = 0; i < j; i++)
    {
      ((DsrSubRecordCall2) call2RecordVector.elementAt(i)).clear();
    }
    j = certExRecordVector.size();
    for (int i = 0; i < j; i++)
    {
      ((DsrSubRecordCert) certExRecordVector.elementAt(i)).clear();
    }
  }
  /** Indicates if the main record is valid
    * @returns  true if the main record is valid
    */
  public boolean isValid()
  {
    return mainRecord.isValid();
  }
  /** get component name 
    * @return component name of this record set
    */
  public String getComponentName()
  {
    return componentName;
  }
  /** get main record
   */
  public DsrIMainRecord getMainRecord()
  {
    return mainRecord;
  }
  /** get cert record
   */
  public DsrISubRecordCert getCertRecord()
  {
    return certRecord;
  }
  /** get call record 1
   *
   * @pararm number  0..n
   */
  public DsrISubRecordCall1 getCall1RecordByNumber(int number)
  {
    int i = 0;
    int s = call1RecordVector.size();
    // A negative number is rejected with null. Any other number is served, creating records as
    // needed.
    if (0 > number)
    {
      return null;
    }
    if (number < s)
    {
      return (DsrSubRecordCall1) call1RecordVector.elementAt(number);
    }
    // The vector is padded up to the requested index. For example, number 3 on an empty vector
    // adds four empty records, at indices 0 to 3. Only the ones later given a component name are
    // written.
    for (i = s; i <= number; i++)
    {
      call1RecordVector.add(new DsrSubRecordCall1());
    }
    return (DsrSubRecordCall1) call1RecordVector.elementAt(number);
  }
  /** get the current count of call 1 records
    * @returns 0 .. n
    */
  public int getCurrentCall1RecordCount()
  {
    // Counts valid entries only, not the vector size. After getCall1RecordByNumber(3) with only
    // index 3 named, this returns 1.
    int s = call1RecordVector.size();
    int c = 0;
    for (int i = 0; i < s; i++)
    {
      if (((DsrSubRecordCall1) call1RecordVector.elementAt(i)).isValid())
      {
        c++;
      }
    }
    return c;
  }
  /** clear all call1 records
   */
  public void clearAllCall1Records()
  {
    // Removes the entries themselves, so numbering restarts at 0. Records handed out earlier are
    // no longer part of this set.
    call1RecordVector.clear();
  }
  /** get call record 2
   *
   * @pararm number  0..n
   */
  public DsrISubRecordCall2 getCall2RecordByNumber(int number)
  {
    int i = 0;
    int s = call2RecordVector.size();
    if (0 > number)
    {
      return null;
    }
    if (number < s)
    {
      return (DsrSubRecordCall2) call2RecordVector.elementAt(number);
    }
    for (i = s; i <= number; i++)
    {
      call2RecordVector.add(new DsrSubRecordCall2());
    }
    return (DsrSubRecordCall2) call2RecordVector.elementAt(number);
  }
  /** get the current count of call 2 records
   * @returns 0 .. n
   */
  public int getCurrentCall2RecordCount()
  {
    int s = call2RecordVector.size();
    int c = 0;
    for (int i = 0; i < s; i++)
    {
      if (((DsrSubRecordCall2) call2RecordVector.elementAt(i)).isValid())
      {
        c++;
      }
    }
    return c;
  }
  /** clear all call2 records
   */
  public void clearAllCall2Records()
  {
    call2RecordVector.clear();
  }
  /** Write DSR records.
    * @return           indicator for write success
    */
  public boolean write()
  {
    if (!isValid())
    {
      return false;
    }
    // write() returns false here if no component admin was obtained in the constructor.
    if (null == ca)
    {
      return false;
    }
    return ca.getBufferAdmin().write(this);
  }
  /** Get data of whole record set into buffer.
      * In buffer can be multiple DSR-Records of any kind.
      * This function avoids a copy operation and does complete formatting.
      * @param  buf     buffer for data
      * @param  offset  offset in the buffer behind the last entry
      * @return         0 for error, or filled length in buffer
      * @see DsrRecordSet
     */
  protected int getData(byte[] buf, int offset)
  {
    int i = 0;
    int j = 0;
    int loff = offset;
    // The main record is mandatory. If it fails or writes nothing, the whole set reports 0.
    if (0 >= (i = mainRecord.getData(buf, loff)))
    {
      return 0;
    }
    loff += i;
    if (certRecord.isValid())
    {
      // Output order is fixed: main, cert, extra certs, call 1, call 2. A sub record that fails
      // adds 0 and is left out without aborting the set.
      loff += certRecord.getData(buf, loff);
    }
    j = certExRecordVector.size();
    for (i = 0; i < j; i++)
    {
      DsrSubRecordCert cert = (DsrSubRecordCert) certExRecordVector.elementAt(i);
      if (cert.isValid())
      {
        loff += cert.getData(buf, loff);
      }
    }
    j = call1RecordVector.size();
    for (i = 0; i < j; i++)
    {
      DsrSubRecordCall1 c1 = (DsrSubRecordCall1) call1RecordVector.elementAt(i);
      if (c1.isValid())
      {
        loff += c1.getData(buf, loff);
      }
    }
    j = call2RecordVector.size();
    for (i = 0; i < j; i++)
    {
      DsrSubRecordCall2 c2 = (DsrSubRecordCall2) call2RecordVector.elementAt(i);
      if (c2.isValid())
      {
        loff += c2.getData(buf, loff);
      }
    }
    // Total bytes written from offset, over all records of the set.
    return loff - offset;
  }
  /** get cert record extra
   *
   * @pararm number  0..n
   */
  public DsrISubRecordCertEx getCertRecordExByNumber(int number)
  {
    int i = 0;
    int s = certExRecordVector.size();
    if (0 > number)
    {
      return null;
    }
    if (number < s)
    {
      // Extra cert records use the same class as the single cert record.
      return (DsrSubRecordCert) certExRecordVector.elementAt(number);
    }
    for (i = s; i <= number; i++)
    {
      certExRecordVector.add(new DsrSubRecordCert());
    }
    return (DsrSubRecordCert) certExRecordVector.elementAt(number);
  }
  /** clear all certEx records
   */
  public void clearAllCertExRecords()
  {
    certExRecordVector.clear();
  }
  /** get the current count of certEx records
   * @returns 0 .. n
   */
  public int getCurrentCertExRecordCount()
  {
    int s = certExRecordVector.size();
    int c = 0;
    for (int i = 0; i < s; i++)
    {
      if (((DsrSubRecordCert) certExRecordVector.elementAt(i)).isValid())
      {
        c++;
      }
    }
    return c;
  }
}
