/*
 * Base class for database keys. createFromStream reads one tag byte, creates the matching key
 * class and lets that object read the rest of its own data. The base readFromStream and
 * writeToStream always throw, so any key class used with streams must override them.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIndex;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;

import java.io.IOException;

public abstract class
  AnyKey
  implements com.sap.sdb.minDB.dataAccessInterface.DatabaseKey
{
    /**
     * Tag values that createFromStream reads as the first byte to choose the concrete key class.
     */
    static final int CHAR_KEY       = 1;
    static final int NUM_KEY        = 2;
    static final int NUM_NUM_KEY    = 3;
    static final int MULTI_CHAR_KEY = 4;
    static final int MULTI_COL_KEY  = 5;
    static final int MULTI_NUM_KEY  = 6;
  

    public abstract int compareTo ( Object compKey );
    static AnyKey createFromStream ( DatabaseInputStream stream )
      throws IOException
    {
        AnyKey key;
        switch ( stream.readByte() )
        {
        case CHAR_KEY  : key = new PrimaryCharKey(); break;
        case NUM_KEY   : key = new PrimaryNumKey(); break;
        case NUM_NUM_KEY : key = new PrimaryNumNumKey(); break;
        case MULTI_CHAR_KEY : key = new MultiCharKey(); break;
        case MULTI_COL_KEY  : key = new MultiColKey(); break;
        case MULTI_NUM_KEY  : key = new MultiNumKey(); break;
        // An unknown tag returns null without reading further, so callers must check for null.
        default : return null;
        }
        
        key.readFromStream ( stream );
        return key;
    }
    
    public int  getIndexNo    ()
    {
        // The default key belongs to no index; other key classes may override this.
        return DatabaseIndex.NIL_INDEX_NO;
    }
    public abstract boolean isGreaterStopKey     ( DatabaseKey stopKey );
    void readFromStream ( DatabaseInputStream stream )
      throws IOException
    {
        throw new IOException ( "AnyKey.readFromStream not supported: " + stream.toString() );
    }
    public abstract String  toString()
    ;
    void writeToStream ( DatabaseOutputStream stream )
      throws IOException
    {
        throw new IOException ( "AnyKey.writeToStream not supported: " + stream.toString() );
    }
}
