package com.sap.jdsr.writer;

import java.util.Vector;

/** Internal class of the sub record cert; the base of the passport
  * @see DsrRecordAbstract
  * @see DsrPassport
 */
public class DsrSubRecordCert extends DsrRecordAbstract implements DsrISubRecordCertEx
{
  /** Trace flag defined by user
    */
  private int traceFlag = 0;
  /** Component name defined by user
    */
  private String compName = null;
  /** Service defined by user
    */
  private int service = 0;
  /** User id defined by user
    */
  private String userId = null;
  /** Action defined by user
    */
  private String action = null;
  /** Action type defined by user
    */
  private int actionType = 0;
  /** Previous component name defined by user
    */
  private String prevCompName = null;
  /** Transaction id defined by user
    */
  private String transId = null;
  /** Client defined by user
    */
  private String client = null;
  /** Connection id defined by user
    */
  private String connectionId = null;
  /** Connection counter defined by user
    */
  private int connectionCounter = 0;
  /** Variable entries (DsrIPassportExEntry)
    */
  private Vector entries = new Vector(5,5);
  /** Length of the sub record header (label and record length)
   */
  final static private int l1 = 6;
  /** Clear all attributes
    */
  public void clear()
  {
    traceFlag = 0;
    compName = null;
    service = 0;
    userId = null;
    action = null;
    actionType = 0;
    prevCompName = null;
    transId = null;
    client = null;
    connectionId = null;
    connectionCounter = 0;
    entries.clear();
  }
  /** Indicates if this sub record was really used
    * @returns  true if the sub record is valid
    */
  public boolean isValid()
  {
    return (null != compName);
  }
  public int getTraceFlag()
  {
    return traceFlag;
  }
  public void setTraceFlag(int traceflag)
  {
    traceFlag = traceflag;
  }
  public String getCompName()
  {
    return compName;
  }
  public boolean setCompName(String compname)
  {
    if (null == compname)
    {
      return false;
    }
    compName = compname;
    return true;
  }
  public int getService()
  {
    return service;
  }
  public void setService(int service)
  {
    this.service = service;
  }
  public String getUserId()
  {
    return userId;
  }
  public boolean setUserId(String userid)
  {
    if (null == userid)
    {
      return false;
    }
    userId = userid;
    return true;
  }
  public String getAction()
  {
    return action;
  }
  public boolean setAction(String action)
  {
    if (null == action)
    {
      return false;
    }
    this.action = action;
    return true;
  }
  public int getActionType()
  {
    return actionType;
  }
  public void setActionType(int actiontype)
  {
    actionType = actiontype;
  }
  public String getPrevCompName()
  {
    return prevCompName;
  }
  public boolean setPrevCompName(String prevcompname)
  {
    if (null == prevcompname)
    {
      return false;
    }
    prevCompName = prevcompname;
    return true;
  }
  public String getTransId()
  {
    return transId;
  }
  public boolean setTransId(String transid)
  {
    if (null == transid)
    {
      return false;
    }
    transId = transid;
    return true;
  }
  public String getClient()
  {
    return client;
  }
  public boolean setClient(String client)
  {
    if (null == client)
    {
      return false;
    }
    this.client = client;
    return true;
  }
  public String getConnectionId()
  {
    return connectionId;
  }
  public boolean setConnectionId(String connectionid)
  {
    if (null == connectionid)
    {
      return false;
    }
    connectionId = connectionid;
    return true;
  }
  public int getConnectionCounter()
  {
    return connectionCounter;
  }
  public void setConnectionCounter(int connectioncounter)
  {
    connectionCounter = connectioncounter;
  }
  /** Copy the fields of another cert record
    */
  public void setBySubRecordCert(DsrISubRecordCert cert)
  {
    if (null == cert)
    {
      return;
    }
    traceFlag = cert.getTraceFlag();
    compName = cert.getCompName();
    service = cert.getService();
    userId = cert.getUserId();
    action = cert.getAction();
    actionType = cert.getActionType();
    prevCompName = cert.getPrevCompName();
    transId = cert.getTransId();
  }
  /** Copy the fields and entries of another cert record
    */
  public void setByCertEx(DsrISubRecordCertEx cert) throws DsrExceptionFormat
  {
    if (null == cert)
    {
      return;
    }
    setBySubRecordCert(cert);
    client = cert.getClient();
    connectionId = cert.getConnectionId();
    connectionCounter = cert.getConnectionCounter();
    entries.clear();
    try
    {
      DsrIPassportExEntry[] e = cert.getExEntry(DsrFactory.makeExEntry());
      for (int i = 0; i < e.length; i++)
      {
        setExEntry(e[i]);
      }
    }
    catch (DsrExceptionNotSpecified e)
    {
      throw new DsrExceptionFormat(e.getMessage());
    }
  }
  /** Copy the fields and entries of another passport
    */
  public void setByPassportEx(DsrIPassportEx passport) throws DsrExceptionFormat
  {
    if (null == passport)
    {
      return;
    }
    clear();
    setByCertEx((DsrISubRecordCertEx) passport.getSubRecordCert());
  }
  /** Add an entry, or replace the entry of the same type and key
    * @throws DsrExceptionFormat  if the entry is no system (2) or application (3) entry or has no key
    */
  public void setExEntry(DsrIPassportExEntry entry) throws DsrExceptionFormat
  {
    if ((null == entry) || (null == entry.getKey()) || ((2 != entry.getEntryType()) && (3 != entry.getEntryType())))
    {
      throw new DsrExceptionFormat("Entry needs a key and the type 2 or 3.");
    }
    try
    {
      clearExEntry(entry);
    }
    catch (DsrExceptionNotSpecified e)
    {
      // not thrown, the entry is not null
    }
    entries.add(entry);
  }
  /** Get the entries matching the filter; type 0 and key null of the filter match all
    * @throws DsrExceptionNotSpecified  if the filter is null
    */
  public DsrIPassportExEntry[] getExEntry(DsrIPassportExEntry filter) throws DsrExceptionNotSpecified
  {
    return findExEntry(filter, false);
  }
  /** Remove the entries matching the filter
    * @return  the removed entries
    * @throws DsrExceptionNotSpecified  if the filter is null
    */
  public DsrIPassportExEntry[] clearExEntry(DsrIPassportExEntry filter) throws DsrExceptionNotSpecified
  {
    return findExEntry(filter, true);
  }
  /** Remove all entries
    */
  public void clearExEntry()
  {
    entries.clear();
  }
  private DsrIPassportExEntry[] findExEntry(DsrIPassportExEntry filter, boolean remove) throws DsrExceptionNotSpecified
  {
    if (null == filter)
    {
      throw new DsrExceptionNotSpecified("No entry filter given.");
    }
    Vector found = new Vector();
    for (int i = entries.size() - 1; i >= 0; i--)
    {
      DsrIPassportExEntry e = (DsrIPassportExEntry) entries.elementAt(i);
      if (((0 == filter.getEntryType()) || (filter.getEntryType() == e.getEntryType()))
          && ((null == filter.getKey()) || filter.getKey().equals(e.getKey())))
      {
        found.add(0, e);
        if (remove)
        {
          entries.removeElementAt(i);
        }
      }
    }
    return (DsrIPassportExEntry[]) found.toArray(new DsrIPassportExEntry[found.size()]);
  }
  /** Read a net passport of version 2 or 3.
    * @return  false if the data is no passport
    */
  public boolean setByNetPassport(byte[] net)
  {
    if ((null == net) || (DsrPassport.netExtPassportLen > net.length)
        || (0 != DsrPassport.arrayCmp(net, 0, DsrPassport.eyeCatcher, 0, 4)))
    {
      return false;
    }
    int version = net[4];
    if ((2 != version) && ((3 != version) || (DsrPassport.netExtPassportLenV3 > net.length)))
    {
      return false;
    }
    clear();
    // the trace flag is stored low byte first
    traceFlag = DsrAdmin.oneByte2Int(net, 7) + 256 * DsrAdmin.oneByte2Int(net, 8);
    compName = netString(net, 9, 32);
    service = DsrAdmin.twoByte2Int(net, 41);
    userId = netString(net, 43, 32);
    action = netString(net, 75, 40);
    actionType = DsrAdmin.twoByte2Int(net, 115);
    prevCompName = netString(net, 117, 32);
    transId = netString(net, 149, 32);
    if (3 == version)
    {
      client = netString(net, 181, 3);
      connectionId = netString(net, 184, 32);
      connectionCounter = DsrAdmin.twoByte2Int(net, 216);
      // block pointers count from the end of the fixed part to the first entry behind the block header
      return netEntries(net, 3, DsrAdmin.twoByte2Int(net, 218), DsrAdmin.twoByte2Int(net, 220))
          && netEntries(net, 2, DsrAdmin.twoByte2Int(net, 222), DsrAdmin.twoByte2Int(net, 224));
    }
    return true;
  }
  /** Text of a zero padded field, null if empty
    */
  private static String netString(byte[] net, int pos, int len)
  {
    int l = 0;
    while ((l < len) && (0 != net[pos + l]))
    {
      l++;
    }
    if (0 == l)
    {
      return null;
    }
    try
    {
      return new String(net, pos, l, DsrPassport.stringEncoding);
    }
    catch (Exception e)
    {
      return null;
    }
  }
  /** Read the entries of one block: key and value, each with a two byte length
    */
  private boolean netEntries(byte[] net, int type, int pointer, int size)
  {
    if (0 == size)
    {
      return true;
    }
    int pos = DsrPassport.netExtPassportLenV3 + pointer;
    int end = pos + size - DsrPassport.blockHeaderLen;
    if (end > net.length)
    {
      return false;
    }
    while (pos < end)
    {
      DsrIPassportExEntry e = DsrFactory.makeExEntry();
      e.setEntryType(type);
      if (pos + 2 > end)
      {
        return false;
      }
      int l = DsrAdmin.twoByte2Int(net, pos);
      if (pos + 2 + l > end)
      {
        return false;
      }
      e.setKey(netString(net, pos + 2, l));
      pos += 2 + l;
      if (pos + 2 > end)
      {
        return false;
      }
      l = DsrAdmin.twoByte2Int(net, pos);
      if (pos + 2 + l > end)
      {
        return false;
      }
      e.setValue(netString(net, pos + 2, l));
      pos += 2 + l;
      entries.add(e);
    }
    return true;
  }
  /** Get data of sub record into buffer.
      * @param  buf     buffer for data
      * @param  offset  offset in the buffer behind the last entry
      * @return         0 for error, or filled length in buffer
     */
  protected int getData(byte[] buf, int offset)
  {
    int pos = offset;
    try
    {
      DsrAdmin.int2FourByte(DsrAdmin.recordIdCert, buf, pos);
      pos += l1;
      pos = putInt(buf, pos, DsrAdmin.fieldIdTraceFlag, traceFlag);
      pos = putInt(buf, pos, DsrAdmin.fieldIdService, service);
      pos = putInt(buf, pos, DsrAdmin.fieldIdActionType, actionType);
      pos = putInt(buf, pos, DsrAdmin.fieldIdConnectionCounter, connectionCounter);
      pos = putString(buf, pos, DsrAdmin.fieldIdComponentName, compName);
      pos = putString(buf, pos, DsrAdmin.fieldIdUserId, userId);
      pos = putString(buf, pos, DsrAdmin.fieldIdAction, action);
      pos = putString(buf, pos, DsrAdmin.fieldIdPrecComponentName, prevCompName);
      pos = putString(buf, pos, DsrAdmin.fieldIdTransId, transId);
      pos = putString(buf, pos, DsrAdmin.fieldIdClient, client);
      pos = putString(buf, pos, DsrAdmin.fieldIdConnectionId, connectionId);
      for (int i = 0; i < entries.size(); i++)
      {
        DsrIPassportExEntry e = (DsrIPassportExEntry) entries.elementAt(i);
        pos = putString(buf, pos, (3 == e.getEntryType()) ? DsrAdmin.fieldIdApplicationDataItem : DsrAdmin.fieldIdSystemDataItem,
                        e.getKey() + "=" + ((null == e.getValue()) ? "" : e.getValue()));
      }
      DsrAdmin.int2TwoByte(pos - offset, buf, offset + 4);
    }
    catch (Exception e)
    {
      return 0;
    }
    return pos - offset;
  }
  /** Write a field of type int32 if not 0
    */
  private static int putInt(byte[] buf, int pos, byte id, int value)
  {
    if (0 == value)
    {
      return pos;
    }
    buf[pos] = id;
    buf[pos + 1] = DsrAdmin.fieldTypeInt32;
    DsrAdmin.int2FourByte(value, buf, pos + 2);
    return pos + 6;
  }
  /** Write a field of type string if not null
    */
  private static int putString(byte[] buf, int pos, byte id, String value)
  {
    if (null == value)
    {
      return pos;
    }
    byte[] b = value.getBytes();
    buf[pos] = id;
    buf[pos + 1] = DsrAdmin.fieldTypeString;
    DsrAdmin.int2TwoByte(b.length, buf, pos + 2);
    System.arraycopy(b, 0, buf, pos + 4, b.length);
    return pos + 4 + b.length;
  }
}
