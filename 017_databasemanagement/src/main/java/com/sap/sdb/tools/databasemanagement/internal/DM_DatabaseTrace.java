/*
 * Reads and switches the database kernel's VTRACE trace items. For databases older than
 * IDM_Version.DM_VERSION_74 it sends "DIAGNOSE VTRACE" statements through the utility session; for
 * newer ones it uses dedicated command objects. refresh rebuilds the item map: the older path
 * builds a fixed item list and sets each item's state from SYSDD.SERVER_DB_STATE rows, while the
 * newer path loads options once and item states through the show command. refreshAdvanced then
 * reads the traced session and the stop-on-error code. After refresh the aggregate state is true
 * when any item is on, and the stop-error-code item is held apart from the map, so the calls that
 * change traces act on items a prior refresh loaded.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTrace;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceItem;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceOption;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_ObjectMap;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_TraceClearCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_TraceFlushCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_TraceOffCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_TraceOnCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_TraceProtCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_TraceProtOptCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_TraceShowCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_Table;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Central access to SAP DB additional trace information.
 * 
 */
public class DM_DatabaseTrace extends DM_DatabaseMonitorObject implements IDM_DatabaseTrace {
	
	/** Id of the trace option DEFAULT. (73) */
	private static final String ID_DEFAULT = "DEFAULT";
	
	/** Id of the trace option INDEX. (73) */
	private static final String ID_INDEX = "INDEX";
	
	/** Id of the trace option LOCK. (73) */
	private static final String ID_LOCK = "LOCK";
	
	/** Id of the trace option LONG. (73) */
	private static final String ID_LONG = "LONG";
	
	/** Id of the trace option PAGES. (73) */
	private static final String ID_PAGES = "PAGES";
	
	/** Id of the trace option ORDER. (73) */
	private static final String ID_ORDER = "ORDER";
	
	/** Id of the trace option ORDER STNDRD. (73) */
	private static final String ID_STANDARD = "ORDER STNDRD";
	
	/** Id of the trace option TABLE. (73) */
	private static final String ID_TABLE = "TABLE";
	
	/** Id of the trace option OBJECT. (73) */
	private static final String ID_OBJECT = "OBJECT";
	
	/** Id of the trace option OBJECT ADD. (73) */
	private static final String ID_ADD = "OBJECT ADD";
	
	/** Id of the trace option OBJECT GET. (73) */
	private static final String ID_GET = "OBJECT GET";
	
	/** Id of the trace option OBJECT ALTER. (73) */
	private static final String ID_ALTER = "OBJECT ALTER";
	
	/** Id of the trace option OBJECT FREE. (73) */
	private static final String ID_FREEPAGE = "OBJECT FREE";
	
	/** Id of the trace option SELECT. (73) */
	private static final String ID_SELECT = "SELECT";
	
	/** Id of the trace option INSERT. (73) */
	private static final String ID_INSERT = "INSERT";
	
	/** Id of the trace option UPDATE. (73) */
	private static final String ID_UPDATE = "UPDATE";
	
	/** Id of the trace option DELETE. (73) */
	private static final String ID_DELETE = "DELETE";
	
	/** Id of the trace option OPTIMIZE. (73) */
	private static final String ID_OPTIMIZE = "OPTIMIZE";
	
	/** Id of the trace option TIME. (73) */
	private static final String ID_TIME = "TIME";
	
	/** Id of the trace option ON. (73) */
	private static final String ID_CHECK = "ON";
	
	/** Id of the trace option AK. (73) */
	private static final String ID_ANALYZE = "AK";
	
	/** The VTRACE ID of the option ORDER STANDARD. */
	private static final String VTRACE_ID_STANDARD = "ORDER STANDARD";
	
	/** The VTRACE ID of the option OBJECT FREE. */
	private static final String VTRACE_ID_FREEPAGE = "OBJECT FREEPAGE";
	
	/** The VTRACE ID of the option ANALYZE. */
	private static final String VTRACE_ID_ANALYZE = "ANALYZE";
	
	/** The VTRACE ID of the option CHECK. */
	private static final String VTRACE_ID_CHECK = "CHECK";
	
	/** The VTRACE ID of the option ORDER. */
	private static final String VTRACE_ID_ORDER = "ORDER";
	
	/** The VTRACE ID of the option PAGES. */
	private static final String VTRACE_ID_PAGES = "PAGES";
	
	/** The VTRACE ID of the option DEFAULT. */
	private static final String VTRACE_ID_DEFAULT = "DEFAULT";
	
	/** The VTRACE ID of the option LOCK. */
	private static final String VTRACE_ID_LOCK = "LOCK";
	
	/** The VTRACE ID of the option INDEX. */
	private static final String VTRACE_ID_INDEX = "INDEX";
	
	/** The VTRACE ID of the option LONG. */
	private static final String VTRACE_ID_LONG = "LONG";
	
	/** The VTRACE ID of the option OBJECT. */
	private static final String VTRACE_ID_OBJECT = "OBJECT";
	
	/** The VTRACE ID of the option TABLE. */
	private static final String VTRACE_ID_TABLE = "TABLE";
	
	/** The VTRACE ID of the option OBJECT ADD. */
	private static final String VTRACE_ID_ADD = "OBJECT ADD";
	
	/** The VTRACE ID of the option OBJECT GET. */
	private static final String VTRACE_ID_GET = "OBJECT GET";
	
	/** The VTRACE ID of the option OBJECT ALTER. */
	private static final String VTRACE_ID_ALTER = "OBJECT ALTER";
	
	/** The VTRACE ID of the option SELECT. */
	private static final String VTRACE_ID_SELECT = "SELECT";
	
	/** The VTRACE ID of the option INSERT. */
	private static final String VTRACE_ID_INSERT = "INSERT";
	
	/** The VTRACE ID of the option UPDATE. */
	private static final String VTRACE_ID_UPDATE = "UPDATE";
	
	/** The VTRACE ID of the option DELETE. */
	private static final String VTRACE_ID_DELETE = "DELETE";
	
	/** The VTRACE ID of the option OPTIMIZE. */
	private static final String VTRACE_ID_OPTIMIZE = "OPTIMIZE";
	
	/** The VTRACE ID of the option TIME. */
	private static final String VTRACE_ID_TIME = "TIME";
	
	/**
	 * Keys of the items map. refresh73 maps each VTRACE row value (an ID_* constant) to one of
	 * these keys, and makeItems73 pairs each key with the VTRACE id that setOn and setOff put into
	 * the statement.
	 */
	private static final String TRACE_DEFAULT = "TRACE_DEFAULT";
	private static final String TRACE_INDEX = "TRACE_INDEX";
	private static final String TRACE_LOCK = "TRACE_LOCK";
	private static final String TRACE_LONG = "TRACE_LONG";
	private static final String TRACE_PAGES = "TRACE_PAGES";
	private static final String TRACE_ORDER = "TRACE_ORDER";
	private static final String TRACE_ORDER_STANDARD = "TRACE_ORDER_STANDARD";
	private static final String TRACE_TABLE = "TRACE_TABLE";
	private static final String TRACE_OBJECT = "TRACE_OBJECT";
	private static final String TRACE_OBJECT_ADD = "TRACE_OBJECT_ADD";
	private static final String TRACE_OBJECT_GET = "TRACE_OBJECT_GET";
	private static final String TRACE_OBJECT_ALTER = "TRACE_OBJECT_ALTER";
	private static final String TRACE_OBJECT_FREE = "TRACE_OBJECT_FREE";
	private static final String TRACE_SELECT = "TRACE_SELECT";
	private static final String TRACE_INSERT = "TRACE_INSERT";
	private static final String TRACE_UPDATE = "TRACE_UPDATE";
	private static final String TRACE_DELETE = "TRACE_DELETE";
	private static final String TRACE_OPTIMIZE = "TRACE_OPTIMIZE";
	private static final String TRACE_TIME = "TRACE_TIME";
	private static final String CHECK_REGIONS = "CHECK_REGIONS";
	private static final String TRACE_AK = "TRACE_AK";
	/**
	 * Second key that getDefaultItem falls back to when no item is stored under TRACE_DEFAULT.
	 */
	private static final String TRACE_DEFAULT_77 = "TraceDefault";
	
	/**
	 * Upper-cased DESCRIPTION values matched against SERVER_DB_STATE rows; DESC_VTRACE also forms
	 * the filter pattern in refresh73.
	 */
	private static final String DESC_VTRACE = "VTRACE";
	private static final String DESC_CHECK = "VTRACE CHECK";
	private static final String DESC_SESSION = "VTRACE SESSION";
	private static final String DESC_STOPONERR = "STOP ON ERROR";
	
	/**
	 * Name of the item that refresh takes out of the map and keeps in itemStopErrorCode.
	 */
	private static final String TRACE_STOP_ERRORCODE = "TRACE_STOP_ERRORCODE";
	/**
	 * Prefix of every utility statement, e.g. setOn with items whose VTRACE ids are INDEX and LOCK
	 * sends "DIAGNOSE VTRACE INDEX LOCK ON".
	 */
	private static final String UTL_CMD_DIAGVTRACE = "DIAGNOSE VTRACE";
	/**
	 * flush sends only this word, to the utility or the database session depending on the database
	 * state.
	 */
	private static final String UTL_CMD_DIAGVTRACEFLUSH = "VTRACE";
	private static final String OPT_ON = "ON";
	private static final String OPT_OFF = "OFF";
	private static final String OPT_AUDIT = "AUDIT";
	private static final String OPT_SESSION = "SESSION";
	private static final String OPT_STOP = "STOP ON ERROR";
	private static final String OPT_CLEAR = "CLEAR";
	
	/**
	 * Aggregate state, recomputed on each refresh: true if at least one item reported on,
	 * otherwise false.
	 */
	private IDM_BooleanValue state = new DM_BooleanValue();
	/**
	 * Loaded once, on the first refresh of a database at DM_VERSION_74 or newer; it stays null for
	 * older databases, so getOptions returns null there.
	 */
	private IDM_DatabaseTraceOption[] options = null;
	/**
	 * Trace items keyed by item name; getItems, set, setAllOff and getSelectedItems all read this
	 * map.
	 */
	private IDM_ObjectMap items = new DM_ObjectMap();
	/**
	 * Stop-on-error item, kept out of the map so it is never switched on or off with the other
	 * items.
	 */
	private IDM_DatabaseTraceItem itemStopErrorCode = null;
	/**
	 * True until one refresh completes its try block; it makes refresh73 build the item list and
	 * is passed to the show command, so a failed first refresh repeats the full build.
	 */
	private boolean verbose;
	/**
	 * Last session sent or read; "*" until then. auditSession skips the statement when the
	 * argument equals it.
	 */
	private String traceSession = "*";
	/**
	 * Last stop-on-error code sent or read; stopErrorCode skips the statement when the argument
	 * equals it.
	 */
	private String traceStopError = "0";

	/**
	 * Creates a new trace object.
	 * 
	 * @param database
	 * 		The database.
	 * 
	 */
	public DM_DatabaseTrace (IDM_Database database) {
		super (database);
		// Starts verbose so the first refresh builds or fully loads the item list.
		this.verbose = true;
	}
	
	/**
	 * Returns the event type fired by the database trace.
	 * 
	 * @return
	 * 		The event type fired by the database trace.
	 * 
	 */
	public int getEventType () {
		return IDM_Event.DM_EVENT_DATABASETRACE_REFRESHED;
	}
	
    /**
     * Synchronized so concurrent refreshes cannot interleave writes to items, state and
     * itemStopErrorCode.
     */
    public synchronized void refresh (boolean event) throws DM_Exception {
        DM_Logging.logAction("DatabaseTrace.refresh()");
		try {
			if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_74) {
				this.refresh73();
			}
			else {
				// Options are fetched only once; later refreshes reuse the cached array.
				if (this.options == null) {
					DM_TraceProtOptCommand command = new DM_TraceProtOptCommand(database);
					command.execute();
					this.options = command.getOptions();
				}
				DM_TraceShowCommand command = new DM_TraceShowCommand(database, this.verbose);
				command.execute();
				// The show command fills the shared items map in place rather than returning a new
				// one.
				command.getItems(this.items);
			}
			
			// Runs for both version paths; it only reads session and stop-error values and leaves
			// item states alone.
			this.refreshAdvanced();
			
			// State is reset before the scan, so it ends true only if some item's value is
			// non-null and true; a null value counts as off.
			this.state.setValue(false);
			for (Iterator i = this.items.values().iterator(); i.hasNext(); ) {
				IDM_DatabaseTraceItem item = (IDM_DatabaseTraceItem) i.next();
				if ((item.getState().getValue() != null) && (item.getState().getValue().booleanValue())) {
					this.state.setValue(true);
				}
				// Captures the stop-error-code item while it is still in the map, before it is
				// removed below.
				if (item.getName().equals(TRACE_STOP_ERRORCODE)) {
					this.itemStopErrorCode = item;
				}
			}
			// Removing the item here keeps it out of getItems, set, setAllOff and
			// getSelectedItems; if a refresh finds no such item, the field keeps the one from an
			// earlier refresh.
			if (this.itemStopErrorCode != null) {
				this.items.remove(TRACE_STOP_ERRORCODE);
			}
			
			// Reached only when no step above threw, so the verbose build is kept for retry after
			// a failure.
			this.verbose = false;
		}
		finally {
			// The base refresh runs even when loading failed, so its event handling happens on
			// every call.
			super.refresh(event);
		}
	}
    
    public String getTraceSession() {
    	return this.traceSession;
    }
    
    public String getTraceStopError() {
    	return this.traceStopError;
    }
    
	/**
	 * Items are matched with ArrayList.contains, i.e. equals. Example: with A and B on and
	 * newItems {B, C}, offList gets A and onList gets C, while B is left alone. Switching off is
	 * sent before switching on, and the object refreshes, with an event, only when something was
	 * sent. Items passed in but absent from the map are ignored.
	 */
	public void set (IDM_DatabaseTraceItem[] newItems) throws DM_Exception {
        DM_Logging.logAction("DatabaseTrace.set()");
		
		ArrayList setList = new ArrayList(newItems.length);
		for (int i = 0; i < newItems.length; i++) {
			setList.add(newItems[i]);
		}
		ArrayList onList = new ArrayList();
		ArrayList offList = new ArrayList();
		for (Iterator i = this.items.values().iterator(); i.hasNext(); ) {
			IDM_DatabaseTraceItem item = (IDM_DatabaseTraceItem) i.next();
			if (setList.contains(item)) {
				if ((item.getState().getValue() == null) || !item.getState().getValue().booleanValue()) {
					onList.add(item);
				}
			}
			else {
				if ((item.getState().getValue() != null) && item.getState().getValue().booleanValue()) {
					offList.add(item);
				}
			}
		}
		
		if (offList.size() > 0) {
			this.setOff((IDM_DatabaseTraceItem[]) offList.toArray(new IDM_DatabaseTraceItem[offList.size()]));
		}
		if (onList.size() > 0) {
			this.setOn((IDM_DatabaseTraceItem[]) onList.toArray(new IDM_DatabaseTraceItem[onList.size()]));
		}
		
		if ((offList.size() > 0) || (onList.size() > 0)) {
			this.refresh(true);
		}
	}
	
    /**
     * On older databases the VTRACE ids are joined with spaces and followed by ON. Local item
     * states are not changed here; callers either set them first or refresh afterwards.
     */
    public void setOn (IDM_DatabaseTraceItem[] items) throws DM_Exception {
        DM_Logging.logAction("DatabaseTrace.setOn()");
		if (this.database.getVersion().getNumber() < IDM_Version.DM_VERSION_74) {
			String spec = "";
			for (int i = 0; i < items.length; i++) {
				spec += items[i].getVTraceId() + " ";
			}
			spec += OPT_ON;
			
			this.database.getUtilitySession().execute(UTL_CMD_DIAGVTRACE + " " + spec);
		}
		else {
			DM_TraceOnCommand command = new DM_TraceOnCommand(this.database, items);
			command.execute();
		}
	}
	
	/**
	 * Marks the default item on locally before sending, and does not refresh; when neither default
	 * key is in the map nothing is sent.
	 */
	public void setDefaultOn () throws DM_Exception {
        DM_Logging.logAction("DatabaseTrace.setDefaultOn()");
		IDM_DatabaseTraceItem item = this.getDefaultItem();
		if (item != null) {
			item.setState(1);
			this.setOn(new IDM_DatabaseTraceItem[] { item });
		}
	}
	
	/**
	 * Mirror of setOn with OFF, and it likewise leaves local item states untouched.
	 */
	public void setOff (IDM_DatabaseTraceItem[] items) throws DM_Exception {
        DM_Logging.logAction("DatabaseTrace.setOff()");
		if (this.database.getVersion().getNumber() < IDM_Version.DM_VERSION_74) {
			String spec = "";
			for (int i = 0; i < items.length; i++) {
				spec += items[i].getVTraceId() + " ";
			}
			spec += OPT_OFF;

			this.database.getUtilitySession().execute(UTL_CMD_DIAGVTRACE + " " + spec);
		}
		else {
			DM_TraceOffCommand command = new DM_TraceOffCommand(this.database, items);
			command.execute();
		}
	}

	/**
	 * Every mapped item is marked off locally and sent, including items already off; the
	 * stop-error-code item is excluded because getItems does not return it.
	 */
	public void setAllOff () throws DM_Exception {
        DM_Logging.logAction("DatabaseTrace.setAllOff()");
		IDM_DatabaseTraceItem[] items = this.getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].setState(0);
		}
		this.setOff(items);
	}
	
	/**
	 * Sends a statement that limits tracing to one session. A null session throws from equals
	 * before anything is sent, and traceSession changes only after the statement succeeds.
	 */
	public void auditSession (String session) throws DM_Exception {
        DM_Logging.logAction("DatabaseTrace.auditSession()");
		if (session.equals(this.traceSession)) {
			return;
		}
		
		String spec;
		// The keyword depends on the version: AUDIT below DM_VERSION_7402, SESSION from then on.
		if (this.database.getVersion().getNumber() < IDM_Version.DM_VERSION_7402) {
			spec = OPT_AUDIT + " ";
		}
		else {
			spec = OPT_SESSION + " ";
		}

		if (session.equals("*")) {
			spec += "*";
		}
		else if (session.equals("=")) {
			spec += "=";
		}
		else {
			// A session id is padded with leading zeros or cut to 8 characters, e.g. "1a2" becomes
			// "000001a2" and is sent as x'000001a2'; "*" and "=" are passed through unchanged.
			if (session.length() < 8) {
				session = "00000000".substring(0, 8 - session.length()) + session;
			}
			else if (session.length() > 8) {
				session = session.substring(0, 8);
			}
			spec += "x'" + session + "'";
		}

		this.database.getUtilitySession().execute(UTL_CMD_DIAGVTRACE + " " + spec);
		this.traceSession = session;
	}
	
	/**
	 * Sets the error code at which tracing stops. When the stop item is known, its level is set
	 * before the statement is sent and put back to "0" if the statement fails, and the exception
	 * is rethrown.
	 */
	public void stopErrorCode (String errorCode) throws DM_Exception {
        DM_Logging.logAction("DatabaseTrace.stopErrorCode()");
		if (errorCode.equals(this.traceStopError)) {
			return;
		}
		
		if (this.itemStopErrorCode != null) {
			this.itemStopErrorCode.setLevel(errorCode);
			try {
				this.database.getUtilitySession().execute(UTL_CMD_DIAGVTRACE + " " + OPT_STOP + " " + errorCode);
			}
			catch (DM_Exception e) {
				this.itemStopErrorCode.setLevel("0");
				throw e;
			}
		}
		else {
			this.database.getUtilitySession().execute(UTL_CMD_DIAGVTRACE + " " + OPT_STOP + " " + errorCode);
		}
		
		// Recorded only after the statement succeeded on either branch.
		this.traceStopError = errorCode;
    }

    public void flush () throws DM_Exception {
    	DM_Logging.logAction("DatabaseTrace.flush()");
		// Older databases need the statement on the utility session in admin state and on the
		// database session when online; in any other state nothing is sent and no error is raised.
		if (this.database.getVersion().getNumber() < IDM_Version.DM_VERSION_74) {
			if (this.database.getState().isAdmin()) {
				this.database.getUtilitySession().execute(UTL_CMD_DIAGVTRACEFLUSH);
			}
			else if (this.database.getState().isOnline()) {
				this.database.getDatabaseSession().execute(UTL_CMD_DIAGVTRACEFLUSH);
			}
		}
		else {
			DM_TraceFlushCommand command = new DM_TraceFlushCommand(this.database);
			command.execute();
		}
    }
    
    /**
     * Clears the trace through the same two version paths as setOn and setOff.
     */
    public void clear () throws DM_Exception {
    	DM_Logging.logAction("DatabaseTrace.clear()");
		if (this.database.getVersion().getNumber() < IDM_Version.DM_VERSION_74) {
			this.database.getUtilitySession().execute(UTL_CMD_DIAGVTRACE + " " + OPT_CLEAR);
		}
		else {
			DM_TraceClearCommand command = new DM_TraceClearCommand(this.database);
			command.execute();
		}
	}
	
    /**
     * Unlike the other calls this has no version check and always uses DM_TraceProtCommand with
     * the given options.
     */
    public void generate (IDM_DatabaseTraceOption[] options) throws DM_Exception {
        DM_Logging.logAction("DatabaseTrace.generate()");
		DM_TraceProtCommand command = new DM_TraceProtCommand(this.database, options);
		command.execute();
	}
	
	public IDM_BooleanValue getState () {
		return this.state;
	}
	
	/**
	 * Returns a new array on each call, so changing the array does not change the map; the items
	 * in it are the shared objects.
	 */
	public IDM_DatabaseTraceItem[] getItems () {
		return (IDM_DatabaseTraceItem[]) this.items.values().toArray(new IDM_DatabaseTraceItem[this.items.size()]);
	}
	
	public IDM_DatabaseTraceOption[] getOptions () {
		return this.options;
	}
	
	/**
	 * Tries TRACE_DEFAULT first, then TRACE_DEFAULT_77, and returns null if neither is mapped.
	 */
	public IDM_DatabaseTraceItem getDefaultItem () {
		IDM_DatabaseTraceItem item = (IDM_DatabaseTraceItem) this.items.getDMObject(TRACE_DEFAULT);
		if (item == null) {
			item = (IDM_DatabaseTraceItem) this.items.getDMObject(TRACE_DEFAULT_77);
		}
		return item;
	}
	
	/**
	 * Same on-test as refresh, so an item with a null value is not selected.
	 */
	public IDM_DatabaseTraceItem[] getSelectedItems () {
		ArrayList list = new ArrayList();
		for (Iterator i = this.items.values().iterator(); i.hasNext(); ) {
			IDM_DatabaseTraceItem item = (IDM_DatabaseTraceItem) i.next();
			if ((item.getState().getValue() != null) && item.getState().getValue().booleanValue()) {
				list.add(item);
			}
		}
		return (IDM_DatabaseTraceItem[]) list.toArray(new IDM_DatabaseTraceItem[list.size()]);
	}
	
	/**
	 * The stop-error-code item is disposed separately because refresh took it out of the map.
	 */
	public void dispose () {
		for (Iterator i = this.items.values().iterator(); i.hasNext(); ) {
			IDM_DatabaseTraceItem item = (IDM_DatabaseTraceItem) i.next();
			item.dispose();
		}
		if (this.itemStopErrorCode != null) {
			this.itemStopErrorCode.dispose();
			this.itemStopErrorCode = null;
		}
		super.dispose();
	}
	
	/**
	 * Runs only when the database is online and not full. The releaseDB flag makes sure releaseDB
	 * is called only after connectDB succeeded, even when the query throws.
	 */
	private void refreshAdvanced () throws DM_Exception {
		boolean releaseDB = false;
		try {
			if (this.database.getState().isOnlineAndNotFull()) {
				this.database.connectDB();
				releaseDB = true;
				
				DM_Table table = new DM_Table(this.database, "SYSDD",
						"SERVER_DB_STATE",
						"UPPER(DESCRIPTION), NUMERIC_VALUE, VALUE",
						"UPPER(DESCRIPTION) LIKE '" + DESC_SESSION + "' OR " +
							"UPPER(DESCRIPTION) = '" + DESC_STOPONERR + "'");
				table.open();
				try {
				ArrayList row;
				// Column order follows the select list: description, numeric value, value.
				while ((row = table.getRow()) != null) {
					String desc = (String) row.get(0);
					String num = (String) row.get(1);
					String val = (String) row.get(2);
					
					if (desc.equals(DESC_SESSION)) {
						// The session VALUE is parsed as decimal and stored as unpadded hex, e.g.
						// "26" becomes "1a"; a non-numeric value throws NumberFormatException.
						this.traceSession = Integer.toHexString(Integer.parseInt(val.trim()));
					}
					else if (desc.equals(DESC_STOPONERR)) {
						// The stop code is taken from NUMERIC_VALUE, not from VALUE.
						this.traceStopError = num;
					}
				}
				}
				finally {
					table.close();
				}
			}
		}
		finally {
			if (releaseDB) {
				this.database.releaseDB();
			}
		}
	}
	
	/**
	 * Each item's state goes through three steps: -1 when the database cannot be queried, then 0
	 * once the table is open, then 1 for each VTRACE row that names it.
	 */
	private void refresh73 () throws DM_Exception {
		if (this.verbose) {
			this.makeItems73();
		}
		// Marks every item unknown first, so states stay -1 when the database is not online and
		// not full.
		this.setItems73(-1);
		
		boolean releaseDB = false;
		try {
			if (this.database.getState().isOnlineAndNotFull()) {
				this.database.connectDB();
				releaseDB = true;
				
				DM_Table table = new DM_Table(this.database, "SYSDD",
						"SERVER_DB_STATE",
						"UPPER(DESCRIPTION), VALUE",
						"UPPER(DESCRIPTION) LIKE '" + DESC_VTRACE + "*' OR " +
							"UPPER(DESCRIPTION) = 'MONITORING'");
				table.open();
				try {
				// Set to 0 only after open succeeded, so a failed open leaves the states at -1.
				this.setItems73(0);
				ArrayList row;
				while ((row = table.getRow()) != null) {
					String desc = (String) row.get(0);
					String val = (String) row.get(1);
					
					// Each row value is mapped to an item key, e.g. a VTRACE row with value "AK"
					// turns on TRACE_AK, and "OBJECT FREE" turns on TRACE_OBJECT_FREE; values with
					// no match are ignored.
					if (desc.equals(DESC_VTRACE)) {
						if (val.equals(ID_ADD)) {
							this.setItem73(TRACE_OBJECT_ADD, 1);
						}
						else if (val.equals(ID_ALTER)) {
							this.setItem73(TRACE_OBJECT_ALTER, 1);
						}
						else if (val.equals(ID_ANALYZE)) {
							this.setItem73(TRACE_AK, 1);
						}
						else if (val.equals(ID_DEFAULT)) {
							this.setItem73(TRACE_DEFAULT, 1);
						}
						else if (val.equals(ID_DELETE)) {
							this.setItem73(TRACE_DELETE, 1);
						}
						else if (val.equals(ID_FREEPAGE)) {
							this.setItem73(TRACE_OBJECT_FREE, 1);
						}
						else if (val.equals(ID_GET)) {
							this.setItem73(TRACE_OBJECT_GET, 1);
						}
						else if (val.equals(ID_INDEX)) {
							this.setItem73(TRACE_INDEX, 1);
						}
						else if (val.equals(ID_INSERT)) {
							this.setItem73(TRACE_INSERT, 1);
						}
						else if (val.equals(ID_LOCK)) {
							this.setItem73(TRACE_LOCK, 1);
						}
						else if (val.equals(ID_LONG)) {
							this.setItem73(TRACE_LONG, 1);
						}
						else if (val.equals(ID_OBJECT)) {
							this.setItem73(TRACE_OBJECT, 1);
						}
						else if (val.equals(ID_OPTIMIZE)) {
							this.setItem73(TRACE_OPTIMIZE, 1);
						}
						else if (val.equals(ID_ORDER)) {
							this.setItem73(TRACE_ORDER, 1);
						}
						else if (val.equals(ID_PAGES)) {
							this.setItem73(TRACE_PAGES, 1);
						}
						else if (val.equals(ID_SELECT)) {
							this.setItem73(TRACE_SELECT, 1);
						}
						else if (val.equals(ID_STANDARD)) {
							this.setItem73(TRACE_ORDER_STANDARD, 1);
						}
						else if (val.equals(ID_TABLE)) {
							this.setItem73(TRACE_TABLE, 1);
						}
						else if (val.equals(ID_TIME)) {
							this.setItem73(TRACE_TIME, 1);
						}
						else if (val.equals(ID_UPDATE)) {
							this.setItem73(TRACE_UPDATE, 1);
						}
					}
					else if (desc.equals(DESC_CHECK)) {
						if (val.equals(ID_CHECK)) {
							this.setItem73(CHECK_REGIONS, 1);
						}
					}
				}
				}
				finally {
					table.close();
				}
			}
		}
		finally {
			if (releaseDB) {
				this.database.releaseDB();
			}
		}
	}
	
	/**
	 * Builds the fixed list of 21 items; the third argument is the VTRACE id that setOn and setOff
	 * send, and it may differ from the ID_* value read back (ORDER STANDARD against ORDER STNDRD).
	 */
	private void makeItems73 () {
		this.addItem73(TRACE_DEFAULT, "Default tracing", VTRACE_ID_DEFAULT);
		this.addItem73(TRACE_INDEX, "Accesses to indexes", VTRACE_ID_INDEX);
		this.addItem73(TRACE_LOCK, "Collisions and their elimination", VTRACE_ID_LOCK);
		this.addItem73(TRACE_LONG, "Accesses to LONG columns", VTRACE_ID_LONG);
		this.addItem73(TRACE_PAGES, "I/O of pages", VTRACE_ID_PAGES);
		this.addItem73(TRACE_ORDER, "Complete order packet", VTRACE_ID_ORDER);
		this.addItem73(TRACE_ORDER_STANDARD, "Short tracing of all parts of the order packet", VTRACE_ID_STANDARD);
		this.addItem73(TRACE_TABLE, "Accesses to primary data", VTRACE_ID_TABLE);
		this.addItem73(TRACE_OBJECT, "Accesses to objects (includes add, get, alter, free)", VTRACE_ID_OBJECT);
		this.addItem73(TRACE_OBJECT_ADD, "Creation of objects", VTRACE_ID_ADD);
		this.addItem73(TRACE_OBJECT_GET, "Accesses to objects", VTRACE_ID_GET);
		this.addItem73(TRACE_OBJECT_ALTER, "Changing of objects", VTRACE_ID_ALTER);
		this.addItem73(TRACE_OBJECT_FREE, "Releasing of objects", VTRACE_ID_FREEPAGE);
		this.addItem73(TRACE_SELECT, "Complete message buffer of SELECT, GET, FETCH, SELECT ROW and UNION", VTRACE_ID_SELECT);
		this.addItem73(TRACE_INSERT, "Complete message buffer of INSERT", VTRACE_ID_INSERT);
		this.addItem73(TRACE_UPDATE, "Complete message buffer of UPDATE", VTRACE_ID_UPDATE);
		this.addItem73(TRACE_DELETE, "Complete message buffer of DELETE", VTRACE_ID_DELETE);
		this.addItem73(TRACE_OPTIMIZE, "Optimizer output", VTRACE_ID_OPTIMIZE);
		this.addItem73(TRACE_TIME, "Elapsed time in lower part of kernel", VTRACE_ID_TIME);
		this.addItem73(CHECK_REGIONS, "Correct state of the regions", VTRACE_ID_CHECK);
		this.addItem73(TRACE_AK, "All order packets (including internal packets)", VTRACE_ID_ANALYZE);
	}
	
	/**
	 * Used by refresh73 with -1 and 0 to reset every mapped item before rows are applied.
	 */
	private void setItems73 (int state) {
	  	for (Iterator i = this.items.values().iterator(); i.hasNext(); ) {
			IDM_DatabaseTraceItem item = (IDM_DatabaseTraceItem) i.next();
			item.setState(state);
		}
	}
	
	/**
	 * The item is stored under its name, which is the key setItem73 and getDefaultItem look up.
	 */
	private void addItem73 (String name, String description, String vtraceId) {
		this.items.putDMObject(name, new DM_DatabaseTraceItem(this.database, name, null, null, description, vtraceId));
	}
	
	/**
	 * Unknown names are ignored, so a row for an item that is not mapped has no effect.
	 */
	private void setItem73 (String name, int state) {
		IDM_DatabaseTraceItem item = (IDM_DatabaseTraceItem) this.items.getDMObject(name);
		if (item != null) {
			item.setState(state);
		}
	}
	
}
