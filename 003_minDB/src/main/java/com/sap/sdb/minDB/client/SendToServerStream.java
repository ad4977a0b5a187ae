/*
 * Writes client requests to the server, using the primitive writers of SendStream. Each send
 * method writes a header for its message type, then its payload fields in a fixed order the server
 * must read back in the same order. It then flushes so the request leaves at once. With a trace
 * console present, the request is logged before it is written, and some requests also log the
 * time. IOExceptions become connection SQLExceptions, except in sendConnect and
 * sendAdditionalConnections, which let them propagate.
 */
package com.sap.sdb.minDB.client;

import com.sap.sdb.minDB.clientServer.ClientServerConst;
import com.sap.sdb.minDB.clientServer.SendStream;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;
import com.sap.sdb.minDB.util.Utilities;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class SendToServerStream extends SendStream
{
    /**
     * Optional trace output; null disables all tracing.
     */
    private Console m_trace = null;


    SendToServerStream(OutputStream output, Console trace) throws IOException
    {
        super(output);

        m_trace = trace;
    }


    /**
     * Sends a message that consists of its header alone.
     */
    void send(int msgType) throws SQLException
    {
        if (m_trace != null) writeTrace(msgType, "");
        
        try
        {
            writeHeader(msgType);
            flush();
        }
        catch (IOException ioex) { throw ErrorMsg.connectionError(ioex); }
    }


    void sendAdditionalConnections(Properties props) throws IOException
    {
        // temp is only appended to under the same null check that set it, so it is never used
        // while null.
        String temp = (m_trace != null) ? " properties:" : null;

        writeHeader(ClientServerConst.ADDITIONAL_CONNECTIONS);
        // The count goes first so the reader knows how many key/value string pairs follow; pairs
        // are written in the Properties' iteration order.
        writeInt(props.size());
        Set<Map.Entry<Object, Object>> set = props.entrySet();
        Iterator<Map.Entry<Object, Object>> iter = set.iterator();
        while (iter.hasNext())
        {
            Map.Entry<Object, Object> curr = iter.next();
            // Keys and values must be Strings; any other entry makes the cast throw
            // ClassCastException after the header and count have already been written.
            String key = (String)curr.getKey();
            String val = (String)curr.getValue();
            writeString(key);
            writeString(val);
            if (m_trace != null) temp += " " + key + "=" + val;
        }

        if (m_trace != null) writeTraceAndTime(ClientServerConst.ADDITIONAL_CONNECTIONS, temp);

        flush();
    }


    void sendBoolean(int msgType, boolean boolValue) throws SQLException
    {
        if (m_trace != null) writeTrace(msgType, boolValue ? " true" : " false");
        
        try
        {
            writeHeader(msgType);
            writeBoolean(boolValue);
            flush();
        }
        catch (IOException ioex) { throw ErrorMsg.connectionError(ioex); }
    }


    /**
     * The password is written to the stream but never to the trace, which logs only the user and
     * the URL.
     */
    void sendConnect(String dbUrl, String user, String password) throws IOException
    {
        if (m_trace != null)
        {
            writeTraceAndTime(ClientServerConst.CONNECT, " '" + user + "'");
            m_trace.writeLine("   url: '" + dbUrl + "'");
        }
        
        writeHeader(ClientServerConst.CONNECT);
        writeString(dbUrl);
        writeString(user);
        writeString(password);

        flush();
    }


    /**
     * sql appears only in the trace and is never written to the stream. row may be null: it is
     * passed to writeRow as it is and traced only when non-null.
     */
    void sendExecute(int msgType, long stmtRef, String sql, Row row) throws SQLException
    {
        if (m_trace != null)
        {
            writeTraceAndTime(msgType, " stmt-" + stmtRef);

            if (sql != null) m_trace.writeLine(sql);
            if (row != null) row.printContents(m_trace);
        }

        try
        {
            writeHeader(msgType);
            writeLong(stmtRef);
            writeRow(row);
            flush();
        }
        catch (IOException ioex) { throw ErrorMsg.connectionError(ioex); }
    }


    void sendGetMetaDataColumns(String catalog, String schema, String table, String column) throws SQLException
    {
        if (m_trace != null)
            writeTrace(ClientServerConst.META_DATA_GET_COLUMNS, "catalog: '" + catalog + "'; schema: '" + schema + "'; table: '" + table + "'; column: '" + column + "'");

        try
        {
            writeHeader(ClientServerConst.META_DATA_GET_COLUMNS);
            writeString(catalog);
            writeString(schema);
            writeString(table);
            writeString(column);
            flush();
        }
        catch (IOException ioex) { throw ErrorMsg.connectionError(ioex); }
    }


    void sendGetMetaDataIndex(String catalog, String schema, String table, boolean uniqueOnly, boolean approximate) throws SQLException
    {
        if (m_trace != null)
            writeTrace(ClientServerConst.META_DATA_GET_INDEX, "catalog: '" + catalog + "'; schema: '" + schema + "'; table: '" + table + "'; unique: " + uniqueOnly + "'; approximate: " + approximate);

        try
        {
            writeHeader(ClientServerConst.META_DATA_GET_INDEX);
            writeString(catalog);
            writeString(schema);
            writeString(table);
            writeBoolean(uniqueOnly);
            writeBoolean(approximate);
            flush();
        }
        catch (IOException ioex) { throw ErrorMsg.connectionError(ioex); }
    }


    void sendGetMetaDataPrimaryKeys(String catalog, String schema, String table) throws SQLException
    {
        if (m_trace != null)
            writeTrace(ClientServerConst.META_DATA_GET_KEY, "catalog: '" + catalog + "'; schema: '" + schema + "'; table: '" + table + "'");

        try
        {
            writeHeader(ClientServerConst.META_DATA_GET_KEY);
            writeString(catalog);
            writeString(schema);
            writeString(table);
            flush();
        }
        catch (IOException ioex) { throw ErrorMsg.connectionError(ioex); }
    }


    /**
     * types may be null: the trace shows "null" and writeStringArray receives null. An array
     * {"TABLE","VIEW"} is traced as 'TABLE', 'VIEW'.
     */
    void sendGetMetaDataTables(String catalog, String schema, String table, String[] types) throws SQLException
    {
        if (m_trace != null)
        {
            String typesDetail = (types == null) ? "null" : "";
            if (types != null)
            {
                for (int i = 0; i < types.length; i++)
                {
                    if (i > 0) typesDetail += ", ";
                    typesDetail += "'" + types[i] + "'";
                }
            }
            writeTrace(ClientServerConst.META_DATA_GET_TABLES, "catalog: '" + catalog + "'; schema: '" + schema + "'; table: '" + table + "'; types: " + typesDetail);
        }

        try
        {
            writeHeader(ClientServerConst.META_DATA_GET_TABLES);
            writeString(catalog);
            writeString(schema);
            writeString(table);
            writeStringArray(types);
            flush();
        }
        catch (IOException ioex) { throw ErrorMsg.connectionError(ioex); }
    }


    void sendInteger(int msgType, int intValue) throws SQLException
    {
        if (m_trace != null) writeTrace(msgType, " " + intValue);
        
        try
        {
            writeHeader(msgType);
            writeInt(intValue);
            flush();
        }
        catch (IOException ioex) { throw ErrorMsg.connectionError(ioex); }
    }


    void sendLong(int msgType, long stmtRef) throws SQLException
    {
        // The long is traced as a statement reference, whatever the message type.
        if (m_trace != null) writeTrace(msgType, " stmt-" + stmtRef);
        
        try
        {
            writeHeader(msgType);
            writeLong(stmtRef);
            flush();
        }
        catch (IOException ioex) { throw ErrorMsg.connectionError(ioex); }
    }


    void sendPrepareStmt(String statement) throws SQLException
    {
        if (m_trace != null)
        {
            writeTraceAndTime(ClientServerConst.PREPARE_STMT, "");
            // A null statement is traced as "Undefined statement" but still passed to writeString.
            if (statement == null)
                m_trace.writeLine("Undefined statement");
            else
                m_trace.writeLine(statement);
        }

        try
        {
            writeHeader(ClientServerConst.PREPARE_STMT);
            writeString(statement);
            flush();
        }
        catch (IOException ioex) { throw ErrorMsg.connectionError(ioex); }
    }


    /**
     * The statement reference (long) goes before the int value.
     */
    void sendStmtRefWithInteger(int msgType, long stmtRef, int intValue) throws SQLException
    {
        if (m_trace != null) writeTrace(msgType, " stmt-" + stmtRef + "; value: " + intValue);
        
        try
        {
            writeHeader(msgType);
            writeLong(stmtRef);
            writeInt(intValue);
            flush();
        }
        catch (IOException ioex) { throw ErrorMsg.connectionError(ioex); }
    }


    /**
     * Used for the connect, additional-connections, execute and prepare requests, whose trace
     * lines also carry the current time.
     */
    private void writeTraceAndTime(int msgType, String msgDetail)
    {
        m_trace.writeLineFeedAndLine(ClientServerConst.messageTypeToString(msgType)
                                     + msgDetail
                                     + " (" + Utilities.getTime() + ")");
    }


    /**
     * Like writeTraceAndTime, it dereferences m_trace without a check, so callers test for null
     * first.
     */
    private void writeTrace(int msgType, String msgDetail)
    {
        m_trace.writeLineFeedAndLine(ClientServerConst.messageTypeToString(msgType)
                                     + msgDetail);
    }
}
