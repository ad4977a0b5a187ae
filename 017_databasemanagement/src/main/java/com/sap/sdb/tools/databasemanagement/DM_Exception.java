package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.usermanagement.UM_Exception;

/**
 * Exception handling.<br><br>
 * 
 * Database Management uses this exception to report errors.
 * <ul>
 * <li>If a lower layer SDBBase exception occurs, the exception class contains this 
 * 		information.</li>
 * <li>If a user management exception occurs, the exception class contains this 
 * 		information.</li>
 * <li>If Database Management fails because of internal reasons. e.g. due to invalid 
 * 		parameters.</li>
 * </ul>     
 */
public class DM_Exception extends java.lang.Exception 
{
	/**
	 * Fixed serialization id; changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = -9223372036854775808L;

	/**
	 * Matched against errorCode by isDataAreaFull(), isLogAreaFull(), isSQLError() and
	 * isRTEError(). Pass them through the three-argument constructor, because the one-argument
	 * constructor indexes errorMessages.
	 */
	public static final int DBM_ERR_DATAFULL = -24798;
	public static final int DBM_ERR_LOGFULL = -24882;
	public static final int DBM_ERR_PARAM = -24996;
	public static final int DBM_ERR_SQL = -24988;
	public static final int DBM_ERR_NOMEDIA = -24986;
	public static final int DBM_ERR_RTE = -24994;
	
	/**
	 * Unlike the DBM codes, these are matched against the code parsed from the message, for
	 * example isSQLError(DBM_ERR_SQL_ROW_NOT_FOUND).
	 */
	public static final int DBM_ERR_SQL_ROW_NOT_FOUND = 100;
	public static final int DBM_ERR_SQL_UNKNOWN_TABLE_NAME = -4004;  
	
	/**
	 * Indexes into errorMessages. Index 0 is an empty placeholder, so these codes start at 1.
	 */
	public static final int ERR_DM_NO_CONNECTION_KEY = 1;
	public static final int ERR_DM_UM_EXCEPTION = 2;
	public static final int ERR_DM_PROC_EXCEPTION = 3;
	
    /**
     * Entry order must follow the ERR_DM_ codes above.
     */
    private static final String errorMessages[] = 
    {
        "", 
        "No valid connection key available",
        "User management exception",
        "DBM process exception"
    };	
    
    /**
     * Values for errorID. The one-argument and UM constructors set ERR_ID_DBM and ERR_ID_UM; any
     * other id comes only through the three-argument constructor.
     */
    public static final String ERR_ID_DBM = "ERR_DBM";
    public static final String ERR_ID_UM = "ERR_UM";
    public static final String ERR_ID_DBM_PROC = "ERR_DBM_PROC";

    private int errorCode;
    private String errorID;

    /**
     * Zero and null mean "not parsed yet"; the getters fill these lazily from the message.
     */
    private int rteErrorCode = 0;
    private String rteErrorText = null;
    
    private int sqlErrorCode = 0;
    private String sqlErrorText = null;

    private UM_Exception umException = null;
    
    /**
     * errorCode must be 0 to 3. Any other value, including the negative DBM codes, throws
     * ArrayIndexOutOfBoundsException.
     */
    public DM_Exception(int errorCode) 
    {
        super(errorMessages[errorCode]);
        this.errorCode = errorCode;
        this.errorID = ERR_ID_DBM;
        this.umException = null;
    }

    /**
     * The message given here is the text parseRTEError() and parseSQLError() later split.
     */
    public DM_Exception(int errorCode, String errorMessage, String errorID)
    {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorID = errorID;
        this.umException = null;
    }

    /**
     * The cause is also set, so stack traces chain. With a null argument, errorCode is still
     * ERR_DM_UM_EXCEPTION but isUMException() returns false.
     */
    public DM_Exception(UM_Exception umException) 
    {
        super(errorMessages[ERR_DM_UM_EXCEPTION], umException);
        this.errorCode = ERR_DM_UM_EXCEPTION;
        this.errorID = ERR_ID_UM;
        this.umException = umException;
    }
    
    /**
     * Get the error code.
     * <br></br>
     * The error code can be used as a unique identifier for this failure status.<br></br>
     * For some exceptions, it is more convenient to use the error id ({@link #getErrorID()}).
     * 
     * @return The error code.
     */
    public int getErrorCode() 
    {
        return errorCode;
    }

    /**
     * Get the error id.<br><br>
     * 
     * The error id identifies the location where the error occured. 
     * 
     * @return The error id.
     */
    public String getErrorID() 
    {
        return errorID;
    }


    /**
     * Get the user management exception.<br><br> 
     * 
     * If the object was created belonging to a user management exception, the 
     * user management exception can retrieved with this method.<br>
     * 
     * If the object is not a user management exception, <code>null</code> is returned.
     * 
     * @return The UM exception or null.
     */
    public UM_Exception getUMException()
    {
        return umException;
    }
    
    /**
     * Check if the exception was caused by a user management exception.
     *   
     * @return <code>true</code> if exception was caused by a user management exception,<br>
     * 		   <code>false</code> otherwise. 
     */
    public boolean isUMException() 
    {
        return umException != null;
    }
    
    
    
    /**
     * Check whether a runtime environment error occurred.
     * 
     * @return <code>true</code> if a RTE error occured,<br>
     * 		   <code>false</code> otherwise. 
     */
    public boolean isRTEError()
    {
        if (errorCode == DBM_ERR_RTE)
    		return true;
    	else
    		return false;
    }

    /**
     * Check for a specific RTE error.<br></br>
     * 
     * Check whether this exception represents a runtime environment error with the 
     * given error code.<br></br>
     * 
     * If this exception is not a RTE error, false is returned.
     * 
     * @see #getRTEErrorCode()
     * 
     * @param number The error code to check.
     * @return <code>true</code> if it is a specific error.  
     */
    public boolean isRTEError(int number)
    {
        if (getRTEErrorCode() == number)
    		return true;
    	else
    		return false;
    }

    /**
     * Get the RTE error code.<br><br>
     * 
     * If this exception is a RTE error, get the error code of this RTE error.<br>
     * If this exception is not a RTE error, 0 is returned.
     * 
     * @return the RTE error code.  
     */
    public int getRTEErrorCode()
    {
        // A parsed code of 0, or a message without the expected layout, leaves 0, so the message
        // is parsed again on every call.
        if ((rteErrorCode == 0) && isRTEError())
            parseRTEError();
            
        return rteErrorCode;
    }
    
    /**
     * Get the RTE error text.<br><br>
     * 
     * If this is a RTE error ({@link #isRTEError()}), get the short RTE error message.<br>
     * If this exception is not a RTE error, null is returned.
     * 
     * @return the RTE error text. 
     */
    public String getRTEErrorText()
    {
        if ((rteErrorText == null) && isRTEError())
            parseRTEError();
            
        return rteErrorText;
    }

    /**
     * Get the child RTE error message.<br><br>
     * 
     * If this is a RTE error ({@link #isRTEError()}), the error code and text of 
     * this RTE error are returned.<br>
     * If this exception is not a RTE error, error code and text are not available.
     * 
     * @return The RTE error code and text. 
     */
    public String getRTEErrorMessage()
    {
        // For an exception that is not an RTE error this yields "0 null".
        return(getRTEErrorCode() + " " + getRTEErrorText());
    }
    
    /**
     * Check whether a SQL error occurred.
     * 
     * @return <code>true</code> if a SQL error occured,<br>
     * 		   <code>false</code> otherwise. 
     */
    public boolean isSQLError()
    {
        if (errorCode == DBM_ERR_SQL)
    		return true;
    	else
    		return false;
    }

    /**
     * Check for a specific SQL error.<br></br>
     * 
     * Check whether this exception represents a SQL error with the 
     * given error code.<br></br>
     * 
     * If this exception is not a SQL error, false is returned.
     * 
     * @see #getSQLErrorCode()
     * 
     * @param number The error code to check.
     * @return <code>true</code> if it is a specific error.  
     */
    public boolean isSQLError(int number)
    {
        if (getSQLErrorCode() == number)
    		return true;
    	else
    		return false;
    }

    /**
     * Get the SQL error code.<br><br>
     * 
     * If this exception is a SQL error, get the error code of this SQL error.<br>
     * If this exception is not a SQL error, 0 is returned.
     * 
     * @return the SQL error code.  
     */
    public int getSQLErrorCode()
    {
        if ((sqlErrorCode == 0) && isSQLError())
            parseSQLError();
            
        return sqlErrorCode;
    }
    
    /**
     * Get the SQL error text.<br><br>
     * 
     * If this is a SQL error ({@link #isSQLError()}), get the short SQL error message.<br>
     * If this exception is not a SQL error, null is returned.
     * 
     * @return the SQL error text. 
     */
    public String getSQLErrorText()
    {
        if ((sqlErrorText == null) && isSQLError())
            parseSQLError();
            
        return sqlErrorText;
    }

    /**
     * Get the child SQL error message.<br><br>
     * 
     * If this is a SQL error ({@link #isSQLError()}), the error code and text of 
     * this SQL error are returned.<br>
     * If this exception is not a SQL error, error code and text are not available.
     * 
     * @return The SQL error code and text. 
     */
    public String getSQlErrorMessage()
    {
        // For an exception that is not an SQL error this yields "0 null".
        return(getSQLErrorCode() + " " + getSQLErrorText());
    }

    /**
     * Check whether data area full error occurred, i.e.
     * 	the database has no more space for data.    
     * 	
     * @return <code>true</code> if data area full error occured,<br>
     * 		   <code>false</code> otherwise.
     */
    public boolean isDataAreaFull()
    {
        return (errorCode == DBM_ERR_DATAFULL);
    }

    /**
     * Check whether log area full error occurred, i.e.
     * 	the database has no more space for logging.    
     * 	
     * @return <code>true</code> if log area full error occured,<br>
     * 		   <code>false</code> otherwise.
     */
    public boolean isLogAreaFull()
    {
        return (errorCode == DBM_ERR_LOGFULL);
    }
    
    /**
     * Expects "header\ncode,text". The code is the text between the first newline and the next
     * comma; the text is everything after that comma. For example, "...Error\n-24972,Locking error
     * (m30)" gives -24972 and "Locking error (m30)". A newline at index 0 or a missing comma
     * leaves both fields unset, and a non-numeric code throws NumberFormatException.
     */
    private void parseRTEError()
    {
        // Exception Format ex = "microKernel-Runtime Environment Error\n-24972,Locking error (m30)"
        String s = getMessage();
        int pos1 = s.indexOf('\n');
        if (pos1 > 0)
        {
            int pos2 = s.indexOf(',', pos1+1);
            if (pos2 > 0)
            {
                rteErrorCode = Integer.parseInt(s.substring(pos1+1, pos2));
                rteErrorText = s.substring(pos2+1);
            }
        }
    }
    
    /**
     * Same layout as parseRTEError(). "SQL error\n-4007,Unique constraint violated." gives -4007
     * and "Unique constraint violated.".
     */
    private void parseSQLError()
    {
        // Exception Format ex = "SQL error\n-4007,Unique constraint violated."
        String s = getMessage();
        int pos1 = s.indexOf('\n');
        if (pos1 > 0)
        {
            int pos2 = s.indexOf(',', pos1+1);
            if (pos2 > 0)
            {
                sqlErrorCode = Integer.parseInt(s.substring(pos1+1, pos2));
                sqlErrorText = s.substring(pos2+1);
            }
        }
    }
}
