/*
 * Holds one text value as a Java String, as length-prefixed modified UTF-8 bytes, or as both,
 * converting between the two lazily and caching the result in the fields. Each constructor fills
 * one form, and getString, getUTF, getUTFLength and equals build the missing form on first use.
 * The hash code either comes from the String or is supplied by the caller, so byte-built instances
 * can skip decoding. equals compares the encoded bytes, including the two-byte length prefix,
 * while hashCode uses the supplied value or the String's hash.
 */
package com.sap.sdb.msgServer.util;

import java.io.UTFDataFormatException;

public class StreamString
{
  private String m_string;
  private byte m_UTFBuf[];
  private int m_hashCode;
  private boolean m_isHashCodeDefined;

  public StreamString(String str)
  {
    m_string = str;
    m_UTFBuf = null;
    m_hashCode = str.hashCode();
    m_isHashCodeDefined = true;
  }

  public StreamString(byte[] UTFByteArray)
  {
    m_string = null;
    m_UTFBuf = UTFByteArray;
    m_hashCode = 0;
    m_isHashCodeDefined = false;
  }

  public StreamString(byte[] UTFByteArray, int hashCodeValue)
  {
    m_string = null;
    m_UTFBuf = UTFByteArray;
    m_hashCode = hashCodeValue;
    m_isHashCodeDefined = true;
  }

  /**
   * Encodes each char separately, so surrogate halves become three bytes each. Char 0 fails the
   * first test and becomes two bytes, 0xC0 0x80. For example, 'é' (0xE9) becomes 0xC3 0xA9. The
   * scratch buffer allows three bytes per char, the maximum any branch writes.
   */
  private void convertIntoUTF()
  {
    int strlen = m_string.length();
    char charr[] = new char[strlen];
    m_string.getChars(0, strlen, charr, 0);
    byte[] buf = new byte[strlen * 3];
    int count = 0;
    for (int i = 0; i < strlen; i++) {
      int c = charr[i];
      if ((c >= 0x0001) && (c <= 0x007F))
        buf[count++] = (byte)c;
      else if (c > 0x07FF) {
        buf[count++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
        buf[count++] = (byte)(0x80 | ((c >>  6) & 0x3F));
        buf[count++] = (byte)(0x80 | ((c >>  0) & 0x3F));
      } else {
        buf[count++] = (byte)(0xC0 | ((c >>  6) & 0x1F));
        buf[count++] = (byte)(0x80 | ((c >>  0) & 0x3F));
      }
    }
    // Prefixes the byte count in big-endian order. For example, 300 bytes gives the prefix 0x01
    // 0x2C.
    m_UTFBuf = new byte[2 + count];
    m_UTFBuf[0] = (byte)((count >>> 8) & 0xFF);
    m_UTFBuf[1] = (byte)((count >>> 0) & 0xFF);
    System.arraycopy(buf, 0, m_UTFBuf, 2, count);
  }

  private void convertUTFIntoString()
    throws UTFDataFormatException
  {
    int utflen = m_UTFBuf.length - 2;
    // Every decoded char uses at least one byte, so utflen chars is always enough room.
    char[] str = new char[utflen];
    int count = 0, strlen = 0;
    int c, char2, char3;
    while (count < utflen) {
      c = (m_UTFBuf[2 + count] & 0xff);
      // Selects the form by the lead byte's high nibble. Continuation nibbles 8 to 11 and nibble
      // 15 reach default and are rejected.
      switch (c >> 4) {
      case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
        count++;
        str[strlen++] = (char)c;
        break;
      case 12: case 13:
        count += 2;
        if (count > utflen)
          throw new UTFDataFormatException();
        char2 = m_UTFBuf[2 + count-1];
        if ((char2 & 0xC0) != 0x80)
          throw new UTFDataFormatException();
        str[strlen++] = (char)(((c & 0x1F) << 6) |
                               ((char2 & 0x3F)));
        break;
      case 14:
        count += 3;
        if (count > utflen)
          throw new UTFDataFormatException();
        char2 = m_UTFBuf[2 + count-2];
        char3 = m_UTFBuf[2 + count-1];
        if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
          throw new UTFDataFormatException();
        str[strlen++] = (char)(((c     & 0x0F) << 12) |
                               ((char2 & 0x3F) << 6)  |
                               ((char3 & 0x3F) << 0));
        break;
      default:
        throw new UTFDataFormatException();
      }
    }
    m_string = new String(str, 0, strlen);
  }

  public static StreamString create(String str)
  {
    return (str == null) ? null : new StreamString(str);
  }

  public boolean equals(Object anObject)
  {
    if (this == anObject) return true;
    if (!(anObject instanceof StreamString)) return false;

    // Encodes this side first so that a String-built instance can be compared with a byte-built
    // one.
    if (m_UTFBuf == null) convertIntoUTF();
    byte otherBuf[] = ((StreamString) anObject).getUTF();
    if (m_UTFBuf.length != otherBuf.length) return false;

    for (int i = 0; i < m_UTFBuf.length; i++) {
      if (m_UTFBuf[i] != otherBuf[i]) return false;
    }
    return true;
  }

  public String getString()
  {
    if (m_string == null) {
      try {
        convertUTFIntoString();
      } catch (UTFDataFormatException e) {
        // Wraps the checked decoding error so that callers of getString and toString need no
        // throws clause.
        throw new IllegalStateException("Malformed UTF data", e);
      }
    }
    return m_string;
  }

  public String toString()
  {
    return getString();
  }

  public static String getString(StreamString str)
  {
    return (str == null) ? null : str.getString();
  }
  
  public byte [] getUTF()
  {
    if (m_UTFBuf == null)
    {
    	convertIntoUTF();
    }
    return m_UTFBuf;
  }
  
  public int getUTFLength()
  {
    if (m_UTFBuf == null)
    {
    	convertIntoUTF();
    }
    
    return m_UTFBuf.length;
  }

  public int hashCode() {
    if (!m_isHashCodeDefined) {
      // Decodes the bytes if needed, so a malformed buffer surfaces here as IllegalStateException.
      m_hashCode = getString().hashCode();
      m_isHashCodeDefined = true;
    }
    return m_hashCode;
  }

  public void setHashCode(int hashCode) {
    m_hashCode = hashCode;
    m_isHashCodeDefined = true;
  }
}
