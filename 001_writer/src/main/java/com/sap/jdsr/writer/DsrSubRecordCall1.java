package com.sap.jdsr.writer;

/** Internal class of one sub record call 1
  * @see DsrRecordAbstract
 */
public class DsrSubRecordCall1 extends DsrRecordAbstract implements DsrISubRecordCall1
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
  /** Component type defined by user; may be null
    */
  private String componentType = null;
  /** Component name defined by user
    */
  private String componentName = null;
  /** Destination defined by user
    */
  private String destination = null;
  /** Additional information defined by user
    */
  private String addInfo = null;
  /** Component type defined by user; may be null
   */
  private byte[] componentTypeByte = null;
  /** Component name defined by user
   */
  private byte[] componentNameByte = null;
  /** Destination defined by user
   */
  private byte[] destinationByte = null;
  /** Additional information defined by user
   */
  private byte[] addInfoByte = null;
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
    componentType = null;
    componentName = null;
    destination = null;
    addInfo = null;
    componentTypeByte = null;
    componentNameByte = null;
    destinationByte = null;
    addInfoByte = null;
  }
  /** Indicates if this sub record was really used
    * @returns  true if the sub record is valid
    */
  public boolean isValid()
  {
    // Validity depends only on the component name. A record with counters set but no name is
    // neither written nor counted by DsrRecordSet.
    return (null != componentName);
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
  public void setNumberOfCalls(int numberofcalls)
  {
    this.numberOfCalls = numberofcalls;
  }
  /** get component type
   */
  public String getComponentType()
  {
    return componentType;
  }
  /** set component type
   */
  public boolean setComponentType(String componenttype)
  {
    if (null == componenttype)
    {
        return false;
    }
    this.componentType = componenttype;
    // Uses the platform default charset. The byte length, not the character count, goes into the
    // length field.
    componentTypeByte = componenttype.getBytes();
    return true;
  }
  /** get destination
   */
  public String getDestination()
  {
    return destination;
  }
  /** set destination
   */
  public boolean setDestination(String dest)
  {
    if (null == dest)
    {
      return false;
    }
    this.destination = dest;
    destinationByte = dest.getBytes();
    return true;
  }
  /** get component name
   */
  public String getComponentName()
  {
    return componentName;
  }
  /** set component name
   */
  public boolean setComponentName(String componentname)
  {
    // The previous name is overwritten before the check, so a failed conversion leaves the record
    // invalid even if it was valid before.
    componentName = DsrAdmin.convertToValidComponentName(componentname);
    if (null == componentName)
    {
      return false;
    }
    componentNameByte = componentName.getBytes();
    return true;
  }
  /** get addition info
   */
  public String getAddInfo()
  {
    return addInfo;
  }
  /** set additional info
   */
  public boolean setAddInfo(String addinfo)
  {
    // null is accepted and always returns true. It removes the field from the output, since
    // getData tests addInfo, not addInfoByte.
    this.addInfo = addinfo;
    if (null != addinfo)
    {
      addInfoByte = addinfo.getBytes();
    }
    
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
      // A 4-byte record label, followed by a 2-byte record length that is filled in at the end.
      DsrAdmin.int2FourByte(345676543, buf, pos);
      // Skips the length slot, which is backfilled once the total is known.
      pos += l1;
      // Numeric fields are written only when nonzero, so zero means absent. Each one takes 6
      // bytes: a field id, type byte 0, then a 4-byte value.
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
      if (null != componentType)
      {
        // Rebuilds the byte form if only the string is set.
        if (null == componentTypeByte)
        {
          componentTypeByte = componentType.getBytes();
        }
        // String fields take a field id, type byte 2, a 2-byte byte count, then the bytes. Field
        // order is fixed and must match the reader.
        buf[pos] = 18;
        pos++;
        buf[pos] = 2;
        pos++;
        DsrAdmin.int2TwoByte(componentTypeByte.length, buf, pos);
        pos += 2;
        System.arraycopy(componentTypeByte, 0, buf, pos, componentTypeByte.length);
        pos += componentTypeByte.length;
      }
      if (null != componentName)
      {
        if (null == componentNameByte)
        {
          componentNameByte = componentName.getBytes();
        }
        buf[pos] = 17;
        pos++;
        buf[pos] = 2;
        pos++;
        DsrAdmin.int2TwoByte(componentNameByte.length, buf, pos);
        pos += 2;
        System.arraycopy(componentNameByte, 0, buf, pos, componentNameByte.length);
        pos += componentNameByte.length;
      }
      if (null != destination)
      {
        if (null == destinationByte)
        {
          destinationByte = destination.getBytes();
        }
        buf[pos] = 19;
        pos++;
        buf[pos] = 2;
        pos++;
        DsrAdmin.int2TwoByte(destinationByte.length, buf, pos);
        pos += 2;
        System.arraycopy(destinationByte, 0, buf, pos, destinationByte.length);
        pos += destinationByte.length;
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
      // The length counts the 6-byte header too. For example, callTime set and name "ABC" gives 6
      // + 6 + (4 + 3) = 19.
      DsrAdmin.int2TwoByte(pos - offset, buf, offset + 4);
    }
    catch (Exception e)
    {
      // Any exception, such as a buffer too short for the data, yields 0. Bytes already written to
      // buf are not undone.
      return 0;
    }
    return pos - offset;
  }
}
