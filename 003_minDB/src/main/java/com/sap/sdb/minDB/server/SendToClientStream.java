/*
 * Writes the server's replies to a client. Each send method writes a header naming the reply type,
 * then its payload through the inherited SendStream writers, then flushes so the reply leaves at
 * once. The order of fields inside each message must match the order the receiving side reads them
 * in.
 */
package com.sap.sdb.minDB.server;

import com.sap.sdb.minDB.clientServer.ClientServerConst;
import com.sap.sdb.minDB.clientServer.SendStream;
import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.dataAccess.ResultSetImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

class SendToClientStream extends SendStream
{
	SendToClientStream(OutputStream out) throws IOException
	{
		super(out);
	}

	void sendBatchResult(int[] result) throws IOException
	{
		writeHeader(ClientServerConst.BATCH_RESULT_MESSAGE);
		writeIntArray(result);
		flush();
	}

	void sendBoolean(boolean b) throws IOException
	{
		writeHeader(ClientServerConst.BOOLEAN_MESSAGE);
		writeBoolean(b);
		flush();
	}

	void sendError(String text, int code) throws IOException
	{
		writeHeader(ClientServerConst.ERROR_MESSAGE);
		// The error code goes before the text.
		writeInt(code);
		writeString(text);
		flush();
	}

	void sendInteger(int value) throws IOException
	{
		writeHeader(ClientServerConst.INTEGER_MESSAGE);
		writeInt(value);
		flush();
	}

	void sendLong(long value) throws IOException
	{
		writeHeader(ClientServerConst.LONG_MESSAGE);
		writeLong(value);
		flush();
	}

	void sendOK() throws IOException
	{
		writeHeader(ClientServerConst.OK_MESSAGE);
		flush();
	}

	void sendPrepStmt(long stmtID, int paramCount) throws IOException
	{
		writeHeader(ClientServerConst.PREP_STMT_MESSAGE);
		writeInt(paramCount);
		// The parameter count is written before the statement id, the reverse of the argument
		// order.
		writeLong(stmtID);
		flush();
	}

	void sendResultMetaData(String[] tableNames, String[] columnNames, ColumnDesc[] columnDescs) throws IOException
	{
		writeHeader(ClientServerConst.RESULT_META_DATA_MESSAGE);
		writeStringArray(tableNames);
		writeStringArray(columnNames);
		writeColDescArray(columnDescs);
		flush();
	}

	/**
	 * Sends one row to the client, followed by the end marker.
	 * 
	 * @param row  the row to send
	 */
	void sendRow(Row row) throws IOException
	{
		writeHeader(ClientServerConst.ROW_LIST_MESSAGE);
		writeRow(row);
		writeRow(null);
		flush();
	}

	/**
	 * The result set must already sit on a row, because the first pass reads the current row
	 * without advancing and later passes call next first. The return value of next is ignored, so
	 * the end is detected only by getCurrentRow returning null. That null is written as the end
	 * marker and stops the loop. If MAX_ROW_LIST rows are sent first, no null is written and the
	 * result set stays on the last row sent.
	 */
	void sendRowList(ResultSetImpl result) throws IOException, SQLException
	{
		boolean first = true;

		writeHeader(ClientServerConst.ROW_LIST_MESSAGE);

		// the current row goes first, then up to nine further rows; a null row ends the list
		for (int i = 0; i < ClientServerConst.MAX_ROW_LIST; i++)
		{
			if (first)
				first = false;
			else
				result.next();
			Row r = result.getCurrentRow();
			writeRow(r);
			if (r == null) break;
		}
		flush();
	}
}
