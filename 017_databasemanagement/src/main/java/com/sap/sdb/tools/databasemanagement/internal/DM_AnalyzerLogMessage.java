package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogMessage;

/**
 * Class to represent log messages in analyzer logs,
 * see {@link DM_AnalyzerLog}.
 */
public class DM_AnalyzerLogMessage extends DM_Object implements IDM_AnalyzerLogMessage {

  private static final String MESSAGE_TEXT_OK = "OK";

	private int level;
	private String text;
	private String[] data;
	
	/**
	 * Constructor
	 * @param level		the log message level
	 * @param text		the log message text
	 */
	public DM_AnalyzerLogMessage(int level, String text) {
    super();
    this.level = level;
    this.text = text;
    this.data = null;
  }
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogMessage#getLevel()
	 */
	public int getLevel() {
		return level;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogMessage#getText()
	 */
	public String getText() {
    /* special case: if level is 0 and text is set to null
     * then display this as "OK" */
	  if (level == ANALYZER_LOG_MSG_LEVEL_OK && text == null) {
	    return MESSAGE_TEXT_OK;
	  } else {
	    // Any non-zero level, or level 0 with text set, returns the stored text. For non-zero
	    // levels this may be null.
	    return text;
	  }
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogMessage#getData()
	 */
	public String[] getData() {
		// Null until setData is called. The array is returned as stored.
		return this.data;
	}
	
	/**
	 * Set the data.
	 * @param data
	 */
	public void setData(String[] data) {
    this.data = data;
  }
	
}
