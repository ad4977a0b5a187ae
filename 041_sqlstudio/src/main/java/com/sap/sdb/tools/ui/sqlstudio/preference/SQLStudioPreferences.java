/*
 * Keeps the current user's SQL Studio settings in fields and mirrors them to a per-user object in
 * the user-management store. The constructor finds or creates that store object for the connected
 * user. It then fills every field with its default and loads whatever stored properties exist, so
 * a missing or unreadable property leaves its default in place. Values are stored as strings under
 * keys formed as "SQLSTUDIO_" plus a tag, with booleans as "1" or "0". loadPreferences and
 * savePreferences do nothing while no store object is held, and changes made through the setters
 * reach the store only when savePreferences runs.
 */
package com.sap.sdb.tools.ui.sqlstudio.preference;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import org.eclipse.swt.graphics.RGB;

public class SQLStudioPreferences {
	/**
	 * Value that getPreferences filters on to pick this object among the user's SQLSTUDIO
	 * children; a newly created child is given the same value.
	 */
	private static final String	SQLSTUDIO_PREF_ID				= "com.sap.sdb.tools.ui.sqlstudio.preference";
	private static final String	SQLSTUDIO						= "SQLSTUDIO";
	/**
	 * Keys for catalog state, result read-only, null representation, color, copy cell, last row,
	 * auto commit, SQL mode, isolation level and table action are written as literals in load and
	 * save. Those literals, not these TAG_ constants, decide the stored key, and load and save
	 * must spell each one identically.
	 */
	private static final String TAG_CATALOGSTATE				= "CATALOGSTATE";
	private boolean				m_restoreCatalogState;
	private static final boolean DEFAULT_CATALOGSTATE			= false;

	private static final String TAG_COPY_CELL					= "COPY_ONLY_CELL";
	boolean						m_copy_cell;
	private static final boolean DEFAULT_COPY_CELL				= false;
	private static final String TAG_DETERMINE_LAST_ROW			= "DETERMINE_LAST_ROW";
	boolean						m_determine_last_row;
	private static final boolean DEFAULT_DETERMINE_LAST_ROW	= false;

	private static final String TAG_NEW_ITEM_COLOR				= "NEW_ITEM_COLOR";
	private RGB					m_newItemColor;
	/**
	 * Light grey. Used by reset, for a missing color property and for any stored color string
	 * whose braces or commas cannot be found.
	 */
	private static final RGB	DEFAULT_NEW_ITEM_COLOR 			= new RGB(192,192,192);

	private static final String TAG_RESULT_READONLY			= "RESULT_READONLY";
	private boolean				m_resultReadOnly;
	/**
	 * loadPreferences always assigns this constant and savePreferences always writes "1", so a
	 * stored read-only value never changes the field.
	 */
	public static final boolean	DEFAULT_RESULT_READONLY 	= true;

	private static final String TAG_REP_OF_NULL_VALUE			= "REP_OF_NULL_VALUE";
	private String				m_representationOfNullValue;
	private static final String	DEFAULT_REP_OF_NULL_VALUE 		= "?";

	/**
	 * From here on, load and save build their keys at call time as "SQLSTUDIO_" plus these tags,
	 * so renaming one tag changes the key in both directions at once.
	 */
	private static String TAG_LIMIT_FOR_LONG_COLUMNS			= "LIMIT_FOR_LONG_COLUMNS";
	private int					m_limit_For_Long_Columns;
	private static int			DEFAULT_LIMIT_FOR_LONG_COLUMNS	= 1024;

	private static String TAG_LIMIT_FOR_ZOOM					= "LIMIT_FOR_ZOOM";
	private long	 			m_limit_For_Zoom;
	/**
	 * 1048576 is 1024 * 1024. It is held as a long and stored as its decimal string.
	 */
	private static long			DEFAULT_LIMIT_FOR_ZOOM			= 1048576;

	private static String TAG_SEPARATOR							= "SEPARATOR";
	private String 				m_separator_Export_Data;
	private static String 		DEFAULT_SEPARATOR  				= ";";

	private static String TAG_REPLACE_NON_CHARS					= "REPLACE_NON_CHARS";
	private boolean 			m_replace_Non_Chars_In_Long_Columns;
	private static boolean		DEFAULT_REPLACE_NON_CHARS		= true;

	private static String TAG_COPY_WITH_HEADER					= "COPY_WITH_HEADER";
	private boolean				m_copy_Result_With_Columnheader;
	private static boolean		DEFAULT_COPY_WITH_HEADER		= true;

	private static String TAG_APPEND_DATA_TO_FILE				= "APPEND_DATA_TO_FILE";
	private boolean				m_append_Exported_Data_To_File;
	private static boolean 		DEFAULT_APPEND_DATA_TO_FILE		= false;

	private static String TAG_CHAR_BYTE_AS_HEX					= "CHAR_BYTE_AS_HEX";
	private boolean				m_display_Char_Byte_Value_As_Hex;
	private static boolean 		DEFAULT_CHAR_BYTE_AS_HEX		= true;

	private static String TAG_CONFIRM_SAVING					= "CONFIRM_SAVING";
	private boolean	m_confirm_saving;
	private static boolean 		DEFAULT_CONFIRM_SAVING			= true;

	private static final String TAG_AUTO_COMMIT_MODE		= "AUTO_COMMIT_MODE";
	private String 				m_autoCommitMode;
	public static final String 	DEFAULT_AUTO_COMMIT_MODE	= "ON";

	private static final String TAG_SQL_MODE			= "SQL_MODE";
	private String 				m_sqlMode;
	public static final String 	DEFAULT_SQL_MODE		= "INTERNAL";

	private static final String TAG_ISOLATION_LEVEL		= "ISOLATION_LEVEL";
	private String 				m_isoLevel;
	public static final String 	DEFAULT_ISOLATION_LEVEL	= "TRANSACTION_READ_COMMITTED";

	private static final String TAG_DEFAULT_TABLE_ACTION	= "DEFAULT_TABLE_ACTION";
	private int 				m_defaultTableAction;
	/**
	 * The two codes for m_defaultTableAction. Reset selects 0, and the value is stored as the
	 * decimal string of the int.
	 */
	public static final int 	DEFAULT_TABLE_ACTION_DEFINITON	= 0;
	public static final int 	DEFAULT_TABLE_ACTION_CONTENT	= 1;

	private static String TAG_CLEAR_LOG							= "CLEAR_LOG";
	private boolean 			m_clear_log;
	private static boolean		DEFAULT_CLEAR_LOG						= false;

	private static String TAG_STOP_ON_ERROR							= "STOP_ON_ERROR";
	private boolean 			m_stop_on_error;
	private static boolean		DEFAULT_STOP_ON_ERROR					= false;

	/**
	 * Store object holding this user's properties. It is null when no user was connected, the
	 * lookup failed or unsetPreferences was called.
	 */
	private UM_Object			m_umPreferences;

	public SQLStudioPreferences() {
		// Without a connected user no store object is fetched and the instance keeps only
		// defaults. A lookup failure is reported on the console and, if a logger exists, in the
		// log, and construction still continues.
		if ( CorePlugin.getCoreUser().getUser() != null ) {
		try {
	        m_umPreferences = getPreferences(CorePlugin.getCoreUser().getUser(), true);
		} catch (UM_Exception ex) {
			logConsoleError(Resources.getString("ErrorText_UM_Preferences"));
			if ( SQLStudioLog.getLogger() != null )
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_UM_Preferences"), ex);
			}
		}

		// Defaults must come first, because loadPreferences only overwrites fields whose property
		// it finds and reads without an exception.
		resetValues();
		loadPreferences();
	}

	private void resetValues() {
		// Restores both groups of defaults in memory only; nothing is written to the store.
		resetSQLStudioValues();
		resetQueryResultValues();
	}

	/**
	 * Resets the general settings. The copy-cell and determine-last-row flags are not touched
	 * here, so they keep their current values (false in a new instance).
	 */
	public void resetSQLStudioValues() {
		setRestoreCatalogState(false);
		setResultReadOnly(true);
		setNewItemColor(DEFAULT_NEW_ITEM_COLOR);
		setConfirmSaving(DEFAULT_CONFIRM_SAVING);
		setAutoCommitMode(DEFAULT_AUTO_COMMIT_MODE);
		setSQLModeMode(DEFAULT_SQL_MODE);
		setIsolationLevelMode(DEFAULT_ISOLATION_LEVEL);
		setDefaultTableAction(DEFAULT_TABLE_ACTION_DEFINITON);
		setClearLog(DEFAULT_CLEAR_LOG);
	}

	/**
	 * Resets the result display and export settings, including stop-on-error.
	 */
	public void resetQueryResultValues() {
		setRepresentationOfNullValue(DEFAULT_REP_OF_NULL_VALUE);
		setLimitForLongColumns(DEFAULT_LIMIT_FOR_LONG_COLUMNS);
		setLimitForZoom(DEFAULT_LIMIT_FOR_ZOOM);
		setSeperatorExportData(DEFAULT_SEPARATOR);
		setReplaceNonCharsInLongColumns(DEFAULT_REPLACE_NON_CHARS);
		setCopyResultWithColumnheader(DEFAULT_COPY_WITH_HEADER);
		setAppendExportedDataToFile(DEFAULT_APPEND_DATA_TO_FILE);
		setDisplayCharByteValueAsHex(DEFAULT_CHAR_BYTE_AS_HEX);
		setStopOnError(DEFAULT_STOP_ON_ERROR);
	}

	/**
	 * Public entry to resetValues. The store keeps its old values until savePreferences is called.
	 */
	public void setDefaultValues() {
		resetValues();
	}

	/**
	 * Returns the first SQLSTUDIO child of umParent whose value matches SQLSTUDIO_PREF_ID, so
	 * duplicates beyond the first are ignored. If none exists, create decides between adding a new
	 * child and returning null.
	 */
	private UM_Object getPreferences(UM_Object umParent, boolean create) throws UM_Exception {
		UM_Objects umObjects = umParent.getObjects(SQLSTUDIO, new UM_ValueFilter(SQLSTUDIO_PREF_ID));
		if (umObjects.getSize() > 0)
			return umObjects.getFirstObject();
		else if (create)
			return umParent.addObject(SQLSTUDIO, new UM_Value(SQLSTUDIO_PREF_ID));

		return null;
	}

	/**
	 * Each property is read in its own try block, so one failure does not stop the rest. A missing
	 * property (getProperty returns null) sets the default. An exception with error code 6 is
	 * passed over without logging, while any other UM_Exception goes to logError and leaves that
	 * field unchanged.
	 */
	public void loadPreferences() {
		if ( m_umPreferences == null)
			return;

		try {
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_CATALOGSTATE");
			if (tmp != null) {
				// Booleans are true only when the stored text equals "1", ignoring case. "0",
				// "true" or any other text gives false, matching the "1"/"0" form written by
				// savePreferences.
				m_restoreCatalogState = tmp.getValue().toString().equalsIgnoreCase("1");
			} else {
				setRestoreCatalogState(DEFAULT_CATALOGSTATE);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}

		// the result is always read-only; the stored value is not read
		m_resultReadOnly = DEFAULT_RESULT_READONLY;

		try {
			// The color is stored as the text of SWT's RGB.toString(), in the form "RGB {r, g,
			// b}", and is parsed back by locating the brace and the two commas.
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_NEW_ITEM_COLOR"); 
			if (tmp != null) {
				// separate the tmpColor string by "{ , }" to get each color value
				String tmpColor = tmp.getValue().toString();
				int red 	= 0;
				int blue 	= 0;
				int green 	= 0;
				// Example: for "RGB {192, 192, 192}", r1 = 4 and r2 = 8, so red = substring(5, 8).
				// g1 = 13, so green = substring(10, 13). b1 = 18, so blue = substring(15, 18),
				// giving 192 each.
				int r1 = tmpColor.indexOf("{");
				int r2 = tmpColor.indexOf(",", r1);
				// r1 must be greater than 0, so a "{" at the very start of the text counts as not
				// found. The RGB text always has "RGB " before the brace.
				if ( (r1 > 0) && (r2 > r1) ) {		// red color value found
					red = Integer.valueOf( tmpColor.substring(r1+1, r2) );
					int g1 = tmpColor.indexOf(",", r2+1);
					if ( g1 > r2 ) {	// green color value found
						// The +2 skips the comma and the following space written by
						// RGB.toString(). The blue substring below uses the same offset after g1.
						green = Integer.valueOf( tmpColor.substring(r2+2, g1) );
						int b1 = tmpColor.indexOf("}", g1+1);
						if ( b1 > g1 ) {	// blue color value found
							blue = Integer.valueOf(tmpColor.substring(g1+2, b1));
							m_newItemColor = new RGB(red, green, blue );
						} else 		// blue color value not found
							m_newItemColor = DEFAULT_NEW_ITEM_COLOR;
					} else			// green color value not found
						m_newItemColor = DEFAULT_NEW_ITEM_COLOR;
				} else				// red color value not found
					m_newItemColor = DEFAULT_NEW_ITEM_COLOR;
			} else {
				setNewItemColor(DEFAULT_NEW_ITEM_COLOR);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}

		try {
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_REP_OF_NULL_VALUE"); 
			if (tmp != null) {
				m_representationOfNullValue = tmp.getValue().toString();
			} else {
				setRepresentationOfNullValue(DEFAULT_REP_OF_NULL_VALUE);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6) 
				logError(ex);
		}

		try {						
			// A stored value that is not a decimal int is caught here and logged. The field keeps
			// the value it had before, which is the default after the constructor's reset.
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_" + TAG_LIMIT_FOR_LONG_COLUMNS); 
			if (tmp != null) {
				m_limit_For_Long_Columns = Integer.valueOf(tmp.getValue().toString());
			} else {
				setLimitForLongColumns(DEFAULT_LIMIT_FOR_LONG_COLUMNS);
			}

		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		} catch (NumberFormatException ex) {
			logConsoleError(Resources.getString("ErrorText_UM_Property"));
			if (SQLStudioLog.getLogger() != null)
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex);
		}

		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_" + TAG_LIMIT_FOR_ZOOM); 
			if (tmp != null) {
				// Parsed as a long. On a NumberFormatException the field likewise keeps its
				// earlier value.
				m_limit_For_Zoom = Long.valueOf(tmp.getValue().toString());
			} else {
				setLimitForZoom(DEFAULT_LIMIT_FOR_ZOOM);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		} catch (NumberFormatException ex) {
			logConsoleError(Resources.getString("ErrorText_UM_Property"));
			if (SQLStudioLog.getLogger() != null)
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex);
		}

		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_" + TAG_SEPARATOR); 
			if (tmp != null) {
				// The separator is taken as stored, with any length or characters.
				m_separator_Export_Data = tmp.getValue().toString();
			} else {
				setSeperatorExportData(DEFAULT_SEPARATOR);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}

		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_" + TAG_REPLACE_NON_CHARS); 
			if (tmp != null) {
				m_replace_Non_Chars_In_Long_Columns = tmp.getValue().toString().equalsIgnoreCase("1");
			} else {
				setReplaceNonCharsInLongColumns(DEFAULT_REPLACE_NON_CHARS);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}

		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_" + TAG_COPY_WITH_HEADER); 
			if (tmp != null) {
				m_copy_Result_With_Columnheader = tmp.getValue().toString().equalsIgnoreCase("1");
			} else {
				setCopyResultWithColumnheader(DEFAULT_COPY_WITH_HEADER);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}

		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_" + TAG_APPEND_DATA_TO_FILE); 
			if (tmp != null) {
				m_append_Exported_Data_To_File = tmp.getValue().toString().equalsIgnoreCase("1");
			} else {
				setAppendExportedDataToFile(DEFAULT_APPEND_DATA_TO_FILE);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}

		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_" + TAG_CHAR_BYTE_AS_HEX); 
			if (tmp != null) {
				m_display_Char_Byte_Value_As_Hex = tmp.getValue().toString().equalsIgnoreCase("1");
			} else {
				setDisplayCharByteValueAsHex(DEFAULT_CHAR_BYTE_AS_HEX);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}

		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_" + TAG_CONFIRM_SAVING); 
			if (tmp != null) {
				m_confirm_saving = tmp.getValue().toString().equalsIgnoreCase("1");
			} else {
				setConfirmSaving(DEFAULT_CONFIRM_SAVING);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}

		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_" + TAG_CLEAR_LOG); 
			if (tmp != null) {
				m_clear_log = tmp.getValue().toString().equalsIgnoreCase("1");
			} else {
				setClearLog(DEFAULT_CLEAR_LOG);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}

		try {						
			// The auto commit, SQL mode and isolation level strings are taken as stored and are
			// not checked against the defaults' vocabulary.
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_AUTO_COMMIT_MODE"); 
			if (tmp != null) {
				m_autoCommitMode = tmp.getValue().toString();
			} else {
				setAutoCommitMode(DEFAULT_AUTO_COMMIT_MODE);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}
	
		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_SQL_MODE"); 
			if (tmp != null) {
				m_sqlMode = tmp.getValue().toString();
			} else {
				setSQLModeMode(DEFAULT_SQL_MODE);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}
	
		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_ISOLATION_LEVEL"); 
			if (tmp != null) {
				m_isoLevel = tmp.getValue().toString();
			} else {
				setIsolationLevelMode(DEFAULT_ISOLATION_LEVEL);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}

		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_DEFAULT_TABLE_ACTION"); 
			if (tmp != null) {
				// Any stored int is accepted, not only the two DEFAULT_TABLE_ACTION codes.
				m_defaultTableAction = Integer.parseInt(tmp.getValue().toString());
			} else {
				setDefaultTableAction(DEFAULT_TABLE_ACTION_DEFINITON);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}

		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_COPY_ONLY_CELL"); 
			if (tmp != null) {
				m_copy_cell = tmp.getValue().toString().equalsIgnoreCase("1");
			} else {
				setCopyCell(DEFAULT_COPY_CELL);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}

		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_DETERMINE_LAST_ROW"); 
			if (tmp != null) {
				m_determine_last_row = tmp.getValue().toString().equalsIgnoreCase("1");
			} else {
				setDetermineLastRow(DEFAULT_DETERMINE_LAST_ROW);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}

		try {						
			UM_Object tmp = m_umPreferences.getProperty("SQLSTUDIO_" + TAG_STOP_ON_ERROR); 
			if (tmp != null) {
				m_stop_on_error = tmp.getValue().toString().equalsIgnoreCase("1");
			} else {
				setStopOnError(DEFAULT_STOP_ON_ERROR);
			}
		} catch (UM_Exception ex) {
			if (ex.errorCode() != 6)
				logError(ex);
		}
	}

	/**
	 * Shared by every load step. It always writes the property error text to the console, and
	 * writes it to the log with the exception only when SQLStudioLog has a logger.
	 */
	private void logError(UM_Exception ex) {
		logConsoleError(Resources.getString("ErrorText_UM_Property"));
		if (SQLStudioLog.getLogger() != null)
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex);
	}

	/**
	 * Writes every setting as a string property, booleans as "1" or "0". A UM_Exception propagates
	 * at the first failing property, and the properties written before it stay written. String
	 * fields are passed as they are, so a setter given a different value changes what is stored
	 * here.
	 */
	public void savePreferences() throws UM_Exception {
		if ( m_umPreferences == null )
			return;

		String tmp = "0";
		if ( m_restoreCatalogState )
			tmp = "1";
		m_umPreferences.setProperty("SQLSTUDIO_CATALOGSTATE", tmp);

		// Read-only is always written as "1". loadPreferences never reads this key back.
		tmp = "1";		// the result is always saved as read-only
		m_umPreferences.setProperty("SQLSTUDIO_RESULT_READONLY", tmp);
		m_umPreferences.setProperty("SQLSTUDIO_REP_OF_NULL_VALUE", m_representationOfNullValue);
		m_umPreferences.setProperty("SQLSTUDIO_" + TAG_LIMIT_FOR_LONG_COLUMNS, String.valueOf(m_limit_For_Long_Columns));
		m_umPreferences.setProperty("SQLSTUDIO_" + TAG_LIMIT_FOR_ZOOM, String.valueOf(m_limit_For_Zoom));

		m_umPreferences.setProperty("SQLSTUDIO_" + TAG_SEPARATOR, m_separator_Export_Data);

		tmp = "0";
		if ( m_replace_Non_Chars_In_Long_Columns )
			tmp = "1";
		m_umPreferences.setProperty("SQLSTUDIO_" + TAG_REPLACE_NON_CHARS, tmp);

		tmp = "0";
		if ( m_copy_Result_With_Columnheader )
			tmp = "1";
		m_umPreferences.setProperty("SQLSTUDIO_" + TAG_COPY_WITH_HEADER, tmp);

		tmp = "0";
		if ( m_append_Exported_Data_To_File )
			tmp = "1";
		m_umPreferences.setProperty("SQLSTUDIO_" + TAG_APPEND_DATA_TO_FILE, tmp);

		tmp = "0";
		if ( m_display_Char_Byte_Value_As_Hex )
			tmp = "1";
		m_umPreferences.setProperty("SQLSTUDIO_" + TAG_CHAR_BYTE_AS_HEX, tmp);

		// save newItemColor
		m_umPreferences.setProperty("SQLSTUDIO_NEW_ITEM_COLOR", m_newItemColor.toString() );

		tmp = "0";
		if ( m_confirm_saving )
			tmp = "1";
		m_umPreferences.setProperty("SQLSTUDIO_" + TAG_CONFIRM_SAVING, tmp);

		tmp = "0";
		if ( m_clear_log )
			tmp = "1";
		m_umPreferences.setProperty("SQLSTUDIO_" + TAG_CLEAR_LOG, tmp);

		tmp = "0";
		if ( m_copy_cell )
			tmp = "1";
		m_umPreferences.setProperty("SQLSTUDIO_COPY_ONLY_CELL", tmp);

		tmp = "0";
		if ( m_determine_last_row )
			tmp = "1";
		m_umPreferences.setProperty("SQLSTUDIO_DETERMINE_LAST_ROW", tmp);
		
		m_umPreferences.setProperty("SQLSTUDIO_AUTO_COMMIT_MODE", m_autoCommitMode);
		m_umPreferences.setProperty("SQLSTUDIO_SQL_MODE", m_sqlMode);
		m_umPreferences.setProperty("SQLSTUDIO_ISOLATION_LEVEL", m_isoLevel);
		// Written with String.valueOf, the same decimal form that Integer.parseInt reads in
		// loadPreferences.
		m_umPreferences.setProperty("SQLSTUDIO_DEFAULT_TABLE_ACTION", String.valueOf(m_defaultTableAction));

		tmp = "0";
		if ( m_stop_on_error )
			tmp = "1";
		m_umPreferences.setProperty("SQLSTUDIO_" + TAG_STOP_ON_ERROR, tmp);
	}

	public String getRepresentationOfNullValue() {
		return m_representationOfNullValue;
	}

	public void setRepresentationOfNullValue(String nullValue) {
		m_representationOfNullValue = nullValue;
	}

	public boolean getRestoreCatalogState() {
		return m_restoreCatalogState;
	}

	public void setRestoreCatalogState(boolean catalogState) {
		m_restoreCatalogState = catalogState;
	}

	public boolean getResultReadOnly() {
		return m_resultReadOnly;
	}

	/**
	 * Private because the read-only flag is fixed. Only resetSQLStudioValues calls it, with true.
	 */
	private void setResultReadOnly(boolean resultReadOnly) {
		m_resultReadOnly = resultReadOnly;
	}

	public boolean getAppendExportedDataToFile() {
		return m_append_Exported_Data_To_File;
	}

	public void setAppendExportedDataToFile(boolean append_Data_To_File) {
		m_append_Exported_Data_To_File = append_Data_To_File;
	}

	public boolean getCopyResultWithColumnheader() {
		return m_copy_Result_With_Columnheader;
	}

	public void setCopyResultWithColumnheader(boolean result_With_Columnheader) {
		m_copy_Result_With_Columnheader = result_With_Columnheader;
	}

	public boolean getDisplayCharByteValueAsHex() {
		return m_display_Char_Byte_Value_As_Hex;
	}

	public void setDisplayCharByteValueAsHex(boolean char_Byte_Value_As_Hex) {
		m_display_Char_Byte_Value_As_Hex = char_Byte_Value_As_Hex;
	}

	public int getLimitForLongColumns() {
		return m_limit_For_Long_Columns;
	}

	public void setLimitForLongColumns(int for_Long_Columns) {
		m_limit_For_Long_Columns = for_Long_Columns;
	}

	public long getLimitForZoom() {
		return m_limit_For_Zoom;
	}

	public void setLimitForZoom(long for_Zoom) {
		m_limit_For_Zoom = for_Zoom;
	}

	public boolean getReplaceNonCharsInLongColumns() {
		return m_replace_Non_Chars_In_Long_Columns;
	}

	public void setReplaceNonCharsInLongColumns(boolean non_Chars_In_Long_Columns) {
		m_replace_Non_Chars_In_Long_Columns = non_Chars_In_Long_Columns;
	}

	public String getSeperatorExportData() {
		return m_separator_Export_Data;
	}

	public void setSeperatorExportData(String export_Data) {
		m_separator_Export_Data = export_Data;
	}

	public RGB getNewItemColor() {
		return m_newItemColor;
	}

	public void setNewItemColor(RGB itemColor) {
		m_newItemColor = itemColor;
	}

	public boolean getConfirmSaving() {
		return m_confirm_saving;
	}

	public void setConfirmSaving(boolean confirm_saving) {
		m_confirm_saving = confirm_saving;
	}

	public void setIsolationLevelMode(String isoLevel) {
		m_isoLevel = isoLevel;
	}

	public String getIsolationLevelMode() {
		return m_isoLevel;
	}

	public void setSQLModeMode(String sqlMode) {
		m_sqlMode = sqlMode;
	}

	public String getSQLModeMode() {
		return m_sqlMode;
	}

	public void setAutoCommitMode(String autoCommitMode) {
		m_autoCommitMode = autoCommitMode;
	}

	public String getAutoCommitMode() {
		return m_autoCommitMode;
	}

	public int getDefaultTableAction() {
		return m_defaultTableAction;
	}

	public void setDefaultTableAction(int default_table_action) {
		m_defaultTableAction = default_table_action;
	}

	/**
	 * Fetches or creates the store object for the user connected now. It does not read the
	 * properties, so loadPreferences must follow to apply them. With no user it resets the fields
	 * to defaults but leaves m_umPreferences as it was. A lookup failure is only reported, and the
	 * old object is kept.
	 */
	public void getPreferences() {
		try {
			UM_UserConnected currentUser = CorePlugin.getCoreUser().getUser();
			if ( currentUser != null )
				m_umPreferences = getPreferences(currentUser, true);
			else 
				resetValues();
		} catch ( UM_Exception ex ) {
			logConsoleError(Resources.getString("ErrorText_UM_Preferences"));
			if ( SQLStudioLog.getLogger() != null )
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_UM_Preferences"), ex);
		}
	}

	/**
	 * True while a store object is held, that is, while load and save will actually touch the
	 * store.
	 */
	public boolean hasPreferences() {
		return m_umPreferences != null;
	}

	/**
	 * Drops the store object, so later load and save calls return at once until getPreferences
	 * fetches one again.
	 */
	public void unsetPreferences() {
		m_umPreferences = null;
	}

	/**
	 * This flag and the determine-last-row flag are set only here, by load and by their default in
	 * load; neither reset method changes them.
	 */
	public void setCopyCell(boolean copy_cell) {
		m_copy_cell = copy_cell;
	}

	public boolean getCopyCell() {
		return m_copy_cell;
	}

	public boolean getDetermineLastRow() {
		return m_determine_last_row;
	}

	public void setDetermineLastRow(boolean determine_last_row) {
		m_determine_last_row = determine_last_row;
	}

	public void setClearLog(boolean clearLog) {
		m_clear_log = clearLog;
	}

	public boolean getClearLog() {
		return m_clear_log;
	}

	public boolean getStopOnError() {
		return m_stop_on_error;
	}

	public void setStopOnError(boolean stop_on_error) {
		m_stop_on_error = stop_on_error;
	}
	
	// Just a wrapper method to add only another convenient entry point to 
	// the CorePlugin static method
	public void logConsoleError(String text) {
		CorePlugin.logConsoleError(text);
	}
	
	// Just a wrapper method to add only another convenient entry point to 
	// the CorePlugin static method
	public void logConsole(String text) {
		CorePlugin.logConsole(text);
	}
}
