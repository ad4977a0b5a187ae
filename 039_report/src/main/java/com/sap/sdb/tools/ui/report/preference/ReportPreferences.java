/*
 * Holds the report settings of the connected user and keeps them as properties of a REPORT object
 * in the user management tree. The constructor finds or creates that object, fills every field
 * with defaults and then overwrites them with any stored values. savePreferences writes all five
 * fields back as strings. Fonts go through FontData.toString and the FontData(String) constructor,
 * and the delete flag is stored as "1" or "0".
 */
package com.sap.sdb.tools.ui.report.preference;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.report.ReportLog;
import com.sap.sdb.tools.ui.report.Resources;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import org.eclipse.swt.graphics.FontData;

public class ReportPreferences 
{    
    private static final String REPORT             = "REPORT";
    
	private static final String TAG_REPORT_FORMAT  = "FORMAT";
	private String    m_reportFormat;
	private static final String DEFAULT_REPORT_FORMAT = "html"; 
    
	private static final String TAG_REPORT_PATH    = "PATH"; 
	private String    m_reportPath;  
	
	private static final String TAG_REPORT_HEADER_FONT   = "HEADER_FONT";
	private FontData  m_headerFont;
	
	private static final String TAG_REPORT_DATA_FONT   = "DATA_FONT";
	private FontData  m_dataFont;
	
	private static final String REPORT_PREF_ID = "com.sap.sdb.tools.ui.report.preference";
	
	private static final String TAG_REPORT_DELETE_OUTPUT    = "DELETE_OUTPUT";
	private boolean   m_deleteOutPutFiles;
	
	/**
	 * Handle to the stored REPORT object, visible within the package. It is null when no user was
	 * connected or the lookup failed, and then loadPreferences does nothing.
	 */
	UM_Object         m_umPreferences;


    public ReportPreferences() 
    {
        if (CorePlugin.getCoreUser().getUser() != null) {
            try {
                m_umPreferences = getPreferences(CorePlugin.getCoreUser().getUser(), true);
            } catch (UM_Exception ex) {
            	logError(ex);
            }
        }
		// Defaults are set first, so a property that cannot be read still keeps a valid value.
		resetValues();
		loadPreferences();
    }
    
    /**
     * The defaults are format "html", the path from getDefaultReportDir, a default FontData for
     * both fonts, and deletion off.
     */
    private void resetValues()
    {
		setReportFormat(DEFAULT_REPORT_FORMAT);
		setReportPath(getDefaultReportDir());
		setHeaderFont(new FontData());
		setDataFont(new FontData());
		setDeleteOutPutFiles(false);
    }
    
    
    public void setDefaultValues()
    {
    	resetValues();
    }
    

    
    /**
     * Returns the first REPORT child whose value matches REPORT_PREF_ID. If there is none, a new
     * child is added when create is true, and otherwise null is returned.
     */
    private UM_Object getPreferences(UM_Object umParent, boolean create) throws UM_Exception
	{
		UM_Objects umObjects = umParent.getObjects(REPORT, new UM_ValueFilter(REPORT_PREF_ID));
		if (umObjects.getSize() > 0) {
			return umObjects.getFirstObject();
		}
		if (create) {
			return umParent.addObject(REPORT, new UM_Value(REPORT_PREF_ID));
		}
		return null;
	}
	
	/**
	 * Reads each of the five properties in its own try block, so one failed read does not stop the
	 * others. A null property resets that field to its default. Any UM error other than
	 * ERR_UM_NO_OBJECT is logged, and the field keeps its current value.
	 */
	public void loadPreferences()
	{
		if (m_umPreferences == null)
			return;
		
		UM_Object tmp;
		
			// error code 6: property not set yet, keep the default
			try {
				tmp = m_umPreferences.getProperty("REPORT_FORMAT");
				if (tmp != null)
					m_reportFormat = tmp.getValue().toString();
				else {
					setReportFormat(DEFAULT_REPORT_FORMAT);
				}
			} catch (UM_Exception ex) {
				if (ex.errorCode() != UM_Exception.ERR_UM_NO_OBJECT)
					logError(ex);
			}

			try {
				tmp = m_umPreferences.getProperty("REPORT_PATH");
				if (tmp != null)
					m_reportPath = tmp.getValue().toString();
				else {
					setReportPath(getDefaultReportDir());
				}
			} catch (UM_Exception ex) {
				if (ex.errorCode() != UM_Exception.ERR_UM_NO_OBJECT)
				logError(ex);
			}
			
			
			try {
				tmp = m_umPreferences.getProperty("REPORT_HEADER_FONT");
				if (tmp != null)
					m_headerFont = new FontData(tmp.getValue().toString());
				else {
					setHeaderFont(new FontData());
				}
			} catch (UM_Exception ex) {
				if (ex.errorCode() != UM_Exception.ERR_UM_NO_OBJECT)
					logError(ex);
			}
			
			try {
				tmp = m_umPreferences.getProperty("REPORT_DATA_FONT");
				if (tmp != null)
					m_dataFont = new FontData(tmp.getValue().toString());
				else {
					setDataFont(new FontData());
				}
			} catch (UM_Exception ex) {
				if (ex.errorCode() != UM_Exception.ERR_UM_NO_OBJECT)
					logError(ex);
			}
			
			try {
				tmp = m_umPreferences.getProperty("REPORT_DELETE_OUTPUT");
				// Only "1" counts as true, and "0" or any other text gives false.
				if (tmp != null)
					m_deleteOutPutFiles =  tmp.getValue().toString().equalsIgnoreCase("1") ? true : false;	
				else {
					setDeleteOutPutFiles(false);
				}
			} catch (UM_Exception ex) {
				if (ex.errorCode() != UM_Exception.ERR_UM_NO_OBJECT)
					logError(ex);
			}
			
	}
	
	/**
	 * The console message is always written, and the log entry only when a logger exists.
	 */
	private void logError(UM_Exception ex)
	{
		CorePlugin.logConsoleError(Resources.getString("ErrorText_UM_Property"));
		if (ReportLog.getLogger() != null) {
			ReportLog.getLogger().error(Resources.getString("ErrorText_UM_Property"), ex);
		}
	}
	
    /**
     * Requires m_umPreferences to be set (see hasPreferences) and both fonts to be non-null, since
     * each is dereferenced here.
     */
    public void savePreferences() throws UM_Exception
    {
		m_umPreferences.setProperty("REPORT_FORMAT", m_reportFormat);
		m_umPreferences.setProperty("REPORT_PATH", m_reportPath);
		m_umPreferences.setProperty("REPORT_HEADER_FONT", m_headerFont.toString());
		m_umPreferences.setProperty("REPORT_DATA_FONT", m_dataFont.toString());
	    String tmp = m_deleteOutPutFiles ? "1" : "0";
		m_umPreferences.setProperty("REPORT_DELETE_OUTPUT", tmp);
    }
 
	public String getReportFormat()
	{
		return m_reportFormat;
	}

	public void setReportFormat(String reportFormat)
	{
		this.m_reportFormat = reportFormat;
	}
	
	public boolean hasPreferences()
	{
		return m_umPreferences != null;
	}
	
	/**
	 * After this, loadPreferences does nothing and savePreferences cannot run until getPreferences
	 * binds a new object.
	 */
	public void unsetPreferences()
	{
		m_umPreferences = null;
	}
	
	/**
	 * Binds to the current user's REPORT object and creates it when needed. With no user, the
	 * fields return to defaults and the old binding stays. Stored values are not reloaded here.
	 */
	public void getPreferences()
	{
		try {
			UM_UserConnected user = CorePlugin.getCoreUser().getUser(); 
			if (user != null) {
				m_umPreferences = getPreferences(user, true);
			}
			else {
				resetValues();
			}
		} catch (UM_Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_UM_Preferences"));
			if (ReportLog.getLogger() != null) {
				ReportLog.getLogger().error(Resources.getString("ErrorText_UM_Preferences"), ex);
			}
		}
	}
	
	
	public String getReportPath() {
		return m_reportPath;
	}
	
	public void setReportPath(String reportPath) {
		this.m_reportPath = reportPath;
	}
	
	/**
	 * For example, with user.home "/home/u" and separator "/", the result is "/home/u/sdb/"
	 * followed by the localized "Reports" string.
	 */
	private static String getDefaultReportDir()
	{
        String folder = System.getProperty("user.home");
        String filesep = System.getProperty("file.separator");
        folder = folder + filesep + "sdb" + filesep + Resources.getString("Reports");
        return folder;
	}
	
	public FontData getHeaderFont() {
		return m_headerFont;
	}
	
	public void  setHeaderFont(FontData headerFont) {
		m_headerFont = headerFont;
	}
	
	public FontData getDataFont() {
		return m_dataFont;
	}
	
	public void setDataFont(FontData dataFont) {
		m_dataFont = dataFont;
	}

	public boolean getDeleteOutPutFiles() {
		return m_deleteOutPutFiles;
	}
	
	public void setDeleteOutPutFiles(boolean deleteOutPutFiles) {
		m_deleteOutPutFiles = deleteOutPutFiles;
	}

}
