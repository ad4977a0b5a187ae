/*
 * Holds a from/to index pair that is validated when built: both ends must be non-negative and from
 * must not exceed to. getSize gives the difference of the ends, and checkLength tests both ends
 * against a total length.
 */
package com.sap.sdb.webdav.storage;

public class Range
{
  private long myFromIndex;
  private long myToIndex;

  public Range(long from,
               long to) throws InvalidRangeException
  {
    myFromIndex = from;
    myToIndex = to;
    // Validation runs after both fields are set, so a bad pair throws before the object can be
    // used.
    check();
  }

  public long getFromIndex()
  {
    return myFromIndex;
  }

  public long getToIndex()
  {
    return myToIndex;
  }

  public long getSize()
  {
    // For example, Range(2, 5) gives 3 and Range(4, 4) gives 0.
    return myToIndex - myFromIndex;
  }

  public void checkLength(long totalLength) throws InvalidRangeException
  {
    // Both ends may equal totalLength. With totalLength 10, Range(3, 10) passes and Range(3, 11)
    // throws.
    if ((myFromIndex <= totalLength) && (myToIndex <= totalLength))
    {
      return;
    }
    throw new InvalidRangeException("<from> or <to> out of range");
  }

  private void check() throws InvalidRangeException
  {
    if (myFromIndex < 0)
    {
      throw new InvalidRangeException("<from> is smaller than 0");
    }
    if (myToIndex < 0)
    {
      throw new InvalidRangeException("<to> is smaller than 0");
    }
    if (myFromIndex > myToIndex)
    {
      throw new InvalidRangeException("<from> is greater than <to>");
    }
  }

  public String toString()
  {
    return getFromIndex() + "-" + getToIndex();
  }
}
