package com.sap.jdsr.writer;

/** Static data of a component, kept by its <code>DsrComponentAdmin</code>
  * @see DsrComponentAdmin#setComponentStaticData(DsrIComponentStaticData)
 */
public interface DsrIComponentStaticData
{
}
