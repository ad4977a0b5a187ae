// Stand-in for the database manager client's error reply (the client library is not available).
// The message is "<error id>: <text>\n<code>,<text>", where the second line carries the SQL error
// for ERR_SQL replies.
package com.sap.dbtech.powertoys;

public class DBMException extends Exception
{
    private final int errorCode;
    private final String errorID;

    public DBMException(int errorCode, String errorID, String text, int detailCode, String detailText)
    {
        super(errorID + ": " + text + "\n" + detailCode + "," + detailText);
        this.errorCode = errorCode;
        this.errorID = errorID;
    }

    public DBMException(int errorCode, String errorID, String text)
    {
        this(errorCode, errorID, text, errorCode, text);
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorID()
    {
        return errorID;
    }
}
