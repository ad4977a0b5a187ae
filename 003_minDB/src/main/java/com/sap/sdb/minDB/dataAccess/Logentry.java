/*
 * Base type for log entries. createFromStream reads a one-byte type tag, builds the matching
 * subclass and lets it read its own fields. The defaults here either do nothing or throw, so a
 * subclass must override readFromStream and writeToStream before it can be read back or written.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseLogentry;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.Console;

import java.io.EOFException;
import java.io.IOException;

class Logentry implements DatabaseLogentry {	
	final static byte LOGENTRY_DELETE_ROW      = (byte)1;			// must correspond to RedoRowLogentry
	final static byte LOGENTRY_REPLACE_ROW     = (byte)2;			// must correspond to RedoRowLogentry
	final static byte LOGENTRY_CREATE_INDEX    = (byte)3;
	final static byte LOGENTRY_CREATE_TABLE    = (byte)4;
	final static byte LOGENTRY_CREATE_TRIGGER  = (byte)5;
	final static byte LOGENTRY_RENAME_TABLE    = (byte)6;
	final static byte LOGENTRY_DROP_OR_CREATE  = (byte)7;
	final static byte LOGENTRY_SEQUENCE        = (byte)8;
	final static byte LOGENTRY_DEL_LARGE_OBJ   = (byte)9;
	final static byte LOGENTRY_TABLE_FILE_UPD  = (byte)10;

	Logentry() {}

	void collectGarbage() throws IOException {
	}
	
	static Logentry createFromStream(Catalog cat, DatabaseInputStream is) throws IOException {
		Logentry logentry = null;	
		try {		
			byte entryType = is.readByte();
			// Types 1 and 2 share one class, which keeps the tag; LOGENTRY_SEQUENCE has no case,
			// so like any unknown tag it ends in IOException.
			switch(entryType) {
			case LOGENTRY_DELETE_ROW:
			case LOGENTRY_REPLACE_ROW:
				logentry = new RedoRowLogentry(cat, entryType); break;
			case LOGENTRY_CREATE_INDEX: 
				logentry = new CreateIndexLogentry(); break;
			case LOGENTRY_CREATE_TABLE: 
				logentry = new CreateTableLogentry(); break;
			case LOGENTRY_CREATE_TRIGGER:
				logentry = new CreateTriggerLogentry(); break;
			case LOGENTRY_RENAME_TABLE:
				logentry = new RenameTableLogentry(); break;
			case LOGENTRY_DEL_LARGE_OBJ:
				logentry = new DeleteLargeObjLogentry(cat); break;
			case LOGENTRY_DROP_OR_CREATE: 
				logentry = new DropCreateLogentry(); break;
			case LOGENTRY_TABLE_FILE_UPD: 
				logentry = new TableFileUpdLogentry(); break;
			default: 
				throw new IOException("Unknown after image log entry type: " + entryType);
			}
			logentry.readFromStream(is);
			return logentry;
		} 
		catch (EOFException e) {;}
		// An EOFException, whether on the tag or inside a subclass's fields, yields null instead
		// of an error.
		return null;	
	}
	
	/////////////////////////////////////////////////////
	//
	//	interface DatabaseLogentry
	//
	/////////////////////////////////////////////////////

	public DatabaseTableRow getRow() {
		return null;
	}
	
	void printContents(Console cons, String offsetString) {
		cons.writeLineFeedAndLine("   " + offsetString + " LOGENTY: " + toString());		
	}

	void readFromStream(DatabaseInputStream is) throws IOException {
		// Reached only by a subclass that does not override it, so reading such an entry fails
		// rather than skipping its bytes.
		throw new IOException("Logentry.readFromStream not supported: " + is.toString());
	}
	
	void redo(Catalog cat, Console cons) throws IOException {
		if(cons != null) {
			// Output goes to the catalog's console; the given cons only decides whether anything
			// is printed.
			cat.getCons().writeLine("Logentry.redo not supported");		
		}
	}
	
	void rollback() throws IOException {
	}

	void writeToStream(DatabaseOutputStream os) throws IOException {
		throw new IOException("Logentry.writeToStream not supported: " + os.toString());
	}
}
