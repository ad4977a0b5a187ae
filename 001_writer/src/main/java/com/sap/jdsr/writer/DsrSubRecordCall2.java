package com.sap.jdsr.writer;

/** Internal class of one sub record call 2
  * @see DsrRecordAbstract
 */
public class DsrSubRecordCall2 extends DsrRecordAbstract implements DsrISubRecordCall2Ex
{
  /** Call time defined by user
    */
  private int callTime = 0;
  /** Receive time defined by user
    */
  private int receiveTime = 0;
  /** Sent bytes defined by user
    */
  private int sentBytes = 0;
  /** Received bytes defined by user
    */
  private int receivedBytes = 0;
  /** Number of calls defined by user
    */
  private int numberOfCalls = 0;
  /** Module name defined by user
   */
  private String moduleName = null;
  /** Function name defined by user
    */
  private String functionName = null;
  /** Additional information defined by user
    */
  private String addInfo = null;
  /** Module type defined by user
   */
  private String moduleType = null;
  /** Module name defined by user
   */
  private byte[] moduleNameByte = null;
  /** Function name defined by user
   */
  private byte[] functionNameByte = null;
  /** Additional information defined by user
   */
  private byte[] addInfoByte = null;
  /** Module type defined by user
   */
  private byte[] moduleTypeByte = null;
  /** Length of the sub record header (label and record length)
   */
  final static private int l1 = 6;
  /** Clear all attributes
    */
  public void clear()
  {
    callTime = 0;
    receiveTime = 0;
    sentBytes = 0;
    receivedBytes = 0;
    numberOfCalls = 0;
    moduleName = null;
    functionName = null;
    addInfo = null;
    moduleType = null;
    moduleNameByte = null;
    functionNameByte = null;
    addInfoByte = null;
    moduleTypeByte = null;
  }
  /** Indicates if this sub record was really used
    * @returns  true if the sub record is valid
    */
  public boolean isValid()
  {
    // Validity depends only on the module name. Records without it are neither written nor counted
    // by DsrRecordSet.
    return (null != moduleName);
  }
  /** get call time
   */
  public int getCallTime()
  {
    return callTime;
  }
  /** set call time
   */
  public void setCallTime(int calltime)
  {
    callTime = calltime;
  }
  /** get receive time
   */
  public int getReceiveTime()
  {
    return receiveTime;
  }
  /** set receive time
   */
  public void setReceiveTime(int receivetime)
  {
    this.receiveTime = receivetime;
  }
  /** get sent bytes
   */
  public int getSentBytes()
  {
    return sentBytes;
  }
  /** set sent bytes
   */
  public void setSentBytes(int sentbytes)
  {
    this.sentBytes = sentbytes;
  }
  /** get received bytes
   */
  public int getReceivedBytes()
  {
    return receivedBytes;
  }
  /** set received bytes
   */
  public void setReceivedBytes(int receivedbytes)
  {
    this.receivedBytes = receivedbytes;
  }
  /** get number of calls
   */
  public int getNumberOfCalls()
  {
    return numberOfCalls;
  }
  /** set number of calls
   */
  public void setNumberOfCalls(int numberOfCalls)
  {
    this.numberOfCalls = numberOfCalls;
  }
  /** get module name
   */
  public String getModuleName()
  {
    return moduleName;
  }
  /** set module name
   */
  public boolean setModuleName(String modulename)
  {
    if (null == modulename)
    {
      return false;
    }
    this.moduleName = modulename;
    // Uses the platform default charset. The length field carries the byte count.
    moduleNameByte = modulename.getBytes();
    return true;
  }
  /** get function name
   */
  public String getFunctionName()
  {
    return functionName;
  }
  /** set function name
    */
  public boolean setFunctionName(String functionname)
  {
    if (null == functionname)
    {
      return false;
    }
    this.functionName = functionname;
    functionNameByte = functionname.getBytes();
    return true;
  }
  /** get additional info
    */
  public String getAddInfo()
  {
    return addInfo;
  }
  /** set additional info
    */
  public boolean setAddInfo(String addinfo)
  {
    // Unlike call record 1, null is rejected and the old value is kept, so only clear() removes
    // additional info.
    if (null == addinfo)
    {
      return false;
    }
    this.addInfo = addinfo;
    addInfoByte = addinfo.getBytes();
    return true;
  }
  /** get module type
   */
  public String getModuleType()
  {
    return moduleType;
  }
  /** set module type
    */
  public boolean setModuleType(String moduleType)
  {
    if (null == moduleType)
    {
      return false;
    }
    this.moduleType = moduleType;
    moduleTypeByte = moduleType.getBytes();
    return true;
  }
  /** Get data of sub record into buffer.
      * This function avoids a copy operation and does complete formatting.
      * @param  buf     buffer for data
      * @param  offset  offset in the buffer behind the last entry
      * @return         0 for error, or filled length in buffer
     */
  protected int getData(byte[] buf, int offset)
  {
    int pos = offset;
    try
    {
      // Same 6-byte header as call record 1, but with a different label, so the reader can tell
      // the two kinds apart.
      DsrAdmin.int2FourByte(456787654, buf, pos);
      pos += l1;
      // Numeric fields use the same 6-byte layout and ids as call record 1, and are omitted when
      // zero.
      if (0 != callTime)
      {
        buf[pos] = 16;
        pos++;
        buf[pos] = 0;
        pos++;
        DsrAdmin.int2FourByte(callTime, buf, pos);
        pos += 4;
      }
      if (0 != receiveTime)
      {
        buf[pos] = 22;
        pos++;
        buf[pos] = 0;
        pos++;
        DsrAdmin.int2FourByte(receiveTime, buf, pos);
        pos += 4;
      }
      if (0 != sentBytes)
      {
        buf[pos] = 23;
        pos++;
        buf[pos] = 0;
        pos++;
        DsrAdmin.int2FourByte(sentBytes, buf, pos);
        pos += 4;
      }
      if (0 != receivedBytes)
      {
        buf[pos] = 21;
        pos++;
        buf[pos] = 0;
        pos++;
        DsrAdmin.int2FourByte(receivedBytes, buf, pos);
        pos += 4;
      }
      if (0 != numberOfCalls)
      {
        buf[pos] = 20;
        pos++;
        buf[pos] = 0;
        pos++;
        DsrAdmin.int2FourByte(numberOfCalls, buf, pos);
        pos += 4;
      }
      if (null != moduleName)
      {
        if (null == moduleNameByte)
        {
          moduleNameByte = moduleName.getBytes();
        }
        // String fields take an id, type 2, a 2-byte byte count, then the bytes. The order ends
        // with module type, after additional info.
        buf[pos] = 25;
        pos++;
        buf[pos] = 2;
        pos++;
        DsrAdmin.int2TwoByte(moduleNameByte.length, buf, pos);
        pos += 2;
        System.arraycopy(moduleNameByte, 0, buf, pos, moduleNameByte.length);
        pos += moduleNameByte.length;
      }
      if (null != functionName)
      {
        if (null == functionNameByte)
        {
          functionNameByte = functionName.getBytes();
        }
        buf[pos] = 24;
        pos++;
        buf[pos] = 2;
        pos++;
        DsrAdmin.int2TwoByte(functionNameByte.length, buf, pos);
        pos += 2;
        System.arraycopy(functionNameByte, 0, buf, pos, functionNameByte.length);
        pos += functionNameByte.length;
      }
      if (null != addInfo)
      {
        if (null == addInfoByte)
        {
          addInfoByte = addInfo.getBytes();
        }
        buf[pos] = 2;
        pos++;
        buf[pos] = 2;
        pos++;
        DsrAdmin.int2TwoByte(addInfoByte.length, buf, pos);
        pos += 2;
        System.arraycopy(addInfoByte, 0, buf, pos, addInfoByte.length);
        pos += addInfoByte.length;
      }
      if (null != moduleType)
      {
        if (null == moduleTypeByte)
        {
          moduleTypeByte = moduleType.getBytes();
        }
        buf[pos] = 32;
        pos++;
        buf[pos] = 2;
        pos++;
        DsrAdmin.int2TwoByte(moduleTypeByte.length, buf, pos);
        pos += 2;
        System.arraycopy(moduleTypeByte, 0, buf, pos, moduleTypeByte.length);
        pos += moduleTypeByte.length;
      }
      // For example, numberOfCalls 2, module "M1" and function "F" give 6 + 6 + (4 + 2) + (4 + 1)
      // = 23.
      DsrAdmin.int2TwoByte(pos - offset, buf, offset + 4);
    }
    catch (Exception e)
    {
      // A buffer too short, or any other exception, yields 0, which DsrRecordSet adds as nothing.
      // Partly written bytes remain in buf.
      return 0;
    }
    return pos - offset;
  }
}
