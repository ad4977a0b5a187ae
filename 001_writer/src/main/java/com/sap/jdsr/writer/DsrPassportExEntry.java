/*
 * Holds one variable passport entry and encodes its key and value as two length-prefixed byte
 * strings. The entry type is not encoded, because the reader in DsrSubRecordCert takes it from the
 * block the entry sits in.
 */
package com.sap.jdsr.writer;

/** Internal class of one variable passport entry
  * @see DsrFactory#makeExEntry()
 */
public class DsrPassportExEntry implements DsrIPassportExEntry
{
  /** Entry type: 2 system, 3 application, 0 any (as filter)
    */
  private int entryType = 0;
  /** Key defined by user
    */
  private String key = null;
  /** Value defined by user
    */
  private String value = null;
  /** Key and value, each behind a two byte length
    */
  private byte[] netRepresentation = null;
  public int getEntryType()
  {
    return entryType;
  }
  public void setEntryType(int entrytype)
  {
    entryType = entrytype;
  }
  public String getKey()
  {
    return key;
  }
  public void setKey(String key)
  {
    this.key = key;
  }
  public String getValue()
  {
    return value;
  }
  public void setValue(String value)
  {
    this.value = value;
  }
  /**
   * Must run before getNetRepresentation, which returns null, with a size of 0, until then. A null
   * value is encoded with length 0. Example, with one byte per character: key "ab" and value "xyz"
   * give 4 + 2 + 3 = 9 bytes, with the value length at offset 4 and the value at offset 6.
   */
  public void makeNetRepresentation() throws DsrExceptionFormat
  {
    if (null == key)
    {
      throw new DsrExceptionFormat("Entry without key.");
    }
    try
    {
      byte[] k = key.getBytes(DsrPassport.stringEncoding);
      byte[] v = (null == value) ? new byte[0] : value.getBytes(DsrPassport.stringEncoding);
      netRepresentation = new byte[4 + k.length + v.length];
      DsrAdmin.int2TwoByte(k.length, netRepresentation, 0);
      System.arraycopy(k, 0, netRepresentation, 2, k.length);
      DsrAdmin.int2TwoByte(v.length, netRepresentation, 2 + k.length);
      System.arraycopy(v, 0, netRepresentation, 4 + k.length, v.length);
    }
    catch (java.io.UnsupportedEncodingException e)
    {
      throw new DsrExceptionFormat(e.getMessage());
    }
  }
  public byte[] getNetRepresentation()
  {
    return netRepresentation;
  }
  public int getNetRepresentationSize()
  {
    return (null == netRepresentation) ? 0 : netRepresentation.length;
  }
}
