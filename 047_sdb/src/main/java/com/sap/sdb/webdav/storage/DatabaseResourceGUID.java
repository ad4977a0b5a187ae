/*
 * Defines database resource identifiers sized by the generator's GUID_LENGTH, plus three fixed
 * identifiers. The static block writes a zero-filled buffer into each, setting the last byte to 1
 * and then 2 before the second and third setBytes calls.
 */
package com.sap.sdb.webdav.storage;

import java.util.Arrays;

public class DatabaseResourceGUID
    extends GUID {

    public static DatabaseResourceGUID ROOT_GUID = new DatabaseResourceGUID();
    public static DatabaseResourceGUID DELETED_ITEMS_GUID = new DatabaseResourceGUID();
    public static DatabaseResourceGUID TRASH_GUID = new DatabaseResourceGUID();

    static {
        byte[] b = ROOT_GUID.getBytes();
        Arrays.fill( b, (byte)0);
        ROOT_GUID.setBytes(b);

        b[b.length-1] = 1;
        DELETED_ITEMS_GUID.setBytes(b);

        b[b.length-1] = 2;
        TRASH_GUID.setBytes(b);
    }

  public DatabaseResourceGUID() {
      super( DatabaseResourceGUIDGenerator.GUID_LENGTH);
  }

}
