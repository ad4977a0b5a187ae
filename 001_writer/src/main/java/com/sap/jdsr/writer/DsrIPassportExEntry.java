package com.sap.jdsr.writer;

/** One variable entry of a passport: a key and its value, as system (type 2)
  * or application (type 3) entry. Used as filter too, where unset parts match all.
  * @see DsrFactory#makeExEntry()
 */
public interface DsrIPassportExEntry
{
  public int getEntryType();
  public void setEntryType(int entryType);
  public String getKey();
  public void setKey(String key);
  public String getValue();
  public void setValue(String value);
  /** build the net representation of the entry
    * @throws DsrExceptionFormat  if the entry has no key or cannot be encoded
    */
  public void makeNetRepresentation() throws DsrExceptionFormat;
  public byte[] getNetRepresentation();
  public int getNetRepresentationSize();
}
