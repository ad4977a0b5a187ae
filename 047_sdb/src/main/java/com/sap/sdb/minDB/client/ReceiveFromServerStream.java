/*
 * Reads typed server replies from the connection's input stream, one message at a time. Each
 * receive method first calls checkNextMessage with the message type it expects. If the server
 * sends an error message (type 32) instead, an SQLException is built from the error code and text
 * that follow; any other mismatch raises -8000. The payload is then read with the inherited read
 * methods, and IOExceptions are mapped through getException. When verbose is on, each received
 * value is echoed to the console. receivePreparedStmt stores the parameter count that
 * getPrepStmtParamCnt later returns.
 */
package com.sap.sdb.minDB.client;

import com.sap.sdb.minDB.clientServer.ClientServerConst;
import com.sap.sdb.minDB.clientServer.ReceiveStream;
import com.sap.sdb.minDB.common.ResultSetRowHandling;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Arrays;

public class ReceiveFromServerStream extends ReceiveStream
{
    // ---------------------------
    // members
    // ---------------------------
    private boolean m_verbose;
    /**
     * Parameter count of the most recently received prepared statement. It is zero until
     * receivePreparedStmt runs and is overwritten by each later call.
     */
    private int m_prepStmtParamCnt;
    private Console m_console;

    // ================= ReceiveFromServerStream init ===================================

    public ReceiveFromServerStream(InputStream serverInputStream, Console console,
                                   boolean verbose) throws IOException
    {
        super(serverInputStream);
        m_prepStmtParamCnt = 0;
        m_console = console;
        m_verbose = verbose;
    }

    // ================= ReceiveFromServerStream check ===================================

    private void checkNextMessage(int expMsgType) throws SQLException
    {
        try
        {
            // The header is consumed here, so the caller's payload reads start right after it.
            int msgType = nextMessage();
            // message type 32: the server sent an error instead of the expected answer
            if (msgType == 32)
            {
                // The error code and text follow the header. The exception is built inside the try
                // but is not an IOException, so it passes the catch unchanged and the caller never
                // reads a payload.
                throw getSQLExceptionFromStream();
            }
            if (msgType != expMsgType)
            {
                String errorMsg = "Invalid message type: " +
                    ClientServerConst.messageTypeToString(msgType) + " (expected message type: " +
                    ClientServerConst.messageTypeToString(expMsgType) + ")";
                if (m_verbose) m_console.writeln("*** " + errorMsg);
                // Uses the same -8000 code that getException uses for connection failures.
                throw ErrorMsg.newSQLException(errorMsg, -8000);
            }
        }
        catch (IOException e) { throw getException(e); }        
    }

    /**
     * Converts a read failure into the SQLException thrown by the receive methods. An EOFException
     * means the stream ended mid-message and gets a fixed -8000 text; every other IOException is
     * wrapped by ErrorMsg.connectionError.
     */
    private SQLException getException(IOException e)
    {
        if (m_verbose) m_console.writeln("*** -8000: " + e.toString());
        if (e instanceof EOFException)
        {
            return ErrorMsg.newSQLException(
                           "Client/server connection broken", -8000);
        }
        return ErrorMsg.connectionError(e);
    }

    // ================= ReceiveFromServerStream getter ===================================

    int getPrepStmtParamCnt()  { return m_prepStmtParamCnt; }

    // ================= ReceiveFromServerStream receiving methods ===================================

    private SQLException getSQLExceptionFromStream() throws IOException
    {
        // The order is fixed: error code first, then message text, matching the payload that
        // follows an error header.
        int errorCode = readInt();
        String msg = readString();
        if (m_verbose)
        {
            m_console.writeln("   received: *** " + errorCode + ": " + msg);
            m_console.flush();
        }
        return ErrorMsg.newSQLException(msg, errorCode);
    }

    int[] receiveBatchResult() throws SQLException
    {
        checkNextMessage(37);
        try
        {
            // The array may be null; that case is only logged and is returned to the caller as it
            // is.
            int[] result = readIntArray();
            if (m_verbose)
            {
                if (result == null)
                {
                    m_console.writeln("   received int[] == null");
                }
                else
                {
                    // Verbose output shows at most 20 entries. For example, a 25-element result
                    // prints [0] through [19] followed by " ...".
                    final int LIMIT = 20;
                    String msg = "   received int[" + result.length + "]:";
                    int len = result.length;
                    if (len > LIMIT) len = LIMIT;
                    for (int i = 0; i < len; ++i) msg += " [" + i + "]" + result[i];
                    if (result.length > LIMIT) msg += " ...";
                    m_console.writeln(msg);
                }
            }
            return result;
        }
        catch (IOException e) { throw getException(e); }
    }

    boolean receiveBoolean() throws SQLException
    {
        checkNextMessage(33);
        try
        {
            boolean value = readBoolean();
            if (m_verbose) m_console.writeln("   received: " + value);
            return value;
        }
        catch (IOException e) { throw getException(e); }
    }

    int receiveInteger() throws SQLException
    {
        checkNextMessage(34);
        try
        {
            int value = readInt();
            if (m_verbose) m_console.writeln("   received: " + value);
            return value;
        }
        catch (IOException e) { throw getException(e); }
    }

    long receiveLong() throws SQLException
    {
        checkNextMessage(35);
        try
        {
            long value = readLong();
            // The received long is logged with the same "stmt-" prefix used for statement ids.
            if (m_verbose) m_console.writeln("   received: stmt-" + value);
            return value;
        }
        catch (IOException e) { throw getException(e); }
    }

    void receiveOK() throws SQLException
    {
        checkNextMessage(31);
        if (m_verbose) m_console.writeln("   received: OK");
    }

    long receivePreparedStmt() throws SQLException
    {
        checkNextMessage(36);
        try
        {
            // On the wire the parameter count comes before the statement id. Swapping these two
            // reads would mix up both values.
            m_prepStmtParamCnt = readInt();
            long statementId = readLong();
            if (m_verbose)
            {
                m_console.writeln("   received: stmt-" + statementId + "; paramCount: " +
                    m_prepStmtParamCnt);
            }
            return statementId;
        }
        catch (IOException e) { throw getException(e); }
    }

    void receiveResultMetaData(ResultSetRowHandling rsr) throws SQLException
    {
        checkNextMessage(39);
        try
        {
            // Java evaluates arguments left to right, so the three string arrays and then the byte
            // array are read in the order the server sent them.
            rsr.initMetaData(
                readStringArray(), readStringArray(), readStringArray(),
                readByteArray());
            if (m_verbose)
            {
                m_console.writeln("   received ResultSetMetaData:");
                rsr.printMetaData(m_console);
            }
        }
        catch (IOException e) { throw getException(e); }
    }

    void receiveRowList(Row[] rowList) throws SQLException
    {
        checkNextMessage(38);
        try
        {
            // Clearing first means slots past the last row received stay null instead of holding
            // rows from an earlier fetch.
            Arrays.fill(rowList, null);
            for (int i = 0; i < rowList.length; ++i)
            {
                rowList[i] = readRow();
                // The loop reads at most rowList.length rows. For example, with 10 slots, 4 rows
                // and a null row, slots 4 through 9 remain null.
                if (rowList[i] == null) break; // null-row: ends list of rows
                if (m_verbose)
                {
                    m_console.writeLineFeedLine("   received row:");
                    rowList[i].printContents(m_console);
                }
            }
        }
        catch (IOException e) { throw getException(e); }
    }
}
