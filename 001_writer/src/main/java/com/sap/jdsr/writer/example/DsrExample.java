/*
 * Writes one record set of the component "Example", holding a main record and a first call1
 * record, through the factory. It then reads every file in the component directory back and walks
 * its records by the length stored in each record header.
 */
package com.sap.jdsr.writer.example;

import java.io.File;
import java.io.RandomAccessFile;

import com.sap.jdsr.writer.DsrAdmin;
import com.sap.jdsr.writer.DsrFactory;
import com.sap.jdsr.writer.DsrIMainRecord;
import com.sap.jdsr.writer.DsrIRecordSetEx;

/** Example: writes one statistic record of the component "Example" into the
  * directory given by -Ddsr.root and reads the written file back.
 */
public class DsrExample
{
  public static void main(String[] args) throws Exception
  {
    DsrIRecordSetEx recordSet = DsrFactory.makeRecordSet("Example");
    DsrIMainRecord main = recordSet.getMainRecord();
    main.setStartTime();
    main.setAction("example action");
    main.setUserId("USER");
    main.setNewTransId();
    main.setRespTime(42);
    recordSet.getCall1RecordByNumber(0).setComponentName("Called");
    if (!recordSet.write())
    {
      System.out.println("Nothing written; is -D" + DsrAdmin.dsrPathSystemProperty + " set?");
      return;
    }
    File[] files = new File(DsrAdmin.getComponentDirectory("Example")).listFiles();
    for (int i = 0; i < files.length; i++)
    {
      RandomAccessFile f = new RandomAccessFile(files[i], "r");
      byte[] b = new byte[(int) f.length()];
      f.readFully(b);
      f.close();
      System.out.println(files[i] + ": " + b.length + " bytes");
      // records: 4 byte record id and 2 byte record length
      for (int pos = 0; pos < b.length; pos += DsrAdmin.twoByte2Int(b, pos + 4))
      {
        // The stored length includes the header, so the loop steps straight to the next record.
        // For example, a cert record holding only a trace flag is 6 header bytes plus 6 field
        // bytes, so the next record starts 12 bytes on.
        System.out.println("  record " + DsrAdmin.fourByte2Int(b, pos) + ", " + DsrAdmin.twoByte2Int(b, pos + 4) + " bytes");
      }
    }
  }
}
