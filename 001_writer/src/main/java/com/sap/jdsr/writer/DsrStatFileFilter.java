package com.sap.jdsr.writer;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;

/** FileFilter getting only statistic files
 */
public class DsrStatFileFilter implements FileFilter, Comparator
{
  /** component name
   */
  private String componentName = null;
  /** constant which defines the length of the fixed part behind the component name:
   * +5: "_java"<BR>
   * +10: numeric part<BR>
   * +4: ".txt" or ".six"<BR>
   */
  final static int totalExtentionLength = 5+10+4;
  /** Constructor.
    * @param c name of component
    */
  DsrStatFileFilter(String c)
  {
    componentName = c;
  }
  /** Test if file is correct statistical file.
    */
  public boolean accept(File pathname)
  {
    int l = 0;
    int e = 0;
    int s = 0;
    int i = 0;
    if (null == pathname)
    {
      return false;
    }
    if (null == componentName)
    {
      return false;
    }
    if (!pathname.isFile())
    {
      return false;
    }
    String n = pathname.getName();
    l = n.length();
    // Needs at least one character before the fixed 19-character tail, so the component part can
    // never be empty.
    if (totalExtentionLength >= l)
    {
      return false;
    }
    // For example, "ABC_java2403202410.txt" has length 22, so the component part ends at 3.
    e = l-totalExtentionLength;
    // The component prefix must match exactly, including case.
    if (0 != n.substring(0,e).compareTo(componentName))
    {
      return false;
    }
    s = e;
    e = s + "_java".length();
    if (0 != n.substring(s,e).compareTo("_java"))
    {
      return false;
    }
    s = e;
    e = s + 10;
    for (i = s;i < e;i++)
    {
      if (!Character.isDigit(n.charAt(i)))
      {
        return false;
      }
    }
    s = e;
    e = s +".txt".length();
    if ((0 != n.substring(s,e).compareTo(".txt")) && (0 != n.substring(s,e).compareTo(".six")))
    {
        return false;
    }
    return true;
  }
  /**
   * compares two statistic file names by the date and hour in their numeric part
   * @see File
   */
  public int compare(Object o1, Object o2)
  {
    // Assumes both names passed accept(). Otherwise substring or parseInt throws.
    String name1 = ((File)o1).getName();
    String name2 = ((File)o2).getName();
    int s1 = name1.length() - totalExtentionLength + "_java".length();
    int e1 = s1 + 2;
    int s2 = name2.length() - totalExtentionLength + "_java".length();
    int e2 = s2 + 2;
    // The digits are read as DDMMYYYYHH, with 31-day months and 12-month years, which keeps the
    // order. For example, "2403202410" gives 576 + 2232 + 18070272 + 10 = 18073090. The sum stays
    // far below int overflow, so i1 - i2 is safe to return.
    int i1 = Integer.parseInt(name1.substring(s1,e1)) * 24;
    int i2 = Integer.parseInt(name2.substring(s2,e2)) * 24;
    s1 = e1;
    e1 = s1 + 2;
    s2 = e2;
    e2 = s2 + 2;
    i1 += Integer.parseInt(name1.substring(s1,e1)) * 31 * 24;
    i2 += Integer.parseInt(name2.substring(s2,e2)) * 31 * 24;
    s1 = e1;
    e1 = s1 + 4;
    s2 = e2;
    e2 = s2 + 4;
    i1 += Integer.parseInt(name1.substring(s1,e1)) * 31 * 24 * 12;
    i2 += Integer.parseInt(name2.substring(s2,e2)) * 31 * 24 * 12;
    s1 = e1;
    e1 = s1 + 2;
    s2 = e2;
    e2 = s2 + 2;
    i1 += Integer.parseInt(name1.substring(s1,e1));
    i2 += Integer.parseInt(name2.substring(s2,e2));
    return i1 - i2;
  }
}
