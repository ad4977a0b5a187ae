package com.sap.sdb.webdav.storage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

public class GUIDGenerator
{
  // for filling the first bytes (mySize - 12) we use regular randomness
  private Random myRandom;
  private byte[] myINetAddress;
  private int mySize;

  public GUIDGenerator(int size)
  {
    // The GUID is laid out as (size - 12) random bytes, 4 address bytes and an 8-byte time, so 14
    // leaves at least 2 random bytes; size 16 gives 4 + 4 + 8.
    if (size < 14)
    {
      throw new RuntimeException("Size of GUID must be >= 14");
    }

    mySize = size;

    myRandom = new Random(System.currentTimeMillis());

    try
    {
      // Only the first 4 address bytes go into each GUID, whatever the address length.
      myINetAddress = InetAddress.getLocalHost().getAddress();
    }
    catch (UnknownHostException e)
    {
      // take this address as last fallback solution
      myINetAddress = new byte[] { 127, 0, 0, 1 };
    }
  }

  public int getSize()
  {
    return mySize;
  }

  public byte[] nextGUIDBytes()
  {
    // remember the array length of the final GUID, so that we avoid allocation
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(mySize);
    DataOutputStream out = new DataOutputStream(byteStream);

    try
    {
      byte[] rand = new byte[mySize - 12];
      myRandom.nextBytes(rand);
      // write the random part first
      out.write(rand, 0, mySize - 12);

      // next, write the last part
      out.write(myINetAddress, 0, 4);

      // Written big-endian as 8 bytes, filling the last 8 positions.
      out.writeLong(System.currentTimeMillis());
    }
    catch (IOException e)
    {
      throw new RuntimeException("Unable to generate the next GUID");
    }

    return byteStream.toByteArray();
  }

  public GUID nextGUID()
  {
    GUID guid = new GUID(mySize);
    guid.setBytes(nextGUIDBytes());
    return guid;
  }
}
