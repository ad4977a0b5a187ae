package com.sap.jdsr.writer;

/** Administration of one component: its names, visibility, static data and
  * the buffer admin writing its statistic files.
  * @see DsrAdmin#getComponentAdmin(String)
 */
public class DsrComponentAdmin
{
  /** component name as given by the application
    */
  private String orgComponentName = null;
  /** converted and valid component name
    */
  private String componentName = null;
  /** visible for the watcher
    */
  private boolean visible = false;
  /** static data of the component
    */
  private DsrIComponentStaticData staticData = null;
  /** writes the statistic files
    */
  private DsrBufferAdmin bufferAdmin = null;
  /** Constructor
    * @param compName  component name
    * @param convName  converted and valid component name
    */
  protected DsrComponentAdmin(String compName, String convName)
  {
    orgComponentName = compName;
    componentName = convName;
    bufferAdmin = new DsrBufferAdmin(convName);
  }
  /** get the converted component name
    */
  public String getComponentName()
  {
    return componentName;
  }
  /** get the component name as given by the application
    */
  public String getOrgComponentName()
  {
    return orgComponentName;
  }
  /** Indicates if the component is visible
    */
  public boolean isVisible()
  {
    return visible;
  }
  /** set the visibility of the component
    * @see DsrAdmin#getActive()
    */
  public void setVisibleFlag(boolean visible)
  {
    this.visible = visible;
    DsrAdmin.setLastChangeTime();
  }
  /** set static data of the component
    * @return  false if the data is null
    */
  public boolean setComponentStaticData(DsrIComponentStaticData statData)
  {
    if (null == statData)
    {
      return false;
    }
    staticData = statData;
    DsrAdmin.setLastChangeTime();
    return true;
  }
  /** get the buffer admin writing the statistic files
    */
  protected DsrBufferAdmin getBufferAdmin()
  {
    return bufferAdmin;
  }
}
