/*
 * Writes client requests to the server's output stream. Each request is a header carrying the
 * message type, then its fields, then a flush. The field order in each method is the layout on the
 * wire, and the reading side must take the fields in that same order. When verbose is on, the
 * request is echoed to the console before anything is written. IOExceptions are converted into
 * SQLException by ErrorMsg.connectionError, except in sendConnect, which passes the IOException to
 * its caller.
 */
package com.sap.sdb.minDB.client;

import com.sap.sdb.minDB.clientServer.ClientServerConst;
import com.sap.sdb.minDB.clientServer.SendStream;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

class SendToServerStream extends SendStream
{
    // ---------------------------
    // members
    // ---------------------------
    private boolean m_verbose;
    /**
     * Used only when m_verbose is set.
     */
    private Console m_console;

    // ================= SendToServerStream init ===================================

    SendToServerStream(OutputStream serverOutputStream, Console console,
                       boolean verbose) throws IOException
    {
        super(serverOutputStream);
        m_console = console;
        m_verbose = verbose;
    }

    // ================= SendToServerStream sending methods ========================

    void send(int msgType) throws SQLException
    {
        if (m_verbose)
        {
            m_console.writeLineFeedLine(ClientServerConst.messageTypeToString(msgType));
        }
        try
        {
            writeHeader(msgType);
            // Flushing after every message sends the request out as a unit rather than leaving
            // part of it buffered.
            flush();
        }
        catch (IOException e) { throw ErrorMsg.connectionError(e); }
    }

    void sendBoolean(int msgType, boolean value) throws SQLException
    {
        if (m_verbose)
        {
            m_console.writeLineFeedLine(
                ClientServerConst.messageTypeToString(msgType) + " " + value);
        }
        try
        {
            writeHeader(msgType);
            writeBoolean(value);
            flush();
        }
        catch (IOException e) { throw ErrorMsg.connectionError(e); }
    }

    /**
     * The verbose log shows the URL and user name but leaves out the password, which is still
     * written to the stream.
     */
    void sendConnect(String connectURL, String userName, String password) throws IOException
    {
        if (m_verbose)
        {
            m_console.writeLineFeedLine(ClientServerConst.messageTypeToString(1) +
                " url: '" + connectURL + "'; user name: '" + userName + "'");
        }
        // Message type 1 is fixed here, followed by three strings in this order: URL, user name,
        // password.
        writeHeader(1);
        writeString(connectURL);
        writeString(userName);
        writeString(password);
        flush();
    }

    void sendExecute(int msgType, long statementId, String sql, Row parameterRow)
        throws SQLException
    {
        if (m_verbose)
        {
            m_console.writeLineFeedLine(ClientServerConst.messageTypeToString(msgType) +
             " stmt-" + statementId);
            if (sql != null) m_console.writeln(sql);
            // A null parameter row is skipped in the log but is passed as-is to writeRow below.
            if (parameterRow != null) parameterRow.printContents(m_console);
        }
        try
        {
            writeHeader(msgType);
            // The statement id comes before the parameter row.
            writeLong(statementId);
            writeRow(parameterRow);
            flush();
        }
        catch (IOException e) { throw ErrorMsg.connectionError(e); }
    }

    void sendGetMetaData(int msgType, String type, String filter) throws SQLException
    {
        if (m_verbose)
        {
            // The log labels the first string as schema and the second as table; the wire carries
            // them in parameter order.
            m_console.writeLineFeedLine(ClientServerConst.messageTypeToString(msgType) + " schema: '" +
                type + "'; table: '" + filter + "'");
        }
        try
        {
            writeHeader(msgType);
            writeString(type);
            writeString(filter);
            flush();
        }
        catch (IOException e) { throw ErrorMsg.connectionError(e); }
    }

    void sendGetMetaDataColumns(String schema, String table, String column) throws SQLException
    {
        if (m_verbose)
        {
            m_console.writeLineFeedLine(ClientServerConst.messageTypeToString(41) + " schema: '" +
                schema + "'; table: '" + table + "'; column: '" + column + "'");
        }
        try
        {
            // Message type 41 is followed by exactly three strings: schema, table, column.
            writeHeader(41);
            writeString(schema);
            writeString(table);
            writeString(column);
            flush();
        }
        catch (IOException e) { throw ErrorMsg.connectionError(e); }
    }

    void sendGetMetaDataIndex(String schema, String table, boolean unique) throws SQLException
    {
        if (m_verbose)
        {
            m_console.writeLineFeedLine(ClientServerConst.messageTypeToString(42) + " schema: '" +
                schema + "'; table: '" + table + "'; unique: " + unique);
        }
        try
        {
            writeHeader(42);
            writeString(schema);
            writeString(table);
            // Message type 42 ends with the boolean flag after the two strings.
            writeBoolean(unique);
            flush();
        }
        catch (IOException e) { throw ErrorMsg.connectionError(e); }
    }

    void sendInteger(int msgType, int value) throws SQLException
    {
        if (m_verbose)
        {
            m_console.writeLineFeedLine(
                ClientServerConst.messageTypeToString(msgType) + " " + value);
        }
        try
        {
            // Only the header and one int are written, so the receiver expects a fixed-size
            // payload.
            writeHeader(msgType);
            writeInt(value);
            flush();
        }
        catch (IOException e) { throw ErrorMsg.connectionError(e); }
    }

    void sendLong(int msgType, long statementId) throws SQLException
    {
        if (m_verbose)
        {
            m_console.writeLineFeedLine(ClientServerConst.messageTypeToString(msgType) +
             " stmt-" + statementId);
        }
        try
        {
            writeHeader(msgType);
            // The long is written right after the header, with nothing following it.
            writeLong(statementId);
            flush();
        }
        catch (IOException e) { throw ErrorMsg.connectionError(e); }
    }

    void sendPrepareStmt(String sql) throws SQLException
    {
        if (m_verbose)
        {
            m_console.writeLineFeedLine(ClientServerConst.messageTypeToString(11));
            // A null statement only changes the log text; the null is still passed to writeString.
            if (sql == null) {
                m_console.writeln("Undefined statement");
            } else {
                m_console.writeln(sql);
            }
        }
        try
        {
            writeHeader(11);
            writeString(sql);
            flush();
        }
        catch (IOException e) { throw ErrorMsg.connectionError(e); }
    }

    void sendStmtRefWithInteger(int msgType, long statementId, int value) throws SQLException
    {
        if (m_verbose)
        {
            m_console.writeLineFeedLine(ClientServerConst.messageTypeToString(msgType) +
             " stmt-" + statementId + "; value: " + value);
        }
        try
        {
            writeHeader(msgType);
            // The statement id is written before the int, and the receiver reads them in that
            // order.
            writeLong(statementId);
            writeInt(value);
            flush();
        }
        catch (IOException e) { throw ErrorMsg.connectionError(e); }
    }
}
