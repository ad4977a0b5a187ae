package com.sap.jdsr.writer;

/** Creates the record sets and passport entries of the writer
 */
public class DsrFactory
{
  /** Create a record set for a component
    * @param componentName  component name, converted into a valid one
    * @return  the record set; it writes nothing if the name is not valid
    */
  public static DsrIRecordSetEx makeRecordSet(String componentName)
  {
    return new DsrRecordSet(componentName, DsrAdmin.convertToValidComponentName(componentName));
  }
  /** Create an empty passport entry, which as filter matches all entries
    */
  public static DsrIPassportExEntry makeExEntry()
  {
    return new DsrPassportExEntry();
  }
}
