/*
 * Reads typed server replies from the client's input stream, using the primitive readers of
 * ReceiveStream. Each receive method first calls checkNextMessage with the message type it
 * expects. That call consumes the type, turns a server error message into an SQLException with the
 * server's code and text, and rejects any other mismatch as a connection error. The method then
 * reads the payload, traces it to the optional console and returns it; IOExceptions are mapped by
 * getException. receivePreparedStmt stores the parameter count that getPrepStmtParamCnt later
 * returns.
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
    /**
     * Parameter count from the most recent prepared-statement reply; it stays 0 until
     * receivePreparedStmt reads one and is overwritten by each later reply.
     */
    private int m_prepStmtParamCnt = 0;
    /**
     * Optional trace output; every use is guarded by a null check, so null switches tracing off.
     */
    private Console m_trace = null;


    public ReceiveFromServerStream(InputStream input, Console trace) throws IOException
    {
        super(input);
        m_trace = trace;
    }


    /**
     * Must run before any payload is read, because the message type precedes the payload in the
     * stream. A server error message is thrown as its own SQLException rather than reported as a
     * type mismatch, so the caller gets the server's code and text.
     */
    private void checkNextMessage(int expectedMsgType) throws SQLException
    {
        try
        {
            int nextMsgType = nextMessage();

            // server sent an SQL exception instead of the expected answer
            if (nextMsgType == ClientServerConst.ERROR_MESSAGE)
                throw getSQLExceptionFromStream();

            if (nextMsgType != expectedMsgType)
            {
                String errorMsg = "Invalid message type: " + ClientServerConst.messageTypeToString(nextMsgType) +
                                  " (expected message type: " + ClientServerConst.messageTypeToString(expectedMsgType) + ")";
                if (m_trace != null) m_trace.writeLine("*** " + errorMsg);
                // Any other unexpected type means client and server are out of step in the
                // protocol, so it is reported as a connection error.
                throw ErrorMsg.newSQLException(errorMsg, ErrorMsg.RC_CONNECTION_ERROR);
            }
        }
        catch (IOException ioex) { throw getException(ioex); }
    }


    /**
     * Returns the exception instead of throwing it, so callers write throw getException(ioex). An
     * EOFException, where the stream ended in the middle of a read, becomes a "connection broken"
     * error; every other IO failure goes through ErrorMsg.connectionError.
     */
    private SQLException getException(IOException ioex)
    {
        if (m_trace != null) m_trace.writeLine("*** -8000: " + ioex.toString());
        if (ioex instanceof EOFException)
            return ErrorMsg.newSQLException("Client/server connection broken", ErrorMsg.RC_CONNECTION_ERROR);
        else
            return ErrorMsg.connectionError(ioex);
    }


    int getPrepStmtParamCnt()
    {
        return m_prepStmtParamCnt;
    }


    /**
     * The error payload is an int code followed by the message string, read in that order. The
     * trace is flushed so the error shows even if the caller stops afterwards.
     */
    private SQLException getSQLExceptionFromStream() throws IOException
    {
        int errorCode = readInt();
        String msg = readString();

        if (m_trace != null)
        {
            m_trace.writeLine("   received: *** " + errorCode + ": " + msg);
            m_trace.flush();
        }

        return ErrorMsg.newSQLException(msg, errorCode);
    }


    int[] receiveBatchResult() throws SQLException
    {
        checkNextMessage(ClientServerConst.BATCH_RESULT_MESSAGE);

        try
        {
            // readIntArray may yield null, which is returned unchanged.
            int[] batchResult = readIntArray();
            
            if (m_trace != null)
            {
                if (batchResult == null)
                    m_trace.writeLine("   received int[] == null");
                else
                {
                    String temp = "   received int[" + batchResult.length + "]:";
                    // The trace is capped at 20 entries; for a 25-element array it prints entries
                    // 0 to 19 followed by " ...".
                    int len = (batchResult.length > 20) ? 20 : batchResult.length;
                    for (int i = 0; i < len; i++)
                        temp += " [" + i + "]" + batchResult[i];
                    if (batchResult.length > 20) temp += " ...";
                    m_trace.writeLine(temp);
                }
            }

            return batchResult;
        }
        catch (IOException ioex) { throw getException(ioex); }
    }
        


    boolean receiveBoolean() throws SQLException
    {
        checkNextMessage(ClientServerConst.BOOLEAN_MESSAGE);

        try
        {
            boolean boolValue = readBoolean();
            if (m_trace != null) m_trace.writeLine("   received: " + boolValue);

            return boolValue;
        }
        catch (IOException ioex) { throw getException(ioex); }
    }
        

    int receiveInteger() throws SQLException
    {
        checkNextMessage(ClientServerConst.INTEGER_MESSAGE);

        try
        {
            int intValue = readInt();
            if (m_trace != null) m_trace.writeLine("   received: " + intValue);

            return intValue;
        }
        catch (IOException ioex) { throw getException(ioex); }
    }
        

    long receiveLong() throws SQLException
    {
        checkNextMessage(ClientServerConst.LONG_MESSAGE);

        try
        {
            long stmtRef = readLong();
            // The value is traced as a statement reference, although any long passes through
            // unchanged.
            if (m_trace != null) m_trace.writeLine("   received: stmt-" + stmtRef);

            return stmtRef;
        }
        catch (IOException ioex) { throw getException(ioex); }
    }
        

    void receiveOK() throws SQLException
    {
        // An OK message has no payload, so nothing is read after the type check.
        checkNextMessage(ClientServerConst.OK_MESSAGE);

        if (m_trace != null) m_trace.writeLine("   received: OK");
    }
        

    long receivePreparedStmt() throws SQLException
    {
        checkNextMessage(ClientServerConst.PREP_STMT_MESSAGE);

        try
        {
            // The server must send the int parameter count before the long statement reference.
            // The field is updated before readLong runs, so a failure there still leaves the new
            // count stored.
            m_prepStmtParamCnt = readInt();
            long stmtRef = readLong();
            if (m_trace != null) m_trace.writeLine("   received: stmt-" + stmtRef + "; paramCount: " + m_prepStmtParamCnt);

            return stmtRef;
        }
        catch (IOException ioex) { throw getException(ioex); }
    }
        

    void receiveResultMetaData(ResultSetRowHandling rsRow) throws SQLException
    {
        checkNextMessage(ClientServerConst.RESULT_META_DATA_MESSAGE);

        try
        {
            // Java evaluates arguments left to right, so the two string arrays and the column
            // descriptions are read in exactly the order the server writes them.
            rsRow.initMetaData(readStringArray(), readStringArray(), readColDescArray());
            if (m_trace != null)
            {
                m_trace.writeLine("   received ResultSetMetaData:");
                rsRow.printMetaData(m_trace);
            }
        }
        catch (IOException ioex) { throw getException(ioex); }
    }
        

    void receiveRowList(Row[] rowList) throws SQLException
    {
        checkNextMessage(ClientServerConst.ROW_LIST_MESSAGE);

        try
        {
            // Clearing first keeps rows from an earlier, longer fetch from surviving after a short
            // list.
            Arrays.fill(rowList, null);
            for (int i = 0; i < rowList.length; i++)
            {
                rowList[i] = readRow();
                // A null row ends the list early, and the remaining slots stay null from the fill:
                // three rows in a ten-slot array leave slots 3 to 9 null.
                if (rowList[i] == null)
                    return;
                if (m_trace != null)
                {
                    m_trace.writeLineFeedAndLine("   received row:");
                    rowList[i].printContents(m_trace);
                }
            }
        }
        catch (IOException ioex) { throw getException(ioex); }
    }
}
