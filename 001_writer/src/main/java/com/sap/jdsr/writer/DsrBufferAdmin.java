package com.sap.jdsr.writer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Calendar;

/** Writes the record sets of a component into its statistic file of the
  * current hour, component_javaDDMMYYYYHH.txt in the component directory,
  * and deletes the oldest statistic files beyond the allowed count.
  * @see DsrAdmin#getStatFileMaxCount(String)
 */
public class DsrBufferAdmin
{
  /** converted component name
    */
  private String componentName = null;
  /** buffer for the data of one record set
    */
  private byte[] buffer = new byte[65536];
  /** Constructor
    * @param convName  converted and valid component name
    */
  DsrBufferAdmin(String convName)
  {
    componentName = convName;
  }
  /** Write a record set to the statistic file
    * @return  indicator for write success
    */
  public synchronized boolean write(DsrRecordSet recordSet)
  {
    int l = recordSet.getData(buffer, 0);
    if ((0 >= l) || !DsrAdmin.createComponentDirectory(componentName))
    {
      return false;
    }
    File dir = new File(DsrAdmin.getComponentDirectory(componentName));
    Calendar c = Calendar.getInstance(DsrAdmin.timezone);
    String name = componentName + DsrAdmin.dsrJavaFileIndicator
      + two(c.get(Calendar.DAY_OF_MONTH)) + two(c.get(Calendar.MONTH) + 1) + c.get(Calendar.YEAR)
      + two(c.get(Calendar.HOUR_OF_DAY)) + DsrAdmin.dsrStatFileExtention;
    try
    {
      RandomAccessFile f = new RandomAccessFile(new File(dir, name), "rw");
      try
      {
        f.seek(f.length());
        f.write(buffer, 0, l);
      }
      finally
      {
        f.close();
      }
    }
    catch (Exception e)
    {
      if (0 != DsrAdmin.traceFlag) DsrAdmin.trace(componentName, "DsrBufferAdmin: write(): caught exception: " + e.getMessage());
      return false;
    }
    // delete the oldest files beyond the allowed count; a negative count allows any number
    int max = DsrAdmin.getStatFileMaxCount(componentName);
    DsrStatFileFilter filter = new DsrStatFileFilter(componentName);
    File[] files = dir.listFiles(filter);
    if ((0 <= max) && (null != files) && (max < files.length))
    {
      Arrays.sort(files, filter);
      for (int i = 0; i < files.length - max; i++)
      {
        files[i].delete();
      }
    }
    return true;
  }
  /** two digits of a number
    */
  private static String two(int n)
  {
    return (9 < n) ? Integer.toString(n) : "0" + n;
  }
}
